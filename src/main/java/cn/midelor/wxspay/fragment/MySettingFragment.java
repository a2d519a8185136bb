/*
 * Shows the account screen: merchant name, today/week/month totals, links to detail, refund, staff
 * and password screens, an update check and logout. onCreateView reads the "ShopJP" preferences,
 * wires the views, then requests statistics for the current date. The request callback stores the
 * three totals in fields and posts message 2, so handler writes them into the text views on the
 * main thread, while a JSON error posts message 1 for a toast. Staff entries appear only for
 * stored type "2", and logout clears the stored credentials and returns to the login screen.
 */
package cn.midelor.wxspay.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;
import cn.midelor.wxpay.utils.UpdateDetection;
import cn.midelor.wxspay.ForgetActivity;
import cn.midelor.wxspay.MonthDetailActivity;
import cn.midelor.wxspay.PersonListActivity;
import cn.midelor.wxspay.ReFundActivity;
import cn.midelor.wxspay.RegisterPersonActivity;
import cn.midelor.wxspay.TodayDetailActivity;
import cn.midelor.wxspay.WeekDetailActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MySettingFragment extends Fragment implements View.OnClickListener {

    View view;
    SharedPreferences sharedPreferences;
    private AlertDialog dialog;
    private View contentView;
    private TextView company;

    /**
     * Written by the statistics callback just before it posts message 2, and read by handler for
     * that message, so both agree on the values.
     */
    private String todayMoney;
    private String weekMoney;
    private String monthMoney;
    private TextView dayTv;
    private TextView weekTv;
    private TextView monthTv;

    private UpdateDetection updateDetection;

    /**
     * Runs on the main thread: 1 shows a network toast, 2 copies the three totals into their text
     * views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(getActivity(), "网络不好");
                    break;
                case 2:
                    dayTv.setText(todayMoney);
                    weekTv.setText(weekMoney);
                    monthTv.setText(monthMoney);
                    break;
                default:
                    break;
            }
        }
    };
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mysetting, container, false);
        // Same preferences file the home screen uses, holding the login and merchant values.
        sharedPreferences = getActivity().getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        initview();
        // Runs after initview because handler later writes into the text views that initview looks
        // up.
        tongji();
        return view;
    }

    //访问统计
    private void tongji() {
        // Formats today's date as zero-padded year-month-day for the date parameter.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = sDateFormat.format(curDate);

        // Defaults are null, and string concatenation writes a missing value as the text "null" in
        // the query.
        String datemchid = sharedPreferences.getString("companyNumber", null);
        String dateusername = OrderDataPaser.encode(sharedPreferences.getString("username", null));
        String paramsDay = "mchid=" + datemchid + "&username=" + dateusername + "&date=" + str;
        // getMoneyData adds "&" after this "?", so the final query begins "?&mchid=…".
        getMoneyData(handler, "https://www.merchant.example/pay_app/statistics?", paramsDay);

    }

    private void initview() {

        // Used by the update entry's background thread in onClick.
        updateDetection = new UpdateDetection(getActivity());
        type = sharedPreferences.getString("type", "");
        dayTv = (TextView) view.findViewById(R.id.tv_today_money);
        weekTv = (TextView) view.findViewById(R.id.tv_week_money);
        monthTv = (TextView) view.findViewById(R.id.tv_month_money);
        company = (TextView) view.findViewById(R.id.company);
        String name = sharedPreferences.getString("mch_name", null);
        company.setText(name);

        dayTv.setOnClickListener(this);
        weekTv.setOnClickListener(this);
        monthTv.setOnClickListener(this);

        view.findViewById(R.id.btn_query_tuikuan).setOnClickListener(this);

        view.findViewById(R.id.backLogin).setOnClickListener(this);
        view.findViewById(R.id.insert_person_list).setOnClickListener(this);
        view.findViewById(R.id.personManager).setOnClickListener(this);

        view.findViewById(R.id.ll_today_money).setOnClickListener(this);
        view.findViewById(R.id.ll_week_money).setOnClickListener(this);
        view.findViewById(R.id.ll_month_money).setOnClickListener(this);
        view.findViewById(R.id.updateapplication).setOnClickListener(this);

        // Type "2" shows both staff entries; any other type hides both.
        if ("2".equals(type)) {
            if (view.findViewById(R.id.insert_person).getVisibility() != View.VISIBLE) {
                view.findViewById(R.id.insert_person).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.insert_person_list).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.insert_person).setVisibility(View.GONE);
            view.findViewById(R.id.insert_person_list).setVisibility(View.GONE);
        }

        // Set for every type, but a GONE view cannot be clicked, so it only acts for type "2".
        view.findViewById(R.id.insert_person).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_today_money:

                startActivity(new Intent(getActivity(), TodayDetailActivity.class));
                break;
            case R.id.ll_week_money:

                startActivity(new Intent(getActivity(), WeekDetailActivity.class));
                break;
            case R.id.ll_month_money:
                startActivity(new Intent(getActivity(), MonthDetailActivity.class));
                break;

            case R.id.btn_query_tuikuan:

                startActivity(new Intent(getActivity(), ReFundActivity.class));
                break;
            case R.id.insert_person:
                startActivity(new Intent(getActivity(), RegisterPersonActivity.class));
                break;
            case R.id.insert_person_list:
                startActivity(new Intent(getActivity(), PersonListActivity.class));
                break;

            case R.id.personManager:
                startActivity(new Intent(getActivity(), ForgetActivity.class));
                break;

            case R.id.updateapplication:
                // Runs the update check off the main thread because checkUpdateInfo can throw
                // IOException and XmlPullParserException.
                new Thread() {
                    public void run() {
                        try {
                            if (updateDetection.checkUpdateInfo()) {
                                // Gives this thread a Looper so a dialog can be built and shown on
                                // it; a fresh thread per click keeps prepare from being called
                                // twice on one thread.
                                Looper.prepare();

                                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .create();
                                dialog.show();
                                Window window = dialog.getWindow();
                                // The true result shows the no_update layout; false goes to
                                // showNoticeDialog.
                                window.setContentView(R.layout.no_update);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        // Quitting the Looper on dismiss lets Looper.loop return
                                        // and the thread end.
                                        Looper.myLooper().quit();
                                    }
                                });

                                // Blocks this thread, processing the dialog's messages until the
                                // dismiss listener quits it.
                                Looper.loop();
                            } else {
                                updateDetection.showNoticeDialog();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.backLogin:

                initDialog();
                break;
        }

    }

    /**
     * Posts url + "&" + params with an empty body; an empty result is ignored with no message, and
     * only the first element of "data" is read.
     */
    public void getMoneyData(final Handler handler, String url, String params) {
        try {
            HttpUtils.doPostAsyn(url + "&" + params, "", new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    if (!result.equals("")) {
                        try {
                            JSONArray jsonArray = new JSONObject(result)
                                    .getJSONArray("data");
                            Message message = Message.obtain();
                            message.what = 2;
                            // Fields are set before sendMessage so handler sees the new values
                            // when it runs.
                            todayMoney = jsonArray.getJSONObject(0).getString("day_total");
                            monthMoney = jsonArray.getJSONObject(0).getString("month_total");
                            weekMoney = jsonArray.getJSONObject(0).getString("week_total");
                            handler.sendMessage(message);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Also reached when "data" is missing or empty, since getJSONObject(0)
                            // then throws JSONException.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initDialog() {
        //对话框显示
        //下线
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must pick confirm or cancel.
        builder.setMessage("确定退出该账号吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String log_id = sharedPreferences.getString("log_id", null);
                String mchid = sharedPreferences.getString("companyNumber", null);
                // The logout request is identified by companyNumber and the stored log_id.
                String params = "mchid=" + mchid + "&log_id=" + log_id;
                try {
                    // The call is asynchronous; the local logout below does not wait for the reply
                    // or depend on it.
                    HttpUtils.doPostAsyn(" https://www.merchant.example/pay_user/logout?&" + params, "", new HttpUtils.CallBack() {

                        @Override
                        public void onRequestComplete(String result) {
                            String isLogout = null;
                            try {
                                isLogout = new JSONObject(result).getString("isLogout");
                                // Only an "isLogout" value of "0" gives the success toast; other
                                // values pass silently.
                                if (isLogout.equals("0")) {
                                    ToastUtils.showToast(getActivity(), "退出成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Removes the stored login and merchant keys, so the next start has no saved
                // credentials.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.remove("username");
                edit.remove("companyNumber");
                edit.remove("pwd");
                edit.remove("type");
                edit.remove("log_id");
                edit.remove("key");
                edit.remove("mch_name");
                edit.commit();

                //跳转到登陆页面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);

                // Finishing the host activity keeps Back from returning to the logged-out screen.
                getActivity().finish();
            }
        }).setNegativeButton("取消", null);
        dialog = builder.create();

        dialog.show();

    }

    private void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }


}
