/*
 * Wraps backend endpoints. Each public method builds a GET URL from a FinalData base plus
 * URL-encoded parameters, sends it through HttpUtils.doGetAsyn and parses the JSON reply on the
 * worker thread. It then reports through send, as a Handler message whose what names the outcome.
 * A network failure arrives as "", which new JSONObject rejects, so it takes the same failure path
 * as a malformed reply. Messages are handled on the handler's own thread, where callers do their
 * UI work. Other classes also call encode when they build URLs themselves.
 */
package cn.midelor.wxpay.utils;

import android.os.Handler;
import android.os.Message;

import cn.midelor.wxpay.utils.HttpUtils.CallBack;

import entity.ScanRefund;

import finaldata.FinalData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台接口的请求与解析，结果通过 Handler 发回（what 见 FinalData）
 */
public class OrderDataPaser {

    /**
     * 生成订单号：成功 what 506，obj 为订单号；失败 QUEST_FAILED
     */
    public static void genOutTradNo(final Handler handler, String mchid, String username, String money) {
        String url = FinalData.REQUESTNO + "mchid=" + encode(mchid) + "&username=" + encode(username)
                + "&money=" + encode(money);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    // A reply without out_trade_no, or the "" of a network failure, throws here
                    // and becomes QUEST_FAILED.
                    String outTradeNo = new JSONObject(result).getString("out_trade_no");
                    send(handler, 506, outTradeNo);
                } catch (JSONException e) {
                    send(handler, FinalData.QUEST_FAILED, null);
                }
            }
        });
    }

    /**
     * 扫码退款：按交易单号查询交易
     */
    public static void scanRefund(final Handler handler, String mchid, String username, String transaction_id) {
        // The three encoded values fill the SCANREFUND format in this order: mchid, username,
        // transaction_id.
        String url = String.format(FinalData.SCANREFUND, encode(mchid), encode(username), encode(transaction_id));
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Status "0" carries the trades in data; an empty data array still sends
                    // SCANREFUND_WHAT, with an empty list. A missing field in any item aborts the
                    // whole list and sends SCANREFUND_WHAT_FAILED.
                    if ("0".equals(status)) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<ScanRefund> list = new ArrayList<ScanRefund>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            ScanRefund scanRefund = new ScanRefund();
                            scanRefund.setCreated_at(item.getString("created_at"));
                            scanRefund.setReserve13(item.getString("reserve13"));
                            scanRefund.setReserve18(item.getString("reserve18"));
                            scanRefund.setReserve19(item.getString("reserve19"));
                            scanRefund.setReserve30(item.getString("reserve30"));
                            list.add(scanRefund);
                        }
                        send(handler, FinalData.SCANREFUND_WHAT, list);
                    } else if ("2".equals(status)) {
                        send(handler, FinalData.SCANREFUND_WHAT_REFUNDING, null);
                    } else {
                        send(handler, FinalData.SCANREFUND_WHAT_FAILED, null);
                    }
                } catch (JSONException e) {
                    send(handler, FinalData.SCANREFUND_WHAT_FAILED, null);
                }
            }
        });
    }

    /**
     * 管理员修改收银员密码（secret 为管理员自己的密码）：obj 为 Boolean
     */
    public static void changPasswrod(String mchid, String uName, String secret, String userName,
                                     String newPassword, final Handler handler) {
        String url = FinalData.ADMIN_CHANGE + "mchid=" + encode(mchid) + "&uname=" + encode(uName)
                + "&secret=" + encode(secret) + "&username=" + encode(userName)
                + "&newpassword=" + encode(newPassword);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // Unlike the other methods, this one always sends ADMIN_CHANGE_WHAT. obj is true
                // only when isChange is "0", and false for a network failure, a parse failure or a
                // refusal.
                Boolean changed = Boolean.FALSE;
                try {
                    if ("0".equals(new JSONObject(result).getString("isChange"))) {
                        changed = Boolean.TRUE;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(handler, FinalData.ADMIN_CHANGE_WHAT, changed);
            }
        });
    }

    /**
     * 修改自己的密码（旧密码 + 新密码）
     */
    public static void updatePassWord(final Handler handler, String mchid, String type, String username,
                                      String oldPassword, String newPassword) {
        String url = FinalData.UPDATEPASSWORD + "mchid=" + encode(mchid) + "&type=" + encode(type)
                + "&username=" + encode(username) + "&password=" + encode(oldPassword)
                + "&newpassword=" + encode(newPassword);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    // Only "0" counts as success; any other value, or a parse failure, falls
                    // through to QUEST_FAILED after the try block.
                    if ("0".equals(new JSONObject(result).getString("isUpdate"))) {
                        send(handler, FinalData.UPDATEPASSWORD_WHAT, null);
                        // The return stops the failure message below from also being sent.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(handler, FinalData.QUEST_FAILED, null);
            }
        });
    }

    /**
     * 删除收银员
     */
    public static void deleteCashier(final Handler handler, String mchid, String uname, String username) {
        String url = FinalData.DELETECASHIER + "mchid=" + encode(mchid) + "&uname=" + encode(uname)
                + "&username=" + encode(username);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    if ("0".equals(new JSONObject(result).getString("isDelete"))) {
                        send(handler, FinalData.DELETECASHIER_WHAT, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(handler, FinalData.QUEST_FAILED, null);
            }
        });
    }

    /**
     * 发送短信验证码：obj 为接收短信的手机号
     */
    public static void authCode(final Handler handler, String mchid, String username) {
        String url = FinalData.AUTHCODE + "mchid=" + encode(mchid) + "&username=" + encode(username);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("0".equals(jsonObject.getString("isSend"))) {
                        // The phone value is read only once isSend is "0"; if it is missing, the
                        // JSONException leads to QUEST_FAILED instead.
                        send(handler, FinalData.AUTHCODE_WHAT, jsonObject.getString("phone"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(handler, FinalData.QUEST_FAILED, null);
            }
        });
    }

    /**
     * 用短信验证码修改密码
     */
    public static void authChange(final Handler handler, String mchid, String username, String code,
                                  String newPassword) {
        String url = FinalData.AUTHCHANGE + "mchid=" + encode(mchid) + "&username=" + encode(username)
                + "&code=" + encode(code) + "&newpassword=" + encode(newPassword);
        HttpUtils.doGetAsyn(url, new CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    if ("0".equals(new JSONObject(result).getString("isChange"))) {
                        send(handler, FinalData.AUTHCHANGE_WHAT, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(handler, FinalData.QUEST_FAILED, null);
            }
        });
    }

    /**
     * Message.obtain reuses pooled messages. sendMessage can be called from the worker thread
     * because the Handler delivers on its own looper. The handler must not be null.
     */
    private static void send(Handler handler, int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /** A query parameter value, URL-encoded (UTF-8); null is sent as "". */
    public static String encode(String value) {
        if (value == null) {
            // A missing value, such as an unset preference, becomes an empty parameter rather than
            // the text "null".
            return "";
        }
        try {
            // URLEncoder writes spaces as "+", which is then swapped for "%20". A literal plus is
            // already encoded as "%2B" and is left alone, so "a b+c" becomes "a+b%2Bc" and then
            // "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }
}
