/*
 * Shows the result of a WeChat payment. onCreate fills a set of text views from string extras of
 * the launching intent and fixes the payment-method label. The finish button then removes this
 * screen through the application's activity manager.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sollatix.wxpay.R;

public class PayResultActivity extends BaseActivity {
	TextView tv_orderNo, tv_order_time, tv_order_state, tv_bank, tv_money,
			tv_body, tv_paymch, tv_trano;
	Button bn_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds any content, so this call
		// has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_results);
		Intent intent = getIntent();
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_body = (TextView) findViewById(R.id.tv_pay_body);
		bn_finish = (Button) findViewById(R.id.pay_complete);
		tv_paymch = (TextView) findViewById(R.id.tv_pay_mch);
		tv_trano = (TextView) findViewById(R.id.tv_pay_transNo);
		tv_body.setText("微信支付");
		// Each lookup falls back to an empty string when its key is absent, but getExtras returns
		// null when the intent carries no extras, so the caller must always supply a bundle.
		tv_paymch.setText(intent.getExtras().getString("tv_body", ""));
		tv_trano.setText(intent.getExtras().getString("tv_mch", ""));
		tv_orderNo.setText(intent.getExtras().getString("tv_orderNo", ""));
		tv_order_time.setText(intent.getExtras().getString("tv_order_time", ""));
		tv_order_state.setText(intent.getExtras().getString("tv_order_state", ""));
		tv_bank.setText(intent.getExtras().getString("tv_bank", ""));
		// The amount must arrive as a numeric string; the empty default would make parseDouble
		// throw NumberFormatException.
		Double money = Double.parseDouble(intent.getExtras().getString(
				"tv_money", ""));
		// Dividing by 100 converts fen to yuan: "1250" becomes 12.5 and is displayed as "12.5".
		tv_money.setText(money / 100 + "");// 单位为分
		bn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyApplication) PayResultActivity.this.getApplication())
						.getActivityManager().popActivity(PayResultActivity.this);
			}
		});
	}
}
