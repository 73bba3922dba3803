/*
 * Shows the signed-in expert's profile from a local database and refreshes that copy from the
 * server in the background. onCreate reads the session values from the login preferences, binds
 * the views and starts the getPersonalInfo thread. That thread posts the server reply to handler
 * on the main thread. On success, handler parses the reply with getUserInfo, flattens it with
 * getUserMap and saves it to the "last_user" table. onResume fills the views from "last_user" when
 * it has rows, else from "user", so a record fetched here only reaches the screen on a later
 * onResume.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.entity.User2;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;

import java.text.ParseException;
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
 * The header's right button is reused as the edit-profile entry, and its icon is swapped in
 * onCreate.
 */
public class PersonalDataActivity extends BaseActivity{
	private ImageView userImg;/**图像*/
	private RelativeLayout edit_personal_data,back;/**编辑按钮*/
	private TextView personalName,personalSex,personalHospital,personalAge,personalPhone,personalID,personalSkilled,personalDepartmentName;
	private TextView personalLevalName,titleText;
	private LinearLayout isStat;
	/**
	 * Session values copied from the login preferences in onCreate; sessionId and sessionToken
	 * sign the profile request, and a missing key becomes an empty string.
	 */
	private String sessionId,sessionToken,exptId,userName,password,currntLanguage;
	private SharedPreferences sharedPreferences;
	/**
	 * map holds the "user" table row and map2 the "last_user" row, both reloaded on every
	 * onResume.
	 */
	private HashMap<String, String> map,map2;
	private DatabaseHelper databaseHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		currntLanguage = getResources().getConfiguration().locale.getLanguage();
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		databaseHelper = new DatabaseHelper(PersonalDataActivity.this);
		userImg = (ImageView) findViewById(R.id.persona_data_headImg);
		edit_personal_data = (RelativeLayout)findViewById(R.id.right_btn);
		personalName = (TextView) findViewById(R.id.personal_real_name);
		personalSex = (TextView) findViewById(R.id.personal_sex);
		personalHospital = (TextView) findViewById(R.id.personal_hospital_name);
		personalAge = (TextView) findViewById(R.id.personal_age);
		personalPhone = (TextView) findViewById(R.id.personal_phone);
		// The phone field shows the stored login name, not the mobilePhone value returned by the
		// server.
		personalPhone.setText(userName);
		personalID = (TextView) findViewById(R.id.personal_expert_id);
		personalLevalName = (TextView) findViewById(R.id.personal_leval_name);
		isStat = (LinearLayout) findViewById(R.id.is_stat);
		personalDepartmentName = (TextView) findViewById(R.id.personal_department_name);
		personalLevalName = (TextView) findViewById(R.id.personal_leval_name);
		personalSkilled = (TextView) findViewById(R.id.personal_skilled);
		// The fetch starts before the back and edit listeners are attached; its result comes back
		// only through handler.
		new Thread(getPersonalInfo).start();
		back = (RelativeLayout) findViewById(R.id.back_btn2);
		titleText = (TextView) findViewById(R.id.title_glob_text2);
		titleText.setText(getResources().getString(R.string.personal_data));
		ImageView rightImg = (ImageView) edit_personal_data.getChildAt(0);
		rightImg.setImageDrawable(getResources().getDrawable(R.drawable.edit_personal_data2));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	edit_personal_data.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
				startActivity(intent);
			
			}
		});
		
	}
	
	/*
	 * 获取个人信息线程*/
	private Runnable getPersonalInfo = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PersonalDataActivity.this, exptId, 2222).show();
					}
				});
				// The request is signed with the MD5 of the literal "exptId", the expert id and
				// the session token joined in that order; the token itself is not among the posted
				// parameters.
				String sign = MD5Util.md5("exptId" + exptId+ sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				HttpUtil httpUtil = new HttpUtil();
				// A network failure or a reply that is not a JSON object throws here, and the
				// catch below reports it as what = 2.
				JSONObject jsonObject = new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/expert/account?method=getLastPersonalInfo", params)); 
				// The reply is wrapped in a one-element array, which handler unwraps with
				// getJSONObject(0).
				JSONArray array = new JSONArray();
				array.put(jsonObject);					
				Message message = new Message();
				message.obj = array;
				message.what = 1;
				handler.sendMessage(message);									
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);										
			}
			
		}
	};
	
	/**
	 * Created during construction on the main thread, so its handleMessage runs on the UI looper
	 * and may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONArray array = (JSONArray)msg.obj;
				JSONObject jsonObject = null;
				try {
					jsonObject = array.getJSONObject(0);
					// Only "0" (store the profile) and "-6" (session expired) are acted on; any
					// other ret_code is ignored silently.
					if ("0".equals(jsonObject.getString("ret_code"))) {
						User2 user = getUserInfo(jsonObject.getJSONObject("expert"));
						HashMap<String, String> personMap = getUserMap(user);
						// The views are not redrawn here; the stored row is shown the next time
						// onResume runs.
						databaseHelper.insertAllUser("last_user", personMap); 
					}else if ("-6".equals(jsonObject.getString("ret_code"))) {
						Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
						// The two-second wait runs on its own thread so the UI stays responsive
						// while the timeout toast is visible, and then the login screen opens.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(PersonalDataActivity.this,LoginActivity.class);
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
				Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/*
	 * 解析json数据*/
	public User2 getUserInfo(JSONObject jsonObject){
		// getString throws on the first missing or null key, so every field after it stays unset
		// and a partly filled User2 is still returned.
		User2 user = new User2();
		try {
			user.setExptId(jsonObject.getString("exptId"));
			user.setExptName(jsonObject.getString("exptName"));
			user.setEngName(jsonObject.getString("engName"));
			user.setIdentifyCard(jsonObject.getString("identifyCard"));
			user.setSex(jsonObject.getString("sex"));
			user.setMobilePhone(jsonObject.getString("mobilePhone"));
			user.setEmail(jsonObject.getString("email"));
			user.setBirthday(jsonObject.getString("birthday"));
			user.setIntro(jsonObject.getString("intro"));
			user.setExpertLevel(jsonObject.getString("expertLevel"));
			user.setSkilled(jsonObject.getString("skilled"));
			user.setAreaId(jsonObject.getString("areaId"));
			user.setStat(jsonObject.getString("stat"));
			user.setHospital(jsonObject.getString("hospital"));
			user.setCenterId(jsonObject.getString("centerId"));
			user.setDepartmentId(jsonObject.getString("departmentId"));
			user.setRegisterTime(jsonObject.getString("registerTime"));
			user.setHeadimageUrl(jsonObject.getString("headimageUrl"));
			user.setUpdateTime(jsonObject.getString("updateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * Uses the same key names that getUserInfo reads and that onResume later looks up, so a rename
	 * must be made in all three places.
	 */
	public HashMap<String, String> getUserMap(User2 user){
		HashMap<String, String> map = new HashMap<String, String>();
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
		map = databaseHelper.selectAllUserInfo("user");
		map2 = databaseHelper.selectAllUserInfo("last_user");
		HashMap<String, String> userMap;
		// "last_user" takes precedence whenever it has any row; the "user" table is only a
		// fallback.
		if (map2.size() > 0) {
			userMap = map2;
		}else{
			userMap = map;
		}
		// If both tables are empty, nothing below runs and the views keep their layout defaults,
		// apart from the phone text set in onCreate.
		if (userMap.size()>0) {
			try {
				Picasso.with(PersonalDataActivity.this).load(userMap.get("headimageUrl")).placeholder(R.drawable.doctor_img).into(userImg);
			} catch (Exception e) {
			}
	
		// "S0A" shows the edit button and hides the isStat panel, "S0W" does the reverse, and any
		// other value leaves both as they are.
		if ("S0A".equals(userMap.get("stat"))) {
			edit_personal_data.setVisibility(View.VISIBLE);
			isStat.setVisibility(View.GONE);
		}else if ("S0W".equals(userMap.get("stat"))) {
			edit_personal_data.setVisibility(View.GONE);
			isStat.setVisibility(View.VISIBLE);
		}
		String personalLevel = userMap.get("expertLevel");
		// An empty level clears the label, "00" to "02" choose one of three title strings, and any
		// other code leaves the previous text in place.
		if ("".equals(personalLevel)) {
			personalLevalName.setText("");
		}else {
			if ("00".equals(personalLevel)) {
				personalLevalName.setText(getResources().getString(R.string.physician));
			}else if ("01".equals(personalLevel)) {
				personalLevalName.setText(getResources().getString(R.string.director));
			}else if ("02".equals(personalLevel)) {
				personalLevalName.setText(getResources().getString(R.string.professor));
			}
		}
		personalName.setText(userMap.get("exptName"));
		// "00" shows the sex_nv string and "01" the sex_nan string; other values leave the field
		// unchanged.
		if ("00".equals(userMap.get("sex"))) {
			personalSex.setText(getResources().getString(R.string.sex_nv));
		}else if ("01".equals(userMap.get("sex"))) {
			personalSex.setText(getResources().getString(R.string.sex_nan));
		}
		String ageStr = "";
		try {
			// Only the first eight characters are parsed as yyyyMMdd, and the length check keeps
			// substring(0, 8) in range.
			if (userMap.get("birthday").length()>7) {
				String birthdayTime = userMap.get("birthday").substring(0, 8);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date birthDate = sdf.parse(birthdayTime);
				// Elapsed milliseconds become whole days; for example, 3650 days gives 3650 / 365
				// = 10, and the + 1 turns that into an age of 11.
				long days = (new Date().getTime()-birthDate.getTime())/1000/60/60/24;
				long y=365; 
				long age=days/y+1;
				ageStr = age + "";
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// English puts the "years old" label before the number, and other languages put it after;
		// an unparsed birthday leaves ageStr empty, so only the label is shown.
		if (currntLanguage.equalsIgnoreCase("en")) {
			personalAge.setText(getResources().getString(R.string.year_old) + " " + ageStr);
		}else {
			personalAge.setText(ageStr + getResources().getString(R.string.year_old));
		}
		personalHospital.setText(userMap.get("hospital"));
		String departmentId = userMap.get("departmentId");
		// The department name is looked up by id in the local "department" table rather than taken
		// from the profile row.
		String departName = databaseHelper.selectDepartmentById("department", departmentId);
		personalDepartmentName.setText(departName);
		personalID.setText(userMap.get("exptId"));
		personalSkilled.setText(userMap.get("skilled"));
		}
	}

	
	

}
