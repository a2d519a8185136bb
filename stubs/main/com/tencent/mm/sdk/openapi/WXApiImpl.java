// Stand-in for the WeChat SDK's IWXAPI implementation (package com.tencent.mm.sdk; WeChat is not
// available here). WeChat is a payment app on the phone; in its place this class does what the
// payer's wallet would: a PayReq's token_id is paid at the replacement payment gateway
// (GET https://pay.midelor.cn/pay/wallet?token_id=...), then the app's
// <package>.wxapi.WXPayEntryActivity is started with the response in the Intent's extras, as
// WeChat starts it; handleIntent reads the response back from those extras.
package com.tencent.mm.sdk.openapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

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
        HttpURLConnection conn = null;
        try {
            String url = WALLET_URL + URLEncoder.encode(tokenId == null ? "" : tokenId, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + conn.getResponseCode();
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    answer.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(answer.toString("UTF-8"))))
                    .getDocumentElement();
            if ("0".equals(text(root, "status")) && "0".equals(text(root, "result_code"))) {
                return null;
            }
            String errMsg = text(root, "err_msg");
            return errMsg != null ? errMsg : "refused";
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
