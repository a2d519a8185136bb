/*
 * The main screen, with three tabs (home, record, settings) that share the container R.id.home_vp.
 * A tab click first resets every tab's colours and icons. setSelect then highlights the chosen tab
 * and replaces the container's fragment in a new transaction. The home and record fragments are
 * created once in initview, while the settings fragment is recreated on every click. The activity
 * registers itself with the application's activity manager in onCreate. Leaving by the back key
 * needs two presses within two seconds.
 */
package cn.midelor.wxspay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollatix.wxpay.R;
import cn.midelor.wxspay.fragment.HomeFragment;
import cn.midelor.wxspay.fragment.MySettingFragment;
import cn.midelor.wxspay.fragment.RecordFragment;

public class HomeActivity extends FragmentActivity implements OnClickListener {

	private LinearLayout mTabHome, mTabCode, mTabMineLayout;
	private ImageView ivHome, ivCode, ivMine;
	private TextView tvHome, tvCode, tvMine;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private HomeFragment homeFragment;
	private RecordFragment recordFragment;
	private MySettingFragment mySettingFragment;
    SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		sharedPreferences=getSharedPreferences("ShopJP",MODE_PRIVATE);
		// initview must run before setSelect(0) because it creates fragmentManager and the home
		// fragment that setSelect uses.
		initview();
		MyApplication application = (MyApplication) this.getApplication();
		application.getActivityManager().pushActivity(HomeActivity.this);
		setSelect(0);
	}

	public void resetImage() {
		mTabHome.setBackgroundResource(com.switfpass.pay.R.color.white);
		mTabCode.setBackgroundResource(com.switfpass.pay.R.color.white);
		mTabMineLayout.setBackgroundResource(com.switfpass.pay.R.color.white);
		ivHome.setImageResource(R.drawable.home_normal);
		ivCode.setImageResource(R.drawable.code_normal);
		ivMine.setImageResource(R.drawable.mine_normal);
		tvHome.setTextColor(getResources().getColor(com.switfpass.pay.R.color.black));
		tvCode.setTextColor(getResources().getColor(com.switfpass.pay.R.color.black));
		tvMine.setTextColor(getResources().getColor(com.switfpass.pay.R.color.black));
	}

	public void setSelect(int i) {
		// A new transaction is started on every call because a committed transaction cannot be
		// reused.
		transaction = fragmentManager.beginTransaction();
		switch (i) {
		case 0:
			mTabHome.setBackgroundResource(R.color.blue);
			ivHome.setImageResource(R.drawable.home_press);
			tvHome.setTextColor(getResources().getColor(com.switfpass.pay.R.color.white));
			// If the home fragment is already added, nothing is replaced and an empty transaction
			// is committed.
			if (!homeFragment.isAdded())
				transaction.replace(R.id.home_vp, homeFragment);
			break;
		case 1:
			mTabCode.setBackgroundResource(R.color.blue);
			ivCode.setImageResource(R.drawable.code_press);
			tvCode.setTextColor(getResources().getColor(com.switfpass.pay.R.color.white));
			if (!recordFragment.isAdded())
				transaction.replace(R.id.home_vp, recordFragment);
			break;
		case 2:
			mTabMineLayout.setBackgroundResource(R.color.blue);
			ivMine.setImageResource(R.drawable.mine_press);
			tvMine.setTextColor(getResources().getColor(com.switfpass.pay.R.color.white));
			// There is no isAdded check here; onClick creates a fresh MySettingFragment before
			// this call, so the replace always inserts a new instance.
			transaction.replace(R.id.home_vp, mySettingFragment);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void initview() {
		homeFragment = new HomeFragment();
		recordFragment = new RecordFragment();
		fragmentManager = getSupportFragmentManager();

		ivHome = (ImageView) this.findViewById(R.id.iv_home);
		ivCode = (ImageView) this.findViewById(R.id.iv_code);
		ivMine = (ImageView) this.findViewById(R.id.iv_mine);
		tvHome = (TextView) this.findViewById(R.id.tv_home);
		tvCode = (TextView) this.findViewById(R.id.tv_code);
		tvMine = (TextView) this.findViewById(R.id.tv_mine);
		mTabHome = (LinearLayout) findViewById(R.id.tab_home);
		mTabCode = (LinearLayout) findViewById(R.id.tab_code);
		mTabMineLayout = (LinearLayout) findViewById(R.id.tab_mine);
		mTabHome.setOnClickListener(this);
		mTabCode.setOnClickListener(this);
		mTabMineLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every tab is restored to its plain style first, so only the tab that setSelect picks
		// ends up highlighted.
		resetImage();
		switch (v.getId()) {
		case R.id.tab_home:
			setSelect(0);
			break;
		case R.id.tab_code:
			setSelect(1);
			break;
		case R.id.tab_mine:
			mySettingFragment = new MySettingFragment();
			setSelect(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Starting at 0 means the first back press is always more than 2000 ms after it, so that press
	 * only shows the toast.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// For example, a press at 10000 ms stores 10000; a second press at 11500 ms gives
			// 1500, which is not above 2000, so the process exits.
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(HomeActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				// Returning true consumes the key, so super.onKeyUp is skipped after the first
				// press.
				return true;
			} else {// 两次按键小于2秒时，退出应用
				System.exit(0);
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the activity removes itself from the manager it was
		// pushed to in onCreate.
		super.onBackPressed();
		MyApplication application = (MyApplication) this.getApplication();
		application.getActivityManager().popActivity(HomeActivity.this);
	}

}
