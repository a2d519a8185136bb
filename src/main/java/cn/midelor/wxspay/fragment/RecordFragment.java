/*
 * Shows a paged list of transactions loaded over HTTP, lets the user filter it by serial number or
 * by a date range, and starts refunds from a row's button. Network callbacks parse JSON into
 * RequestTrade lists and send them as messages to handler, which appends them to mList on its own
 * thread and stops the list's refresh indicators. A refund goes through three steps in order:
 * getOutRefundNO fetches a refund number, message 6 stores the refund data in array and starts
 * QueryRefundTask, and then either deleteRefund runs at once (already refunded) or RefundTask
 * posts a signed XML request first. The refund total is passed between these steps through the
 * "totalMoney" key in MyApplication.sp. A successful deleteRefund clears the list and reloads the
 * first page.
 */
package cn.midelor.wxspay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.midelor.wxpay.adapter.TransactionAdapter;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.HttpUtils.CallBack;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;
import cn.midelor.wxspay.MyApplication;

import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import entity.RequestTrade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.XListView;
import widget.XListView.IXListViewListener;

/**
 * 记录表
 *
 */

@SuppressLint("ValidFragment")
public class RecordFragment extends Fragment implements OnClickListener,
        IXListViewListener {
    // 此类中的功能有：查询账单，退款操作
    private ImageView ivSearch;
    private EditText searchEditText;
    /**
     * Pull-to-refresh list; onRefresh and onLoadMore are its callbacks, and onLoad stops both of
     * its indicators.
     */
    public XListView lvTransaction;
    private TextView startTv, endTv; // 起止时间
    private Calendar calendar; // 通过Calendar获取系统时间
    private DatePickerDialog datePickerDialog, datePickerDialog2;
    /**
     * Rows currently shown. It is created in initview and handed to the adapter in show. After
     * that it is only changed in place (clear/addAll), each time followed by notifyDataSetChanged.
     */
    public List<RequestTrade> mList;
    public TransactionAdapter adapter;
    /**
     * Reused by getData's parser for each row it builds; after a parse it holds the last row of
     * that page.
     */
    private RequestTrade requestTrade;
    /**
     * Read once in onCreateView and reused by onRefresh and onLoadMore to build the paged URL.
     */
    private String mchid; // 商户号
    private String username; // 账号
    String type;

    View view;
    SharedPreferences sharedPreferences;

    /**
     * Refund data from message 6, in the order {out_trade_no, refund amount in hundredths,
     * out_refund_no, total in hundredths}. It is kept in a field so QueryRefundTask can later pass
     * it unchanged to RefundTask.
     */
    private String[] array;

    /**
     * Public no-argument constructor, which the framework needs when it re-creates the fragment.
     */
    public RecordFragment() {

    }

    // 分页加载的起始位置
    private int page = 0;

    // 生成视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, reads the stored merchant number and user name, wires the list to an
        // adapter, and requests the first page at offset 0.
        view = inflater.inflate(R.layout.search_data, container, false);
        sharedPreferences = getActivity().getSharedPreferences("ShopJP",
                Context.MODE_PRIVATE);
        type = sharedPreferences.getString("type", "");

        // initview must run before show, because it creates mList and finds lvTransaction, and
        // show uses both.
        initview(); // 初始化控件
        initDialog(); // 初始化日历

        // With no stored value this is null, and String.format then writes the text "null" into
        // the URL.
        mchid = sharedPreferences.getString("companyNumber", null); // 商户号
        username = OrderDataPaser.encode(sharedPreferences.getString("username", null)); // 登录用户名
        // 主要的获取账单接口
        String url = String
                .format(" https://www.merchant-pay.example/pay_app/requesttrade?mchid=%s&username=%s&liststart=%d&listnum=10",
                        mchid, username, page);
        // The adapter has to exist before getData's result arrives, because handler message 3
        // calls adapter.notifyDataSetChanged.
        show(mList); // 初始化列表适配器
        // Asks for ten rows starting at page, which is 0 here.
        getData(handler, url);
        return view;

    }

    // 初始化控件
    private void initview() {
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        startTv = (TextView) view.findViewById(R.id.tv_start_time);
        endTv = (TextView) view.findViewById(R.id.tv_end_time);
        ivSearch = (ImageView) view.findViewById(R.id.img_search);
        ivSearch.setOnClickListener(this);
        lvTransaction = (XListView) view.findViewById(R.id.lv_search);
        // Pull-up loading is enabled for the paged list; the searches in onClick turn it off and
        // onRefresh turns it back on.
        lvTransaction.setPullLoadEnable(true);// 尾部可以滑动继续加载
        lvTransaction.setXListViewListener(this);// 初始化监听事件
        startTv.setOnClickListener(this);
        // The list is recreated and the offset reset each time the view is built, so a re-created
        // view starts from the first page.
        mList = new ArrayList<RequestTrade>();
        page = 0;
        endTv.setOnClickListener(this);
    }

    // 实现监听事件
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {

        // The search icon chooses between a serial-number search and a date-range search; the two
        // time labels open their date pickers.
        switch (v.getId()) {
            case R.id.img_search:
                // 用户输入的流水号（如果是空，就按日期搜索，反之，按流水号查找）
                if (searchEditText.getText().toString().equals("")) {
                    // 判断起止时间是否都已选择
                    if (!(startTv.getText().toString().trim()
                            .equals("起始时间"))
                            && !(endTv.getText().toString().trim()
                            .equals("终止时间"))) {
                        // 起始时间
                        String[] stime = startTv.getText().toString()
                                .split("-");
                        // 月份补齐为两位
                        if (stime[1].equals("1")) {
                            // The pickers write the month and day without padding, so the values 1
                            // to 9 are rewritten to two digits here; 10 to 31 pass through
                            // unchanged. This makes every date the same length so the joined
                            // strings can be compared as numbers.
                            stime[1] = "01";
                        } else if (stime[1].equals("2")) {
                            stime[1] = "02";
                        } else if (stime[1].equals("3")) {
                            stime[1] = "03";
                        } else if (stime[1].equals("4")) {
                            stime[1] = "04";
                        } else if (stime[1].equals("5")) {
                            stime[1] = "05";
                        } else if (stime[1].equals("6")) {
                            stime[1] = "06";
                        } else if (stime[1].equals("7")) {
                            stime[1] = "07";
                        } else if (stime[1].equals("8")) {
                            stime[1] = "08";
                        } else if (stime[1].equals("9")) {
                            stime[1] = "09";
                        }
                        // 日期补齐为两位
                        if (stime[2].equals("1")) {
                            // The same padding is applied to the day so the date joins as
                            // yyyyMMdd; for example, a text year-3-7 becomes year + "03" + "07".
                            stime[2] = "01";
                        } else if (stime[2].equals("2")) {
                            stime[2] = "02";
                        } else if (stime[2].equals("3")) {
                            stime[2] = "03";
                        } else if (stime[2].equals("4")) {
                            stime[2] = "04";
                        } else if (stime[2].equals("5")) {
                            stime[2] = "05";
                        } else if (stime[2].equals("6")) {
                            stime[2] = "06";
                        } else if (stime[2].equals("7")) {
                            stime[2] = "07";
                        } else if (stime[2].equals("8")) {
                            stime[2] = "08";
                            Log.d("123", stime[2]);
                        } else if (stime[2].equals("9")) {
                            stime[2] = "09";
                        }
                        // The joined string is parsed as an int below. Both labels have already
                        // been checked against their placeholders, so each holds a picker date
                        // with three parts.
                        String startTime = stime[0] + stime[1] + stime[2];
                        Log.i("lei_test", startTime);

                        // 结束时间
                        String[] times = endTv.getText().toString()
                                .split("-");
                        // 月份补齐为两位
                        if (times[1].equals("1")) {
                            times[1] = "01";
                        } else if (times[1].equals("2")) {
                            times[1] = "02";
                        } else if (times[1].equals("3")) {
                            times[1] = "03";
                        } else if (times[1].equals("4")) {
                            times[1] = "04";
                        } else if (times[1].equals("5")) {
                            times[1] = "05";
                        } else if (times[1].equals("6")) {
                            times[1] = "06";
                        } else if (times[1].equals("7")) {
                            times[1] = "07";
                        } else if (times[1].equals("8")) {
                            times[1] = "08";
                        } else if (times[1].equals("9")) {
                            times[1] = "09";
                        }

                        if (times[2].equals("1")) {
                            times[2] = "01";
                        } else if (times[2].equals("2")) {
                            times[2] = "02";
                        } else if (times[2].equals("3")) {
                            times[2] = "03";
                        } else if (times[2].equals("4")) {
                            times[2] = "04";
                        } else if (times[2].equals("5")) {
                            times[2] = "05";
                        } else if (times[2].equals("6")) {
                            times[2] = "06";
                        } else if (times[2].equals("7")) {
                            times[2] = "07";
                        } else if (times[2].equals("8")) {
                            times[2] = "08";
                        } else if (times[2].equals("9")) {
                            times[2] = "09";
                        }
                        // Built the same way as startTime; equal dates pass the check below, so a
                        // one-day range is allowed.
                        String endTime = times[0] + times[1] + times[2];

                        Log.i("lei_test", endTime);

                        // 判断时间的正序
                        if (Integer.parseInt(startTime) <= Integer
                                .parseInt(endTime)) {
                            // 获取商户号和登录用户
                            String userName = OrderDataPaser.encode(sharedPreferences.getString(
                                    "username", ""));
                            // These locals shadow the mchid and username fields and use "" as the
                            // default instead of null.
                            String mchid = sharedPreferences.getString(
                                    "companyNumber", "");
                            // 主要的获取账单接口
                            String params = " https://www.merchant-pay.example/pay_app/requesttrade?mchid="
                                    + mchid
                                    + "&username="
                                    + userName
                                    + "&start_date="
                                    + startTime
                                    + "&end_date=" + endTime;
                            Log.i("leiwenjie", params);
                            // The list is cleared before the request because handler message 3
                            // only appends. Without this step, search results would be added below
                            // the old rows.
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            // A date search has no liststart or listnum, so pull-up paging is
                            // turned off until onRefresh turns it back on.
                            lvTransaction.setPullLoadEnable(false);
                            getData(handler, params);
                            // Empties the serial box so the next tap searches by date again.
                            searchEditText.setText("");
                        } else {
                            // Runs when the start date is later than the end date. Both labels are
                            // reset to their placeholders, so the user must pick both again before
                            // the next search.
                            ToastUtils.showToast(getActivity(), "开始时间必须大于结束时间");
                            startTv.setText("起始时间");
                            endTv.setText("终止时间");
                        }
                    } else {
                        // Runs when either label still shows its placeholder text.
                        ToastUtils.showToast(getActivity(), "请输入开始或者结束时间");
                    }
                } else {
                    // Serial-number branch: the entered text is added to the query unencoded and
                    // replaces the date filter.
                    String mchid = sharedPreferences.getString("companyNumber",
                            null); // 商户号
                    String username = OrderDataPaser.encode(sharedPreferences.getString("username",
                            null)); // 用户名
                    String out_trade_no = searchEditText.getText().toString(); // 流水号
                    String params = " https://www.merchant-pay.example/pay_app/requesttrade?mchid="
                            + mchid
                            + "&username="
                            + username
                            + "&out_trade_no=" + out_trade_no;
                    // Clears the list and turns off paging for the same reasons as in the date
                    // branch.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    lvTransaction.setPullLoadEnable(false);
                    getData(handler, params);
                }
                break;
                // 搜索日期的点击事件
            case R.id.tv_start_time:
                // 显示日期对话框
                datePickerDialog.show();
                break;
            case R.id.tv_end_time:
                // 显示日期对话框
                datePickerDialog2.show();
                break;
            default:
                break;
        }

    }

    // 获取主页账单接口 Handler
    Handler handler = new Handler() {
        // The Handler is created without a Looper, so it binds to the looper of the thread that
        // constructs the fragment. Network callbacks reach the UI only through these messages: 1
        // means failure, 3 carries a parsed page, and 6 carries refund data.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent when a response is empty or not valid JSON. onLoad still runs so the
                    // refresh or load-more indicator stops.
                    ToastUtils.showToast(getActivity(), "网络不好");
                    onLoad();
                    break;
                case 3:
                    List<RequestTrade> data = (List<RequestTrade>) msg.obj;
                    // Appends, so any caller that wants the list replaced must clear mList first.
                    mList.addAll(data);
                    adapter.notifyDataSetChanged();
                    onLoad();
                    break;

                case 6:
                    array = (String[]) msg.obj;
                    // The refund is queried before it is attempted. If the gateway already reports
                    // a refund for this trade, it is recorded without a second refund request.
                    new QueryRefundTask().execute(array[0]);
                    break;
                default:
                    break;

            }
        }
    };

    // 网络请求事件
    public void getData(Handler handler, String params) {
        // The handler parameter shadows the field. Every caller in this class passes the field, so
        // results always return to the same handler.
        try {
            HttpUtils.doGetAsyn(params, new CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    // Parses the response object's "data" array. getString throws if any of the
                    // five keys is missing from an element, and then the whole page is dropped and
                    // message 1 is sent.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("data");
                        // This local list is separate from the field, so the callback thread never
                        // touches the rows the adapter shows. They are appended in handler case 3.
                        List<RequestTrade> mList = new ArrayList<RequestTrade>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            requestTrade = new RequestTrade();
                            requestTrade.setCreated_at(jsonObject2
                                    .getString("created_at"));
                            requestTrade.setReserve13(jsonObject2
                                    .getString("reserve13"));
                            // reserve18 and reserve19 are the fields the refund dialog in show
                            // later reads as the trade serial and the decimal amount.
                            requestTrade.setReserve18(jsonObject2
                                    .getString("reserve18"));
                            requestTrade.setReserve19(jsonObject2
                                    .getString("reserve19"));
                            requestTrade.setReserve30(jsonObject2
                                    .getString("reserve30"));
                            mList.add(requestTrade);
                        }
                        // Message.obtain reuses a pooled message; sendMessage queues it so the
                        // list is updated on the handler's thread.
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = mList;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request are caught here; failures inside
            // the callback are handled there.
            e.printStackTrace();
        }
    }

    // 设置列表适配器及退款对话框
    public void show(List<RequestTrade> requestTrades) {
        // Creates the adapter over the given rows and gives every row button one shared listener
        // that opens the refund dialog.
        adapter = new TransactionAdapter(getActivity(), requestTrades);

        adapter.setOnClickListener(new OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                // 通过页面的标志，获取其中的信息
                int position = (Integer) v.getTag();
                Log.i("position", position + "");
                // The row index comes from the clicked view's tag and is used to read mList, so
                // the tag must match positions in mList.
                final String out_trade_no = mList.get(position).getReserve18();
                // Converts the decimal amount into whole hundredths. For example, "0.29" times 100
                // is 28.999999999999996 in double, so a plain int cast would give 28; Math.round
                // gives 29.
                final String money = (int) Math.round(100 * Double.parseDouble(mList
                        .get(position).getReserve19()))
                        + "";
                // -------------------------------------------------------
                final AlertDialog dialog = new AlertDialog.Builder(
                        getActivity()).create();
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_refund_cord, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_money);
                // Shows the amount as a decimal again; for example, "1234" is shown as 12.34.
                tv.setText("退款总金额：" + Double.parseDouble(money) / 100);
                final EditText et = (EditText) view
                        .findViewById(R.id.et_refund_money);
                // --------------------------------------------------------------------
                et.addTextChangedListener(new TextWatcher() {

                    // Limits input to two decimal places. For "1.234", the dot is at index 1 and
                    // 1+3=4 is less than 5, so the text becomes "1.23". The setText call runs the
                    // watcher again; the text then has length 4, so no further edit is made, and
                    // the cursor moves to the end.
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // 判断小数点后只能输入两位
                        if (s.toString().contains(".")) {
                            int index = s.toString().indexOf(".");
                            if (index + 3 < s.toString().length()) {
                                s = s.toString().substring(0, index + 3);
                                et.setText(s);
                                et.setSelection(s.toString().length());
                            }
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // content is a snapshot taken before any edits, so the later checks test
                        // the original text even after s has been changed.
                        String content = s == null ? null : s.toString();
                        if (s != null && s.length() != 0) {
                            int length = content.length();

                            // A lone "." or "00" is cleared. A leading zero not followed by a dot
                            // is dropped, so "05" becomes "5".
                            if (s.toString().equals(".")) {
                                s.clear();
                            }
                            if (s.toString().equals("00")) {
                                s.clear();
                            } else if (length >= 2 && content.charAt(0) == '0'
                                    && content.charAt(1) != '.') {
                                s.delete(0, 1);
                            }

                            // A second dot typed at the end is removed, so "1.2." goes back to
                            // "1.2".
                            if (content.endsWith(".")
                                    && content.substring(0, length - 1)
                                    .contains("."))
                                s.delete(length - 1, length);
                        }
                    }
                });

                // -------------------------------------------------------
                et.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Fills in the full refundable amount as a decimal; for example, 1234 becomes
                // "12.34", and 1200 becomes "12.0".
                et.setText(Double.parseDouble(money) / 100 + "");

                Button bt = (Button) view.findViewById(R.id.bt_commit);
                bt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty box means a full refund, with the total sent as both the refund
                        // amount and the total.
                        String et_money = et.getText().toString();
                        // 输入为空时按全额退款，输入值不能大于账单上的金额
                        if (TextUtils.isEmpty(et_money)) {
                            getOutRefundNO(out_trade_no, money, money);
                            dialog.dismiss();
                        } else {
                            if (Double.parseDouble(et_money) > 0) {
                                // The comparison is done in hundredths. With a total of 1234 and
                                // an input of 12.35, 1234 >= 1235 fails, so a toast is shown and
                                // the dialog stays open.
                                if (Double.parseDouble(money) >= Double
                                        .parseDouble(et_money) * 100) {
                                    if (!TextUtils.isEmpty(et_money)) {
                                        // Converts the input to whole hundredths with rounding,
                                        // the same way the total is converted, before the value is
                                        // sent.
                                        et_money = (int) Math.round(Double
                                                .parseDouble(et_money) * 100)
                                                + "";
                                    }
                                    // Both amounts go to the refund-number request as whole
                                    // hundredths.
                                    getOutRefundNO(out_trade_no, et_money, money);
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.show(getActivity(),
                                            "输入的退款金额大于实际可退款金额", Toast.LENGTH_SHORT);
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), "输入金额要大于0");
                            }

                        }
                    }

                });
                dialog.setTitle("退款");

                dialog.setView(view);
                dialog.show();
            }
        });

        lvTransaction.setAdapter(adapter);
    }

    // 实现日历选择对话框
    @SuppressLint("InlinedApi")
    private void initDialog() {
        // Both pickers open on today's date, taken from one Calendar read here.
        calendar = Calendar.getInstance(Locale.CHINA);
        datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1. The month and day are
                        // written without padding, and onClick pads them later.
                        String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        startTv.setText(date);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Same setup as the first picker, but the chosen date goes to the end label.
        datePickerDialog2 = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        endTv.setText(date);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

    }

    // 获取退款流水号

    public void getOutRefundNO(final String out_trade_no,
                               final String money, final String totalMoney) {
        // Asks the backend for a refund serial number for this trade and amount. The order of
        // values in the array built below is the order RefundTask.doInBackground reads by index.
        final String mchid = sharedPreferences.getString("companyNumber", ""); // 商户号
        String params = "mchid=" + mchid + "&out_trade_no=" + out_trade_no
                + "&refund_fee=" + money;

        try {
            HttpUtils.doGetAsyn("https://www.merchant-pay.example/pay_app/requestoutno?&"
                    + params, new CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // An empty response is reported through message 1, which shows the network
                    // toast.
                    if (result.equals("")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i("haha", "result " + result.toString());
                            // If "out_refund_no" is missing, a JSONException is thrown and the
                            // request is reported as a failure through message 1.
                            String out_refund_no = jsonObject
                                    .getString("out_refund_no");
                            Log.i("haha", "out_refund_no" + out_refund_no);
                            String[] refund_data = new String[]{out_trade_no,
                                    money, out_refund_no, totalMoney};
                            // The refund data goes through the handler rather than starting the
                            // query task here, because an AsyncTask must be executed from the UI
                            // thread.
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

    // 通过操作的流水号，退款金额，退款流水号，实现微付通退款
    public class RefundTask extends AsyncTask<String, Void, Map<String, String>> {
        private Dialog dialog;
        private String accessToken;

        public RefundTask(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * This constructor is the one used by QueryRefundTask to start the refund.
         */
        public RefundTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the UI thread. A null result covers both no response and XML that could not be
         * parsed.
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {

            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == null) {
                Toast.makeText(getActivity(), "退款接口获取数据失败", Toast.LENGTH_LONG)
                        .show();
            } else {
                // Success needs both status and result_code to be "0"; any other value shows a
                // refund-failed toast.
                if ("0".equals(result.get("status"))) {
                    if ("0".equals(result.get("result_code"))) {

                        final String out_trade_no = result.get("out_trade_no");
                        final String refund_id = result.get("refund_id"); // 退款单号
                        final String refund_channel = result
                                .get("refund_channel"); // 退款渠道
                        final String refund_fee = result.get("refund_fee"); // 退款金额
                        Log.i("haha", "执行微付通退款成功后的参数" + out_trade_no + "===="
                                + refund_id + "=====" + refund_channel + "--===="
                                + refund_fee);
                        SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(),
                                SweetAlertDialog.SUCCESS_TYPE);
                        // A success dialog is shown first; the backend update that follows runs
                        // asynchronously.
                        dialog2.setTitleText("退款成功!").show();
                        // 获取刚刚存入sp中的总金额
                        String total = MyApplication.sp.getString("totalMoney",
                                "");
                        // The total is read back from MyApplication.sp, where doInBackground
                        // stored it before sending; it is "" if the key is missing.
                        deleteRefund(out_trade_no, refund_id, refund_channel,
                                refund_fee, total);
                    } else {
                        Toast.makeText(getActivity(), "退款失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "退款失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            String url = "https://pay.midelor.cn/pay/gateway";
            // The indices follow the array built in getOutRefundNO: trade serial, refund amount,
            // refund number, and total.
            String out_tande_no = params[0];
            String money = params[1];
            String out_refund_no = params[2];
            String totalMoney = params[3];
            // 标记退款总金额
            MyApplication.sp.edit().putString("totalMoney", totalMoney).commit();
            Log.i("haha", "doinbackgorund存入时候的钱" + money + "======="
                    + out_refund_no + "======" + out_tande_no);
            // The body is an XML document signed with the stored key; see getRefundParams.
            String entity = getRefundParams(out_tande_no, out_refund_no, money,
                    totalMoney);
            GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
            // Runs off the UI thread. A null or empty reply returns null, which onPostExecute
            // reports as a failure.
            byte[] buf = Util.httpPost(url, entity);
            if (buf == null || buf.length == 0) {
                return null;
            }
            // The bytes are decoded with the platform default charset.
            String content = new String(buf);

            prepayIdResult.parseFrom(content);
            Log.i("lei_refund", "退款的数据" + content);
            Map<String, String> xml = null;
            try {
                // If parsing fails, xml stays null, so the task reports the same failure as when
                // there is no response.
                xml = XmlUtils.parse(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xml;
        }
    }

    /**
     * The third argument is the refund amount in hundredths and is sent as refund_fee; totalMoney
     * is sent as total_fee.
     */
    private String getRefundParams(String transaction, String out_refund_no,
                                   String total, String totalMoney) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "trade.single.refund");
        // The gateway merchant id is read from the "mch_id" preference, a different key from the
        // "companyNumber" used for the backend URLs.
        params.put("mch_id", sharedPreferences.getString("mch_id", ""));
        params.put("out_trade_no", transaction);
        params.put("total_fee", totalMoney);
        params.put("refund_fee", total);
        params.put("out_refund_no", out_refund_no);
        params.put("nonce_str", genNonceStr());
        params.put("op_user_id",
                sharedPreferences.getString("mch_id", ""));
        // The signature is computed over every parameter before "sign" is added, so it does not
        // cover itself.
        String sign = createSign(sharedPreferences
                .getString("key", ""), params);
        params.put("sign", sign);
        return XmlUtils.toXml(params);
    }

    /**
     * Returns the MD5 of a random integer from 0 to 9999 written in decimal, so there are at most
     * 10000 distinct nonces.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
                .getBytes());
    }

    /**
     * Lets SignUtils.buildPayParams write the parameters into the buffer, appends "&key=" and the
     * key, and returns the upper-case MD5 of the result. The buffer size given is only an initial
     * capacity.
     */
    public String createSign(String signKey, Map<String, String> params) {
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

    public class QueryRefundTask extends
            AsyncTask<String, Void, Map<String, String>> {
        private Dialog dialog;
        private String accessToken;

        public QueryRefundTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public QueryRefundTask() {

        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Unlike RefundTask, a null result here ends the flow with no message and no refund
         * attempt.
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (result == null)
                return;
            if ("0".equals(result.get("status"))) {
                if ("0".equals(result.get("result_code"))) {
                    final String out_trade_no = result.get("out_trade_no");
                    // Query responses give refund details under keys with an index suffix; "_0"
                    // selects the first refund record.
                    String refund_id = result.get("refund_id_0"); // 退款单号
                    String refund_channel = result.get("refund_channel_0"); // 退款渠道
                    String refund_fee = result.get("refund_fee_0"); // 退款金额
                    // Reads whatever an earlier RefundTask stored, or "" if the key is absent,
                    // since deleteRefund removes it after each successful update.
                    String total = MyApplication.sp.getString("totalMoney", "");
                    // 退款金额是查询接口返回的数据，总金额是刚刚存入sp的
                    ToastUtils.showToast(getActivity(), "该笔交易已退款");
                    deleteRefund(out_trade_no, refund_id, refund_channel,
                            refund_fee, total);
                } else {
                    // Any other result_code is taken to mean no refund exists yet, so the refund
                    // is sent using the data kept from message 6. onPostExecute runs on the UI
                    // thread, so execute can be called here.
                    new RefundTask().execute(array);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            String transaction = params[0];
            String url = "https://pay.midelor.cn/pay/gateway";
            // Builds a signed query that uses only the trade serial; see getQueryRefundParams.
            String entity = getQueryRefundParams(transaction);
            GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
            byte[] buf = Util.httpPost(url, entity);
            if (buf == null || buf.length == 0) {
                return null;
            }
            String content = new String(buf);
            Log.i("query_refund", "获取退款接口的数据" + content);
            prepayIdResult.parseFrom(content);
            Map<String, String> xml = null;
            try {
                xml = XmlUtils.parse(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xml;
        }
    }

    // 删除该条流水的记录（更新汇总账单）
    public void deleteRefund(String out_trade_no, String refund_id,
                             String refund_channel, String refund_fee, String total) {
        // Reports the finished refund to the backend and, if it answers success, reloads the first
        // page. Values are joined into the query string unencoded.
        String params = "out_trade_no=" + out_trade_no + "&refund_id="
                + refund_id + "&refund_channel=" + refund_channel
                + "&refund_fee=" + refund_fee + "&total_fee=" + total;
        Log.i("lei_delete", "获取点击删除的时候获取的钱" + refund_fee);
        try {
            HttpUtils.doGetAsyn(
                    "https://www.merchant-pay.example/pay_app/tradeout?&" + params,
                    new CallBack() {

                        @Override
                        public void onRequestComplete(String result) {
                            if (result.equals("")) {
                                handler.sendEmptyMessage(1);
                            } else {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    // Only "0" counts as success; any other value leaves the list
                                    // unchanged and shows nothing.
                                    if ("0".equals(jsonObject
                                            .getString("isTradeout"))) {
                                        // 若删除成功，再调用上面那个请求获取订单管理的接口
                                        String mchid = sharedPreferences
                                                .getString("companyNumber",
                                                        null); // 商户号
                                        String username = OrderDataPaser.encode(sharedPreferences
                                                .getString("username", null)); // 用户名
                                        String url;

                                        // 清空列表后重新加载
                                        MyApplication.sp.edit()
                                                .remove("totalMoney").commit();
                                        // Resets the offset so the reload starts from the first
                                        // page.
                                        page = 0;
                                        // 列表只在主线程清空
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mList.clear();
                                                adapter.notifyDataSetChanged();
                                                lvTransaction.setPullLoadEnable(true);
                                            }
                                        });
                                        url = String
                                                .format(" https://www.merchant-pay.example/pay_app/requesttrade?mchid=%s&username=%s&liststart=%d&listnum=10",
                                                        mchid, username, page);
                                        getData(handler, url);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getQueryRefundParams(String transaction) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "trade.refund.query");
        // Reloads the preferences from the view's context and reassigns the shared field; the view
        // must still exist when the task runs.
        sharedPreferences = view.getContext().getSharedPreferences("ShopJP",
                Context.MODE_PRIVATE);
        // Unlike getRefundParams, this uses null as the default for a missing merchant id.
        params.put("mch_id", sharedPreferences.getString("mch_id", null));
        params.put("nonce_str", genNonceStr());
        params.put("out_trade_no", transaction);
        String sign = createSign(sharedPreferences
                .getString("key", ""), params);
        params.put("sign", sign);
        return XmlUtils.toXml(params);
    }

    // XListView下拉刷新
    @Override
    public void onRefresh() {
        // Resets to the first page and turns paging back on, which the searches in onClick turn
        // off.
        page = 0;
        mList.clear();
        adapter.notifyDataSetChanged();
        lvTransaction.setPullLoadEnable(true);
        String url;
        url = String
                .format(" https://www.merchant-pay.example/pay_app/requesttrade?mchid=%s&username=%s&liststart=%d&listnum=10",
                        mchid, username, page);
        getData(handler, url);
    }

    @Override
    public void onLoadMore() {
        // Moves the offset forward by the page size, 0 to 10 to 20, to match listnum=10; the
        // results are appended by handler case 3.
        page = page + 10;
        String url;
        url = String
                .format(" https://www.merchant-pay.example/pay_app/requesttrade?mchid=%s&username=%s&liststart=%d&listnum=10",
                        mchid, username, page);
        getData(handler, url);
    }

    /**
     * Stops both indicators whichever one is active, so the same call ends a refresh, a load-more,
     * or a failed request.
     */
    private void onLoad() {
        lvTransaction.stopRefresh();
        lvTransaction.stopLoadMore();
        lvTransaction.setRefreshTime("刚刚");
    }

}
