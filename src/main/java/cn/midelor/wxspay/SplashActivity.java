/*
 * Shows the splash layout, then after a one-second delay routes the user. On first launch, meaning
 * the "count" counter is 0, it sets the counter to 1 and opens GuideActivity; on later launches
 * initData opens LoginActivity or HomeActivity depending on whether a username and password are
 * stored in "ShopJP". The activity registers itself with the application's activity manager in
 * onCreate and calls popActivity on it after each navigation. parseLoginjson is another route: it
 * posts a code to the handler, which starts the same two screens.
 */
package cn.midelor.wxspay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import cn.sollatix.wxpay.R;

import login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the routing runnable runs.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("123", getApplication() + "1//"
				+ ((MyApplication) getApplication()).getActivityManager()
				+ "2");
		((MyApplication) getApplication()).getActivityManager().pushActivity(
				this);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("count", Context.MODE_WORLD_READABLE);
				int count = preferences.getInt("count", 0);
				// A missing key reads as 0, so only a first launch reaches the guide. The counter
				// is bumped to 1 and committed synchronously before navigating, so later launches
				// go through initData.
				if (count == 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count", ++count);
					editor.commit();
					startActivity(new Intent(SplashActivity.this, GuideActivity.class));
					((MyApplication) getApplication()).getActivityManager().popActivity(SplashActivity.this);
				} else {
					initData();
				}
			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	private void initData() {
		SharedPreferences sharedPreferences;
		try {
			sharedPreferences = getApplicationContext().getSharedPreferences(
					"ShopJP", Context.MODE_PRIVATE);
			sharedPreferences.getString("companyNumber", null);
			String username = sharedPreferences.getString("username", null);
			String passwd = sharedPreferences.getString("pwd", null);
			// TextUtils.isEmpty is true for both null and "", so a missing or blank username or
			// password leads to login; only both being set opens HomeActivity.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)) {
				startActivity(new Intent(this, LoginActivity.class));
				((MyApplication) getApplication()).getActivityManager().popActivity(SplashActivity.this);
			} else {
				startActivity(new Intent(this, HomeActivity.class));
				((MyApplication) getApplication()).getActivityManager().popActivity(SplashActivity.this);
			}
		} catch (Exception e) {
			// A failure is only printed, and the splash stays open without navigating.
			e.printStackTrace();
		}
	}

	/**
	 * Message codes map to destinations: 1 opens LoginActivity, 2 opens HomeActivity, and any
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				((MyApplication) getApplication()).getActivityManager().popActivity(SplashActivity.this);
				break;
			case 2:
				startActivity(new Intent(SplashActivity.this, HomeActivity.class));
				((MyApplication) getApplication()).getActivityManager().popActivity(SplashActivity.this);
				break;
			default:
				break;
			}
		}
	};

	// 解析json
	public void parseLoginjson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Log.i("tag", "result---->" + result);
			String isLogin = jsonObject.getString("isLogin");
			Log.i("tag", "isLogin--->" + isLogin);
			// "3" posts code 2 (home), and any other value posts code 1 (login). A reply with no
			// isLogin key throws JSONException, which is printed, and no message is posted.
			if (isLogin.equals("3")) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
