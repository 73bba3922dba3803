/*
 * Shows the logged-in expert's personal center: a profile row, a "my patients / my messages" list
 * and an "about / terms / feedback" list. onCreate first fills the three backing lists from the
 * local database and string resources, then binds them to ListViews and starts a background
 * request for the profile. The request thread posts a JSONArray of two server replies to the
 * main-thread handler. The handler stores both replies in the database, re-reads the "user" row
 * into map and rebuilds the profile row. The exit button logs out of IM, clears the stored session
 * in shared preferences and opens LoginActivity.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.PersonalMsgAdapter;
import com.alvavia.lifecareexpertapp.adapter.PersonalOthersAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.entity.User2;
import com.alvavia.lifecareexpertapp.helper.LoginSampleHelper;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
public class PersonalCenterActivity extends BaseActivity {
	/**
	 * The three ListViews; each list below backs one of them, one HashMap per row.
	 */
	private ListView personal_msg,patient_and_msg,personal_others;
	private List<HashMap<String,String>> personal_msg_list=new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> patient_and_msg_list=new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> personal_others_list=new ArrayList<HashMap<String,String>>();
	private RelativeLayout back;
	private TextView titleText,exit;
	private MyApplication myApplication;
	private String sessionId,sessionToken,exptId;
	private SharedPreferences sharedPreferences;
	private DatabaseHelper databaseHelper;
	/**
	 * Current user row from the "user" table; getData1 reads exptName, departmentId, expertLevel
	 * and headimageUrl from it, and the handler replaces it after a successful sync.
	 */
	private HashMap<String,String> map;
	private YWIMKit mIMKit;
	/**
	 * Set by getData1 from the department table and written into the profile row.
	 */
	private String departmentName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		myApplication=(MyApplication)getApplication();
		myApplication.getActivities().add(this);
		// Session values saved at login; an empty string means the key was never stored, and these
		// three are sent with the profile request.
		sharedPreferences=getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		sessionId=sharedPreferences.getString("sessionId", "");
		sessionToken=sharedPreferences.getString("sessionToken", "");
		exptId=sharedPreferences.getString("exptId", "");
		databaseHelper=new DatabaseHelper(PersonalCenterActivity.this);
		map=databaseHelper.selectAllUserInfo("user");				//获得当前用户的信息
		// The lists are filled before the adapters are created, so the first layout already has
		// rows.
		getData1();
		getData2();	
		getData3();
		// The thread may finish before findViewById runs, but its result is handled on the main
		// thread only after onCreate returns, so personal_msg is set by then.
		new Thread(getPersonalInfo).start();
		personal_msg=(ListView) findViewById(R.id.personal_msg);
		patient_and_msg=(ListView) findViewById(R.id.patient_and_msg);
		personal_others=(ListView) findViewById(R.id.personal_others);
		back=(RelativeLayout) findViewById(R.id.back_btn);
		titleText=(TextView) findViewById(R.id.title_glob_text);		
		titleText.setText(getResources().getString(R.string.main_personal_center));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		exit=(TextView) findViewById(R.id.exit);
		personal_msg.setAdapter(new PersonalMsgAdapter(this,personal_msg_list));
		personal_others.setAdapter(new PersonalOthersAdapter(this,personal_others_list));
		patient_and_msg.setAdapter(new PersonalOthersAdapter(this,patient_and_msg_list));
		
		
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The IM kit is fetched only when exit is clicked, so mIMKit stays null until
				// then.
				mIMKit = LoginSampleHelper.getInstance().getIMKit();
				IYWLoginService mLoginService = mIMKit.getLoginService();
				// Logout is asynchronous: the callbacks only show a toast, and the code below runs
				// without waiting for them.
				mLoginService.logout(new IWxCallback() {
				
					@Override
					public void onSuccess(Object... result) {
						Toast.makeText(PersonalCenterActivity.this,"IM退出成功", Toast.LENGTH_SHORT).show();
					}
				
					@Override
					public void onProgress(int progress) {
					
					}
				
					@Override
					public void onError(int code, String info) {
						Toast.makeText(PersonalCenterActivity.this,"IM退出失败", Toast.LENGTH_SHORT).show();
					}
				
				
				});
				Intent intent=new Intent(PersonalCenterActivity.this,LoginActivity.class);
				// Blanking the saved password, session and expert id means later reads through
				// getString(..., "") see empty values; commit writes synchronously.
				sharedPreferences.edit().putString("password", "").putString("sessionId", "")
				.putString("exptId", "").putString("sessionToken", "").commit();
				startActivity(intent);
			}
		});
		
		
		personal_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				Intent intent=new Intent(PersonalCenterActivity.this,PersonalDataActivity.class);
				startActivity(intent);
			}
		});
		
		// Positions follow getData2's insertion order: 0 is my patients, 1 is my messages;
		// reordering either side breaks the mapping.
		patient_and_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position==0){
					Intent intent=new Intent(PersonalCenterActivity.this,MyPatientActivity.class);
					startActivity(intent);
				}else if(position==1){
					Intent intent=new Intent(PersonalCenterActivity.this,MyMessageActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Positions follow getData3's insertion order: 0 about us, 1 terms of service, 2 feedback.
		personal_others.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position==2){
					Intent intent=new Intent(PersonalCenterActivity.this,FeedbackActivity.class);
					startActivity(intent);	
				}else if(position==0){
					Intent intent=new Intent(PersonalCenterActivity.this,AboutUsActivity.class);
					startActivity(intent);	
				}else if(position==1){
					Intent intent=new Intent(PersonalCenterActivity.this,TermOfServiceActivity.class);
					startActivity(intent);	
				}
			}
			
		});
	}
/**
 * 通过数据库存储信息，给用户头像、基本信息	
 */
	public List<HashMap<String,String>> getData1(){
			HashMap<String,String> hashMap=new HashMap<String,String>();
			Log.d("map", ""+map);
			// An empty map yields a row of empty strings, so the adapter always has one row to
			// draw.
			if(map.size()>0){
				departmentName=databaseHelper.selectDepartmentById("department", map.get("departmentId"));
				String personalLevel=map.get("expertLevel");
				String expertLevelName="";
				// expertLevel is translated through string resources: "00" gives physician, "01"
				// director, "02" professor; an empty or any other code leaves the title empty.
				if("".equals(personalLevel)){
					expertLevelName="";
				}else if("00".equals(personalLevel)){
					expertLevelName=getResources().getString(R.string.physician);
				}else if("01".equals(personalLevel)){
					expertLevelName=getResources().getString(R.string.director);
				}else if("02".equals(personalLevel)){
					expertLevelName=getResources().getString(R.string.professor);
				}
				hashMap.put("expert_name", map.get("exptName"));
				hashMap.put("expert_department",departmentName);
				hashMap.put("expert_post",expertLevelName);
				hashMap.put("headimageUrl",map.get("headimageUrl"));
				personal_msg_list.add(hashMap);
			}else{
				hashMap.put("expert_name", "");
				hashMap.put("expert_department", "");
				hashMap.put("expert_post", "");
				hashMap.put("headimageUrl","");
				personal_msg_list.add(hashMap);
			}
		return personal_msg_list;
	} 
	
	
	/**
	 * Two fixed rows, each with a single "name" key; their order drives the click positions in
	 * onCreate.
	 */
	public List<HashMap<String,String>> getData2(){
		HashMap<String,String> hashMap=new HashMap<String,String>();
		hashMap.put("name",getResources().getString(R.string.main_my_patient));
		patient_and_msg_list.add(hashMap);
		HashMap<String,String> hashMap1=new HashMap<String,String>();
		hashMap1.put("name",getResources().getString(R.string.main_my_message));
		patient_and_msg_list.add(hashMap1);
		return patient_and_msg_list;
	}
	
	
	/**
	 * Three fixed rows in the order about, terms, feedback, matching the click positions in
	 * onCreate.
	 */
	public List<HashMap<String,String>> getData3(){
		HashMap<String,String> hashMap=new HashMap<String,String>();
		hashMap.put("name",getResources().getString(R.string.about_our));
		personal_others_list.add(hashMap);
		HashMap<String,String> hashMap1=new HashMap<String,String>();
		hashMap1.put("name",getResources().getString(R.string.terms_of_service));
		personal_others_list.add(hashMap1);
		HashMap<String,String> hashMap2=new HashMap<String,String>();
		hashMap2.put("name",getResources().getString(R.string.feed_back));
		personal_others_list.add(hashMap2);
		return personal_others_list;
	}
		
	
	/**
	 * Runs off the main thread and reports back to the handler only through messages: what 1
	 * carries both replies, what 2 means any failure.
	 */
	private Runnable getPersonalInfo=new Runnable(){

		@Override
		public void run() {
			try {
				// The signature is the MD5 of the literal "exptId", then the id, then the token.
				// For example, id "12" with token "ab" hashes "exptId12ab".
				String sign=MD5Util.md5("exptId"+exptId+sessionToken);
				List<NameValuePair> params= new ArrayList<NameValuePair>();						
				params.add(new BasicNameValuePair("sign",sign));
				params.add(new BasicNameValuePair("sessionId",sessionId));
				params.add(new BasicNameValuePair("exptId",exptId));
				// Both calls share the same params. The first result goes in array slot 0 and is
				// later stored as "last_user"; the second goes in slot 1 and is stored as "user".
				JSONObject jsonObject2=new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/account?method=getLastPersonalInfo", params));
				JSONObject jsonObject3=new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/account?method=getPersonalInfo", params));
				 JSONArray jsonArray=new JSONArray();
				 jsonArray.put(jsonObject2);
				 jsonArray.put(jsonObject3);
				 Message msg= new Message();
				 msg.obj=jsonArray;
				 msg.what=1;
				 handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONArray array=(JSONArray)msg.obj;
				try {
					JSONObject json2=array.getJSONObject(0);
					JSONObject json3=array.getJSONObject(1);
					// Both replies must report ret_code "0" before anything is stored, so one
					// failure leaves the database and the list unchanged.
					if("0".equals(json2.getString("ret_code"))&&"0".equals(json3.getString("ret_code"))){
						 User2 user=getUserInfo(json2.getJSONObject("expert"));
						 User2 user2=getUserInfo(json3.getJSONObject("expert"));
						 databaseHelper.insertAllUser("last_user", getUserMap(user));		//保存用户自己上次修改的信息
                         databaseHelper.insertAllUser("user", getUserMap(user2));			//保存用户从服务器端拉去的信息；
                         // The profile row is rebuilt from the re-read "user" row rather than from
                         // user2 directly, so the screen shows what was persisted.
                         map=databaseHelper.selectAllUserInfo("user");
                         personal_msg_list.clear();
                         getData1();
                         personal_msg.setAdapter(new PersonalMsgAdapter(PersonalCenterActivity.this,personal_msg_list));
                         
					}else if("-6".equals(json2.getString("ret_code"))){
						Toast.makeText(PersonalCenterActivity.this, getResources().getString(R.string.account_time_out), 2000)
						.show();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The two-second delay lets the timeout toast show before
									// LoginActivity opens.
									Thread.sleep(2000);
									Intent intent=new Intent(PersonalCenterActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(PersonalCenterActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
/*
 	* 获取用户信息
	 */
	public User2 getUserInfo(JSONObject json) {
		User2 user=new User2();
		// getString throws on the first missing key; the catch swallows it, so every field after
		// that key is left unset and the user is returned partly filled.
		try {
		user.setExptId(json.getString("exptId"));
		user.setExptName(json.getString("exptName"));
		user.setEngName(json.getString("engName"));
		user.setIdentifyCard(json.getString("identifyCard"));
		user.setSex(json.getString("sex"));
		user.setMobilePhone(json.getString("mobilePhone"));
		user.setEmail(json.getString("email"));
		user.setBirthday(json.getString("birthday"));
		user.setIntro(json.getString("intro"));
		user.setExpertLevel(json.getString("expertLevel"));
		user.setSkilled(json.getString("skilled"));
		user.setAreaId(json.getString("areaId"));
		user.setStat(json.getString("stat"));
		user.setHospital(json.getString("hospital"));
		user.setCenterId(json.getString("centerId"));
		user.setDepartmentId(json.getString("departmentId"));
		user.setRegisterTime(json.getString("registerTime"));
		user.setHeadimageUrl(json.getString("headimageUrl"));
		user.setUpdateTime(json.getString("updateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
/*
 * 用户信息转为Map
 */
	public HashMap<String,String> getUserMap(User2 user){
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("exptId", user.getExptId());
		map.put("exptName", user.getExptName());
		map.put("engName", user.getEngName());
		map.put("identifyCard", user.getIdentifyCard());
		map.put("sex", user.getSex());
		map.put("stat", user.getStat());
		map.put("mobilePhone", user.getMobilePhone());
		map.put("email", user.getEmail());
		map.put("birthday", user.getBirthday());
		map.put("intro", user.getIntro());
		map.put("expertLevel", user.getExpertLevel());
		map.put("skilled", user.getSkilled());
		map.put("areaId", user.getAreaId());
		map.put("hospital", user.getHospital());
		map.put("centerId", user.getCenterId());
		map.put("departmentId", user.getDepartmentId());
		map.put("registerTime", user.getRegisterTime());
		map.put("headimageUrl", user.getHeadimageUrl());
		map.put("updateTime", user.getUpdateTime());
		return map;
	}


@Override
protected void onResume() {
	super.onResume();
	personal_msg.setAdapter(new PersonalMsgAdapter(this,personal_msg_list));
}
}
