/*
 * Lists the cashiers of a merchant and lets the user change a cashier's password or delete one.
 * getData posts asynchronously to the server with the merchant id and user name from preferences,
 * parses the "data" array into Person objects, and sends them to the handler, which refills pList
 * and refreshes the adapter. Row clicks record the row index in position, which the delete dialog
 * and the password screen both read. A confirmed deletion or a successful password change each
 * trigger the same reload.
 */
package cn.midelor.wxspay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sollatix.wxpay.R;
import cn.midelor.wxpay.adapter.PersonAdapter;
import cn.midelor.wxpay.utils.HttpUtils;
import cn.midelor.wxpay.utils.OrderDataPaser;

import entity.Person;

import finaldata.FinalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListActivity extends BaseActivity{
	private AlertDialog dialog;
	Context context;
	private ListView list;
	/**
	 * The adapter and the handler share this list instance, so it is cleared and refilled in place
	 * rather than reassigned.
	 */
	public List<Person> pList;
	private PersonAdapter adapter;
	private Person person;
	/**
	 * Index of the last clicked row; the confirm dialog reads it later, when the user presses OK.
	 */
	private int position;
	private ImageView back;
	SharedPreferences sharedPreferences;
	String mchid, uname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_person);
		this.context=this;
		// A missing key yields null, which is concatenated into the query string as the text
		// "null".
		sharedPreferences = getSharedPreferences("ShopJP", Context.MODE_PRIVATE);
		mchid = sharedPreferences.getString("companyNumber", null);
		uname = sharedPreferences.getString("username", null);
		String params = "mchid="+mchid+"&uname="+uname;
		getData(handler, params);
		init();
		initDialog();
	}
	
	/**
	 * The handler is built during construction on the main thread and binds to its looper.
	 * Messages are therefore handled only after onCreate returns, which is why calling getData
	 * before init() creates pList and the adapter still works.
	 */
	Handler handler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 3 is the code getData uses for a freshly parsed list.
			case 3:
				pList.clear();
				pList.addAll((ArrayList<Person>)msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// After a deletion the whole list is fetched again rather than removing the row
			// locally.
			case FinalData.DELETECASHIER_WHAT:
				String params = "mchid="+mchid+"&uname="+uname;
				getData(handler, params);
				break;
			}
		};
	};
	
	private void initDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确定删除该收银员吗？")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cashier is identified by reserve2, the same value passed as userName to the
				// password screen.
				OrderDataPaser.deleteCashier(handler, mchid, uname, pList.get(position).getReserve2());
			}
		})
		.setNegativeButton("取消", null);
		dialog=builder.create();
	}

	public void init(){
        	
        	pList = new ArrayList<Person>();
		list = (ListView)findViewById(R.id.list);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MyApplication) PersonListActivity.this.getApplication()).getActivityManager().popActivity(PersonListActivity.this);
			}
		});
		adapter = new PersonAdapter(context, pList);
		list.setAdapter(adapter);
		
		adapter.onClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each clickable view's tag must hold an Integer row index, otherwise this cast
				// throws.
				position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.edit:
					Intent intent = new Intent(PersonListActivity.this, ChangePasswordActivity.class);
					intent.putExtra("userName", pList.get(position).getReserve2());
					startActivityForResult(intent, FinalData.TO_CHANG_PASSWORD);
					break;
				case R.id.delete:
					dialog.show();
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the password screen finishes with RESULT_OK for this
		// request code.
		if(resultCode == RESULT_OK && requestCode == FinalData.TO_CHANG_PASSWORD){
			String params = "mchid="+mchid+"&uname="+uname;
			getData(handler, params);
		}
	}
        public void getData(final Handler handler,String param)
    	{
    		
    		try {
    			
    			// Parameters are sent in the URL query, and the POST body is empty.
    			String serverUrl = "https://www.payserver.example/pay_app/adminrequest?&"+param;

    			HttpUtils.doPostAsyn(serverUrl, "",
    					new HttpUtils.CallBack() {

    						@Override
    						public void onRequestComplete(String result) {
    							try {
    								// Each element must have both reserve2 and reserve3. Otherwise
    								// getString throws, the catch below discards the whole result,
    								// and the displayed list stays unchanged.
    								JSONObject jsonObject = new JSONObject(result);
    								Log.d("123", result);
    								JSONArray array = jsonObject.getJSONArray("data");
    								ArrayList<Person> plist = new ArrayList<Person>();
    								for(int i = 0; i < array.length(); i++){
    									JSONObject jsonObject2 = array.getJSONObject(i);
    									// This reuses the person field, so after the loop it holds
    									// the last parsed entry.
    									person = new Person();
    									person.setReserve2(jsonObject2.getString("reserve2"));
    									person.setReserve3(jsonObject2.getString("reserve3"));
    									plist.add(person);
    								}
    								// The list travels in a message so that pList and the adapter
    								// are updated on the handler's thread.
    								Message message = Message.obtain();
    								message.what = 3;
    								message.obj = plist;
    								handler.sendMessage(message);
    							} catch (Exception e) {
    						}

    						}

    					});

    		} catch (Exception e) {
    		}
    		
    		
    	}
}
