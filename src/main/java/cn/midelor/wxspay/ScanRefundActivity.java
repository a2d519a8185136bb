/*
 * Shows one transaction, looked up by the transaction_id extra, and lets the user refund all or
 * part of it. onCreate asks OrderDataPaser for the record, and the handler fills the views;
 * updateData enables the refund button only for state "1". The refund dialog converts the amount
 * to fen and calls getOutRefundNO, whose callback posts message 6. The handler then runs
 * RefundTask, which sends a signed XML request to the gateway and on success calls deleteRefund.
 * The total in fen passes between these steps under the "totalMoney" key of MyApplication.sp.
 */
package cn.midelor.wxspay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import entity.ScanRefund;

import finaldata.FinalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一条交易记录的退款页面
 */
public class ScanRefundActivity extends BaseActivity {

    /**
     * Filled from the SCANREFUND_WHAT message. Every later step reads only element 0, so the list
     * must be non-empty before updateData or the refund dialog runs.
     */
    private List<ScanRefund> datas;

    private LinearLayout backLL;
    private SharedPreferences sharedPreferences;
    private TextView timeTV, orderNumTV, otherNumTV, moneyTV, stateTV;
    private Button refundBN;
    /**
     * Read from the "ShopJP" preferences ("companyNumber" and "username") and passed to the record
     * lookup in onCreate.
     */
    private String mch_id;
    private String username;

    private String transaction_id;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(ScanRefundActivity.this, "网络不好");
                    break;
                case 6:
                    // Array order is out_trade_no, refund fee in fen, out_refund_no, total fee in
                    // fen, which is the order RefundTask.doInBackground reads by index.
                    String[] refund_data = (String[]) msg.obj;
                    new RefundTask().execute(refund_data);
                    break;
                case FinalData.SCANREFUND_WHAT:
                    // addAll appends, so the views and the state always reflect the first record
                    // ever received.
                    datas.addAll((List<ScanRefund>) msg.obj);
                    timeTV.setText(datas.get(0).getCreated_at());
                    orderNumTV.setText(datas.get(0).getReserve13());
                    otherNumTV.setText(datas.get(0).getReserve18());
                    moneyTV.setText(datas.get(0).getReserve19());
                    // Must run after datas is filled, since it reads element 0.
                    updateData();
                    break;
                case FinalData.SCANREFUND_WHAT_REFUNDING:
                    ToastUtils.showToast(ScanRefundActivity.this, "正在退款中");
                    ((MyApplication) getApplication()).getActivityManager().popActivity(ScanRefundActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scanrefund);
        // Views are bound before the lookup starts so that the handler can write into them.
        initData();

        // Created before the lookup is requested, so the list exists when the handler's
        // SCANREFUND_WHAT case runs.
        datas = new ArrayList<ScanRefund>();
        sharedPreferences = getSharedPreferences("ShopJP", MODE_PRIVATE);
        mch_id = sharedPreferences.getString("companyNumber", "");
        username = sharedPreferences.getString("username", "");

        transaction_id = this.getIntent().getStringExtra("transaction_id");

        // Asynchronous: the records arrive later as a handler message rather than as a return
        // value.
        OrderDataPaser.scanRefund(handler, mch_id, username, transaction_id);
    }

    private void initData() {
        timeTV = (TextView) findViewById(R.id.as_tv_time);
        orderNumTV = (TextView) findViewById(R.id.as_tv_ordernum);
        otherNumTV = (TextView) findViewById(R.id.as_tv_othernum);
        moneyTV = (TextView) findViewById(R.id.as_tv_money);
        stateTV = (TextView) findViewById(R.id.as_tv_state);
        backLL = (LinearLayout) findViewById(R.id.register_back);
        refundBN = (Button) findViewById(R.id.exit_money);

        backLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MyApplication) getApplication()).getActivityManager().popActivity(ScanRefundActivity.this);
            }
        });
    }

    /**
     * Maps the state string from getReserve30 to a label. Only "1" attaches the click listener
     * that opens the refund dialog. "2", "3" and "4" disable the button and grey it out. Any other
     * value leaves both the label and the button untouched.
     */
    private void updateData() {
        if (datas.get(0).getReserve30().equals("1")) {
            stateTV.setText("未退款");
            refundBN.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity_refund();
                }
            });
        }
        if (datas.get(0).getReserve30().equals("2")) {
            stateTV.setText("退款中");
            refundBN.setClickable(false);
            refundBN.setBackgroundColor(Color.parseColor("#666666"));
        }
        if (datas.get(0).getReserve30().equals("3")) {
            stateTV.setText("已退款");
            refundBN.setClickable(false);
            refundBN.setBackgroundColor(Color.parseColor("#666666"));
        }
        if (datas.get(0).getReserve30().equals("4")) {
            stateTV.setText("退款失败");
            refundBN.setClickable(false);
            refundBN.setBackgroundColor(Color.parseColor("#666666"));
        }

    }


    private void activity_refund() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_refund_cord, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_money);
        // Parsing through Double normalises the text, so for example "12.50" is shown as 12.5.
        tv.setText("退款总金额：" + Double.parseDouble(datas.get(0).getReserve19()));
        final EditText et = (EditText) view.findViewById(R.id.et_refund_money);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                // Keeps at most two decimals. For "1.234" the dot is at index 1, and 1 + 3 = 4 is
                // less than the length 5, so the text becomes "1.23" and the cursor moves to the
                // end.
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    if (posDot + 3 < temp.length()) {
                        temp = temp.substring(0, posDot + 3);
                        // setText fires this watcher again, but the shortened text no longer has
                        // more than two decimals, so it is not cut a second time.
                        et.setText(temp);
                        et.setSelection(temp.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = (s == null ? null : s.toString());
                // Tidies the text after each edit. A lone "." or "00" is cleared. A leading zero
                // not followed by a dot is dropped, so "05" becomes "5". A second dot typed at the
                // end is removed, so "1.2." becomes "1.2".
                if (s == null || s.length() == 0) {
                    return;
                }
                int len = s1.length();
                if (s.toString().equals(".")) {
                    s.clear();
                }

                if (s.toString().equals("00")) {
                    s.clear();
                } else if (len >= 2 && s1.charAt(0) == '0' && s1.charAt(1) != '.') {
                    s.delete(0, 1);
                }
                // Uses s1 and len as captured before the edits above.
                if (s1.endsWith(".") && s1.substring(0, len - 1).contains(".")) {
                    s.delete(len - 1, len);
                }
            }
        });
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefills the field with the full amount, so committing without editing refunds
        // everything.
        et.setText(String.valueOf(Double.parseDouble(datas.get(0).getReserve19())));

        final Button bt = (Button) view.findViewById(R.id.bt_commit);
        bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取支付时的订单号
                String out_trade_no = datas.get(0).getReserve18();
                // Original amount in yuan. It is the upper bound for the refund, and converted to
                // fen it becomes total_fee. Rounding matters here: 0.29 * 100 is
                // 28.999999999999996, which a plain int cast would turn into 28, while Math.round
                // gives 29.
                String money = datas.get(0).getReserve19();
                // 元换算为分，四舍五入避免浮点误差
                String totalMoney = String.valueOf((int) Math.round(Double.parseDouble(money) * 100));
                //退款---获取外部商户订单号
                String et_money = et.getText().toString();
                //如果不改者就直接走这里
                if (TextUtils.isEmpty(et_money)) {
                    // An empty field means a full refund, with the same fen value sent as both the
                    // refund fee and the total fee.
                    getOutRefundNO(out_trade_no, totalMoney, totalMoney);
                    dialog.dismiss();
                } else {
                    // Checks are made in yuan before conversion. With an original of 10.00, an
                    // entry of 3.5 passes and becomes "350". An entry of 0 or 12 shows a toast and
                    // leaves the dialog open.
                    if (Double.parseDouble(et_money) > 0) {
                        if (Double.parseDouble(money) >= Double.parseDouble(et_money)) {
                            if (!TextUtils.isEmpty(et_money)) {
                                et_money = String.valueOf(
                                        (int) Math.round(Double.parseDouble(et_money) * 100));
                            }
                            // The dialog is dismissed only once a request has been started.
                            getOutRefundNO(out_trade_no, et_money, totalMoney);
                            dialog.dismiss();
                        } else {
                            ToastUtils.show(getApplicationContext(), "输入的退款金额大于实际可退款金额", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "输入金额要大于0");
                    }
                }
            }
        });

        dialog.setTitle("退款");
        dialog.setView(view);
        dialog.show();
    }


    /*根据订单号out_trade_no和退款金额refund_fee得到退款订单号out_refund_no*/
    public void getOutRefundNO(String out_trade_no, String money, String totalMoney) {
        //获取商户号
        String mchid = sharedPreferences.getString("companyNumber", "");
        //拼接请求参数
        String params = "mchid=" + mchid + "&out_trade_no=" + out_trade_no + "&refund_fee=" + money;

        // Sends mchid, out_trade_no and the refund fee in fen, and expects JSON containing
        // out_refund_no. The callback only posts messages; the refund itself is left to the
        // handler.
        try {
            HttpUtils.doGetAsyn("https://www.paystore.example/pay_app/requestoutno?&" + params, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    //后台返回的数据为空
                    if (result.equals("")) {
                        // An empty body is reported as message 1, and no refund is attempted.
                        handler.sendEmptyMessage(1);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e("==========>>>haha", "result " + result.toString());
                            String out_refund_no = jsonObject.getString("out_refund_no");
                            Log.i("haha", "out_refund_no" + out_refund_no);
                            // Packs the values in the order RefundTask reads them.
                            String[] refund_data = new String[]{out_trade_no, money, out_refund_no, totalMoney};
                            Message msg = Message.obtain();
                            msg.obj = refund_data;
                            msg.what = 6;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the gateway request: service trade.single.refund, both amounts in fen, a fresh nonce,
     * and mch_id and op_user_id from the "mch_id" preference. The map is signed with the "key"
     * preference and then serialised to XML. sign is added after signing, so it is not part of its
     * own input.
     */
    private String getRefundParams(String out_trade_no, String out_refund_no, String money, String totalMoney) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "trade.single.refund");
        params.put("mch_id", sharedPreferences.getString("mch_id", ""));
        params.put("out_trade_no", out_trade_no);
        params.put("total_fee", totalMoney);
        params.put("refund_fee", money);
        params.put("out_refund_no", out_refund_no);
        params.put("nonce_str", genNonceStr());
        params.put("op_user_id", sharedPreferences.getString("mch_id", ""));
        String sign = createSign(sharedPreferences.getString("key", ""), params);
        params.put("sign", sign);
        return XmlUtils.toXml(params);
    }

    private String genNonceStr() {
        // The nonce is the MD5 digest of a random integer from 0 to 9999, so there are at most
        // 10000 distinct values.
        return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
    }

    /**
     * Appends "&key=" and the signing key to the parameter string that SignUtils.buildPayParams
     * builds from the map, then returns the upper-case MD5 of the result.
     */
    public String createSign(String signKey, Map<String, String> params) {
        // The capacity is only a size hint; the builder grows as needed.
        StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
        SignUtils.buildPayParams(buf, params, false);
        buf.append("&key=").append(signKey);
        String preStr = buf.toString();

        String sign = "";
        try {
            sign = MD5.md5s(preStr).toUpperCase();
        } catch (Exception e) {
            sign = MD5.md5s(preStr).toUpperCase();
        }
        return sign;
    }


    /**
     * Reports the completed refund back to the backend with the gateway's refund_id and
     * refund_channel plus both fees. When isTradeout is "0", it removes the stored "totalMoney"
     * and closes the page.
     */
    public void deleteRefund(String out_trade_no, String refund_id, String refund_channel, String refund_fee, String total) {
        //封装参数
        String params = "out_trade_no=" + out_trade_no + "&refund_id=" + refund_id + "&refund_channel=" + refund_channel
                + "&refund_fee=" + refund_fee + "&total_fee=" + total;

        Log.i("lei_delete", "获取点击删除的时候获取的钱" + refund_fee);

        try {
            HttpUtils.doPostAsyn("https://www.paystore.example/pay_app/tradeout?&" + params, "", new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    //判断返回的数据是否为空
                    if (result.equals("")) {
                        // An empty body or unparsable JSON becomes message 1. Any isTradeout other
                        // than "0" leaves the page open without notice.
                        handler.sendEmptyMessage(1);
                    } else {
                        //解析json数据判断是否响应成功（即退款成功了）
                        try {
                            JSONObject object = new JSONObject(result);
                            String isTradeout = object.getString("isTradeout");

                            if ("0".equals(isTradeout)) {
                                MyApplication.sp.edit().remove("totalMoney").commit();
                                ((MyApplication) getApplication()).getActivityManager().popActivity(ScanRefundActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the gateway call off the main thread. execute must receive the four strings built in
     * getOutRefundNO. onPostExecute turns the parsed XML map into the success dialog and the
     * deleteRefund call.
     */
    public class RefundTask extends AsyncTask<String, Void, Map<String, String>> {

        private Dialog dialog;
        private String accessToken;

        public RefundTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public RefundTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            String url = "https://pay.midelor.cn/pay/gateway";
            String out_tande_no = params[0];
            String money = params[1];
            String out_refund_no = params[2];
            //退款的总金额
            String totalMoney = params[3];
            //将退款的总金额存入SharedPreferences
            MyApplication.sp.edit().putString("totalMoney", totalMoney).commit();
            Log.i("haha", "doinbackgorund存入时候的钱" + money + "=======" + out_refund_no + "======" + out_tande_no);
            String entity = getRefundParams(out_tande_no, out_refund_no, money,totalMoney);
            Map<String, String> result = null;
            GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
            // Blocking POST of the XML body. A null or empty response leaves result null, which
            // onPostExecute reports as a failure.
            byte[] buf = Util.httpPost(url, entity);
            if (buf != null && buf.length != 0) {
                String content = new String(buf);
                prepayIdResult.parseFrom(content);
                //content就是服务器返回的结果
                Log.i("lei_refund", "退款的数据" + content);
                try {
                    // A parse failure also yields null.
                    result = XmlUtils.parse(content);
                } catch (Exception e) {
                    result = null;
                    e.printStackTrace();
                }

            }

            return result;
        }


        // UI 线程，更新操作
        @Override
        protected void onPostExecute(Map<String, String> results) {

            if (dialog != null) {
                dialog.dismiss();
            }
            if (results == null) {
                Toast.makeText(ScanRefundActivity.this, "退款接口获取数据失败", Toast.LENGTH_LONG).show();
            } else {
                // Both status and result_code must be "0". Anything else, including a missing key,
                // shows 退款失败.
                if ("0".equals(results.get("status")) && "0".equals(results.get("result_code"))) {


                    //获取退款数据
                    String out_trade_no = results.get("out_trade_no");
                    String refund_id = results.get("refund_id");
                    String refund_channel = results.get("refund_channel");
                    String refund_fee = results.get("refund_fee");
                    Log.i("haha", "执行微付通退款成功后的参数" + out_trade_no + "====" + refund_id + "=====" + refund_channel + "--====" + refund_fee);
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ScanRefundActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("退款成功!");
                    sweetAlertDialog.show();

                    // Falls back to an empty string if the key is absent.
                    String total = MyApplication.sp.getString("totalMoney", "");
                    deleteRefund(out_trade_no, refund_id, refund_channel, refund_fee, total);
                } else {
                    Toast.makeText(ScanRefundActivity.this, "退款失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
