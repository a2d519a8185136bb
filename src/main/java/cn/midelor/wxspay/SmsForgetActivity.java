/*
 * Lets a user receive an SMS code and set a new password, then logs them out. With the "type"
 * extra set to "login", the company number and username come from two input fields; with no extra,
 * they come from the "ShopJP" preferences read in onCreate. Each button calls OrderDataPaser,
 * whose replies arrive as handler messages. AUTHCODE_WHAT shows where the code was sent.
 * AUTHCHANGE_WHAT logs out, clears the saved credentials and returns to LoginActivity.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import finaldata.FinalData;

import login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsForgetActivity extends BaseActivity{

    /**
     * Null when no extra is given, and "login" switches the page to typed-in account fields. With
     * any other value, field visibility stays as the layout sets it and neither button sends a
     * request.
     */
    private String type;
    private TextView phoneEt;
    private EditText smsEt,newPwdEt,et_company,et_usernameEditText;
    private Button sendBtn,comitBtn;
    private ImageView backImg;
    private SharedPreferences sharedPreferences;
    /**
     * Stored account used when type is null. In login mode the click handlers shadow these names
     * with local values taken from the input fields.
     */
    private String cid;
    private String uName;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FinalData.AUTHCODE_WHAT:
                    phoneEt.setText("短信已发往" + msg.obj);
                    break;
                case FinalData.AUTHCHANGE_WHAT:
                    ToastUtils.showToast(getApplicationContext(), "修改成功，请重新登录");

                    sharedPreferences = getSharedPreferences("ShopJP", MODE_PRIVATE);
                    // log_id and the company number are read before the editor below removes them,
                    // so the logout request still carries them.
                    String log_id = sharedPreferences.getString("log_id", null);
                    String mchid = sharedPreferences.getString("companyNumber", null);
                    String params = "mchid=" + mchid + "&log_id=" + log_id;

                    try {
                        // Fire-and-forget: the callback only parses isLogout, and the code below
                        // runs without waiting for it.
                        HttpUtils.doPostAsyn(" https://www.paystore.example/pay_user/logout?&" + params, "", new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    object.getString("isLogout");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Removes every saved login field, including "key" and "log_id", in one
                    // commit.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("username");
                    editor.remove("companyNumber");
                    editor.remove("pwd");
                    editor.remove("type");
                    editor.remove("log_id");
                    editor.remove("key");
                    editor.remove("mch_name");
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    ((MyApplication) getApplication()).getActivityManager().popAllActivityExceptOne(SplashActivity.class);
                    startActivity(intent);
                    ((MyApplication) getApplication()).getActivityManager().popActivity(SmsForgetActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smsforget);
        // Read once here; these values are used only in the mode without a type.
        sharedPreferences = getSharedPreferences("ShopJP", MODE_PRIVATE);
        cid = sharedPreferences.getString("companyNumber", "");
        uName = sharedPreferences.getString("username", "");

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
        }
        initView();
    }

    private void initView() {
        et_company = (EditText) findViewById(R.id.et_conpamy_number);
        et_usernameEditText = (EditText) findViewById(R.id.et_username);
        // With no type, the account fields are hidden because the stored account is used instead.
        if (null != type) {
            if (type.equals("login")) {
                et_company.setVisibility(View.VISIBLE);
                et_usernameEditText.setVisibility(View.VISIBLE);
            }
        } else {
            et_company.setVisibility(View.GONE);
            et_usernameEditText.setVisibility(View.GONE);
        }
        phoneEt = (TextView) findViewById(R.id.phoneNumber);
        smsEt = (EditText) findViewById(R.id.sms);
        newPwdEt = (EditText) findViewById(R.id.et_new_password);
        sendBtn = (Button) findViewById(R.id.send);
        comitBtn = (Button) findViewById(R.id.bt_commit);
        backImg = (ImageView) findViewById(R.id.back);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication) getApplication()).getActivityManager().popActivity(SmsForgetActivity.this);
            }
        });
        //点击获取短信验证码
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != type) {
                    if (type.equals("login")) {
                        String cid = et_company.getText().toString();
                        String uName = et_usernameEditText.getText().toString();
                        // Both fields must be non-empty before a code is requested; otherwise a
                        // toast asks for them.
                        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(uName)) {
                            OrderDataPaser.authCode(handler, cid, uName);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "请先输入企业账号或者用户名");
                        }
                    }
                } else {
                    //获取短信验证码
                    OrderDataPaser.authCode(handler, cid, uName);
                }

            }
        });
        //点击提交校验验证码
        comitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and the new password are required in both modes. In login mode the
                // account fields are not checked again here, so whatever is typed is sent.
                if (TextUtils.isEmpty(smsEt.getText().toString()) || TextUtils.isEmpty(newPwdEt.getText().toString())) {
                    ToastUtils.showToast(getApplicationContext(), "请填写完整");
                } else {
                    if (null != type) {
                        if (type.equals("login")) {
                            String cid = et_company.getText().toString();
                            String uName = et_usernameEditText.getText().toString();
                            Log.i("leileileilei", "cid" + cid + ",uName" + uName);
                            OrderDataPaser.authChange(handler, cid, uName, smsEt.getText().toString(), newPwdEt.getText().toString());
                        }
                    } else {
                        //点击校验验证码
                        OrderDataPaser.authChange(handler, cid, uName, smsEt.getText().toString(),
                                newPwdEt.getText().toString());
                    }

                }
            }
        });
    }
}
