/*
 * Shows an order's amount, number and description taken from the launching Intent, and offers two
 * actions: sending a pay request built from the stored token id, and asking the gateway for the
 * order's state. The query runs in a QueryOrderTask. getQueryParams assembles the fields and signs
 * them with createSign, using the merchant id and key from the "ShopJP" preferences, and the task
 * posts them as XML. The parsed reply then either opens PayResultActivity with the trade details
 * or shows an unfinished-payment toast. outTradeNo is set in onCreate and is the order that both
 * the screen and the query refer to.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;

import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认支付：显示金额、订单号、商品描述；发起微信支付，查询支付结果
 */
public class PayMainActivity extends BaseActivity implements OnClickListener {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private TextView moneyTv, orderNoTv, bodyTv;
	/**
	 * Order number from the "out_trade_no" extra; it is put into the query unchanged, so it is
	 * null if the launcher passed none.
	 */
	private String outTradeNo;
	/**
	 * "ShopJP" preferences, separate from MyApplication.sp ("wxpay"); they supply mch_id, key and
	 * mch_name for the query.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_main);
		((MyApplication) getApplication()).getActivityManager().pushActivity(PayMainActivity.this);
		sharedPreferences = getSharedPreferences("ShopJP", MODE_PRIVATE);

		Intent intent = getIntent();
		outTradeNo = intent.getStringExtra("out_trade_no");

		moneyTv = (TextView) findViewById(R.id.total_fee);
		orderNoTv = (TextView) findViewById(R.id.orderNo);
		bodyTv = (TextView) findViewById(R.id.body);
		moneyTv.setText(intent.getStringExtra("total_fee"));
		orderNoTv.setText(outTradeNo);
		bodyTv.setText(intent.getStringExtra("info"));

		findViewById(R.id.submitPay).setOnClickListener(this);
		findViewById(R.id.order_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitPay:
			PayReq req = new PayReq();
			req.appId = APP_ID;
			// The token comes from the app's "wxpay" preferences, not from "ShopJP"; if none is
			// stored the request carries an empty token.
			req.tokenId = MyApplication.sp.getString("token_id", "");
			IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
			api.sendReq(req);
			break;
		case R.id.order_query:
			// A new task on each click, because an AsyncTask instance can be executed only once.
			new QueryOrderTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 随机字符串
	 */
	private String genNonceStr() {
		// 16 random bytes hashed by MD5.getMessageDigest give a fresh nonce for each query, so two
		// queries of the same order carry different signed fields.
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return MD5.getMessageDigest(bytes);
	}

	/**
	 * 订单查询参数
	 */
	private String getQueryParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "unified.trade.query");
		params.put("version", "1.0");
		params.put("mch_id", sharedPreferences.getString("mch_id", ""));
		params.put("out_trade_no", outTradeNo);
		params.put("nonce_str", genNonceStr());
		// The sign is computed while the map still lacks "sign", so it covers only the five fields
		// above; it must be put last.
		params.put("sign", createSign(sharedPreferences.getString("key", ""), params));
		return XmlUtils.toXml(params);
	}

	public String createSign(String signKey, Map<String, String> params) {
		// The capacity is only a starting size, about ten characters per pair.
		StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
		SignUtils.buildPayParams(buf, params, false);
		// The signature is the fields as written by SignUtils.buildPayParams, then "&key=" and the
		// merchant key, hashed with MD5 and upper-cased.
		buf.append("&key=").append(signKey);
		return MD5.md5s(buf.toString()).toUpperCase();
	}

	private class QueryOrderTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String url = "https://paya.midelor.cn/pay/gateway";
			byte[] buf = Util.httpPost(url, getQueryParams());
			// A null or empty body counts as no answer, the same as a parse failure below.
			if (buf == null || buf.length == 0) {
				return null;
			}
			try {
				return XmlUtils.parse(new String(buf, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			// Only status "0" together with trade_state "SUCCESS" counts as paid; a null result,
			// from a failed request or a failed parse, or any other reply shows the unfinished
			// toast.
			if (result != null && "0".equals(result.get("status"))
					&& "SUCCESS".equals(result.get("trade_state"))) {
				Intent intent = new Intent(PayMainActivity.this, PayResultActivity.class);
				intent.putExtra("tv_orderNo", result.get("out_trade_no"));
				intent.putExtra("tv_order_time", result.get("time_end"));
				intent.putExtra("tv_order_state", result.get("trade_state"));
				intent.putExtra("tv_bank", result.get("bank_type"));
				intent.putExtra("tv_money", result.get("total_fee"));// 单位为分
				// PayResultActivity 把 tv_body 显示为商户，把 tv_mch 显示为交易单号
				intent.putExtra("tv_body", sharedPreferences.getString("mch_name", ""));
				intent.putExtra("tv_mch", result.get("transaction_id"));
				startActivity(intent);
			} else {
				Toast.makeText(PayMainActivity.this, getString(R.string.pay_unFinished), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
