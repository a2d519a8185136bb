/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent both pass the current intent to
 * the IWXAPI, which then calls onReq or onResp on this activity. Only responses whose type is 5
 * get a reaction: a nonzero error code shows a toast with that code and pops this screen through
 * the application's activity manager.
 */
package cn.midelor.wxpay.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.midelor.wxspay.BaseActivity;
import cn.midelor.wxspay.MyApplication;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity  implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private TextView tvOrderNo, tvOrderTime, tvMoney;
	private IWXAPI api; 
	private RelativeLayout mLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_results);
		tvOrderNo = (TextView) findViewById(R.id.tv_orderNo);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); 
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means later getIntent calls return it rather than the one that
		// first created the activity.
		setIntent(intent);
    	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType()==5){
        	// A zero error code does nothing here, so the result screen stays open; any other code
        	// closes it after the toast.
        	if(resp.errCode!=0){
        		Toast.makeText(WXPayEntryActivity.this, getString(com.switfpass.pay.R.string.action_cancel)+resp.errCode+"test", Toast.LENGTH_SHORT).show();
        		((MyApplication) getApplication()).getActivityManager().popActivity(WXPayEntryActivity.this);
        	}
        }
	}
}
