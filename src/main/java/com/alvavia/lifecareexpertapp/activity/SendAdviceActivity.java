/*
 * Shows the advice history between the signed-in expert and one contact, and lets the expert send
 * new advice to that contact. onCreate reads the contact from the intent and loads cached entries
 * for it from the local database. It queries the server only when that cache is empty. Three
 * worker Runnables post signed requests off the main thread and report back through one Handler by
 * message code: 1 for the first page, 5 for a further page, 4 for a sent advice and 2 for any
 * exception. Every page is appended to the single list field the adapter displays, and start holds
 * the paging offset the workers read.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class SendAdviceActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView patient;// 患者
	private Button sendAdvice;// 发送医嘱按钮
	private EditText adviceContent;// 医嘱内容
	private RelativeLayout back;// 返回
	private TextView titleText;// 标题
	private MyProgressDialog myProgressDialog;// 进度条
	private XListView advice_list;
	/**
	 * Paging offset sent with each history request. It is reset to 1 on refresh and after a send,
	 * and raised by the page size of 10 on each load-more, so requests start at 1, 11, 21 and so
	 * on.
	 */
	private int start = 1;
	private AdviceHistoryAdapter adapter;
	/**
	 * Rows shared by the adapter, the database cache and getData1. It is cleared and appended in
	 * place, so an adapter built on it only needs notifyDataSetChanged after a change.
	 */
	private List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private SharedPreferences sharedPreferences;
	private String userName;
	private String password;
	private String sessionId;
	private String sessionToken;
	private String exptId;
	private String linkManId;
	private String patientName;
	private DatabaseHelper databaseHelper;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_advice);
		MyApplication myApplication = (MyApplication)getApplication();
		// Registers this activity in the application's activity list.
		myApplication.getActivities().add(SendAdviceActivity.this);
		databaseHelper = new DatabaseHelper(SendAdviceActivity.this);
		// The launching intent must carry extras with patientName and linkManId. linkManId keys
		// both the cache lookup and every request below.
		patientName = this.getIntent().getExtras().getString("patientName");
		linkManId = this.getIntent().getExtras().getString("linkManId");
		list = databaseHelper.selectAdvicetById("advice",linkManId);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		myProgressDialog = MyProgressDialog.createDialog(SendAdviceActivity.this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		mHandler = new Handler();
		advice_list = (XListView) findViewById(R.id.advice_list);
		// An empty cache triggers a network load of the first page behind the progress dialog.
		// Otherwise the cached rows are shown and the server is not contacted until the user pulls
		// to refresh or loads more.
		if(list.size()==0){
			myProgressDialog.show();
			new Thread(getAdviceThread).start();
		}else{
			adapter = new AdviceHistoryAdapter(SendAdviceActivity.this,list);
			advice_list.setAdapter(adapter);
		}
		patient = (TextView)findViewById(R.id.advice_patient);
		sendAdvice = (Button)findViewById(R.id.send_advice_btn);
		adviceContent = (EditText)findViewById(R.id.advice_content);
		patient.setText(patientName);
		
		// Enables the load-more footer and routes pull-to-refresh and load-more gestures to
		// onRefresh and onLoadMore.
		advice_list.setPullLoadEnable(true);
		advice_list.setXListViewListener(this);
		
		back = (RelativeLayout)findViewById(R.id.back_btn);
		titleText = (TextView)findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.doctor_advice));
		
		//返回
	 		back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SendAdviceActivity.this.onBackPressed();
				}
			});
		 //发送医嘱
	 		sendAdvice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only an exactly empty field is rejected; text made only of spaces is still
					// sent.
					if("".equals(adviceContent.getText().toString())){
						Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.edit_advice), Toast.LENGTH_LONG).show();
					}else{
						// The dialog stays up through the send and the reload that follows it;
						// handler case 1 or 2 dismisses it.
						myProgressDialog.show();
						new Thread(sendAdviceThread).start();
					}
					
				}
			});
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time
	 * as HH:mm:ss.
	 */
	private void onLoad() {
		advice_list.stopRefresh();
		advice_list.stopLoadMore();
		advice_list.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Empties the shared list and shows the empty view before refetching from offset 1, so the
		// reply in case 1 refills the list from scratch.
		list.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		start = 1;
		new Thread(getAdviceThread).start();
	}

	@Override
	public void onLoadMore() {
		
		// Advances one page of 10 before the request, so the worker thread reads the new offset.
		start+=10;
		new Thread(getMoreAdviceThread).start();
	}
	//加载更多
	private Runnable getMoreAdviceThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("exptId", exptId);
				map.put("linkManId", linkManId);
				map.put("size", "10");
				map.put("start", ""+start);
				// Logs the request fields, including the offset, before signing.
				Log.d("Map",""+map);
				// The sign is computed from the request fields plus the session token. The map
				// mirrors the posted fields except sign and sessionId, so a field added to params
				// must also be added here.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign",sign));
				params.add(new BasicNameValuePair("sessionId",sessionId));
				params.add(new BasicNameValuePair("exptId",exptId));
				params.add(new BasicNameValuePair("linkManId",linkManId));
				params.add(new BasicNameValuePair("size","10"));
				params.add(new BasicNameValuePair("start", ""+start));
				// Any failure, whether in the post, the JSON parse or the signing, falls to the
				// catch and reaches the handler as code 2.
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/suggest?method=getDoctorSuggests",params));
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 5;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			
		}
	};
	
	
	//下拉刷新
	private Runnable getAdviceThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("exptId", exptId);
				map.put("linkManId", linkManId);
				map.put("size", "10");
				map.put("start", ""+start);
				// Same signed query as the load-more worker, but its reply goes to case 1, which
				// rebuilds the adapter.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign",sign));
				params.add(new BasicNameValuePair("sessionId",sessionId));
				params.add(new BasicNameValuePair("exptId",exptId));
				params.add(new BasicNameValuePair("linkManId",linkManId));
				params.add(new BasicNameValuePair("size", "10"));
				params.add(new BasicNameValuePair("start", ""+start));
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/suggest?method=getDoctorSuggests",params));
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	
		private Runnable sendAdviceThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("exptId", exptId);
				map.put("linkManId", linkManId);
				// The content is read from the edit field on this worker thread, once for the sign
				// and once for the post.
				map.put("content", adviceContent.getText().toString());
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign",sign));
				params.add(new BasicNameValuePair("sessionId",sessionId));
				params.add(new BasicNameValuePair("exptId",exptId));
				params.add(new BasicNameValuePair("linkManId",linkManId));
				params.add(new BasicNameValuePair("content", adviceContent.getText().toString()));
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/suggest?method=sendDoctorSuggests",params));
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 4;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	
	
	/**
	 * Created while the activity is instantiated on the main thread, so handleMessage runs there
	 * and may touch views and the list.
	 */
	private Handler handler = new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			JSONObject jsonObject;
  			switch (msg.what) {
  			case 1://获取首页数据
				myProgressDialog.dismiss();
	  				jsonObject = (JSONObject)msg.obj;
	  				try {
						// A reply counts as a filled page only when ret_code is "0" and
						// suggestListSize is not "0". A ret_code of "-6" means the session
						// expired.
						if("0".equals(jsonObject.getString("ret_code"))&&!"0".equals(jsonObject.getString("suggestListSize"))){
							// getData1 appends to list and returns that same object, so the cache
							// insert receives every row now in the list.
							list = getData1(jsonObject.getJSONArray("suggestList"));
							databaseHelper.insertAllAdvice("advice",list);
							adapter = new AdviceHistoryAdapter(SendAdviceActivity.this, list);
							advice_list.setAdapter(adapter);
						}else if("-6".equals(jsonObject.getString("ret_code"))){
							Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
							// The sleep of 2000 ms lets the timeout toast show before the login
							// screen opens.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										Intent intent = new Intent(SendAdviceActivity.this,LoginActivity.class);
										startActivity(intent);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
								}
							}).start();
						}else if("0".equals(jsonObject.getString("ret_code"))&&"0".equals(jsonObject.getString("suggestListSize"))){
							// An empty array adds nothing, so the new adapter shows whatever list
							// already holds, which is empty after a refresh.
							getData1(new JSONArray());
							adapter = new AdviceHistoryAdapter(SendAdviceActivity.this, list);
							advice_list.setAdapter(adapter);
						}
						else{
							Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();		
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	  				onLoad();
	  				break;
  			case 2://访问网络错误
  				// Reached from every worker's catch block. It also ends the pull indicators so the
  				// list does not stay stuck refreshing.
  				myProgressDialog.dismiss();
  				Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
  				onLoad();
  				break;
  			case 3:
  				myProgressDialog.dismiss();
  				Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
  				break;
  			case 4://发送医嘱
  				jsonObject = (JSONObject)msg.obj;
  				try {
					// On success the dialog is left open, because the reload started below
					// dismisses it in case 1 or 2.
					if("0".equals(jsonObject.getString("ret_code"))){
						Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
						adviceContent.setText("");
						list.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						start = 1;
						// The history is refetched from the first page so the newly sent advice
						// appears.
						new Thread(getAdviceThread).start();
						onLoad();
					}else if("-6".equals(jsonObject.getString("ret_code"))){
						myProgressDialog.dismiss();
						Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(SendAdviceActivity.this,LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						}).start();
					}else{
						myProgressDialog.dismiss();
						Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();		
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myProgressDialog.dismiss();
				}
  				break;
  			case 5:
  				myProgressDialog.dismiss();
	  				jsonObject = (JSONObject)msg.obj;
	  				try {
						if("0".equals(jsonObject.getString("ret_code"))){
							// An empty page is reported as "no more", but start stays advanced.
							if(jsonObject.getJSONArray("suggestList").length()==0){
								Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.no_more), Toast.LENGTH_LONG).show();
							}
							getData1(jsonObject.getJSONArray("suggestList"));
							// getData1 has appended to the list this adapter already holds, so a
							// notify is enough and no new adapter is needed. The adapter is null
							// until a case 1 reply has created it.
							if (adapter != null) adapter.notifyDataSetChanged();
						}else if("result_sets_empty".equals(jsonObject.getString("ret_msg"))){
							// A reply whose ret_msg is result_sets_empty is treated as an empty
							// page rather than an error.
							getData1(new JSONArray());
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						else{
							Toast.makeText(SendAdviceActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();		
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	  				// Runs on every outcome of a load-more reply, so the footer spinner always
	  				// stops.
	  				onLoad();
  				break;
  			default:
  				break;
  			}
  			super.handleMessage(msg);
  		}
  	};
	
  	/**
  	 * Appends one map per JSON element to the shared list and returns that list itself, not a
  	 * copy. An empty array leaves the list unchanged.
  	 */
  	public List getData1(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			try {
				hashMap.put("adviceId", array.getJSONObject(i).getString("adviceId"));
				hashMap.put("exptId", array.getJSONObject(i).getString("exptId"));
				hashMap.put("linkManId", array.getJSONObject(i).getString("linkManId"));
				hashMap.put("content", array.getJSONObject(i).getString("content"));
				// adviceTime is expected as 14 digits. For example, 12345678901234 becomes
				// 1234-56-78 90:12:34.
				String times = array.getJSONObject(i).getString("adviceTime");
				// yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
				times = times.substring(0, 4) + "-" + times.substring(4, 6) + "-"
						+ times.substring(6, 8) + " " + times.substring(8, 10) + ":"
						+ times.substring(10, 12) + ":" + times.substring(12, 14);
				hashMap.put("adviceTime", times);
				// The map is added only after every field has been read, so an element missing any
				// field is skipped whole through the catch.
				list.add(hashMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
  	
}
