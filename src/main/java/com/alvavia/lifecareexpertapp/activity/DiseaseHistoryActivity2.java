/*
 * Shows one patient's record to the expert: a header built from the starting Intent's extras, a
 * chat entry, a report button and a four-tab pager kept in step with a radio group. onCreate shows
 * a loading dialog and starts getDiseaseHistoryThread, which posts two signed queryDetectLine
 * requests (lineType 1 and 2, 30 days) and hands both JSON replies to the main-thread handler as
 * one JSONArray. The handler reads the reply codes, builds CheckDataFragment2 from the point lists
 * plus three other fragments and installs the pager adapter, or routes to login on "-6". The back
 * button and Back key open MyPatientActivity instead of finishing.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.MyViewPagerAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.helper.LoginSampleHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pager fragments are created in the handler, not in onCreate, so the pager has no adapter
 * until the network reply arrives and is handled.
 */
@SuppressLint("SimpleDateFormat") public class DiseaseHistoryActivity2 extends FragmentActivity {
	private String patientName;
	private String patientSex;
	private String patientStat;
	private String bindingTime;
	private String patientAge;
	/**
	 * Holds the login data saved under "com.alvavia.expert.login"; read once in onCreate.
	 */
	private SharedPreferences sharedPreferences;
	private String sessionId;
	private String userName;
	private String password;
	private String exptId;
	private LoginSampleHelper loginHelper;// 登陆
	/**
	 * Key passed to GetSign.sortString when signing each request; sessionId is sent alongside the
	 * sign but is not part of the signed map.
	 */
	private String sessionToken;
	/**
	 * Patient id sent in both queries and passed on to CheckDataFragment2, MyPatientActivity and
	 * SendReportActivity.
	 */
	private String linkManId;
	private String nextReportTime;
	private ImageView patientImg;
	private String patientPhone;
	private RelativeLayout sendAdvice;
	private MyViewPager viewPager;
	private RelativeLayout back;
	private TextView titleText;
	private TextView nameText;
	private TextView sexText;
	private TextView ageText;
	private String patientImgUrl;
	private MyProgressDialog myProgressDialog;
	/**
	 * Only compared with "en" to decide whether the tab labels are shrunk.
	 */
	private String currntLanguage;
	private boolean flag1 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disease_history2);
		loginHelper = LoginSampleHelper.getInstance();
		currntLanguage = getResources().getConfiguration().locale.getLanguage();
		MyApplication myApplication = (MyApplication) getApplication();
		// Adds this activity to the list kept by MyApplication.
		myApplication.getActivities().add(this);
		databaseHelper = new DatabaseHelper(this);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		// Missing preference keys fall back to "", so the requests still go out with empty
		// credentials rather than failing here.
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		// 设置加载框
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(
				R.string.data_loading));
		// Shown before the worker starts; the handler dismisses it for both result codes, so it
		// must not be dismissed elsewhere first.
		myProgressDialog.show();
		// The starting Intent must carry extras: getExtras() returning null would throw here and
		// in onRestart and onPause.
		patientPhone = getIntent().getExtras().getString("patientPhone");
		linkManId = getIntent().getExtras().getString("linkManId");
		// The worker is started before viewPager is bound, which holds because the handler runs on
		// the main thread and cannot process the reply until onCreate has returned.
		new Thread(getDiseaseHistoryThread).start();
		viewPager = (MyViewPager)findViewById(R.id.my_view_pager);
		patientSex = getIntent().getExtras().getString("patientSex");
		patientAge = getIntent().getExtras().getString("patientAge");
		patientName = getIntent().getExtras().getString("patientName");
		patientStat = getIntent().getExtras().getString("patientStat");
		bindingTime = getIntent().getExtras().getString("bindingTime");
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");
		// openIMAccount is static, so opening a second patient's screen replaces the value every
		// instance reads when its chat entry is clicked.
		openIMAccount = getIntent().getExtras().getString("openIMAccount");
		patientImg = (ImageView) findViewById(R.id.history_patient_img);
		// 加载图片
		try {
			Picasso.with(this).load(patientImgUrl)
			.placeholder(R.drawable.patient_img).into(patientImg);
		} catch (Exception e) {
		}
		
		nameText = (TextView)findViewById(R.id.name);
		sexText = (TextView)findViewById(R.id.sex);
		ageText = (TextView)findViewById(R.id.age);
		nameText.setText(patientName);
		ageText.setText(patientAge);
		sexText.setText(patientSex);
		sendAdvice = (RelativeLayout)findViewById(R.id.dright_btn);
		back = (RelativeLayout)findViewById(R.id.gback_btn2);
		titleText = (TextView)findViewById(R.id.title_glob_text2);
		// Title is the localized patient label, a space, then the name, e.g. "Patient Alice".
		titleText.setText(getResources().getString(R.string.patient)+" "+patientName);
		text_send_message = (LinearLayout)findViewById(R.id.text_send_message);
		text_send_message.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// MainActivity.islogin is read at click time; when false only a Chinese toast is
				// shown, saying instant-messaging login failed and asking the user to log in
				// again.
				if(MainActivity.islogin){
					String target = openIMAccount;
					// The patient app key is paired with openIMAccount because the chat target is
					// an account on the patient side.
					String appKey = HttpUtil.patientAppKey;
					mIMKit = LoginSampleHelper.getInstance().getIMKit();
					Intent intent = mIMKit.getChattingActivityIntent(target, appKey);
					DiseaseHistoryActivity2.this.startActivity(intent);
				}else{
					Toast.makeText(DiseaseHistoryActivity2.this, "即时通讯登陆失败，请重新登录！", Toast.LENGTH_SHORT).show();
				}
				
			} 
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts MyPatientActivity with the name and id; finish() is not called, so this
				// screen stays on the back stack.
				Intent intent = new Intent(DiseaseHistoryActivity2.this,MyPatientActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("linkManId", linkManId);
				startActivity(intent);
			}
		});
		RadioGroup mTabRg=(RadioGroup) findViewById(R.id.disease_radioGroup1);  
		// Tabs are taken by child index 0 to 3; this order must match the fragments array built in
		// the handler, where index 0 is the check-data chart and index 3 the disease history.
		final RadioButton radio0 = (RadioButton)mTabRg.getChildAt(0);
		final RadioButton radio1 = (RadioButton)mTabRg.getChildAt(1);
		final RadioButton radio2 = (RadioButton)mTabRg.getChildAt(2);
		final RadioButton radio3 = (RadioButton)mTabRg.getChildAt(3);
		// English labels are longer, so all four tabs drop to size 13 (scaled pixels for
		// setTextSize(float)).
		if (currntLanguage.equalsIgnoreCase("en")) {
			radio0.setTextSize(13);
			radio1.setTextSize(13);
			radio2.setTextSize(13);
			radio3.setTextSize(13);
		}
		
		// Every change first resets all four labels to the normal color, then highlights the
		// checked one and moves the pager to the same index; the switch keys on ids radio0 to
		// radio3, so those ids must belong to the four children in that order.
		mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			  
		        @Override  
		        public void onCheckedChanged(RadioGroup group, int checkedId) {  
		        	RadioButton rb_4 = (RadioButton) group.getChildAt(3);  
		        	RadioButton rb_3 = (RadioButton) group.getChildAt(2); 
		        	RadioButton rb_2 = (RadioButton) group.getChildAt(1); 
		        	RadioButton rb_1 = (RadioButton) group.getChildAt(0); 
		            rb_1.setTextColor(Color.parseColor("#727272"));
		            rb_2.setTextColor(Color.parseColor("#727272"));
		            rb_3.setTextColor(Color.parseColor("#727272"));
		            rb_4.setTextColor(Color.parseColor("#727272"));
		            
		            switch (checkedId) {  
		  
		            case R.id.radio0: 
		                rb_1.setTextColor(Color.parseColor("#3687CF"));
		                viewPager.setCurrentItem(0);
		                break;  		  
		            case R.id.radio1:  
		                rb_2.setTextColor(Color.parseColor("#3687CF"));
		                viewPager.setCurrentItem(1);
		                break;
		            case R.id.radio2:  
		                rb_3.setTextColor(Color.parseColor("#3687CF"));
		                viewPager.setCurrentItem(2);
		                break;
		            case R.id.radio3:  
		                rb_4.setTextColor(Color.parseColor("#3687CF"));
		                viewPager.setCurrentItem(3);
		                break;
		  
		            }  
		        }  
           
		}); 
		// Mirrors swipes back onto the tabs; setChecked(true) here also fires the group listener
		// above, which recolors again and asks the pager for the page it is already on.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each case checks one radio, unchecks the other three and highlights only the
				// selected label; positions outside 0 to 3 change nothing.
				switch (position) {
				case 0:
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio0.setTextColor(Color.parseColor("#3687CF"));
					radio1.setTextColor(Color.parseColor("#727272"));
					radio2.setTextColor(Color.parseColor("#727272"));
					radio3.setTextColor(Color.parseColor("#727272"));
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio1.setTextColor(Color.parseColor("#3687CF"));
					radio0.setTextColor(Color.parseColor("#727272"));
					radio2.setTextColor(Color.parseColor("#727272"));
					radio3.setTextColor(Color.parseColor("#727272"));
					break;
				case 2:
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio3.setChecked(false);
					radio1.setTextColor(Color.parseColor("#727272"));
					radio0.setTextColor(Color.parseColor("#727272"));
					radio2.setTextColor(Color.parseColor("#3687CF"));
					radio3.setTextColor(Color.parseColor("#727272"));
					break;
				case 3:
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(true);
					radio1.setTextColor(Color.parseColor("#727272"));
					radio0.setTextColor(Color.parseColor("#727272"));
					radio2.setTextColor(Color.parseColor("#727272"));
					radio3.setTextColor(Color.parseColor("#3687CF"));
					break;
				default:
					break;
				}
			}
		});
		// The report button appears only for patientStat "00" or "01"; null or any other value
		// hides it.
		if("00".equals(patientStat) || "01".equals(patientStat)){
			sendAdvice.setVisibility(View.VISIBLE);
		}else{
			sendAdvice.setVisibility(View.GONE);
		}
		sendAdvice.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Forwards the patient fields to SendReportActivity; openIMAccount is not
				// forwarded.
				Intent intent = new Intent(DiseaseHistoryActivity2.this,SendReportActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs off the main thread; the two requests run one after the other, and any exception from
	 * either request or reply parsing ends in a what=2 message, so the handler always receives
	 * exactly one message.
	 */
	private Runnable getDiseaseHistoryThread = new Runnable(){
		@SuppressWarnings("null")
		@Override
		public void run() {
			JSONObject json1 = null;
			JSONObject json2 = null;
			try{
			
			 // lineType 1 的曲线数据
			 Map<String, String> linkManMap1 = new HashMap<String, String>();
			 // The signed map must hold exactly the business parameters that are also added to
			 // nvps1; changing one without the other breaks the sign.
			 linkManMap1.put("lineType", "1");
  			 linkManMap1.put("linkManId", linkManId);
  			 // Requests the last 30 days of points; the same value is signed and sent.
  			 String countDay = "30";
   		     linkManMap1.put("countDay", countDay);
  			 String sign1 = GetSign.sortString(linkManMap1, sessionToken);
   			 List<NameValuePair> nvps1 = new ArrayList<NameValuePair>();
  	  		 // 设置请求参数
  	  	     nvps1.add(new BasicNameValuePair("sign", sign1));
  	  	     nvps1.add(new BasicNameValuePair("sessionId", sessionId));
  	  	     nvps1.add(new BasicNameValuePair("lineType", "1"));
  	  		nvps1.add(new BasicNameValuePair("linkManId", linkManId));
  	  	     nvps1.add(new BasicNameValuePair("countDay", countDay));
  			HttpUtil httpUtil1 = new HttpUtil();
  			// 请求返回结果
  			String strResult1 = httpUtil1.doPost("lcp-laop/rest/laop/linkMan/cureLog?method=queryDetectLine", nvps1);
  			// A reply that is not a JSON object throws JSONException and falls through to the
  			// what=2 path.
  			json1 = new JSONObject(strResult1);
  			// lineType 2 的曲线数据
  			 Map<String, String> linkManMap2 = new HashMap<String, String>();
 			 linkManMap2.put("lineType", "2");
 			 linkManMap2.put("linkManId", linkManId);
  			 String countDay2 = "30";
  			 linkManMap2.put("countDay", countDay2);
 			 String sign2 = GetSign.sortString(linkManMap2, sessionToken);
  			 List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
 	  		 // 设置请求参数
 	  	     nvps2.add(new BasicNameValuePair("sign", sign2));
 	  	     nvps2.add(new BasicNameValuePair("sessionId", sessionId));
 	  	     nvps2.add(new BasicNameValuePair("lineType", "2"));
 	  		nvps2.add(new BasicNameValuePair("linkManId", linkManId));
 	  	     nvps2.add(new BasicNameValuePair("countDay", countDay2));
 			HttpUtil httpUtil2 = new HttpUtil();
 			// 请求返回结果
 			String strResult2 = httpUtil2.doPost("lcp-laop/rest/laop/linkMan/cureLog?method=queryDetectLine", nvps2);
 			json2 = new JSONObject(strResult2);
			// Order is significant: index 0 holds the lineType 1 reply and index 1 the lineType 2
			// reply, and the handler reads them by those indexes.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(json1);
			jsonArray.put(json2);
			Message msg = new Message();
			msg.obj = jsonArray;
			msg.what = 1;
			handler.sendMessage(msg);				
			}catch(Exception e){
				e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
};

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			myProgressDialog.dismiss();
			JSONArray jsonArray = (JSONArray) msg.obj;
		JSONObject json1 = null;
		JSONObject json2 = null;
		try {
			json1 = jsonArray.getJSONObject(0);
			json2 = jsonArray.getJSONObject(1);
			// Only json1's ret_code chooses the branch: "0" builds the tabs, "-6" routes to login,
			// and any other code builds the tabs through the else branch.
			if ("0".equals(json1.getString("ret_code"))) {
				// Starts with empty arrays so the chart fragment exists even when the checks below
				// do not replace it.
				CheckDataFragment2 checkDataFragment = new CheckDataFragment2(new JSONArray(),new JSONArray(),
										userName,password,linkManId);
						// Both replies must carry ret_code "0"; otherwise the busy toast is shown
						// and the chart keeps its two empty arrays.
						if("0".equals(json1.getString("ret_code")) && "0".equals(json2.getString("ret_code"))){
							// Sizes are compared as strings; a missing key throws JSONException,
							// which skips the adapter. Example: sizes "12" and "0" fail this test
							// and the next, and the third branch uses json1's points with an empty
							// second list.
							if(!"0".equals(json1.getString("pointListSize")) && !"0".equals(json2.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(json1.getJSONArray("pointList"),json2.getJSONArray("pointList"),
										userName,password,linkManId);
							}else if(!"0".equals(json2.getString("pointListSize")) && "0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(new JSONArray(),json2.getJSONArray("pointList"),
										userName,password,linkManId);
							}
							else if("0".equals(json2.getString("pointListSize")) && !"0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(json1.getJSONArray("pointList"),new JSONArray(),
										userName,password,linkManId);
								}
							else if("0".equals(json2.getString("pointListSize")) && "0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(new JSONArray(),new JSONArray(),
										userName,password,linkManId);
								}
							}else
								Toast.makeText(DiseaseHistoryActivity2.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
							DiseaseHistoryFragment diseaseHistoryFragment = new DiseaseHistoryFragment();
							SugarControlEffect sugarControlFragment = new SugarControlEffect();
							RehabilitationLogFragment rehabilitationLogFragment = new RehabilitationLogFragment();
							// Array order fixes the tabs: check data, sugar control,
							// rehabilitation log, disease history.
							Fragment[] fragments = {checkDataFragment,sugarControlFragment,rehabilitationLogFragment,diseaseHistoryFragment};
							// The only place the adapter is set; a JSONException before this
							// leaves the pager empty.
							viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		        } else if("-6".equals(json1.getString("ret_code"))){
		        	// Shows the session-timeout message, then a separate thread waits two seconds
		        	// before opening LoginActivity; this activity is not finished.
		        	Toast.makeText(DiseaseHistoryActivity2.this, getResources().getString(R.string.account_time_out), 2000).show();
		        	new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								Intent intent=new Intent(DiseaseHistoryActivity2.this, LoginActivity.class);
								startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
		        } else{
					// Reached only when json1's ret_code is neither "0" nor "-6", so the inner
					// check below always fails: the busy toast appears and the chart gets two
					// empty arrays.
					CheckDataFragment2 checkDataFragment = new CheckDataFragment2(new JSONArray(),new JSONArray(),
								userName,password,linkManId);
						if("0".equals(json1.getString("ret_code")) && "0".equals(json2.getString("ret_code"))){
							if(!"0".equals(json1.getString("pointListSize")) && !"0".equals(json2.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(json1.getJSONArray("pointList"),json2.getJSONArray("pointList"),
										userName,password,linkManId);
							}else if(!"0".equals(json2.getString("pointListSize")) && "0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(new JSONArray(),json2.getJSONArray("pointList"),
										userName,password,linkManId);
							}
							else if("0".equals(json2.getString("pointListSize")) && !"0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(json1.getJSONArray("pointList"),new JSONArray(),
										userName,password,linkManId);
								}
							else if("0".equals(json2.getString("pointListSize")) && "0".equals(json1.getString("pointListSize"))){
								checkDataFragment = new CheckDataFragment2(new JSONArray(),new JSONArray(),
										userName,password,linkManId);
								}
							}else
								Toast.makeText(DiseaseHistoryActivity2.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
							DiseaseHistoryFragment diseaseHistoryFragment = new DiseaseHistoryFragment();
							SugarControlEffect sugarControlFragment = new SugarControlEffect();
							RehabilitationLogFragment rehabilitationLogFragment = new RehabilitationLogFragment();
							Fragment[] fragments = {checkDataFragment,sugarControlFragment,rehabilitationLogFragment,diseaseHistoryFragment};
							viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after every what=1 path, including a caught JSONException, so the dialog never
		// stays up.
		myProgressDialog.dismiss();
			break;
		// Sent by the worker's catch block when either request or reply parsing fails.
		case 2:
			myProgressDialog.dismiss();
			Toast.makeText(DiseaseHistoryActivity2.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
			break;
		}
		super.handleMessage(msg);
	}
};

	/**
	 * Builds one map per element of list1, copying from list2 at the same index: imgName becomes
	 * attachPath, and mediHistId, attachName and linkManId keep their keys. list1 only sets the
	 * count; list2 must hold at least that many entries or get(i) throws
	 * IndexOutOfBoundsException.
	 */
	public List<HashMap<String, String>> getData3(List<JSONObject> list1,List<HashMap<String, String>> list2) {
		Map<String, String> map = new HashMap<String, String>();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < list1.size(); i++) {
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("attachPath", list2.get(i).get("imgName"));
			map2.put("mediHistId",list2.get(i).get("mediHistId"));
			map2.put("attachName", list2.get(i).get("attachName"));
			map2.put("linkManId", list2.get(i).get("linkManId"));
			list.add((HashMap<String, String>) map2);
		}
		return list;
	}

	 /**
	  * Back does not finish this screen; it opens MyPatientActivity with the patient's name and id
	  * instead. Other keys get the system's default handling.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        //是否触发按键为back键
	        if(keyCode == KeyEvent.KEYCODE_BACK){
	           Intent intent = new Intent(this, MyPatientActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("linkManId", linkManId);
			   startActivity(intent);
			   return true;
	        }
	        //默认返回值
	        return super.onKeyDown(keyCode, event);
	    }

	  /**
	   * Created in onCreate with this activity as context.
	   */
	  private DatabaseHelper databaseHelper;
    private  LinearLayout text_send_message;//发消息
    /**
     * Fetched from LoginSampleHelper on each chat click, so it reflects the IM kit current at that
     * moment.
     */
    private  YWIMKit mIMKit;//用于打开聊天页面
    /**
     * Set from the extras in onCreate and read by the chat click handler.
     */
    public static String openIMAccount;//对方的聊天账号

	@Override
	protected void onRestart() {
		// Reloads the patient fields from the Intent that started this activity; the header views
		// are not refreshed, and openIMAccount and patientPhone are not re-read.
		linkManId = getIntent().getExtras().getString("linkManId");
		patientSex = getIntent().getExtras().getString("patientSex");
		patientAge = getIntent().getExtras().getString("patientAge");
		patientName = getIntent().getExtras().getString("patientName");
		patientStat = getIntent().getExtras().getString("patientStat");
		bindingTime = getIntent().getExtras().getString("bindingTime");
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");	
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Reloads the same fields before pausing, so click handlers that run after a resume use
		// the values from the starting Intent's extras.
		linkManId = getIntent().getExtras().getString("linkManId");
		patientSex = getIntent().getExtras().getString("patientSex");
		patientAge = getIntent().getExtras().getString("patientAge");
		patientName = getIntent().getExtras().getString("patientName");
		patientStat = getIntent().getExtras().getString("patientStat");
		bindingTime = getIntent().getExtras().getString("bindingTime");
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");	
		super.onPause();
	}
}
