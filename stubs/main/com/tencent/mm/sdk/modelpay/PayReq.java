// Stand-in for the WeChat SDK's PayReq (package com.tencent.mm.sdk; the SDK served by registries
// has another package, and WeChat is not available here): a pay request carrying the payment
// gateway's token_id; IWXAPI.sendReq has it paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    /** The gateway's token_id of the order to pay. */
    public String tokenId;

    @Override
    public int getType() {
        return TYPE;
    }
}
