/*
 * Lists the merchant's transactions for the current date, in pages of 10, and shows the totals.
 * onCreate first loads "ShopJP" preferences, then finds the views, then binds the adapter and
 * sends the first request. Every request goes through getTongJiData, whose callback parses the
 * JSON reply into RequestTrade rows and posts them to the handler. The handler updates the total
 * labels, appends the rows to mList and stops the list's loading indicators. onRefresh restarts
 * from offset 0, and onLoadMore moves the offset forward by 10. The call order matters: bindViews
 * reads sharedPreferences, set by initData, and moneyDetailLV, set by findViews.
 */
package cn.midelor.wxspay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.adapter.MoneyDetailAdapter;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.HttpUtils.CallBack;
import cn.midelor.wxpay.utils.OrderDataPaser;
import cn.midelor.wxpay.utils.ToastUtils;

import entity.RequestTrade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.XListView;
import widget.XListView.IXListViewListener;

public class TodayDetailActivity extends BaseActivity implements IXListViewListener {
	private LinearLayout backLL;
	private TextView successNumTV, successMoneyTV, titleTV, tradeNumTV, tradeMoneyTV;
	private XListView moneyDetailLV;
	/**
	 * Offset sent as liststart, not a page index: 0 for the first request, then 10, 20 and so on,
	 * because onLoadMore adds 10 per call.
	 */
	private int page = 0;
	// 获取数据的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created with the activity on the main thread, so view updates happen
			// here. The callback only posts codes: 1 for an empty or unparsable reply, and 2 with
			// the parsed rows in obj.
			switch (msg.what) {
			case 1:// 网络不好
				ToastUtils.showToast(TodayDetailActivity.this, "网络不好");
				onLoad();
				break;
			case 2:// 设置adapter
				// tradeNum and tradeMoney are assigned by the callback before it posts code 2, so
				// the labels show the totals from the latest reply.
				tradeNumTV.setText("交易笔数:" + tradeNum);
				tradeMoneyTV.setText("交易金额:" + tradeMoney);
				List<RequestTrade> alltradelist = (List<RequestTrade>) msg.obj;
				// Rows are appended, not replaced, so loaded pages build up; only onRefresh
				// empties mList.
				mList.addAll(alltradelist);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			}
		}
	};
	private RequestTrade requestTrade;
	SharedPreferences sharedPreferences;
	private String type;
	private String date;

	/**
	 * The adapter was built with this same list instance, so changing mList and calling
	 * notifyDataSetChanged is how rows reach the screen.
	 */
	public List<RequestTrade> mList;
	public MoneyDetailAdapter adapter;
	private String tradeNum;
	private String tradeMoney;
	private String datemchid;
	private String dateusername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_todaydetail);
		initData();
		findViews();
		bindViews();
	}

	/**
	 * Must run before bindViews, which reads sharedPreferences to build the query string.
	 */
	private void initData() {
		sharedPreferences = getSharedPreferences("ShopJP", MODE_PRIVATE);
		type = sharedPreferences.getString("type", "");
	}

	private void findViews() {
		titleTV = (TextView) findViewById(com.switfpass.pay.R.id.tv_title);
		titleTV.setText("今日流水");
		backLL = (LinearLayout) findViewById(R.id.register_back);
		backLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tradeNumTV = (TextView) findViewById(R.id.at_tv_tradenum);
		tradeMoneyTV = (TextView) findViewById(R.id.at_tv_trademoney);
		moneyDetailLV = (XListView) findViewById(R.id.at_lv_moneydetail);
		// The listener set on the next line receives onRefresh and onLoadMore from the list.
		moneyDetailLV.setPullLoadEnable(true);// 开启上滑显示更多
		moneyDetailLV.setXListViewListener(this);// 设置 拉出属性对象
	}

	private void bindViews() {
		mList = new ArrayList<RequestTrade>();
		adapter = new MoneyDetailAdapter(this, mList);
		moneyDetailLV.setAdapter(adapter);
		// 初始化当前日期
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// The date is formatted in the device's default time zone as yyyy-MM-dd. It is fixed once
		// here, so refresh and load-more keep asking for the day the screen was opened.
		date = sDateFormat.format(curDate);
		// The stored merchant number and username pass through OrderDataPaser.encode before going
		// into the query string.
		datemchid = OrderDataPaser.encode(sharedPreferences.getString("companyNumber", null));
		dateusername = OrderDataPaser.encode(sharedPreferences.getString("username", null));
		// Each request asks for listnum=10 rows starting at liststart=page; this first request
		// starts at 0.
		String url = String.format("https://pay.example/pay_app/datestatistics?mchid=%s&username=%s&date=%s&liststart=%d&listnum=10",
				datemchid, dateusername, date, page);
		getTongJiData(handler, url);

	}

	/**
	 * 获取数据
	 * 
	 * @param handler
	 * @param url
	 */
	private void getTongJiData(final Handler handler, String url) {
		// Only exceptions thrown while starting the request are caught here. They are printed and
		// no message is posted, so onLoad does not run for them.
		try {
			HttpUtils.doGetAsyn(url, new CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// An empty reply counts as a network failure and posts code 1.
					if (result.equals("")) {
						handler.sendEmptyMessage(1);
						return;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Rows come from the data2 array, and totals come from total_num and
							// total_fee. A missing key throws JSONException, which posts code 1
							// and drops the whole page.
							JSONArray jsonArray1 = jsonObject.getJSONArray("data2");
							tradeNum = jsonObject.getString("total_num");
							tradeMoney = jsonObject.getString("total_fee");

							List<RequestTrade> alltradelist = new ArrayList<RequestTrade>();
							for (int i = 0; i < jsonArray1.length(); i++) {
								JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
								// requestTrade is replaced on each pass, so only alltradelist
								// holds every parsed row. Each of the five getString calls throws
								// if its key is absent.
								requestTrade = new RequestTrade();
								requestTrade.setCreated_at(jsonObject1.getString("created_at"));
								requestTrade.setReserve13(jsonObject1.getString("reserve13"));
								requestTrade.setReserve18(jsonObject1.getString("reserve18"));
								requestTrade.setReserve19(jsonObject1.getString("reserve19"));
								requestTrade.setReserve30(jsonObject1.getString("reserve30"));
								alltradelist.add(requestTrade);
							}
							// Message.obtain takes a pooled Message instead of allocating a new
							// one.
							Message message = Message.obtain();
							message.what = 2;
							message.obj = alltradelist;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}

					}

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Shown rows are cleared first, so the reply for offset 0 is not appended after older
		// pages.
		mList.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		String url = String.format("https://pay.example/pay_app/datestatistics?mchid=%s&username=%s&date=%s&liststart=%d&listnum=10",
				datemchid, dateusername, date, page);
		getTongJiData(handler, url);
	}

	@Override
	public void onLoadMore() {
		// The offset moves before the request is sent. From 0, the first load-more asks for
		// liststart=10 and the second for liststart=20.
		page = page + 10;
		String url = String.format("https://pay.example/pay_app/datestatistics?mchid=%s&username=%s&date=%s&liststart=%d&listnum=10",
				datemchid, dateusername, date, page);
		getTongJiData(handler, url);
	}

	/**
	 * 停止刷新和加载
	 */
	private void onLoad() {
		// Both indicators are stopped because the handler cannot tell whether a refresh or a
		// load-more produced the reply.
		moneyDetailLV.stopRefresh();
		moneyDetailLV.stopLoadMore();
		moneyDetailLV.setRefreshTime("刚刚");
	}

}
