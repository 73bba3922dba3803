/*
 * Shows two paged lists for the logged-in expert, a trusteeship page and a take-over page, each
 * with four sub-tabs that fetch a differently flagged list from the server. Tab and sub-tab
 * listeners and the XListView pull callbacks start worker threads that call getTrusteeshipList or
 * getHostedList with the session values read from SharedPreferences. Replies go to handler or
 * handler2 on the main thread, which turn the JSON into row maps and either replace or extend the
 * list behind the visible adapter. The shared fields listView1Item/listView2Item, start1/start2,
 * isLoadMore and the two page flags decide which list, which offset and which mode each fetch and
 * reply use.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.Fragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment2Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment4Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment2Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment4Adapter;
import com.alvavia.lifecareexpertapp.adapter.MyPagerAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView listener for both list views, so onRefresh and onLoadMore must use the
 * page flags to decide which list the pull gesture belongs to.
 */
public class TrusteeshipHostedActivity extends FragmentActivity implements XListView.IXListViewListener{
	private TextView titleText;
	private RelativeLayout back;
	private String flag;
	
	/**
	 * Pages handed to MyPagerAdapter: index 0 holds the trusteeship list and its sub-tabs, index 1
	 * the take-over list and its sub-tabs.
	 */
	private List<View> views2 = new ArrayList<View>();
	private Button send_trusteeship_hosted;
	/**
	 * Each list view is shared by the four sub-tabs of its page; the handlers swap the adapter on
	 * it when a sub-tab's list is replaced.
	 */
	private XListView listView1,listView2;
	private Fragment1Adapter fragment1Adapter;
	private Fragment2Adapter fragment2Adapter;
	private Fragment3Adapter fragment3Adapter;
	private Fragment4Adapter fragment4Adapter;
	private HostedFragment1Adapter hostedFragment1Adapter;
	private HostedFragment2Adapter hostedFragment2Adapter;
	private HostedFragment3Adapter hostedFragment3Adapter;
	private HostedFragment4Adapter hostedFragment4Adapter;
	LayoutInflater inflater2;
	
	private RadioGroup mTabRg1;
	private RadioGroup mTabRg2;
	private AlertDialog.Builder builder;
	
	private MyProgressDialog myProgressDialog;
	private ViewPager viewPager;
	
	/**
	 * Guard the first load of each page so switching back to a page already loaded does not
	 * refetch it; a refresh or sub-tab change does that instead.
	 */
	private Boolean isHostedFirstClick = true;
	private Boolean isTrusteeshipFirstClick = true;
	/**
	 * Currently selected sub-tab (1 to 4) on each page, used by onRefresh and onLoadMore to pick
	 * the runnable and the adapter to notify.
	 */
	private int listView1Item = 1;
	private int listView2Item = 1;
	/**
	 * Paging offsets sent as "start"; they begin at 1, grow by 10 per load-more (1, 11, 21) and go
	 * back to 1 on refresh or a sub-tab change.
	 */
	private int start1 = 1;
	private int start2 = 1;
	/**
	 * One flag is shared by both pages. Whichever handler receives the next list result consumes
	 * and clears it, appending instead of replacing; a failed fetch clears it too.
	 */
	private boolean isLoadMore = false;
	/**
	 * Which page is active; the main tab listener and the flag handling in onCreate keep exactly
	 * one of the two true, and the trusteeship page is the default.
	 */
	private Boolean isHostedClicked = false;
	private Boolean isTrusteeshipClicked = true;
	/**
	 * Row lists for the four trusteeship sub-tabs; the adapters hold these same list objects, so
	 * they are cleared and refilled in place rather than reassigned.
	 */
	List<HashMap<String, String>> trusteeshipList1 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> trusteeshipList2 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> trusteeshipList3 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> trusteeshipList4 = new ArrayList<HashMap<String,String>>();
	/**
	 * Row lists for the four take-over sub-tabs, filled by getHostedList in the same way.
	 */
	List<HashMap<String, String>> takeOverList1 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> takeOverList2 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> takeOverList3 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String, String>> takeOverList4 = new ArrayList<HashMap<String,String>>();
	private HashMap<String, String> newNumMap = new HashMap<String, String>();
	/**
	 * Set only by printKeyValue, which keeps the last extra it parsed here.
	 */
	private JSONObject newNumJSON = null;
	
	
	/**
	 * Session values loaded once in onCreate; every request signs with sessionToken and sends
	 * sessionId and exptId, and missing preference keys fall back to empty strings.
	 */
	private String exptId;
	private String sessionId;
	private String sessionToken;
	private SharedPreferences sharedPreferences;
	private String accountName;
	private String password;
	private String currntLanguage;
	private DatabaseHelper databaseHelper;
	/**
	 * Builds both pages, wires all listeners, then uses the "flag" value to choose the starting
	 * page and its first load; myProgressDialog is created near the end, so the listeners depend
	 * on being triggered only after that point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trusteeship_hosted2);
		currntLanguage = getResources().getConfiguration().locale.getLanguage();
		MyApplication myApplication = (MyApplication) getApplication();  
		myApplication.getActivities().add(this);  
		databaseHelper = new DatabaseHelper(this);
		// Credentials and session data stored under this preferences file; accountName and
		// password are passed to HostedFragment1Adapter.
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		// The launching intent must carry extras, because getString is called on the bundle
		// without a null check.
		Bundle bundle = getIntent().getExtras();
	 	flag = bundle.getString("flag");
	 	// Without a "flag" extra, the page comes from the msgFlag value stored in the local newNum
	 	// table for the user row's exptId.
	 	if(flag == null){
		 	String expertId = databaseHelper.selectAllUserInfo("user").get("exptId");
		 	flag = databaseHelper.selectAllNewMsgNum("newNum", expertId).get("msgFlag");
	 	}
		viewPager = (ViewPager) findViewById(R.id.my_view_pager);
		RadioGroup mTabRg = (RadioGroup) findViewById(R.id.page3_radioGroup1);
		final RadioButton radio0 = (RadioButton) mTabRg.getChildAt(0);
		final RadioButton radio1 = (RadioButton) mTabRg.getChildAt(1);
		send_trusteeship_hosted =(Button)findViewById(R.id.send_trusteeship_hosted);
		back = (RelativeLayout) findViewById(R.id.back_btn3);
		titleText =(TextView)findViewById(R.id.title_glob_text3);
		titleText.setText(getResources().getString(R.string.trus_host));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		inflater2=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both page layouts are inflated by hand and given to a plain pager adapter instead of
		// being hosted as fragments.
		View view1 = inflater2.inflate(R.layout.fragment1, null);
		listView1 = (XListView) view1.findViewById(R.id.fragment1_list);
		View view2 = inflater2.inflate(R.layout.fragment2, null);
		listView2 = (XListView) view2.findViewById(R.id.fragment2_list);
		
		// Both lists allow pull-to-load-more, and both report to this activity.
		listView1.setPullLoadEnable(true);
		listView1.setXListViewListener(this);
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);
		
		views2.add(view1);
		views2.add(view2);
		// The pager must have its adapter before setCurrentItem is called further down.
		viewPager.setAdapter(new MyPagerAdapter(views2));
		
		// Sub-tab group of the trusteeship page; a change recolours all four buttons, highlights
		// the checked one, and starts a fresh first-page load for that sub-tab.
		mTabRg1 = (RadioGroup) view1.findViewById(R.id.tab_rg_menu);
		mTabRg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_4 = (RadioButton) group.getChildAt(3);
				RadioButton rb_3 = (RadioButton) group.getChildAt(2);
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);
				rb_4.setTextColor(Color.parseColor("#727272"));
				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));
				rb_3.setTextColor(Color.parseColor("#727272"));
				// A sub-tab change always starts again from the first page, so a larger offset
				// left by the previous sub-tab is never sent.
				start1 = 1;
				switch (checkedId) {
				case R.id.tab_rb_1:
					rb_1.setTextColor(Color.parseColor("#FFFFFF"));
					listView1Item = 1;
					// The dialog is dismissed by the handler when the reply arrives, whether the
					// reply succeeds or fails.
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread).start();
					break;
				case R.id.tab_rb_2:
					rb_2.setTextColor(Color.parseColor("#FFFFFF"));
					listView1Item = 2;
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread2).start();
					break;
				case R.id.tab_rb_3:
					rb_3.setTextColor(Color.parseColor("#FFFFFF"));
					listView1Item = 3;
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread3).start();
					break;
				case R.id.tab_rb_4:
					rb_4.setTextColor(Color.parseColor("#FFFFFF"));
					listView1Item = 4;
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread4).start();
					break;
				
				}
			}
		});
		// Same view id as mTabRg1 but looked up inside view2, so it is the take-over page's own
		// sub-tab group.
		mTabRg2 = (RadioGroup) view2.findViewById(R.id.tab_rg_menu);
		// Runs after mTabRg2 is assigned because HostedFragment1Adapter receives that group; it
		// also gives every adapter field a value before onRefresh can notify it.
		initAdapters();
		mTabRg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_4 = (RadioButton) group.getChildAt(3);
				RadioButton rb_3 = (RadioButton) group.getChildAt(2);
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);
				rb_4.setTextColor(Color.parseColor("#727272"));
				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));
				rb_3.setTextColor(Color.parseColor("#727272"));
				start2 = 1;
				switch (checkedId) {
				case R.id.tab_rb_1:
					rb_1.setTextColor(Color.parseColor("#FFFFFF"));
					listView2Item = 1;
					myProgressDialog.show();
					new Thread(getHostedListThread).start();
					break;
				case R.id.tab_rb_2:
					rb_2.setTextColor(Color.parseColor("#FFFFFF"));
					listView2Item = 2;
					myProgressDialog.show();
					new Thread(getHostedListThread2).start();
					break;
				case R.id.tab_rb_3:
					rb_3.setTextColor(Color.parseColor("#FFFFFF"));
					listView2Item = 3;
					myProgressDialog.show();
					new Thread(getHostedListThread3).start();
					break;
				case R.id.tab_rb_4:
					rb_4.setTextColor(Color.parseColor("#FFFFFF"));
					listView2Item = 4;
					myProgressDialog.show();
					new Thread(getHostedListThread4).start();
					break;
				
				}
			}
		});
		// Main page tabs: the listener sets the page flags, loads the page on its first visit,
		// zeroes the matching new-message counters in the local database and moves the pager.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);
				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));
				switch (checkedId) {
				case R.id.radio0:
					isHostedClicked = false;
					isTrusteeshipClicked = true;
					// The flag is cleared in the same step that starts the load, so later switches
					// back to this page only change the view.
					if(isTrusteeshipFirstClick){
						myProgressDialog.show();
						new Thread(getTrusteeshipListThread).start();
						isTrusteeshipFirstClick = false;
					}
					rb_1.setTextColor(Color.parseColor("#3687CF"));
					
					// Opening the trusteeship page zeroes the trusObjection and trusPass counters;
					// the take-over page zeroes trusWait.
					HashMap<String,String> map2 = new HashMap<String,String>();
					map2.put("trusObjection", "0");
					map2.put("trusPass", "0");
					databaseHelper.updateNewMsgNum("newNum", exptId, map2);
					
					viewPager.setCurrentItem(0);
					break;
		
				case R.id.radio1:
					isHostedClicked = true;
					isTrusteeshipClicked = false;
					if(isHostedFirstClick){
						myProgressDialog.show();
						new Thread(getHostedListThread).start();
						isHostedFirstClick = false;
					}
					HashMap<String,String> map3 = new HashMap<String,String>();
					map3.put("trusWait", "0");
					databaseHelper.updateNewMsgNum("newNum", exptId, map3);
					
					rb_2.setTextColor(Color.parseColor("#3687CF"));
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		// Keeps the main tabs in step when the user swipes; setChecked fires the tab listener
		// above, so a swipe also updates the page flags, counters and first load.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:
					// Both buttons are set and coloured explicitly, because the tab listener only
					// recolours the group and highlights the checked one.
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio0.setTextColor(Color.parseColor("#3687CF"));
					radio1.setTextColor(Color.parseColor("#727272"));
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio1.setTextColor(Color.parseColor("#3687CF"));
					radio0.setTextColor(Color.parseColor("#727272"));
					break;
				}

			}

		});
		// Opens SendTrusteeshipActivity; nothing here reloads the lists on return.
		send_trusteeship_hosted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrusteeshipHostedActivity.this,SendTrusteeshipActivity.class);
				startActivity(intent);
			}
		});
		// Must come before the flag handling below, since checking a radio button runs listeners
		// that call show() on this dialog.
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		// "trusteeship" opens page 0 and "hosted" opens page 1, each zeroing its counters and
		// starting its first-page load; any other value checks radio0.
		if("trusteeship".equals(flag)){
			viewPager.setCurrentItem(0);
			HashMap<String,String> map2 = new HashMap<String,String>();
			map2.put("trusObjection", "0");
			map2.put("trusPass", "0");
			databaseHelper.updateNewMsgNum("newNum", exptId, map2);
			
			// Checking radio0 runs the main tab listener synchronously while
			// isTrusteeshipFirstClick is still true, so that listener also starts a trusteeship
			// load.
			radio0.setChecked(true);
			isTrusteeshipFirstClick = false;
			isTrusteeshipClicked = true;
			isHostedClicked = false;
			myProgressDialog.show();
			new Thread(getTrusteeshipListThread).start();
			
		}else if("hosted".equals(flag)){
			isHostedFirstClick = false; // the page change below must not start a first load too
			viewPager.setCurrentItem(1);
			HashMap<String,String> map3 = new HashMap<String,String>();
			map3.put("trusWait", "0");
			databaseHelper.updateNewMsgNum("newNum", exptId, map3);
			
			radio1.setChecked(true);
			isHostedFirstClick = false;
			isTrusteeshipClicked = false;
			isHostedClicked = true;
			myProgressDialog.show();
			new Thread(getHostedListThread).start();
			
		}else{
			// Checking radio0 here runs the tab listener, which performs the first trusteeship
			// load because isTrusteeshipFirstClick is still true.
			viewPager.setCurrentItem(0);
			radio0.setChecked(true);
		}
	}
	/**
	 * Asks the server on a worker thread to reset the new-message count for the given message ids
	 * and type; the reply goes to handler2 as message 7, and any exception goes there as message
	 * 2.
	 */
	public void resetMessageCount(final String messageType, final String messageIds){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("recvUser", exptId);
					paramMap.put("messageIds", messageIds);
					paramMap.put("messageType", messageType);
					// The signature covers only recvUser, messageIds and messageType with
					// sessionToken; sessionId is sent alongside but is not signed.
					String sign = GetSign.sortString(paramMap,sessionToken);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sign", sign));
					params.add(new BasicNameValuePair("sessionId", sessionId));
					params.add(new BasicNameValuePair("recvUser", exptId));
					params.add(new BasicNameValuePair("messageIds", messageIds));
					params.add(new BasicNameValuePair("messageType", messageType));
					Log.d("sendTrusteeship", paramMap + "");
					JSONObject jsonObject = null;
					HttpUtil httpUtil = new HttpUtil();
					// A body that is not valid JSON throws at the JSONObject constructor and ends
					// in the catch, so handler2 shows the busy toast.
					String result = httpUtil.doPost("lcp-laop/rest/laop/common/message?method=resetNewMessageCount", params);
					jsonObject = new JSONObject(result);
					// The request's messageType is copied into the reply so that case 7 knows
					// which local counter column to zero.
					jsonObject.put("messageType", messageType);
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 7;
					handler2.sendMessage(msg);
				}catch (Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler2.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Fetches one page of the trusteeship list for a query flag on the calling worker thread, with
	 * start1 as the offset; it returns the parsed reply or, after any exception, an empty
	 * JSONObject.
	 */
	public JSONObject getTrusteeshipList(String queryFlag){
		JSONObject jsonObject = new JSONObject();
		try{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("exptId", exptId);
			paramMap.put("queryFlag", queryFlag);
			// start1 is read at call time, so onLoadMore and the sub-tab listeners must update it
			// before they start the thread.
			paramMap.put("start", "" + start1);
			String sign = GetSign.sortString(paramMap,sessionToken);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sign", sign));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("exptId", exptId));
			params.add(new BasicNameValuePair("queryFlag", queryFlag));
			params.add(new BasicNameValuePair("start", "" + start1));
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.doPost("lcp-laop/rest/laop/expert/trusteeship?method=getTrusteeshipList", params);
			// The reply is returned to the calling runnable, which posts it to handler under its
			// own message code.
			jsonObject = new JSONObject(result);
		}catch (Exception e){
				e.printStackTrace();
				// A failed load-more appends nothing: the next reply replaces again and the
				// offset goes back to the page that was not loaded.
				if(isLoadMore){
					isLoadMore = false;
					start1 -= 10;
				}
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		// After a failure both messages reach the handler: code 2 shows the busy toast, and the
		// empty object then throws a JSONException on ret_code that the case catches before it
		// dismisses the dialog.
		return jsonObject;
	}
	/**
	 * Take-over counterpart of the trusteeship fetch, using start2 and the getTakeOverList
	 * endpoint; on failure it also returns an empty JSONObject after posting code 2 to handler,
	 * not handler2.
	 */
	public JSONObject getHostedList(String queryFlag){
		JSONObject jsonObject = new JSONObject();
		try{
			//查询接管
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("exptId", exptId);
			paramMap.put("queryFlag", queryFlag);
			paramMap.put("start", "" + start2);
			String sign = GetSign.sortString(paramMap,sessionToken);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sign", sign));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("exptId", exptId));
			params.add(new BasicNameValuePair("queryFlag", queryFlag));
			params.add(new BasicNameValuePair("start", "" + start2));
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.doPost("lcp-laop/rest/laop/expert/takeOver?method=getTakeOverList", params);
			jsonObject = new JSONObject(result);
			}catch (Exception e){
				e.printStackTrace();
				// A failed load-more appends nothing: the next reply replaces again and the
				// offset goes back to the page that was not loaded.
				if(isLoadMore){
					isLoadMore = false;
					start2 -= 10;
				}
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		return jsonObject;
	}
	/**
	 * Converts each server entry into a display map and appends it to the given list, returning
	 * that same list; callers decide beforehand whether it was cleared.
	 */
	public List<HashMap<String, String>> getTrusteeshipList(JSONArray trusWaitsArray,List<HashMap<String, String>> trusteeshipListTemp){
		HashMap<String, String> trusteeship = new HashMap<String, String>();
		// Each iteration builds a new map, so rows already in the list are never overwritten.
		for(int i = 0; i < trusWaitsArray.length(); i++){
			trusteeship = new HashMap<String, String>();
			try {
				trusteeship.put("apprTime", trusWaitsArray.getJSONObject(i).getString("apprTime"));
				String bir = trusWaitsArray.getJSONObject(i).getString("linkManBirthday");
				String age = "";
				// Only a birthday of 8 or more characters gets an age, read from its first 8 as
				// yyyyMMdd; a shorter value leaves the age empty.
				if(bir.length()>7){
					String birthday = bir.substring(0, 8);
					SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
					Date begin;
					begin = dfs.parse(birthday);
					Date end = new Date();
					// Whole days since the birthday, divided by 365 and plus one: a gap of 3650
					// days gives 3650/365+1 = 11, and a gap of 364 days gives 1.
					long between = (end.getTime() - begin.getTime()) / 1000 / 60 / 60 / 24;
					age = (between/365+1) + "";
				}
				// English puts the year_old string before the number; other locales put the number
				// first.
				if(currntLanguage.equalsIgnoreCase("en")){
					trusteeship.put("linkManAge", getResources().getString(R.string.year_old) + " " + age);
				}else{
					trusteeship.put("linkManAge", age + getResources().getString(R.string.year_old));
				}
				trusteeship.put("linkManId", trusWaitsArray.getJSONObject(i).getString("linkManId"));
				trusteeship.put("linkManUserName", trusWaitsArray.getJSONObject(i).getString("linkManUserName"));
				String sex = trusWaitsArray.getJSONObject(i).getString("linkManSex");
				// Only "00" and "01" set linkManSex; any other value leaves the key absent from
				// the map.
				if("00".equals(sex)){
					trusteeship.put("linkManSex", getResources().getString(R.string.sex_nv));
				}else if("01".equals(sex)){
					trusteeship.put("linkManSex", getResources().getString(R.string.sex_nan));
				}
				trusteeship.put("reqtId", trusWaitsArray.getJSONObject(i).getString("reqtId"));
				String time1 = trusWaitsArray.getJSONObject(i).getString("reqtTime");
				// reqtTime must have at least 12 characters, which become "YYYY-MM-DD HH:mm"; a
				// shorter value throws StringIndexOutOfBoundsException, which neither catch clause
				// handles.
				String reqtTime = time1.substring(0, 4) + "-" + time1.substring(4, 6) + "-" + time1.substring(6, 8) + " " + time1.substring(8, 10) + ":" + time1.substring(10, 12);
				trusteeship.put("reqtTime",reqtTime);
				String time2 = trusWaitsArray.getJSONObject(i).getString("trusBeginTime");
				String time3 = trusWaitsArray.getJSONObject(i).getString("trusEndTime");
				String trusEndTime = null;
				String trusBeginTime = null;
				// The term dates are formatted only when both are non-empty; otherwise both keys
				// are stored as null.
				if(!time2.isEmpty() && !time3.isEmpty()){
					trusBeginTime = time2.substring(0, 4) + "-" + time2.substring(4, 6) + "-" + time2.substring(6, 8);
					trusEndTime = time3.substring(0, 4) + "-" + time3.substring(4, 6) + "-" + time3.substring(6, 8);
				}
				trusteeship.put("trusBeginTime", trusBeginTime);
				trusteeship.put("trusEndTime", trusEndTime);
				trusteeship.put("trusExptId", trusWaitsArray.getJSONObject(i).getString("trusExptId"));
				trusteeship.put("trusExptName", trusWaitsArray.getJSONObject(i).getString("trusExptName"));
				// The add comes last, so an entry that throws part-way is skipped entirely and the
				// loop goes on with the next one.
				trusteeshipListTemp.add(trusteeship);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return trusteeshipListTemp;
	}
	/**
	 * Take-over counterpart of the trusteeship converter. It stores reqtExptId and reqtExptName
	 * instead of trusExpt fields.
	 */
	public List<HashMap<String, String>> getHostedList(JSONArray takeOverArray,List<HashMap<String, String>> hostedListTemp){
		// Same field rules as the trusteeship converter: age from the first 8 birthday characters,
		// sex only for "00" or "01", a 12-character reqtTime, and null term dates unless both are
		// present.
		HashMap<String, String> trusteeship = new HashMap<String, String>();
		for(int i = 0; i < takeOverArray.length(); i++){
			trusteeship = new HashMap<String, String>();
			try {
				trusteeship.put("apprTime", takeOverArray.getJSONObject(i).getString("apprTime"));
				String bir = takeOverArray.getJSONObject(i).getString("linkManBirthday");
				String age = "";
				if(bir.length()>7){
					String birthday = bir.substring(0, 8);
					SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
					Date begin;
					begin = dfs.parse(birthday);
					Date end = new Date();
					long between = (end.getTime() - begin.getTime()) / 1000 / 60 / 60 / 24;
					age = (between/365+1) + "";
				}
				if(currntLanguage.equalsIgnoreCase("en")){
					trusteeship.put("linkManAge", getResources().getString(R.string.year_old) + " " + age);
				}else{
					trusteeship.put("linkManAge", age + getResources().getString(R.string.year_old));
				}
				trusteeship.put("linkManId", takeOverArray.getJSONObject(i).getString("linkManId"));
				trusteeship.put("linkManUserName", takeOverArray.getJSONObject(i).getString("linkManUserName"));
				String sex = takeOverArray.getJSONObject(i).getString("linkManSex");
				if("00".equals(sex)){
					trusteeship.put("linkManSex", getResources().getString(R.string.sex_nv));
				}else if("01".equals(sex)){
					trusteeship.put("linkManSex", getResources().getString(R.string.sex_nan));
				}
				trusteeship.put("reqtId", takeOverArray.getJSONObject(i).getString("reqtId"));
				String time1 = takeOverArray.getJSONObject(i).getString("reqtTime");
				String reqtTime = time1.substring(0, 4) + "-" + time1.substring(4, 6) + "-" + time1.substring(6, 8) + " " + time1.substring(8, 10) + ":" + time1.substring(10, 12);
				trusteeship.put("reqtTime",reqtTime);
				String time2 = takeOverArray.getJSONObject(i).getString("trusBeginTime");
				String time3 = takeOverArray.getJSONObject(i).getString("trusEndTime");
				String trusEndTime = null;
				String trusBeginTime = null;
				if(!time2.isEmpty() && !time3.isEmpty()){
					trusBeginTime = time2.substring(0, 4) + "-" + time2.substring(4, 6) + "-" + time2.substring(6, 8);
					trusEndTime = time3.substring(0, 4) + "-" + time3.substring(4, 6) + "-" + time3.substring(6, 8);
				}
				trusteeship.put("trusBeginTime", trusBeginTime);
				trusteeship.put("trusEndTime", trusEndTime);
				trusteeship.put("reqtExptId", takeOverArray.getJSONObject(i).getString("reqtExptId"));
				trusteeship.put("reqtExptName", takeOverArray.getJSONObject(i).getString("reqtExptName"));
				hostedListTemp.add(trusteeship);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return hostedListTemp;
	}
	/**
	 * Creates all eight adapters over the shared row lists; the handlers later replace these
	 * fields when they attach a fresh adapter to a list view.
	 */
	public void initAdapters(){
		fragment1Adapter = new Fragment1Adapter(TrusteeshipHostedActivity.this, trusteeshipList1);
		fragment2Adapter = new Fragment2Adapter(TrusteeshipHostedActivity.this, trusteeshipList2);
		fragment3Adapter = new Fragment3Adapter(TrusteeshipHostedActivity.this, trusteeshipList3);
		fragment4Adapter = new Fragment4Adapter(TrusteeshipHostedActivity.this, trusteeshipList4);
		
		// Only the first take-over adapter receives the login name, password and the take-over
		// sub-tab group.
		hostedFragment1Adapter = new HostedFragment1Adapter(TrusteeshipHostedActivity.this, takeOverList1, accountName, password, mTabRg2);
		hostedFragment2Adapter = new HostedFragment2Adapter(TrusteeshipHostedActivity.this, takeOverList2);
		hostedFragment3Adapter = new HostedFragment3Adapter(TrusteeshipHostedActivity.this, takeOverList3);
		hostedFragment4Adapter = new HostedFragment4Adapter(TrusteeshipHostedActivity.this, takeOverList4);
	}
	/**
	 * Main-thread receiver for trusteeship replies: codes 1, 4, 5 and 6 belong to sub-tabs 1 to 4,
	 * and codes 2 and 3 show the network-busy toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, including failures, so the pull header and footer of
			// listView1 always stop spinning.
			onLoad1();
			switch (msg.what) {
			// Reply for the first trusteeship sub-tab.
			case 1:
				JSONObject json = (JSONObject) msg.obj;
				try {
					// A ret_code of "-6" shows the timeout toast and, after 2 seconds on another
					// thread, opens LoginActivity; handling then goes on to parse the list below.
					if("-6".equals(json.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						// The sleep runs off the main thread so the toast stays visible while the
						// UI keeps responding.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					
					// Load-more consumes the shared flag and appends to the current list,
					// notifying the adapter that is already attached to listView1.
					if(isLoadMore){
						isLoadMore = false;
						JSONArray trusWaitsArray = json.getJSONArray("trusteeshipList");
						getTrusteeshipList(trusWaitsArray,trusteeshipList1);
						fragment1Adapter.notifyDataSetChanged();
						
					}else {
						// Replace mode clears the list and attaches a new adapter, which also
						// switches listView1 away from another sub-tab's adapter.
						JSONArray trusWaitsArray = json.getJSONArray("trusteeshipList");
						trusteeshipList1.clear();
						getTrusteeshipList(trusWaitsArray,trusteeshipList1);
						fragment1Adapter  = new Fragment1Adapter(TrusteeshipHostedActivity.this, trusteeshipList1);
						
						listView1.setAdapter(fragment1Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Failure signal from either fetch method or from resetMessageCount's error path; the
			// empty reply that follows reaches one of the list cases.
			case 2:
				myProgressDialog.dismiss();
				Toast toast = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG);
				toast.show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast toast2 = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG);
				toast2.show();
				break;
			// Reply for the second trusteeship sub-tab, handled in the same way as code 1 but with
			// trusteeshipList2.
			case 4:
				JSONObject json4 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json4.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getTrusteeshipList(json4.getJSONArray("trusteeshipList"),trusteeshipList2);
						fragment2Adapter.notifyDataSetChanged();
						
					}else{
					trusteeshipList2.clear();
					getTrusteeshipList(json4.getJSONArray("trusteeshipList"),trusteeshipList2);
					fragment2Adapter = new Fragment2Adapter(TrusteeshipHostedActivity.this, trusteeshipList2);
					// listView1 is shared, so this replaces whatever adapter the previous sub-tab
					// had attached.
					listView1.setAdapter(fragment2Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reply for the third trusteeship sub-tab, fetched with query flag "04".
			case 5:
				JSONObject json5 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json5.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getTrusteeshipList(json5.getJSONArray("trusteeshipList"),trusteeshipList3);
						fragment3Adapter.notifyDataSetChanged();
						
					}else{
					trusteeshipList3.clear();
					getTrusteeshipList(json5.getJSONArray("trusteeshipList"),trusteeshipList3);
					fragment3Adapter  = new Fragment3Adapter(TrusteeshipHostedActivity.this, trusteeshipList3);
					listView1.setAdapter(fragment3Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reply for the fourth trusteeship sub-tab, fetched with query flag "03".
			case 6:
				JSONObject json6 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json6.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getTrusteeshipList(json6.getJSONArray("trusteeshipList"),trusteeshipList4);
						fragment4Adapter.notifyDataSetChanged();
						
					}else {
						trusteeshipList4.clear();
						getTrusteeshipList(json6.getJSONArray("trusteeshipList"),trusteeshipList4);
						fragment4Adapter = new Fragment4Adapter(TrusteeshipHostedActivity.this, trusteeshipList4);
						listView1.setAdapter(fragment4Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Main-thread receiver for take-over replies with the same codes as handler, plus code 7 for
	 * the message-count reset.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, including code 7, so listView2's pull indicators are stopped
			// even by a count reset.
			onLoad2();
			switch (msg.what) {
			case 1:
				JSONObject json = (JSONObject) msg.obj;
				try {
					if("-6".equals(json.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					
					// Appending keeps the rows already shown; the offset was advanced by
					// onLoadMore before the fetch.
					if(isLoadMore){
						isLoadMore = false;
						JSONArray takeOverArray = json.getJSONArray("takeOverList");
						getHostedList(takeOverArray,takeOverList1);
						hostedFragment1Adapter.notifyDataSetChanged();
						
					}else {
						JSONArray takeOverArray = json.getJSONArray("takeOverList");
						takeOverList1.clear();
						getHostedList(takeOverArray,takeOverList1);
						// A new adapter also receives the login values and mTabRg2, as in
						// initAdapters.
						hostedFragment1Adapter = new HostedFragment1Adapter(TrusteeshipHostedActivity.this, takeOverList1, accountName, password, mTabRg2);
						listView2.setAdapter(hostedFragment1Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reached from getHostedList failures only if they post here; the shown fetch code
			// posts its failures to handler, so this path is used by resetMessageCount errors.
			case 2:
				myProgressDialog.dismiss();
				Toast toast = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG);
				toast.show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast toast2 = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG);
				toast2.show();
				break;
			// Reply for the second take-over sub-tab, using takeOverList2.
			case 4:
				JSONObject json4 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json4.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getHostedList(json4.getJSONArray("takeOverList"),takeOverList2);
						hostedFragment2Adapter.notifyDataSetChanged();
						
					}else {
					takeOverList2.clear();
					getHostedList(json4.getJSONArray("takeOverList"),takeOverList2);
					hostedFragment2Adapter  = new HostedFragment2Adapter(TrusteeshipHostedActivity.this, takeOverList2);
					listView2.setAdapter(hostedFragment2Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reply for the third take-over sub-tab, fetched with query flag "04".
			case 5:
				JSONObject json5 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json5.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getHostedList(json5.getJSONArray("takeOverList"),takeOverList3);
						hostedFragment3Adapter.notifyDataSetChanged();
						
					}else {
						takeOverList3.clear();
						getHostedList(json5.getJSONArray("takeOverList"),takeOverList3);
						hostedFragment3Adapter  = new HostedFragment3Adapter(TrusteeshipHostedActivity.this, takeOverList3);
						listView2.setAdapter(hostedFragment3Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reply for the fourth take-over sub-tab, fetched with query flag "03".
			case 6:
				JSONObject json6 = (JSONObject) msg.obj;
				try {
					if("-6".equals(json6.getString("ret_code"))){
						Toast t = Toast.makeText(TrusteeshipHostedActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT);
						t.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(TrusteeshipHostedActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					if(isLoadMore){
						isLoadMore = false;
						getHostedList(json6.getJSONArray("takeOverList"),takeOverList4);
						hostedFragment4Adapter.notifyDataSetChanged();
						
					}else {
						takeOverList4.clear();
						getHostedList(json6.getJSONArray("takeOverList"),takeOverList4);
						hostedFragment4Adapter = new HostedFragment4Adapter(TrusteeshipHostedActivity.this, takeOverList4);
						listView2.setAdapter(hostedFragment4Adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProgressDialog.dismiss();
				break;
			// Reply to resetMessageCount; the local counter is zeroed only when the server returns
			// ret_code "0".
			case 7:
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if("0".equals(jsonObject.getString("ret_code"))){
						// A local map that shadows the field of the same name; its only key is the
						// column named by messageType.
						HashMap<String, String> newNumMap = new HashMap<String, String>();
						newNumMap.put(jsonObject.getString("messageType"), "0");
						databaseHelper.updateNewMsgNum("newNum", exptId, newNumMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Stops both pull animations and stamps the header with the current clock time as HH:mm:ss.
	 */
	private void onLoad1() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		listView1.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
	private void onLoad2() {
		listView2.stopRefresh();
		listView2.stopLoadMore();
		listView2.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/**
	 * Each runnable pairs a query flag with a message code and a handler: trusteeship runnables
	 * post to handler and take-over runnables post to handler2.
	 */
	private Runnable getTrusteeshipListThread = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getTrusteeshipList("01");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	private Runnable getHostedListThread = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getHostedList("01");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 1;
			handler2.sendMessage(msg);
		}
	};
	private Runnable getTrusteeshipListThread2 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getTrusteeshipList("02");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};
	private Runnable getHostedListThread2 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getHostedList("02");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 4;
			handler2.sendMessage(msg);
		}
	};
	/**
	 * The third sub-tab sends "04" and the fourth sends "03", so the flag order does not follow
	 * the tab order.
	 */
	private Runnable getTrusteeshipListThread3 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getTrusteeshipList("04");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 5;
			handler.sendMessage(msg);
		}
	};
	private Runnable getHostedListThread3 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getHostedList("04");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 5;
			handler2.sendMessage(msg);
		}
	};
	private Runnable getTrusteeshipListThread4 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getTrusteeshipList("03");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 6;
			handler.sendMessage(msg);
		}
	};
	private Runnable getHostedListThread4 = new Runnable(){
		@Override
		public void run() {
			JSONObject jsonObject = getHostedList("03");
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 6;
			handler2.sendMessage(msg);
		}
	};
	/**
	 * Pull-to-refresh on whichever page is active: it resets that page's offset, empties the
	 * current sub-tab's list and reloads its first page without showing the progress dialog.
	 */
	@Override
	public void onRefresh() {
		// The trusteeship flag is checked first, so the hosted branch runs only when the
		// trusteeship flag is false.
		if(isTrusteeshipClicked){
			start1 = 1;
			switch (listView1Item) {
			case 1:
				// Clearing and notifying before the fetch empties the list at once; the reply then
				// comes back in replace mode because isLoadMore stays false.
				trusteeshipList1.clear();
				fragment1Adapter.notifyDataSetChanged();
				new Thread(getTrusteeshipListThread).start();
				break;
			case 2:
				trusteeshipList2.clear();
				fragment2Adapter.notifyDataSetChanged();
				new Thread(getTrusteeshipListThread2).start();
				break;
			case 3:
				trusteeshipList3.clear();
				fragment3Adapter.notifyDataSetChanged();
				new Thread(getTrusteeshipListThread3).start();
				break;
			case 4:
				trusteeshipList4.clear();
				fragment4Adapter.notifyDataSetChanged();
				new Thread(getTrusteeshipListThread4).start();
				break;
			default:
				break;
			}
		}else if(isHostedClicked){
			start2 = 1;
			switch (listView2Item) {
			case 1:
				takeOverList1.clear();
				hostedFragment1Adapter.notifyDataSetChanged();
				new Thread(getHostedListThread).start();
				break;
			case 2:
				takeOverList2.clear();
				hostedFragment2Adapter.notifyDataSetChanged();
				new Thread(getHostedListThread2).start();
				break;
			case 3:
				takeOverList3.clear();
				hostedFragment3Adapter.notifyDataSetChanged();
				new Thread(getHostedListThread3).start();
				break;
			case 4:
				takeOverList4.clear();
				hostedFragment4Adapter.notifyDataSetChanged();
				new Thread(getHostedListThread4).start();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Pull-to-load-more: it advances the active page's offset by 10 and fetches the next page for
	 * the current sub-tab, whose reply is appended.
	 */
	@Override
	public void onLoadMore() {
		// Set before the thread starts, so whichever handler receives the next list reply sees it;
		// a failed fetch clears it again.
		isLoadMore = true;
		if(isTrusteeshipClicked){
			// With start1 at 1, the first load-more requests start 11 and the next requests 21.
			start1+=10;
			switch (listView1Item) {
			case 1:
				new Thread(getTrusteeshipListThread).start();
				break;
			case 2:
				new Thread(getTrusteeshipListThread2).start();
				break;
			case 3:
				new Thread(getTrusteeshipListThread3).start();
				break;
			case 4:
				new Thread(getTrusteeshipListThread4).start();
				break;
			default:
				break;
			}
			
		}else if(isHostedClicked){
			start2 +=10;
			switch (listView2Item) {
			case 1:
				new Thread(getHostedListThread).start();
				break;
			case 2:
				new Thread(getHostedListThread2).start();
				break;
			case 3:
				new Thread(getHostedListThread3).start();
				break;
			case 4:
				new Thread(getHostedListThread4).start();
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Treats every intent extra as a JSON string and reads "flag" from the last one parsed;
	 * without extras it changes nothing.
	 */
	private void printKeyValue(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {  
            Set<String> keySet = bundle.keySet();  
            try {
				for (String key : keySet) {  
				    String value = bundle.getString(key);
				    // Each key overwrites newNumJSON, so only the final extra's JSON supplies the
				    // flag.
				    newNumJSON = new JSONObject(value);
				}
				flag = newNumJSON.getString("flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}  
            
        }  
	}
}
