/*
 * Changes the password of the user named in the launch intent's "userName" extra. Submit reads the
 * merchant number and logged-in username from the "ShopJP" preferences. It passes them, with the
 * typed current and new passwords, to OrderDataPaser.changPasswrod along with the handler. The
 * handler acts on an ADMIN_CHANGE_WHAT message. On true, the screen returns RESULT_OK and pops
 * itself. On false, it clears both fields and shows a failure toast.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import finaldata.FinalData;

public class ChangePasswordActivity extends BaseActivity implements
		OnClickListener {

	private EditText et_already, et_new;
	private Button bt_commit;

	private String userName;
	private ImageView back;

	/**
	 * Message ADMIN_CHANGE_WHAT must carry a Boolean in obj, because a null obj would fail on
	 * unboxing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FinalData.ADMIN_CHANGE_WHAT:
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					
					// The caller sees RESULT_OK before this screen is popped.
					setResult(RESULT_OK);
					((MyApplication) ChangePasswordActivity.this.getApplication())
							.getActivityManager().popActivity(
									ChangePasswordActivity.this);
				} else {
					// Both fields are cleared on failure, so the user must type the current and
					// new passwords again.
					et_already.setText("");
					et_new.setText("");
					ToastUtils.show(ChangePasswordActivity.this, "修改失败", Toast.LENGTH_SHORT);

				}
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
		setContentView(R.layout.admin_change_person_password);

		Intent intent = getIntent();
		if (intent != null) {
			// userName stays null when there is no intent or no such extra, and every later submit
			// is then ignored.
			userName = intent.getStringExtra("userName");
		}
		initview();
	}

	private void initview() {
		et_already = (EditText) findViewById(R.id.et_already_password);
		et_new = (EditText) findViewById(R.id.et_new_password);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MyApplication) getApplication())
						.getActivityManager().popActivity(
								ChangePasswordActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			SharedPreferences sharedPreferences = getSharedPreferences(
					"ShopJP", MODE_PRIVATE);

			// Missing preference keys give empty strings, so the request still goes out with blank
			// merchant or user values.
			String cid = sharedPreferences
					.getString("companyNumber", ""); // mch_id
			String uName = sharedPreferences
					.getString("username", ""); // 用户名
			
			String secret = et_already.getText().toString();
			String newPassword = et_new.getText().toString();
			// Only the target user name is checked; empty password fields are sent as they are.
			if (!TextUtils.isEmpty(userName)) {
				OrderDataPaser.changPasswrod(cid, uName, secret,
						userName, newPassword, handler);
			}

			break;

		default:
			break;
		}
	}
 
}
