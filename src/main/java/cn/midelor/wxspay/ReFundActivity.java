/*
 * Shows a merchant's refund records in a paged pull-to-refresh list, with totals and search by
 * refund number or date range. Each list request goes through getData, whose HTTP callback parses
 * JSON and posts message 400 to the shared handler; the handler fills the adapter and the total
 * labels on the UI thread. At startup, requestTradingOut also fetches a second list whose reserve9
 * values arrive as message 600. For each of those values, the handler starts a QueryRefundTask,
 * which sends a signed XML query to the payment gateway. When that query reports SUCCESS or FAIL,
 * getTradeOrder posts the outcome to the backend.
 */
package cn.midelor.wxspay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollatix.wxpay.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.midelor.wxpay.adapter.TransactionRefundAdapter;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import entity.RequestTradeOut;
import entity.RequestTradingOut;

import java.text.DecimalFormat;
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

/**
 * Activity acting as its own click listener for the back button and the date labels, and as the
 * XListView listener for pull-to-refresh and load-more.
 */
public class ReFundActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {


    private ImageView ivBack;
    /**
     * Rows parsed from the latest list response; getData replaces this reference on every
     * response, so the adapter's contents are not tied to it.
     */
    private List<RequestTradeOut> mList;
    private XListView listView;
    private EditText searchEditText;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog2;
    private TextView startTv;
    private TextView endTv;

    private SharedPreferences sharedPreferences;
    private TransactionRefundAdapter adapter;

    private TextView totalTv;
    private TextView numberTv;
    private String mchid;

    /**
     * Records from the requesttradingout call, each holding only a reserve9 value that is used as
     * the refund_id of a gateway query.
     */
    private List<RequestTradingOut> nList;
    private String username;
    /**
     * Row offset sent as liststart; it grows by 10 per load-more and returns to 0 on refresh,
     * matching the fixed listnum=10.
     */
    private int page = 0;


    /**
     * Blocking progress dialog shown from initview until the first handler result or gateway
     * callback cancels it.
     */
    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_refund_list);

        initview();
        initDialog();

        // Merchant number and encoded username are read once here and reused by onRefresh and
        // onLoadMore to build paging URLs.
        sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        mchid = sharedPreferences.getString("companyNumber", null);
        username = OrderDataPaser.encode(sharedPreferences.getString("username", null));

        // First page: liststart is 0 and listnum is 10.
        String url=String.format("https://www.backend.example/pay_app/requesttradeout?mchid=%s&username=%s&liststart=%d&listnum=10",mchid,username,page);
        getData(handler,url);

        // This request runs in parallel with the list request; its result, message 600, starts one
        // gateway refund query per record.
        String params = "mchid="+mchid+"&username="+username;
        requestTradingOut(handler,params);
    }

    private void initview() {
        // Made non-cancelable so the user waits for the first list response before touching the
        // list.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在获取退款列表");
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));

        searchEditText = (EditText) findViewById(R.id.et_search_refund);
        startTv = (TextView) findViewById(R.id.tv_start_time_refund);
        endTv = (TextView) findViewById(R.id.tv_end_time_refund);

        numberTv = (TextView) findViewById(R.id.refund_number);
        totalTv = (TextView) findViewById(R.id.refund_total);
        startTv.setOnClickListener(this);

        endTv.setOnClickListener(this);

        listView = (XListView) findViewById(R.id.lv_search_refund);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mList = new ArrayList<RequestTradeOut>();
        nList = new ArrayList<RequestTradingOut>();
        // The adapter receives the initial list instance, but later rows reach it only through
        // addData in the handler.
        adapter = new TransactionRefundAdapter(this, mList);
        findViewById(R.id.back).setOnClickListener(this);
        listView.setAdapter(adapter);

        findViewById(R.id.img_search_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search box means a date-range search; otherwise the text is sent as
                // out_refund_no.
                if (searchEditText.getText().toString().equals("")) {
                    // Both labels must have left their placeholder text, which happens only once a
                    // date has been picked in each dialog.
                    if (!startTv.getText().toString().trim().equals("起始时间") && !endTv.getText().toString().trim().equals("终止时间")) {
                        String[] stime = startTv.getText().toString().split("-");
                        // Labels hold "year-month-day" without leading zeros, so single-digit
                        // months and days are padded to two digits. Without this, month 12 day 1
                        // gives "121" and month 2 day 15 gives "215", and the numeric comparison
                        // below would order them wrongly; padded, they become "1201" and "0215".
                        if (stime[1].equals("1"))
                            stime[1] = "01";
                        else if (stime[1].equals("2"))
                            stime[1] = "02";
                        else if (stime[1].equals("3"))
                            stime[1] = "03";
                        else if (stime[1].equals("4"))
                            stime[1] = "04";
                        else if (stime[1].equals("5"))
                            stime[1] = "05";
                        else if (stime[1].equals("6"))
                            stime[1] = "06";
                        else if (stime[1].equals("7"))
                            stime[1] = "07";
                        else if (stime[1].equals("8"))
                            stime[1] = "08";
                        else if (stime[1].equals("9"))
                            stime[1] = "09";
                        if (stime[2].equals("1"))
                            stime[2] = "01";
                        else if (stime[2].equals("2"))
                            stime[2] = "02";
                        else if (stime[2].equals("3"))
                            stime[2] = "03";
                        else if (stime[2].equals("4"))
                            stime[2] = "04";
                        else if (stime[2].equals("5"))
                            stime[2] = "05";
                        else if (stime[2].equals("6"))
                            stime[2] = "06";
                        else if (stime[2].equals("7"))
                            stime[2] = "07";
                        else if (stime[2].equals("8")) {
                            stime[2] = "08";
                            Log.d("123", stime[2]);
                        } else if (stime[2].equals("9"))
                            stime[2] = "09";
                        // Eight-digit yyyyMMdd string, which fits in an int and sorts the same way
                        // numerically as by calendar date.
                        String startTime = stime[0] + stime[1] + stime[2];
                        Log.i("dev_test", startTime);

                        // Same padding for the end date label.
                        String[] times = endTv.getText().toString().split("-");
                        if (times[1].equals("1"))
                            times[1] = "01";
                        else if (times[1].equals("2"))
                            times[1] = "02";
                        else if (times[1].equals("3"))
                            times[1] = "03";
                        else if (times[1].equals("4"))
                            times[1] = "04";
                        else if (times[1].equals("5"))
                            times[1] = "05";
                        else if (times[1].equals("6"))
                            times[1] = "06";
                        else if (times[1].equals("7"))
                            times[1] = "07";
                        else if (times[1].equals("8"))
                            times[1] = "08";
                        else if (times[1].equals("9"))
                            times[1] = "09";
                        if (times[2].equals("1"))
                            times[2] = "01";
                        else if (times[2].equals("2"))
                            times[2] = "02";
                        else if (times[2].equals("3"))
                            times[2] = "03";
                        else if (times[2].equals("4"))
                            times[2] = "04";
                        else if (times[2].equals("5"))
                            times[2] = "05";
                        else if (times[2].equals("6"))
                            times[2] = "06";
                        else if (times[2].equals("7"))
                            times[2] = "07";
                        else if (times[2].equals("8"))
                            times[2] = "08";
                        else if (times[2].equals("9"))
                            times[2] = "09";
                        String endTime = times[0] + times[1] + times[2];
                        Log.i("dev_test", endTime);
                        // If the start date is later than the end date, both labels are reset to
                        // their placeholders and no request is sent.
                        if (Integer.parseInt(startTime) > Integer.parseInt(endTime)) {
                            ToastUtils.showToast(ReFundActivity.this, "开始时间必须大于结束时间");
                            startTv.setText("起始时间");
                            endTv.setText("终止时间");
                        } else {
                            // Preferences are read again here with "" as the default, unlike
                            // onCreate, which uses null.
                            SharedPreferences sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
                            String userName = OrderDataPaser.encode(sharedPreferences.getString("username", ""));
                            String mchid = sharedPreferences.getString("companyNumber", "");
                            String params = "https://www.backend.example/pay_app/requesttradeout?" + "mchid=" + mchid + "&username=" + userName + "&start_date=" + startTime + "&end_date=" + endTime;
                            Log.i("devlog", params);
                            // The list is cleared first because the handler only appends.
                            // Load-more is turned off because a filtered result is not paged by
                            // liststart.
                            adapter.clear();
                            listView.setPullLoadEnable(false);

                            getData(handler, params);
                        }

                    } else {
                        ToastUtils.showToast(ReFundActivity.this, "请输入开始或者结束时间");

                    }
                } else {
                    // Search by refund number: the list is cleared, paging is disabled, and the
                    // search box is emptied after the request is sent.
                    sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
                    String mchid = sharedPreferences.getString("companyNumber", null);
                    String username = OrderDataPaser.encode(sharedPreferences.getString("username", null));
                    String out_trade_no = searchEditText.getText().toString();
                    String params = "https://www.backend.example/pay_app/requesttradeout?" + "mchid=" + mchid + "&username=" + username + "&out_refund_no=" + out_trade_no;
                    adapter.clear();
                    listView.setPullLoadEnable(false);
                    getData(handler, params);
                    searchEditText.setText("");
                }

            }
        });
    }

    private void initDialog() {
        // Both pickers open on the current date; picking a date only updates its label, and no
        // search runs until the search icon is tapped.
        calendar = Calendar.getInstance(Locale.CHINA);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1; the value is written without
                // zero padding, which the search click handler then adds.
                String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                startTv.setText(date);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                endTv.setText(date);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sends a GET to the given full URL. The callback builds RequestTradeOut rows from the "data"
     * array and stores total_fee and total_num in the shared total array, then posts message 400
     * with the rows.
     */
    public void getData(final Handler handler, String params) {

        try {
            HttpUtils.doGetAsyn(params, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("data");
                        Log.i("hehe", "result" + jsonObject.toString());
                        // A fresh list each response, so the object passed in the message is not
                        // modified by a later response.
                        mList = new ArrayList<RequestTradeOut>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            RequestTradeOut data = new RequestTradeOut();

                            data.setCreated_at(jsonObject1.getString("created_at"));
                            data.setReserve9(jsonObject1.getString("reserve9"));
                            data.setReserve8(jsonObject1.getString("reserve8"));
                            data.setReserve11(jsonObject1.getString("reserve11"));
                            data.setReserve17(jsonObject1.getString("reserve17"));
                            data.setReserve21(jsonObject1.getString("reserve21"));

                            mList.add(data);



                        }
                        Message message = Message.obtain();
                        // total is written on the callback's thread and read in the handler;
                        // message 400 is sent only after both entries are set.
                        total[0] = jsonObject.getString("total_fee");
                        total[1] = jsonObject.getString("total_num");

                        message.what = 400;
                        message.obj = mList;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or malformed body ends up as message 1, the network-error
                        // toast, and no rows are added.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while starting the request are only printed; the handler gets no message,
            // so the progress dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * 显示数据
     * 每笔退款交易的数据
     */

    private Handler handler = new Handler() {
        // Runs on the main thread. Message 1 reports an error, 400 appends list rows and refreshes
        // totals, and 600 starts refund queries.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pDialog.cancel();
                    ToastUtils.showToast(ReFundActivity.this, "网络不好");
                    onLoad();
                    break;
                case 400:
                    pDialog.cancel();
                    // Rows are appended, so paging adds to the list; a new search or a refresh
                    // clears the adapter before requesting.
                    adapter.addData((ArrayList<RequestTradeOut>) msg.obj);


                    // org.json getString turns a JSON null into the text "null", which would break
                    // parseDouble, so both totals fall back to "0".
                    if("null".equals(total[0])){
                        total[0] = "0";
                    }
                    if("null".equals(total[1])){
                        total[1] = "0";
                    }

                    // Always two decimals: for example "12.5" is shown as "12.50" and "0" as
                    // "0.00".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    totalTv.setText(df.format(Double.parseDouble(total[0])));
                    numberTv.setText(total[1]);



                    onLoad();
                    break;
                case 600:
                    String transaction_id;
                    List<RequestTradingOut> list = (List<RequestTradingOut>) msg.obj;
                    for(int i=0;i<list.size();i++){
                        transaction_id=list.get(i).getReserve9();
                        // One AsyncTask per record, each passing that record's reserve9 value as
                        // the gateway refund_id.
                        new QueryRefundTask().execute(transaction_id);
                    }

                    break;


            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Removes this activity through the application's activity manager instead of calling
            // finish directly.
            case R.id.back:
                ((MyApplication) getApplication()).getActivityManager().popActivity(this);
                break;
            case R.id.tv_start_time_refund:
                datePickerDialog.show();
                break;
            case R.id.tv_end_time_refund:
                datePickerDialog2.show();
                break;
            default:
                break;
        }
    }
    /**
     * 获取退款查询接口结果
     */
    public class QueryRefundTask extends AsyncTask<String, Void, Map<String, String>> {

        private String accessToken;
        private Dialog dialog;

        /**
         * Gateway refund-status query: doInBackground posts the signed XML and parses the reply
         * into a map, and onPostExecute acts on the first refund entry.
         */
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {

        }

        public QueryRefundTask(String accessToken) {
            this.accessToken = accessToken;
        }


        public QueryRefundTask() {

        }

        /**
         * Runs once per task, so pDialog.cancel is called again for every query.
         */
        protected void onPostExecute(Map<String, String> result) {

            pDialog.cancel();
            // status and result_code must both be "0" before refund_status_0 is read. A null map,
            // from an empty reply or an XML parse error, is skipped here.
            if (result != null && "0".equals(result.get("status")) && "0".equals(result.get("result_code"))) {
                // Only the first refund entry, the one suffixed _0, is examined. NOTSURE and
                // PROCESSING send nothing to the backend.
                switch (result.get("refund_status_0")) {
                    case "NOTSURE":
                        break;

                    // A successful refund is reported to the backend with info=1 and the gateway's
                    // out_refund_no_0.
                    case "SUCCESS":
                        String params = "out_refund_no=" + result.get("out_refund_no_0") +"&info=1";
                        Log.i("caodan", "成功的时候参数"+params);
                        getTradeOrder(handler, params);
                        break;

                    // A failed refund is reported the same way with info=2.
                    case "FAIL":
                        String params1 = "out_refund_no=" + result.get("out_refund_no_0") +"&info=2";

                        Log.i("caodan", "失败的时候参数"+params1);
                        getTradeOrder(handler, params1);
                        break;

                    case "PROCESSING":
                        break;

                }

            }
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            String transaction_id = params[0];
            String url = "https://pay.midelor.cn/pay/gateway";
            String entity = getQueryRefundParams(transaction_id);
            GetPrepayIdResult getPrepayIdResult = new GetPrepayIdResult();

            // Blocking POST, allowed here because doInBackground runs off the main thread.
            byte[] buf = Util.httpPost(url, entity);

            Map<String, String> content = null;
            // An empty or null response leaves content null, which onPostExecute treats as no
            // result.
            if (buf != null && buf.length != 0) {
                String content2 = new String(buf);
                Log.i("query_refund", "获取退款接口的数据" + content2);
                getPrepayIdResult.parseFrom(content2);

                try {
                    // The map returned to onPostExecute comes from XmlUtils.parse; the
                    // getPrepayIdResult parse above does not affect it.
                    content = XmlUtils.parse(content2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return content;
        }
    }
    /**
     * 退款查询接口参数
     */

    private String getQueryRefundParams(String transaction) {
        // Builds the trade.refund.query request: mch_id from preferences, a nonce, and the
        // refund_id. The signature is computed over these four fields and added last, so it is not
        // part of the signed string.
        Map<String, String> params = new HashMap<>();

        params.put("service", "trade.refund.query");
        sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        // This reads the "mch_id" preference key, which is separate from the "companyNumber" key
        // used for backend calls.
        params.put("mch_id", sharedPreferences.getString("mch_id", null));
        params.put("nonce_str", genNonceStr());
        params.put("refund_id", transaction);
        // The signing key comes from the "key" preference, with "" if it is absent.
        String signKey = sharedPreferences.getString("key", "");
        String sign = createSign(signKey, params);
        params.put("sign", sign);
        // The gateway expects the parameters as an XML document.
        return XmlUtils.toXml(params);

    }

    /**
     * Nonce is the MD5 digest of a random integer from 0 to 9999, so it has at most 10000 distinct
     * values.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Signature: SignUtils turns the map into a parameter string, "&key=" plus the merchant key is
     * appended, and the result is hashed with MD5 and upper-cased.
     */
    public String createSign(String signKey, Map<String, String> params) {
        StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
        // The initial capacity is only a size hint; the builder grows as needed.
        SignUtils.buildPayParams(buf, params, false);
        buf.append("&key=").append(signKey);
        String preStr = buf.toString();
        String sign = null;
        try {
            sign = MD5.md5s(preStr).toUpperCase();
        } catch (Exception e) {
            // The catch runs the same hash call once more; an exception there propagates to the
            // caller.
            sign = MD5.md5s(preStr).toUpperCase();
        }

        return sign;
    }

    /**
     * Posts the refund outcome to the backend's gettradeout endpoint, with the query string built
     * from params and an empty body; the response is parsed but not used.
     */
    public void getTradeOrder(final Handler handler,String params){
        try {
            HttpUtils.doPostAsyn(" https://www.backend.example/pay_app/gettradeout?&" + params, "", new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);


                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the records whose reserve9 values drive the gateway refund queries, then posts them
     * to the handler as message 600.
     */
    public void requestTradingOut(final Handler handler, String params){
        try {
            Log.i("devtest",params);
            HttpUtils.doGetAsyn("https://www.backend.example/pay_app/requesttradingout?&"+params,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.i("hhe",jsonObject.toString());
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Only reserve9 is read from each element; a missing key throws
                        // JSONException, and then no message is sent at all.
                        nList = new ArrayList<RequestTradingOut>();
                        for (int i =0;i<array.length();i++){
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            RequestTradingOut requestTraddingOut = new RequestTradingOut();
                            requestTraddingOut.setReserve9(jsonObject1.getString("reserve9"));
                            nList.add(requestTraddingOut);

                        }
                        Message message1 = Message.obtain();
                        message1.what = 600;
                        message1.obj = nList;
                        // Sent only if the whole array parsed; on a JSON error the handler never
                        // sees message 600.
                        handler.sendMessage(message1);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at offset 0, clears the existing rows and turns load-more back on,
        // since a search may have turned it off.
        page=0;
        adapter.clear();
        listView.setPullLoadEnable(true);
        String url=String.format("https://www.backend.example/pay_app/requesttradeout?mchid=%s&username=%s&liststart=%d&listnum=10",mchid,username,page);
        getData(handler,url);
    }

    @Override
    public void onLoadMore() {
        // Next page: the offset goes 0, 10, 20, and so on, matching listnum=10; rows are appended
        // by the handler.
        page+=10;
        String url=String.format("https://www.backend.example/pay_app/requesttradeout?mchid=%s&username=%s&liststart=%d&listnum=10",mchid,username,page);
        getData(handler,url);
    }
    /**
     * Ends both the refresh and load-more animations and sets the header's refresh-time text after
     * every list result, including errors.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
    /**
     * Shared between getData's callback and the handler: index 0 holds total_fee, index 1 holds
     * total_num.
     */
    private String[] total = new String[2];

}
