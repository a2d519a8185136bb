// Stand-in for the WeChat SDK's IWXAPI implementation (package com.tencent.mm.sdk; WeChat is not
// available here). WeChat is a payment app on the phone; in its place this class does what the
// payer's wallet would: a PayReq's token_id is paid at the replacement payment gateway
// (POST https://pay.midelor.cn/pay/wallet?token_id=..., with the payment SDK stand-in's Util and
// XmlUtils), then the app's <package>.wxapi.WXPayEntryActivity is started with the response in
// the Intent's extras, as WeChat starts it; handleIntent reads the response back from those extras.
package com.tencent.mm.sdk.openapi;

import java.net.URLEncoder;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

class WXApiImpl implements IWXAPI {

    static final String WALLET_URL = "https://pay.midelor.cn/pay/wallet?token_id=";
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    static final int ERR_OK = 0;
    static final int ERR_COMM = -1;

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        final String tokenId = ((PayReq) req).tokenId;
        new Thread() {
            @Override
            public void run() {
                String refusal = pay(tokenId);
                final Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra(EXTRA_COMMAND_TYPE, PayReq.TYPE);
                intent.putExtra(EXTRA_ERR_CODE, refusal == null ? ERR_OK : ERR_COMM);
                intent.putExtra(EXTRA_ERR_STR, refusal);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        }.start();
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        if (handler != null) {
            handler.onResp(resp);
        }
        return true;
    }

    /** Pays the token at the gateway: null when paid, else why it was refused. */
    private static String pay(String tokenId) {
        try {
            byte[] answer = Util.httpPost(WALLET_URL + URLEncoder.encode(tokenId == null ? "" : tokenId, "UTF-8"), "");
            if (answer == null) {
                return "refused";
            }
            Map<String, String> xml = XmlUtils.parse(new String(answer, "UTF-8"));
            if ("0".equals(xml.get("status")) && "0".equals(xml.get("result_code"))) {
                return null;
            }
            return xml.get("err_msg") != null ? xml.get("err_msg") : "refused";
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(e);
        }
    }
}
