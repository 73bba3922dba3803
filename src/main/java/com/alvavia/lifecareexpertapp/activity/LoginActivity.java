/*
 * Runs the expert login screen. It checks the typed account and password, then a background thread
 * posts a verify request, fetches the expert's personal profile and patient list, and stores the
 * patients in the local database. Results come back to the UI thread as Handler messages: 1 for a
 * finished exchange, 2 for any exception, 3 for a rejected verify. The handler then saves the
 * profile, writes session values to the "com.alvavia.expert.login" preferences, replaces push tags
 * through AddTagTask and opens MainActivity. onCreate must run first, because the thread and
 * handler use the push agent, database helper and views it sets up.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.entity.User2;
import com.alvavia.lifecareexpertapp.utils.GetLanguageUtil;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;
import com.alvavia.lifecareexpertapp.utils.SetDepartmentList;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog2;
import com.umeng.message.PushAgent;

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
 * 当前登录验证页面
 */
public class LoginActivity extends BaseActivity{
	
	private EditText loginUser,loginPassword;
	private Button login,register;
	private TextView tipLogin;
	private TextView forgetPassword;		//忘记密码
	/**
	 * Shown just before the login thread starts; every handler branch that ends an attempt
	 * dismisses it.
	 */
	private MyProgressDialog2 myProgressDialog;
	/**
	 * Holds the last user name, which is reloaded into the account field on start, and the session
	 * values written after a successful login.
	 */
	private SharedPreferences sharedPreferences;//本地存储用户登录信息
	private MyApplication myApplication;
	private Animation shakeanim;
	private DatabaseHelper databaseHelper;
	/**
	 * Read once in onCreate from the push agent and sent unchanged as the "deviceToken" parameter
	 * of the verify request.
	 */
	private String deviceToken;
	private PushAgent mPushAgent;

	/** 默认语言类型 **/
	private String languageType = "1";
	/**
	 * Locale language code captured in onCreate; getListDatas compares it with "en" to decide
	 * whether the age label goes before or after the number.
	 */
	private String currntLanguage;

	/**
	 * Sets up push, the database, the views and the click handlers; nothing is sent until the
	 * login button passes validation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_login);
		
		mPushAgent = PushAgent.getInstance(this);
		currntLanguage = getResources().getConfiguration().locale.getLanguage();

		//启动推送服务
		mPushAgent.onAppStart();
		mPushAgent.isRegistered();
		// The registration id is fetched once here, so a token that becomes available later is not
		// picked up until the activity is created again.
		deviceToken = mPushAgent.getRegistrationId();
		System.out.println("deviceToken:" + deviceToken);
		
		myApplication = (MyApplication) getApplication();
		List<Activity> activities = myApplication.getActivities();
		for (int i = 0,len = activities.size();i < len;i++) {
			activities.get(i).finish();
		}

		//创建数据库
		databaseHelper = new DatabaseHelper(this);
		// Runs every time the screen is created, inserting the department list built by
		// SetDepartmentList into the "department" table.
		databaseHelper.insertAllDepartment("department", new SetDepartmentList(this).setDepartments());
		/** 控件初始化 **/
		tipLogin=(TextView) findViewById(R.id.tip_login);
		forgetPassword=(TextView) findViewById(R.id.forget_password);
		shakeanim = AnimationUtils.loadAnimation(this, R.anim.main_login_shake);
		myApplication.getActivities().add(this);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		myProgressDialog = MyProgressDialog2.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		login=(Button) findViewById(R.id.login);
		register=(Button) findViewById(R.id.register);
		loginUser=(EditText) findViewById(R.id.phoneNumber);
		// Pre-fills the account with the name saved after the last successful login, or with an
		// empty string on first use.
		loginUser.setText(sharedPreferences.getString("userName", ""));
		loginPassword=(EditText) findViewById(R.id.password);

		/** 登录按钮点击事件 **/
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty account, empty
				// password, then a trimmed account length other than 11 or 8. For example
				// "1234567" (7 characters) shows edit_right_phone and shakes the field. Only input
				// that passes all three starts the request.
				if("".equals(loginUser.getText().toString().trim())){
					tipLogin.setText(getResources().getString(R.string.edit_user_name));
					loginUser.startAnimation(shakeanim);
					tipLogin.startAnimation(shakeanim);
				}else if("".equals(loginPassword.getText().toString().trim())){
					tipLogin.setText(getResources().getString(R.string.edit_password));
					loginPassword.startAnimation(shakeanim);
					tipLogin.startAnimation(shakeanim);
				}else if(loginUser.getText().toString().trim().length()!=11 && loginUser.getText().toString().trim().length()!=8){
					tipLogin.setText(getResources().getString(R.string.edit_right_phone));
					loginUser.startAnimation(shakeanim);
					tipLogin.startAnimation(shakeanim);
				}else{
					myProgressDialog.show();
					tipLogin.setText("");
					// Network work runs off the main thread; the outcome reaches the UI only
					// through the handler messages.
					new Thread(loginThread).start();
				}
			}
		});

		/** 注册按钮点击事件 **/
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到注册验证码页面
				Intent intent=new Intent(LoginActivity.this,GetValidateActivity.class);
				// Empty zone extras are passed so the validation screen starts with no zone
				// selected.
				intent.putExtra("zoneName", "");
				intent.putExtra("zoneNum","");
				startActivity(intent);
			}
		});

		forgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到找回密码验证码页面
				Intent intent=new Intent(LoginActivity.this,RegetValidateActivity2.class);
				intent.putExtra("zoneName", "");
				intent.putExtra("zoneNum","");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sequence: seed template preferences, verify the account, then fetch the profile and patient
	 * list, all on one background thread. Exactly one message leaves the normal path; exceptions
	 * send message 2.
	 */
	private Runnable loginThread = new Runnable() {

		@Override
		public void run() {
			try{

				// Seeds the "templateData" preferences with ten title/content pairs from resources
				// only when "tittle1" is absent, so values already stored are never overwritten.
				final SharedPreferences settings = getSharedPreferences("templateData",
						Context.MODE_PRIVATE);
				String data = settings.getString("tittle1", null);
				if(data==null){
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("tittle1", getResources().getString(R.string.tittle1));
					editor.putString("tittle2", getResources().getString(R.string.tittle2));
					editor.putString("tittle3", getResources().getString(R.string.tittle3));
					editor.putString("tittle4", getResources().getString(R.string.tittle4));
					editor.putString("tittle5", getResources().getString(R.string.tittle5));
					editor.putString("tittle6", getResources().getString(R.string.tittle6));
					editor.putString("tittle7", getResources().getString(R.string.tittle7));
					editor.putString("tittle8", getResources().getString(R.string.tittle8));
					editor.putString("tittle9", getResources().getString(R.string.tittle9));
					editor.putString("tittle10", getResources().getString(R.string.tittle10));

					editor.putString("content1", getResources().getString(R.string.content1));
					editor.putString("content2", getResources().getString(R.string.content2));
					editor.putString("content3", getResources().getString(R.string.content3));
					editor.putString("content4", getResources().getString(R.string.content4));
					editor.putString("content5", getResources().getString(R.string.content5));
					editor.putString("content6", getResources().getString(R.string.content6));
					editor.putString("content7", getResources().getString(R.string.content7));
					editor.putString("content8", getResources().getString(R.string.content8));
					editor.putString("content9", getResources().getString(R.string.content9));
					editor.putString("content10", getResources().getString(R.string.content10));
					editor.commit();
				}

				//请求数据
				List<NameValuePair> listValues1 = new ArrayList<NameValuePair>();
				//账号
				listValues1.add(new BasicNameValuePair("accountName",loginUser.getText().toString().trim()));	//手机号
				// The password is MD5-hashed before sending; the handler stores this same hash in
				// preferences after success.
				listValues1.add(new BasicNameValuePair("password",MD5Util.md5(loginPassword.getText().toString()).trim()));//密码
				String language = GetLanguageUtil.getLanguageEnv();//获取语言配置并返回值
				myApplication.setLocalLanguage(language);
				languageType = "1";
				// Maps the language environment to the server code: "zh-CN" gives "1", "zh-HK"
				// gives "2", anything else such as "en-US" gives "3". The value is kept in the
				// field because the handler later builds the "lang_" push tag from it.
				if ("zh-CN".equals(language)) {
					//简体中文
					languageType = "1";

				}else if ("zh-HK".equals(language)) {
					//繁体中文
					languageType = "2";

				}else {
					//默认使用英文
					languageType = "3";
				}
				listValues1.add(new BasicNameValuePair("language",languageType));	//自己用来标识语言

				listValues1.add(new BasicNameValuePair("clientSource","android"));	//终端类型
				listValues1.add(new BasicNameValuePair("deviceToken",deviceToken));	//终端号

				// Any ret_code other than "0" sends the whole response as message 3, so the
				// handler can pick the error text from its code.
				JSONObject jsonObject1 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/account?method=verify", listValues1));
				if (!"0".equals(jsonObject1.getString("ret_code"))) {
					Message msg = new Message();
					msg.obj = jsonObject1;
					msg.what=3;
					handler.sendMessage(msg);
				}else {
					String sessionId = jsonObject1.getString("sessionId");
					String sessionToken = jsonObject1.getString("sessionToken");
					String expertId = jsonObject1.getString("exptId");

					// Signs the profile request as MD5 of the literal "exptId" plus the id plus
					// the session token; for id "42" and token "abc" the input is "exptId42abc".
					String sign = MD5Util.md5("exptId"+expertId+sessionToken);
					List<NameValuePair> listValues2 = new ArrayList<NameValuePair>();
					listValues2.add(new BasicNameValuePair("sign",sign));								//身份标识
					listValues2.add(new BasicNameValuePair("sessionId",sessionId));					//会话ID
					listValues2.add(new BasicNameValuePair("exptId",expertId));						//专家ID
					JSONObject jsonObject2 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/account?method=getPersonalInfo", listValues2));

					// Index 0 holds the verify response and index 1 the profile response; the
					// handler reads them back by these positions.
					JSONArray jsonArray=new JSONArray();
					jsonArray.put(jsonObject1);
					jsonArray.put(jsonObject2);
					if ("0".equals(jsonObject1.getString("ret_code")) && "0".equals(jsonObject2.getString("ret_code"))) {

						/****************** 获取患者信息  ****************/
						databaseHelper.deleteAll("patient");
						JSONObject jobject = getDataFromServer(expertId, sessionId, sessionToken);
						// When getDataFromServer fails it returns an empty object, so
						// getString("ret_code") throws and the outer catch sends message 2.
						if ("0".equals(jobject.getString("ret_code")) && !"0".equals(jobject.getString("total"))) {
							JSONArray jArray = jobject.getJSONArray("patients");
							List<HashMap<String, String>> list = getListDatas(jArray);
							//存入数据库
							databaseHelper.insertAllPatient("patient", list);
						}
						/****************** 获取患者信息  ****************/

					}

					// Message 1 is sent even when the profile request failed; the handler checks
					// both ret_codes again before treating it as success.
					Message msg = new Message();
					msg.obj = jsonArray;
					msg.what=1;
					handler.sendMessage(msg);
				}
			}catch(Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}

	};

	//获取用户属性信息  
	public User2 getUserInfo(JSONObject json){
		User2 user=new User2();  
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


	//存入用户到数据库
	public HashMap<String, String> getUserMap(User2 user){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("exptId", user.getExptId()); 
		map.put("exptName", user.getExptName());
		map.put("engName", user.getEngName());
		map.put("identifyCard", user.getIdentifyCard());
		map.put("sex", user.getSex());
		map.put("stat",user.getStat());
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

	//存入科室到数据库
	public List<HashMap<String, String>> getDepartmentMap(JSONArray _array){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0;i < _array.length();i++) {
			HashMap<String, String> map = new HashMap<String,String>();
			try{
				map.put("departmentId", _array.getJSONObject(i).getString("departmentId"));
				map.put("departmentName", _array.getJSONObject(i).getString("departmentName"));
				map.put("introduction", _array.getJSONObject(i).getString("introduction"));
				map.put("parentId", _array.getJSONObject(i).getString("parentId"));
				map.put("seq", _array.getJSONObject(i).getString("seq"));
			}catch(JSONException e){
				e.printStackTrace();
			}
			list.add(map);
		}
		return list;
	}

	//存入管理专家到数据库
	public List<HashMap<String, String>> getTrusExptMap(JSONArray _array){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0;i < _array.length();i++) {
			HashMap<String, String> map = new HashMap<String,String>();
			try{
				map.put("departmentId", _array.getJSONObject(i).getString("departmentId"));
				map.put("exptId", _array.getJSONObject(i).getString("exptId"));
				map.put("exptName", _array.getJSONObject(i).getString("exptName"));
				map.put("departmentName", _array.getJSONObject(i).getString("departmentName"));
			}catch(JSONException e){
				e.printStackTrace();
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Fetches the first page of the expert's patients. The sign covers every posted parameter
	 * except sign and sessionId, computed by GetSign.sortString with the session token. The map
	 * values must match the posted values, so changing a parameter means changing it in both
	 * places.
	 */
	public JSONObject getDataFromServer(String exptId,String sessionId,String sessionToken){
		JSONObject jsonObject=new JSONObject();
		try{

			//生成sign
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("exptId", exptId); 
			map.put("relationFlag", "00");
			map.put("orderArg", myApplication.getOrderArg());
			map.put("order", myApplication.getOrder());
			map.put("start", "1");
			final String sign = GetSign.sortString(map, sessionToken);	//生成sign

			//请求数据
			List<NameValuePair> listValues2 = new ArrayList<NameValuePair>();
			listValues2.add(new BasicNameValuePair("sign",sign));	//sign
			listValues2.add(new BasicNameValuePair("sessionId",sessionId));	//sessionId
			listValues2.add(new BasicNameValuePair("exptId",exptId));	//创建者Id(专家Id)
			listValues2.add(new BasicNameValuePair("relationFlag","00"));
			listValues2.add(new BasicNameValuePair("orderArg",myApplication.getOrderArg()));
			listValues2.add(new BasicNameValuePair("order",myApplication.getOrder()));
			listValues2.add(new BasicNameValuePair("start","1"));
			jsonObject = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/patient?method=queryPatientList", listValues2));	//病人列表

		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what=2;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}

	@SuppressWarnings("unchecked")
	public List getListDatas(JSONArray _array) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0;i < _array.length();i++) {
			HashMap<String, String> map = new HashMap<String,String>();
			try {
				String linkManId = _array.getJSONObject(i).getString("linkManId");
				map.put("LinkManId", linkManId);
				map.put("userName",_array.getJSONObject(i).getString("userName"));
				map.put("mobilePhone",_array.getJSONObject(i).getString("mobilePhone"));
				String sex = _array.getJSONObject(i).getString("sex");
				// "00" stores sex_nv and "01" stores sex_nan; any other code leaves the "sex" key
				// out of the map.
				if ("00".equals(sex)) {
					map.put("sex",getResources().getString(R.string.sex_nv));
				}else if ("01".equals(sex)) {
					map.put("sex",getResources().getString(R.string.sex_nan));
				}
				String serveLev = _array.getJSONObject(i).getString("servLevel");
				map.put("servLevel", serveLev);
				String headImageUrl = _array.getJSONObject(i).getString("headImageUrl");
				map.put("headImageUrl", headImageUrl);
				String nextReportTime = _array.getJSONObject(i).getString("nextReportTime");
				map.put("nextReportTime",nextReportTime);
				String patientBirthday =_array.getJSONObject(i).getString("birthday");
				// An empty birthday stores only the year_old label. Otherwise the first eight
				// characters are parsed as yyyyMMdd, and whole days elapsed divided by 365, plus
				// 1, give the age; 9000 days gives 9000/365 = 24, so "25". A non-empty value
				// shorter than eight characters throws StringIndexOutOfBoundsException, which
				// these catches do not handle, so the login thread sends message 2.
				if ("".equals(patientBirthday)) {
					map.put("age",getResources().getString(R.string.year_old));
				}else {
					String birthday = patientBirthday.substring(0, 8);
			        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
			        java.util.Date bir = dfs.parse(birthday);
			        java.util.Date nowDate = new Date();
			        long count = (nowDate.getTime() - bir.getTime()) / 1000 / 60 / 60 / 24;	//天
			        String age = (count / 365 + 1) + "";
			        // English puts the label before the number, as "<label> 25"; other languages
			        // append it, as "25<label>".
			        if (currntLanguage.equalsIgnoreCase("en")) {
			        	map.put("age",getResources().getString(R.string.year_old)+" "+age);
					}else {
						map.put("age",age+getResources().getString(R.string.year_old));
					}
				}
				String patientStat = "";
				// Only "00", "01" and "02" are kept; any other status is stored as an empty
				// string.
				if ("00".equals(_array.getJSONObject(i).getString("patientStat"))) {
					 patientStat = "00";
				}else if ("01".equals(_array.getJSONObject(i).getString("patientStat"))) {
					 patientStat = "01";
				}else if ("02".equals(_array.getJSONObject(i).getString("patientStat"))) {
					patientStat = "02";
				}
				map.put("patientStat",patientStat);
				String time = _array.getJSONObject(i).getString("servStartTime");
				//时间格式转换
				String startTime ="";
				// Reformats the first eight characters, so "20150301" becomes "2015/03/01"; an
				// empty value stays empty.
				if (!"".equals(time)) {
					startTime += time.substring(0, 4)+"/";
					startTime += time.substring(4, 6)+"/";
					startTime +=time.substring(6, 8);
				}
				map.put("servStartTime",startTime);										//开始服务日期
				map.put("notTubeExptId",_array.getJSONObject(i).getString("notTubeExptId"));	//非管理专家ID
				map.put("notTubeExptName",_array.getJSONObject(i).getString("notTubeExptName"));
				map.put("servBeginTime",_array.getJSONObject(i).getString("servBeginTime"));				//服务开始时间
				map.put("servRelation",_array.getJSONObject(i).getString("servRelation"));				//会员类型
				map.put("trusteeFlag",_array.getJSONObject(i).getString("trusteeFlag"));
				map.put("userName",_array.getJSONObject(i).getString("userName"));							//会员姓名
				// IM credentials come from the first otherMapping entry; an empty array throws
				// JSONException and the patient is skipped.
				JSONArray json = _array.getJSONObject(i).getJSONArray("otherMapping");
				map.put("openIMAccount",json.getJSONObject(0).getString("otherAccount"));		//IM 账号 
				map.put("openIMPwd", json.getJSONObject(0).getString("otherPwd"));				//IM 密码
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return list;
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success path: stores the profile in the "user" table, then login preferences, then
			// replaces push tags and opens MainActivity.
			case 1:
				JSONArray jsonArray = (JSONArray) msg.obj;
				try{
					JSONObject jsonObject1 = jsonArray.getJSONObject(0);	//登录成功提交信息
					JSONObject jsonObject2 = jsonArray.getJSONObject(1);	//个人信息

					if ("0".equals(jsonObject1.getString("ret_code")) && "0".equals(jsonObject2.getString("ret_code"))) {

						//存入用户信息到数据库
						User2 user = getUserInfo(jsonObject2.getJSONObject("expert"));
						databaseHelper.insertAllUser("user", getUserMap(user));

						// The preferences written next hold the user name, the same MD5 password
						// hash sent at login, the IM credentials, this head image URL, and the
						// session id, expert id and token from the verify response.
						String headimageUrl =jsonObject2.getJSONObject("expert").getString("headimageUrl");

						/**** 将用户名和密码（MD5，与登录时发送的相同）写在本地 *****/
						sharedPreferences.edit()
						.putString("userName", loginUser.getText().toString())
						.putString("password", MD5Util.md5(loginPassword.getText().toString()).trim())
						.putString("openIMAccount", jsonObject1.getString("openIMAccount"))
						.putString("openIMPwd", jsonObject1.getString("openIMPwd"))
						.putString("headimageUrl",headimageUrl)
						.putString("sessionId", jsonObject1.getString("sessionId"))
						.putString("exptId", jsonObject1.getString("exptId"))
						.putString("sessionToken", jsonObject1.getString("sessionToken")).commit();
						/**** 将用户名和密码写在本地 *****/

						//页面跳转
						Intent intent=new Intent(LoginActivity.this, MainActivity.class);
						myProgressDialog.dismiss();//关闭进度条
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
						// Tags combine the language code chosen at login and the profile's
						// centerId, for example "lang_3" and "center_7".
						new AddTagTask("lang_"+languageType,"center_"+jsonObject2.getJSONObject("expert").getString("centerId")).execute();
						LoginActivity.this.startActivity(intent);
						
					}
					// Verify succeeded but the profile query did not; shows network_is_busy and no
					// session is stored.
					if (!"0".equals(jsonObject2.getString("ret_code"))) {	//登录验证成功，查询失败
						myProgressDialog.dismiss();//关闭进度条
						tipLogin.setText(getResources().getString(R.string.network_is_busy));
						tipLogin.startAnimation(shakeanim);
					}
				}catch(JSONException e){
					e.printStackTrace();
					myProgressDialog.dismiss();//关闭进度条
					tipLogin.setText(getResources().getString(R.string.network_is_busy));
					tipLogin.startAnimation(shakeanim);
				}
				break;
			// Used for exceptions from the login thread or getDataFromServer; shows the generic
			// network_is_busy tip.
			case 2:
				myProgressDialog.dismiss();//关闭进度条
				tipLogin.setText(getResources().getString(R.string.network_is_busy));
				tipLogin.startAnimation(shakeanim);
				break;
			// Verify rejected. "-19" shows the information_audit toast, "-34" shows
			// phone_not_regist, and "-36" shows password_is_not_right. Any other code only closes
			// the dialog, with no message.
			case 3:
				myProgressDialog.dismiss();		//关闭进度条
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if ("-19".equals(jsonObject.getString("ret_code"))) {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.information_audit), Toast.LENGTH_LONG).show();
					}else if ("-34".equals(jsonObject.getString("ret_code"))) {
						tipLogin.setText(getResources().getString(R.string.phone_not_regist));
						tipLogin.startAnimation(shakeanim);
						loginUser.startAnimation(shakeanim);
					}else if ("-36".equals(jsonObject.getString("ret_code"))) {
						tipLogin.setText(getResources().getString(R.string.password_is_not_right));
						tipLogin.startAnimation(shakeanim);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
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
	 * Replaces the device's push tags on a background thread. doInBackground always returns false,
	 * so onPostExecute never takes its branch.
	 */
	class AddTagTask extends AsyncTask<Void, Void, Boolean>{
		String tag1;
		String tag2;
		
		public AddTagTask(String tag1, String tag2) {
			super();
			this.tag1 = tag1;
			this.tag2 = tag2;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				//覆盖掉原来的
				mPushAgent.getTagManager().delete(tag1,tag2);
				mPushAgent.getTagManager().add(tag1,tag2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result)) {
			}
		}
	}
}
