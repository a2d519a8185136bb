/*
 * A password-change screen for the logged-in user, with a link that swaps it for the SMS reset
 * screen. Submit needs both fields to be non-empty. It then calls OrderDataPaser.updatePassWord
 * with the merchant number, the "type" value and the username from the "ShopJP" preferences. When
 * the handler gets UPDATEPASSWORD_WHAT, it fires a logout request and deletes the stored session
 * keys. It then closes every screen except the splash, starts login and pops itself.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import finaldata.FinalData;

import login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements OnClickListener {

	private EditText et_already, et_new;
	private Button bt_commit;
	private TextView forgetTv;
	private ImageView back;
	private SharedPreferences sharedPreferences;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message UPDATEPASSWORD_WHAT means the change succeeded. The session is ended locally and
			// the user is sent back to login.
			case FinalData.UPDATEPASSWORD_WHAT:
				ToastUtils.showToast(getApplicationContext(), "修改成功，请重新登录");
				sharedPreferences = getSharedPreferences("ShopJP",
						MODE_PRIVATE);
				// A missing key yields null, and the concatenation below turns it into the text
				// "null", e.g. "mchid=null&log_id=null".
				final String log_id = sharedPreferences.getString("log_id", null);
				final String mchid1 = sharedPreferences.getString(
						"companyNumber", null);
				final String params = "mchid=" + mchid1 + "&log_id=" + log_id;

            	try {
					// The local cleanup below does not depend on this request; an exception while
					// starting it is only printed.
					HttpUtils.doPostAsyn(" https://pay.example/pay_user/logout?&"+params,"", new HttpUtils.CallBack() {

					        @Override
					        public void onRequestComplete(String result) {
					        	try {
									// A reply that is not JSON or has no "isLogout" key throws
									// JSONException, which is caught and printed.
									JSONObject object=new JSONObject(result);
									String message=object.getString("isLogout");
					        		if(message.equals("0")){
					        			
					        		}
								} catch (JSONException e) {
									e.printStackTrace();
								}
					        }
					});
            	} catch (Exception e) {
					e.printStackTrace();
				}
				
				// commit writes the removals to disk before returning, so the login screen started
				// below reads preferences without these keys.
				Editor editor = sharedPreferences.edit();
				editor.remove("username");
				editor.remove("companyNumber");
				editor.remove("pwd");
				editor.remove("type");
				editor.remove("log_id");
				editor.remove("key");
				editor.remove("mch_name");
				editor.commit();
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				((MyApplication) getApplication()).getActivityManager()
				.popAllActivityExceptOne(SplashActivity.class);
				startActivity(intent);
				((MyApplication) getApplication()).getActivityManager()
						.popActivity(ForgetActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_password);
		init();

	}

	public void init() {
		et_already = (EditText) findViewById(R.id.et_already_password);
		et_new = (EditText) findViewById(R.id.et_new_password);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		forgetTv = (TextView)findViewById(com.switfpass.pay.R.id.forget_password);
		forgetTv.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MyApplication) getApplication()).getActivityManager().popActivity(ForgetActivity.this);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the SMS reset screen and closes this one, so back does not return here.
		case com.switfpass.pay.R.id.forget_password:
			startActivity(new Intent(this,SmsForgetActivity.class));
			((MyApplication) getApplication()).getActivityManager().popActivity(ForgetActivity.this);
			break;
		case R.id.bt_commit:
			SharedPreferences sharedPreferences = getSharedPreferences("ShopJP",
					MODE_PRIVATE);
			String cid = sharedPreferences.getString("companyNumber", ""); 
			String uName = sharedPreferences.getString("username", ""); 
			// The stored "type" value is passed to the update call as its limit argument.
			String limit = sharedPreferences.getString("type", "");
			// Only emptiness is checked; the new password is not compared with the current one or
			// validated further.
			if (!TextUtils.isEmpty(et_already.getText().toString())
					&& !TextUtils.isEmpty(et_new.getText().toString())) {

				OrderDataPaser.updatePassWord(handler, cid, limit, uName,
						et_already.getText().toString(), et_new.getText()
								.toString());
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "请填写完整",
						Toast.LENGTH_SHORT);
				toast.show();

			}
			break;
		default:
			break;
		}
	}
}
