// Stand-in for the payment SDK's GetPrepayIdResult, which no registry serves: the
// gateway's XML answer taken apart into its fields. The app's code makes one and calls
// parseFrom, but reads the answer again itself with XmlUtils.parse.
package com.switfpass.pay.service;

import java.util.Map;

import com.switfpass.pay.utils.XmlUtils;

public class GetPrepayIdResult {

    public String status;
    public String message;
    public String resultCode;
    public String tokenId;
    public String errCode;
    public String errMsg;

    public GetPrepayIdResult() {
    }

    /** Fills the fields from the gateway's answer; an answer that is not XML leaves them as they were. */
    public void parseFrom(String content) {
        try {
            Map<String, String> map = XmlUtils.parse(content);
            status = map.get("status");
            message = map.get("message");
            resultCode = map.get("result_code");
            tokenId = map.get("token_id");
            errCode = map.get("err_code");
            errMsg = map.get("err_msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
