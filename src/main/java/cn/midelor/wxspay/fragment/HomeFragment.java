/*
 * Turns an on-screen keypad into a money amount and starts a payment order for it. The amount
 * field takes no system keyboard, and a TextWatcher trims and normalizes what the keys type.
 * Pressing pay checks the range, saves the amount in hundredths to MyApplication.sp, shows a
 * progress dialog and asks OrderDataPaser.genOutTradNo for an order number through handler. The
 * handler treats message 506 as that number: it stores it in outString and runs GetPrepayIdTask.
 * The task posts a signed XML request built from stored merchant settings, parses the XML reply,
 * and on status "0" saves token_id and opens PayMainActivity; pDialog is shared and closed on
 * either path.
 */
package cn.midelor.wxspay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;
import cn.midelor.wxspay.MyApplication;
import cn.midelor.wxspay.PayMainActivity;

import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;
import com.zbar.lib.CaptureActivity;

import finaldata.FinalData;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

//主页面
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initview finds every child through it, so it must be set
     * first.
     */
    View view;
    /**
     * Working copy of the amount text, rebuilt from the field on every key press and delete.
     */
    private String show;
    EditText etMoney;
    Button btnPayMoney;
    /**
     * Position of the first character typed in the current entry; set once, then kept until reset
     * to -1.
     */
    int index_begin = -1;
    /**
     * When true, the next digit starts a fresh entry, clearing the field, optr and index_begin.
     */
    boolean press_answer_flag = false;
    Stack<String> optr = new Stack<String>();
    /**
     * Order number taken from handler message 506; getParams and onPostExecute both read it, so it
     * must be set before GetPrepayIdTask starts.
     */
    private String outString;
    /**
     * Created in the pay branch of onClick; the failure message and onPostExecute both cancel it,
     * so they rely on a pay request having been started.
     */
    private SweetAlertDialog pDialog;
    private ImageView wrongIV;
    private Button refundBtn;
    /**
     * The "ShopJP" preferences hold the login and merchant values (username, companyNumber,
     * mch_id, key, type) read throughout this class.
     */
    SharedPreferences sharedPreferences;
    String type;

    /**
     * Created on the main thread, so messages run there; this lets the handler touch views and
     * call AsyncTask.execute, which must run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Order request failed: close the progress dialog and show a toast.
                case FinalData.QUEST_FAILED:
                    pDialog.cancel();
                    ToastUtils.showToast(getActivity(), "网络不稳定");
                    break;
                case 506://返回订单号
                    outString = (String) msg.obj;
                    // Starting the task only after outString is assigned is what guarantees the
                    // request carries the order number.
                    new GetPrepayIdTask().execute();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.tab_home, container, false);
        sharedPreferences = getActivity().getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        initview();
        return view;
    }

    private void initview() {
        Button num0 = (Button) view.findViewById(R.id.zero_button);
        Button num1 = (Button) view.findViewById(R.id.one_button);
        Button num2 = (Button) view.findViewById(R.id.two_button);
        Button num3 = (Button) view.findViewById(R.id.three_button);
        Button num4 = (Button) view.findViewById(R.id.four_button);
        Button num5 = (Button) view.findViewById(R.id.five_button);
        Button num6 = (Button) view.findViewById(R.id.six_button);
        Button num7 = (Button) view.findViewById(R.id.seven_button);
        Button num8 = (Button) view.findViewById(R.id.eight_button);
        Button num9 = (Button) view.findViewById(R.id.nine_button);
        Button point = (Button) view.findViewById(R.id.point_button);
        RelativeLayout delRL = (RelativeLayout) view.findViewById(R.id.del_rl);
        wrongIV = (ImageView) view.findViewById(R.id.wrong_img);

        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        point.setOnClickListener(this);
        // Delete key drops the last character; the empty check keeps substring from getting an end
        // index of -1.
        delRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                show = etMoney.getText().toString();
                if (!TextUtils.isEmpty(show)) {
                    show = show.substring(0, show.length() - 1);
                    // setText runs the TextWatcher again, so trimming and the clear icon update
                    // after a delete too.
                    etMoney.setText(show);
                }
            }
        });
        etMoney = (EditText) view.findViewById(R.id.et_money);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);    //隐藏软键盘
        // TYPE_NULL keeps the system keyboard from opening, so only the keypad buttons can change
        // the text.
        etMoney.setInputType(InputType.TYPE_NULL);

        btnPayMoney = (Button) view.findViewById(R.id.pay_money);
        refundBtn = (Button) view.findViewById(R.id.refund);
        refundBtn.setOnClickListener(this);
        btnPayMoney.setOnClickListener(this);

        type = sharedPreferences.getString("type", "");
        // Accounts with stored type "1" get no refund button.
        if ("1".equals(type)) {
            refundBtn.setVisibility(View.GONE);
        }


        etMoney.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                etMoney.setHint("");
                // Returning false lets the field handle the touch as usual after the hint is
                // cleared.
                return false;
            }
        });

        etMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point: for "12.345" the point is at 2, 5 < 6,
                // so the text becomes "12.34" and the cursor moves to the end; the re-entered call
                // sees exactly two decimals and stops.
                String text = s.toString();
                if (text.contains(".")) {
                    int index = text.indexOf(".");
                    if (index + 3 < text.length()) {
                        text = text.substring(0, index + 3);
                        etMoney.setText(text);
                        etMoney.setSelection(text.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text.
                if (!TextUtils.isEmpty(etMoney.getText().toString())) {
                    wrongIV.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(etMoney.getText().toString())) {
                    wrongIV.setVisibility(View.GONE);
                }

                // content and size are a snapshot taken before any of the edits below, so later
                // checks use the original text.
                String content = s == null ? null : s.toString();

                if (s == null || s.length() == 0) {
                    return;
                }
                int size = content.length();

                // A lone point becomes an empty field.
                if (s.toString().equals(".")) {
                    s.clear();
                }
                // "00" is cleared; otherwise a leading zero followed by a digit is dropped ("05"
                // becomes "5") while "0." is kept.
                if (s.toString().equals("00")) {
                    s.clear();
                } else {
                    if (size >= 2 && content.charAt(0) == '0' && content.charAt(1) != '.') {
                        s.delete(0, 1);
                    }
                }
                // Removes a second point: for "1.2." the last character is "." and "1.2" already
                // has one, so the trailing point is deleted.
                if (content.endsWith(".") && content.substring(0, size - 1).contains(".")) {
                    s.delete(size - 1, size);
                }
            }
        });

        wrongIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text makes the watcher hide this icon again.
                etMoney.setText("");
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Every view given this listener (digits, point, pay, refund) is a Button, so the cast
        // holds.
        Button btn = (Button) v;
        show = etMoney.getText().toString();

        // 输入数字
        if (btn.getText().equals("0") || btn.getText().equals("1")
                || btn.getText().equals("2") || btn.getText().equals("3")
                || btn.getText().equals("4") || btn.getText().equals("5")
                || btn.getText().equals("6") || btn.getText().equals("7")
                || btn.getText().equals("8") || btn.getText().equals("9")
                || btn.getText().equals(".")) {
            if (press_answer_flag == true) {
                etMoney.setText("");
                optr.clear();
                index_begin = -1;
                press_answer_flag = false;
                show = "";
            }
            // Appends the pressed key's label; setText then runs the watcher, which may trim or
            // drop what was added.
            show += btn.getText();
            etMoney.setText(show);
            if (index_begin == -1)
                index_begin = show.lastIndexOf(btn.getText().toString());
        }

        // Digit and point keys match no case here, so only pay and refund act below.
        switch (v.getId()) {
            case R.id.pay_money:
                if (!TextUtils.isEmpty(etMoney.getText().toString())) {
                    Double money = Double.parseDouble(etMoney.getText().toString());
                    // Accepted range is 0.01 to 50000 inclusive; each other case shows its own
                    // toast.
                    if (money >= 0.01) {
                        if (money <= 50000) {
                            // Converts to hundredths with rounding to absorb floating-point error:
                            // "19.99" gives 1998.999… before rounding and 1999 after; getParams
                            // later sends this as total_fee.
                            String total = ((int) Math.round(Double.parseDouble(etMoney.getText().toString()) * 100)) + "";
                            MyApplication.sp.edit().putString("text_money", total).commit();

                            String username = sharedPreferences.getString("username", "");
                            String companyNumber = sharedPreferences.getString("companyNumber", "");
                            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在获取预支付订单…");
                            pDialog.show();
                            // Not cancelable, so the dialog stays until the handler failure case
                            // or onPostExecute closes it.
                            pDialog.setCancelable(false);
                            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
                            // The result comes back asynchronously as a message to handler, not as
                            // a return value.
                            OrderDataPaser.genOutTradNo(handler, companyNumber, username, etMoney.getText().toString());
                        } else {
                            ToastUtils.showToast(getActivity(), "最大金额不能超过5万元");
                        }


                    } else {
                        ToastUtils.showToast(getActivity(), "输入金额必须大于0.01");
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "请输入金额后再进行操作！");
                }
                break;
            case R.id.refund:

                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The scanner screen is opened with scan=refund instead of for a payment.
                intent.putExtra("scan", "refund");
                startActivity(intent);
                break;
        }
    }

    /**
     * 随机字符串
     */
    private String genNonceStr() {
        // 16 random bytes are hashed by MD5.getMessageDigest into the nonce_str string, giving a
        // new value per request.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return MD5.getMessageDigest(bytes);
    }

    /**
     * 获取订单参数
     */
    private String getParams() {
        // Missing preference values become empty strings; total_fee is the hundredths string saved
        // by onClick.
        String mch_id = sharedPreferences.getString("mch_id", "");
        String username = sharedPreferences.getString("username", "");
        String companyNumber = sharedPreferences.getString("companyNumber", "");
        String money = MyApplication.sp.getString("text_money", "");     //实际支付金额
        String key = sharedPreferences.getString("key", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("body", "微信支付");
        params.put("service", "unified.trade.pay");
        params.put("version", "1.0");
        params.put("mch_id", mch_id);
        params.put("notify_url", "http://www.merchant.example/pay_app/callback");//通知回调
        params.put("nonce_str", genNonceStr());
        params.put("out_trade_no", outString);
        params.put("mch_create_ip", "127.0.0.1");
        params.put("total_fee", money);
        // The signature is computed before "sign" is put into the map, so it does not cover
        // itself.
        String sign = createSign(key, params);

        params.put("sign", sign);

        // The request body is the map serialized as XML, sign included.
        return XmlUtils.toXml(params);
    }

    public String createSign(String signKey, Map<String, String> params) {
        // SignUtils.buildPayParams writes the parameters into buf; the merchant key is appended as
        // "&key=…", the whole string is MD5-hashed and upper-cased.
        StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
        SignUtils.buildPayParams(buf, params, false);
        buf.append("&key=").append(signKey);
        String preStr = buf.toString();
        String sign = null;
        try {
            sign = MD5.md5s(preStr).toUpperCase();
        } catch (Exception e) {
            sign = MD5.md5s(preStr).toUpperCase();
        }
        return sign;
    }


    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread and may touch
     * views and pDialog.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
        private ProgressDialog dialog;
        private String accessToken;

        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask() {
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // The progress dialog closes before any result is checked, so it never stays open
            // after the task ends.
            pDialog.cancel();
            // Null means the post returned nothing or the XML could not be parsed.
            if (result == null) {
                Toast.makeText(getActivity(), "请求token失败", Toast.LENGTH_LONG).show();
            } else {
                if (result.get("status").equals("0")) {
                    MyApplication.sp.edit().remove("token_id");
                    // The returned token_id is stored in the app-wide preferences before the
                    // payment screen opens.
                    MyApplication.sp.edit().putString("token_id", result.get("token_id")).commit();
                    Intent intent = new Intent(getActivity(), PayMainActivity.class);
                    intent.putExtra("info", "微信支付");
                    intent.putExtra("mch_id", sharedPreferences.getString("mch_id", ""));
                    intent.putExtra("out_trade_no", outString);
                    // total_fee is passed as the typed amount, not the hundredths sent in the
                    // request; the field is then cleared for the next sale.
                    intent.putExtra("total_fee", etMoney.getText().toString());
                    etMoney.setText("");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.get_prepayid_fail), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            String url = "https://paya.midelor.cn/pay/gateway";

            // getParams runs on this worker thread and reads outString and the preferences there.
            String entity = getParams();

            GetPrepayIdResult result = new GetPrepayIdResult();

            byte[] buf = Util.httpPost(url, entity);
            // A null or empty reply ends the task with null, which onPostExecute reports as a
            // failure.
            if (buf == null || buf.length == 0) {
                return null;
            }
            Map<String, String> map = null;
            // Decoded with the platform default charset.
            String content = new String(buf);
            result.parseFrom(content);
            try {
                // map stays null if parsing throws, which onPostExecute treats the same as no
                // reply.
                map = XmlUtils.parse(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }
    }


}
