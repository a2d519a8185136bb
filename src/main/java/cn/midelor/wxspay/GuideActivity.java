/*
 * Shows a swipeable guide of three images from imgs before login. Each image is wrapped once in an
 * ImageView, and GuidePagerAdapter hands these views to the ViewPager. Landing on the last page
 * shows the start button, and leaving it hides the button again. Both buttons open LoginActivity
 * and pop the guide.
 */
package cn.midelor.wxspay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.switfpass.pay.R;

import java.util.ArrayList;

import login.LoginActivity;

public class GuideActivity extends BaseActivity implements
		OnPageChangeListener {
	private ViewPager viewPager;
	private ArrayList<ImageView> mImageViewList;
	private int[] imgs = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private Button btn_start, btn_jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(cn.sollatix.wxpay.R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(cn.sollatix.wxpay.R.id.viewPager);
		btn_start = (Button) findViewById(cn.sollatix.wxpay.R.id.btn_start);
		btn_jump = (Button) findViewById(cn.sollatix.wxpay.R.id.btn_jump);

		setViewPager();
	}

	private void setViewPager() {
		// All page views are built up front, one per drawable, and reused whenever the pager
		// recreates a page.
		mImageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < imgs.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(imgs[i]);
			mImageViewList.add(image);
		}
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int i) {

	}

	@Override
	public void onPageSelected(int position) {
		// With three drawables the last index is 2; swiping back to 0 or 1 hides the start button
		// again.
		if (position == imgs.length - 1) {
			// ……最后一页
			btn_start.setVisibility(View.VISIBLE);
		} else {
			btn_start.setVisibility(View.GONE);
		}
	}

	/**
	 * Both branches open login and pop the guide, only in a different order.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sollatix.wxpay.R.id.btn_jump:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			((MyApplication) getApplication()).getActivityManager().popActivity(GuideActivity.this);
			break;
		case cn.sollatix.wxpay.R.id.btn_start:
			((MyApplication) getApplication()).getActivityManager().popActivity(GuideActivity.this);
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instance is re-added each time, so destroyItem must detach it
			// first; otherwise addView would fail because the view still has a parent.
			container.addView(mImageViewList.get(position));
			return mImageViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
