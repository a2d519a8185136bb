/*
 * Adds a cashier account under the merchant. The form's company code must match the companyNumber
 * stored in preferences before anything is sent. On a match, the encoded company, username and
 * password go to the backend's addmember endpoint in an async POST. The JSON reply is mapped to
 * handler message 2 for success, 3 for failure, or 1 for an empty or unparsable reply, and the UI
 * reacts on the main thread.
 */
package cn.midelor.wxspay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form with company code, username and password; the only button triggers addMember.
 */
public class RegisterPersonActivity extends BaseActivity implements View.OnClickListener {
    EditText et_company;
    EditText et_username;
    EditText et_pwd;
    Button btnRegister;
    LinearLayout ll_back;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_person);

        initview();
        super.onCreate(savedInstanceState);
    }

    private void initview() {
        // Preferences are loaded here because addMember checks the entered company code against
        // the stored companyNumber.
        sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
        btnRegister = (Button) findViewById(R.id.btn_register);
        et_company = (EditText) findViewById(R.id.et_company);
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btnRegister.setOnClickListener(this);

        ll_back = (LinearLayout) findViewById(R.id.register_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyApplication) getApplication()).getActivityManager()
                        .popActivity(RegisterPersonActivity.this);
            }
        });
    }


    /**
     * Returns false on every path; the outcome is reported only through the handler.
     */
    public boolean addMember() {
        String company = et_company.getText().toString().trim();
        String username = et_username.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        Log.i("dev", company);
        Log.i("dev", username);

        // With no stored companyNumber the default is "", so only an empty company field would
        // pass the check.
        String companyNumber  =sharedPreferences.getString("companyNumber", "");

        // On a mismatch the user sees a toast and no request is made.
        if (!companyNumber.equals(company)){
            Toast.makeText(this,"请输入正确的企业代码",Toast.LENGTH_SHORT).show();
        }
        else {
            // Each value goes through OrderDataPaser.encode before being placed in the query
            // string; the POST body itself is empty.
            String params = "mchid=" + OrderDataPaser.encode(company) + "&username=" + OrderDataPaser.encode(username)
                    + "&pwd=" + OrderDataPaser.encode(pwd);
        try {

            HttpUtils.doPostAsyn("https://www.backend.example/pay_app/addmember?&" + params, "", new HttpUtils.CallBack() {

                public void onRequestComplete(String result) {

                    // An empty reply is reported as a network error without any parsing.
                    if (result.equals("")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        parseAddmemberJson(result);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        return false;
    }


    /**
     * isAdd equal to "0" means success and sends message 2; any other value sends 3, and a missing
     * key or bad JSON sends 1.
     */
    public void parseAddmemberJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String isAdd = jsonObject.getString("isAdd");
            // Reading info and username only feeds the logs; a missing key here also lands in the
            // catch and is reported as message 1.
            if ("0".equals(isAdd)) {
                String info = jsonObject.getString("info");
                Log.i("dev", isAdd);
                Log.i("dev", info);
                Log.i("dev", jsonObject.getString("username"));
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Maps addMember's outcome to toasts; only success, message 2, also closes the screen through
     * the activity manager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(RegisterPersonActivity.this, "网络不好");
                    break;
                case 2:
                    ToastUtils.showToast(RegisterPersonActivity.this, "添加收银员成功");
                    ((MyApplication) getApplication()).getActivityManager()
                            .popActivity(RegisterPersonActivity.this);
                    break;
                case 3:
                    ToastUtils.showToast(RegisterPersonActivity.this, "添加收银员失败");
                    break;
            }
        }
    };

    /**
     * Every click reaching this listener comes from the register button, the only view it was set
     * on, so the view is not checked.
     */
    @Override
    public void onClick(View arg0) {
        addMember();
    }
}
