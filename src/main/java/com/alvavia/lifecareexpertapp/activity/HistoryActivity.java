/*
 * Shows the advice history for one contact. Pages of ten entries are fetched from the server on
 * worker threads and handed back to the UI thread through a Handler. The two fetch Runnables read
 * the shared fields start and isDESC, which the pull-to-refresh, load-more and sort-order handlers
 * set before they start a thread. Replies with what 1 replace the list with a first page and cache
 * it in the database, replies with what 5 append a further page, and what 2 reports a failure. The
 * 1, 2 and 5 paths end in onLoad, which stops the list's spinners, and getData1 turns JSON items
 * into the row maps the adapter shows.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.AdviceHistoryAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the XListView listener in onCreate, so onRefresh and onLoadMore run when the user
 * pulls the list down or up.
 */
public class HistoryActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView advice_list;
	private LinearLayout history_back;
	private String userName,password,sessionId,sessionToken,exptId,linkManId,patientName;
	private SharedPreferences sharedPreferences;
	private TextView titleText;
	private MyProgressDialog myProgressDialog;
	private Handler mHandler;
	private TextView history_time_order,history_time_order2;

	/**
	 * One-based offset of the first row requested: reset to 1 for a fresh first page and raised by
	 * 10 for each further page.
	 */
	private int start = 1;

	private AdviceHistoryAdapter adapter;
	/**
	 * The adapter is built over this same object, so getData1 appends to it and
	 * notifyDataSetChanged redraws the rows.
	 */
	private List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	/**
	 * true requests newest first (order desc), false oldest first (order asc); both fetch
	 * Runnables read it when they run.
	 */
	private boolean isDESC = true;

	private DatabaseHelper databaseHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history_activity);
		MyApplication myApplication = (MyApplication) HistoryActivity.this.getApplication();
		myApplication.getActivities().add(HistoryActivity.this);
		databaseHelper = new DatabaseHelper(this);
		// getExtras() must be non-null, so the starting intent has to carry patientName and
		// linkManId.
		patientName = this.getIntent().getExtras().getString("patientName");
		linkManId = this.getIntent().getExtras().getString("linkManId");
		System.out.println("linkManId"+linkManId);

		// Cached rows are not bound to an adapter here; case 1 of the handler later clears them on
		// a non-empty reply or shows them unchanged on an empty one.
		list = databaseHelper.selectAdvicetById("advice", linkManId);

		// Keys missing from these preferences read as empty strings, which then go into the
		// signature and the request as they are.
		sharedPreferences = this.getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);	
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		System.out.println("exptId"+exptId);

		myProgressDialog=MyProgressDialog.createDialog(HistoryActivity.this);
		myProgressDialog.setMessage(HistoryActivity.this.getResources().getString(R.string.data_loading));
		mHandler = new Handler();
		history_back = (LinearLayout) findViewById(R.id.history_back);
		history_time_order = (TextView) findViewById(R.id.history_time_order);
		history_time_order2 = (TextView) findViewById(R.id.history_time_order2);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(this.getResources().getString(R.string.advice_history));
		advice_list = (XListView) findViewById(R.id.advice_list);
		// Dismissed by handler case 1 or 2, whichever the first fetch sends.
		myProgressDialog.show();

		new Thread(getAdviceThread).start();
		System.out.println("list-history:"+list);
		advice_list.setPullLoadEnable(true);//是否可以上拉加载
		advice_list.setXListViewListener(this);	

		history_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Switches to ascending order and refetches from the first row; the two toggle views swap
		// so the other one can switch back.
		history_time_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDESC = false;
				start = 1;
				history_time_order.setVisibility(View.GONE);
				history_time_order2.setVisibility(View.VISIBLE);
				if (list == null)return;
				// Clearing before the fetch empties the visible rows at once; case 1 refills the
				// list when the reply arrives.
				list.clear();	
				if (adapter != null) adapter.notifyDataSetChanged();
				new Thread(getAdviceThread).start();
			}
		});
		history_time_order2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDESC = true;
				start = 1;
				history_time_order.setVisibility(View.VISIBLE);
				history_time_order2.setVisibility(View.GONE);
				if (list == null)return;
				list.clear();	
				if (adapter != null) adapter.notifyDataSetChanged();
				new Thread(getAdviceThread).start();
			}
		});

	}
	/**
	 * Ends both the pull-down and pull-up animations and stamps the header with the current time
	 * as HH:mm:ss.
	 */
	private void onLoad() {
		advice_list.stopRefresh();
		advice_list.stopLoadMore();
		advice_list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Refetches from the first row; the reply goes to case 1, which replaces the whole list.
		start = 1;
		new Thread(getAdviceThread).start();

	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Each request asks for 10 rows and the offset grows by 10 per load: start 1, 11, 21 and so on.
		start +=10;
		new Thread(getMoreAdviceThread).start();	
	}
	/**
	 * Fetches the page at start in the current order and posts the parsed reply as what 1, or what
	 * 2 on any exception, including a reply body that is not JSON.
	 */
	private Runnable getAdviceThread = new Runnable() {
		public void run() {
			try{						
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("exptId", exptId);
				map.put("linkManId", linkManId);
				map.put("size", "10");
				map.put("start", start+"");
				if (isDESC) {
					map.put("order", "desc");
				} else {
					map.put("order", "asc");
				}
				// The sign covers exactly the keys put in map (sessionId is not included), so
				// map and params must carry the same values. Changing one without the other
				// breaks the signature.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				params.add(new BasicNameValuePair("linkManId", linkManId));
				params.add(new BasicNameValuePair("size", "10"));
				params.add(new BasicNameValuePair("start", start+""));
				if (isDESC) {
					params.add(new BasicNameValuePair("order", "desc"));
				} else {
					params.add(new BasicNameValuePair("order", "asc"));
				}
				// The reply body must be a JSON object, or this constructor throws and the catch
				// sends what 2.
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/suggest?method=getDoctorSuggestsWithAttach",params));

				Message msg = new Message();

				msg.obj = jsonObject;
				msg.what = 1;
				handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();				
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Sends the same request as getAdviceThread, but posts the reply as what 5, so its rows are
	 * appended instead of replacing the list.
	 */
	private Runnable getMoreAdviceThread = new Runnable() {
		public void run() {
			try{						
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("exptId", exptId);
				map.put("linkManId", linkManId);
				map.put("size", "10");
				map.put("start", start+"");
				if (isDESC) {
					map.put("order", "desc");
				} else {
					map.put("order", "asc");
				}
				Log.d("Map", map+"");			
				String sign = GetSign.sortString(map, sessionToken);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				params.add(new BasicNameValuePair("linkManId", linkManId));
				params.add(new BasicNameValuePair("size", "10"));
				params.add(new BasicNameValuePair("start", start+""));
				if (isDESC) {
					params.add(new BasicNameValuePair("order", "desc"));
				} else {
					params.add(new BasicNameValuePair("order", "asc"));
				}
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/suggest?method=getDoctorSuggestsWithAttach",params));

				Message msg = new Message();

				msg.obj = jsonObject;
				msg.what = 5;
				handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();				
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * thread and may touch views; the workers only send messages to it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json=(JSONObject) msg.obj;
				try {
					System.out.println("ret_code>"+json.getString("ret_code"));
					// ret_code and suggestListSize are compared as strings; a missing key throws
					// JSONException, which is caught below, and onLoad still runs afterwards.
					if ("0".equals(json.getString("ret_code")) && !("0".equals(json.getString("suggestListSize")))) {
						list.clear();
						// getData1 appends to the field list and returns it, so after clear() the
						// list holds exactly this page and stays the same object.
						list = getData1(json.getJSONArray("suggestList"));
						// Stores the page in the advice table, where selectAdvicetById reads it on
						// the next onCreate.
						databaseHelper.insertAllAdvice("advice", list);
						// A new adapter is built for each first page; case 5 only notifies once
						// this has happened.
						adapter = new AdviceHistoryAdapter(HistoryActivity.this, list);
						advice_list.setAdapter(adapter);
					}else if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.account_time_out), 2000).show();
						// Opens the login screen after two seconds, sleeping on a separate thread
						// so the UI thread keeps running while the toast shows.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(HistoryActivity.this,LoginActivity.class);
									HistoryActivity.this.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}else if(("0".equals(json.getString("ret_code"))) && ("0".equals(json.getString("suggestListSize")))){
						// Parsing an empty array adds nothing, so the adapter shows whatever list
						// already holds, such as cached rows or nothing after a sort toggle
						// cleared it.
						getData1(new JSONArray());
						adapter = new AdviceHistoryAdapter(HistoryActivity.this, list);
						advice_list.setAdapter(adapter);						
					}else {
						Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();

			break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				onLoad();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;

			case 5:
				myProgressDialog.dismiss();
				JSONObject json2=(JSONObject) msg.obj;
				try {
					// A zero-length page leaves the list unchanged and shows the no_more toast,
					// while start keeps the extra 10 that onLoadMore added.
					if ("0".equals(json2.getString("ret_code"))) {

						if (json2.getJSONArray("suggestList").length() == 0){
							Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.no_more), Toast.LENGTH_LONG).show();
						}
						getData1(json2.getJSONArray("suggestList"));
						// The adapter is null until a case 1 reply has created it; that reply
						// replaces the list with the first page.
						if (adapter != null) adapter.notifyDataSetChanged();
					}else if("result_sets_empty".equals(json2.getString("ret_msg"))){
						// Reached when ret_code is not 0 but ret_msg reports an empty result set;
						// nothing is appended.
						getData1(new JSONArray());
						if (adapter != null) adapter.notifyDataSetChanged();
						
					}else {
						Toast.makeText(HistoryActivity.this, HistoryActivity.this.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();

			break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Appends one row map per JSON item to the field list and returns that list. An item missing a
	 * key has its exception printed and its partly filled map dropped.
	 */
	public List getData1(JSONArray jsonarray) {
		for (int i = 0; i < jsonarray.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			try {
				hashMap.put("adviceId", jsonarray.getJSONObject(i).getString("adviceId"));
				hashMap.put("exptId", jsonarray.getJSONObject(i).getString("exptId"));
				hashMap.put("linkManId", jsonarray.getJSONObject(i).getString("linkManId"));				
				// patientName comes from the starting intent, not from the reply.
				hashMap.put("patientName", patientName);
				hashMap.put("content", jsonarray.getJSONObject(i).getString("content"));
				// adviceTime needs at least 12 characters; a shorter value throws
				// StringIndexOutOfBoundsException, which the JSONException catch below does not
				// handle.
				String adviceTime=jsonarray.getJSONObject(i).getString("adviceTime");
				// yyyyMMddHHmm... -> "yyyy-MM-dd    HH:mm"
				String adviceHistoryTime= adviceTime.substring(0,4)+"-"+ adviceTime.substring(4, 6)+"-"+ adviceTime.substring(6,8)+"    "+adviceTime.substring(8,10)+":"+adviceTime.substring(10, 12);
			
				hashMap.put("adviceTime", adviceHistoryTime);
				hashMap.put("attachSize", jsonarray.getJSONObject(i).getString("attachSize"));
				hashMap.put("attach", jsonarray.getJSONObject(i).getString("attach"));
				// A row is only added once every field above has been read.
				list.add(hashMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}


}
