/*
 * Runs a merchant login screen that reads company code, user name and password, posts them as
 * URL-encoded query parameters to the login endpoint, and parses the JSON reply. The HTTP callback
 * hands results to parseLoginjson, which stores the account fields in the "ShopJP" preferences on
 * success and signals a numbered message to the handler. The handler closes the progress dialog,
 * shows a toast and, on success, opens HomeActivity and finishes this screen. pDialog is created
 * before the request is sent, so every handler case can cancel it.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.ToastUtils;
import cn.midelor.wxspay.HomeActivity;
import cn.midelor.wxspay.SmsForgetActivity;

import com.switfpass.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class LoginActivity extends Activity {
	public final static String TYPE_STRING="login";
	private EditText please_input_company_num;
	private EditText please_input_userName;
	private EditText please_input_password;
	private String pwd;
	private String companyNumber;
	private String userName;
	/**
	 * Set in init to the application context, not the activity, so holding it in a static field
	 * does not keep this screen alive.
	 */
	public static Context context;
	private SweetAlertDialog pDialog;
	private boolean isLoding=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		
		init();
		findView();
		setAdapter();
	}
	private void init() {
		context=getApplicationContext();
	}
	private void findView() {
		please_input_company_num=(EditText) findViewById(R.id.please_input_company_num);
		please_input_userName=(EditText) findViewById(R.id.please_input_userName);
		please_input_password=(EditText) findViewById(R.id.please_input_password);
		
		
	}
	
	private void setAdapter() {
		
		
	}
	/**
	 * Dispatches by view id: login validates and submits, forget password opens the SMS screen
	 * tagged with TYPE_STRING.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			checkEdit();
			break;
		case R.id.forget_password:
			Intent intent=new Intent(this, SmsForgetActivity.class).putExtra("type", TYPE_STRING);
			startActivity(intent);
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * Fields are checked in order company code, user name, password, and only the first empty one
	 * gets a toast. Returns true once a request has been started, even if posting it threw.
	 */
	private boolean checkEdit() {
		boolean flag=false;
		
		
		companyNumber=please_input_company_num.getText().toString().trim();
		userName=please_input_userName.getText().toString().trim();
		pwd=please_input_password.getText().toString().trim();
		
		if(!TextUtils.isEmpty(companyNumber)&&!companyNumber.equals("")){
			if(!TextUtils.isEmpty(userName)&&!userName.equals("")){
				if(!TextUtils.isEmpty(pwd)&&!pwd.equals("")){
					// Each value is encoded on its own, so a company code "A&1" is sent as "A%261"
					// and cannot split into an extra parameter.
					String params="mchid="+encode(companyNumber)+"&username="+encode(userName)+"&password="+encode(pwd);

					pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
					pDialog.setTitleText("正在登录…");
					pDialog.show();
					pDialog.setCancelable(false);
					pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.sollatix.wxpay.R.color.blue_btn_bg_color));
					
					try {
						HttpUtils.doPostAsyn("https://www.paysite.example/pay_user/login?&" + params,"", new HttpUtils.CallBack() {
							@Override
							public void onRequestComplete(String result) { 
								// An empty body is treated like a network failure and reported as
								// message 1.
								if (result.equals("")){ 
									handler.sendEmptyMessage(1); 
								}else{ 
									parseLoginjson(result);
								}							 
							}			
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					flag=true;
				}else{
					ToastUtils.showToast(this, "密码不能为空");
				}
			}else{
				ToastUtils.showToast(this, "用户名不能为空");
			}
			
		}else{
			ToastUtils.showToast(this, "企业代码不能为空");
		}
		return flag;
	}

	// URL-encodes a query parameter value so characters like '&' or '+' survive the request
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	// SHA-256 of the password in hex: the stored login keeps no password in plain text
	private static String digest(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so a byte of -1 gives "ff" and the whole
			// result is always 64 characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Any missing key or malformed JSON leaves isLogin empty, which falls to the final branch and
	 * reports message 1.
	 */
	public void parseLoginjson(String result){
		String isLogin = "";
		String type = "";
		String log_id = "";
		String mch_id = "";
		String key = "";
		String mch_name = "";
		try {
			JSONObject jsonObject=new JSONObject(result);
			isLogin = jsonObject.getString("isLogin");
			type = jsonObject.getString("validflag");
			log_id = jsonObject.getString("log_id");
			mch_id = jsonObject.getString("mch_id");
			key = jsonObject.getString("key");
			mch_name = jsonObject.getString("mch_name");
			
			Log.i("tag", "isLogin--->"+isLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Status "3" means success, "0" an unknown account, "1" a wrong user name or password, and
		// any other value a network error.
		if(isLogin.equals("3")){
			SharedPreferences sharedPreferences=getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("username", userName);
			
			editor.putString("mch_id", mch_id);
			editor.putString("companyNumber", companyNumber);
			editor.putString("pwd", digest(pwd));
			editor.putString("type", type);
			editor.putString("log_id", log_id);
			editor.putString("mch_name", mch_name);
			editor.putString("key", key);
			// commit writes synchronously, so the stored login exists before HomeActivity is
			// started by message 2.
			editor.commit();
			handler.sendEmptyMessage(2);
		}else if(isLogin.equals("0")){
			handler.sendEmptyMessage(3);
		}else if(isLogin.equals("1")){
			handler.sendEmptyMessage(4);
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the HTTP
	 * callback are handled there and can safely touch the dialog and views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pDialog.cancel();
				ToastUtils.showToast(LoginActivity.this, "网络不好");
				break;
			case 2:
				ToastUtils.showToast(LoginActivity.this, "登录成功");
				pDialog.cancel();
				Intent intent=new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				pDialog.cancel();
				ToastUtils.showToast(LoginActivity.this, "账户不存在！");
				break;
			case 4:
				pDialog.cancel();
				ToastUtils.showToast(LoginActivity.this, "账号或密码错误！");
				break;
			default:
				break;
			}
		};
	};
}
