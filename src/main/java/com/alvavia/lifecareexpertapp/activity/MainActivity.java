package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.MainAdapter;
import com.alvavia.lifecareexpertapp.adapter.VersionUpdateAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.helper.LoginSampleHelper;
import com.alvavia.lifecareexpertapp.helper.NotificationInitSampleHelper;
import com.alvavia.lifecareexpertapp.helper.UserProfileSampleHelper;
import com.alvavia.lifecareexpertapp.service.UpdateService;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private GridView main_grid;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Integer> lable_img = new ArrayList<Integer>();
	private List<HashMap<String, String>> lable_name = new ArrayList<HashMap<String,String>>();
	private JSONArray jsonArray = new JSONArray();
	private LinearLayout toPersonalCenter;
	private TextView expertName,expertLevel,expertAge,expertSex;
	private SharedPreferences sharedPreferences;
	private String userName,password;
	private MyProgressDialog myProgressDialog;
	public static boolean islogin = false;
	private boolean flag = false;
	private MyApplication myApplication;
	private boolean isExit = false;
	private YWIMKit mIMKit;
	private LoginSampleHelper loginHelper;
	public static String openIMAccount;
	private String openIMPwd;
	private IYWConversationService conversationService;
	private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
	private String file = "laiFuKang/image/person/";
	private String fileName = "laiFuKang/image/person/exptHeadSculpture.png";
	private static final String SDCARD = "/sdcard/";
	private Bitmap bitmap;
	private HashMap<String, String> newNumMap = new HashMap<String, String>();
	private DatabaseHelper databaseHelper;
	private JSONObject newNumJSON = null;
	public static String headimageUrl;
	private int unReadCount;
	String exptId = "",age;
	String str = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loginHelper = LoginSampleHelper.getInstance();
		initConversationServiceAndListener();
		// 友盟更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		sharedPreferences = MainActivity.this.getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		exptId = sharedPreferences.getString("exptId", "");
		openIMAccount = sharedPreferences.getString("openIMAccount", "");
		openIMPwd = sharedPreferences.getString("openIMPwd", "");
		headimageUrl = sharedPreferences.getString("headimageUrl", "");
		myProgressDialog = MyProgressDialog.createDialog(MainActivity.this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		databaseHelper = new DatabaseHelper(MainActivity.this);
		HashMap<String, String> map = databaseHelper.selectAllUserInfo("user");
		try {
			newNumJSON = new JSONObject(newNumMap.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		getData();
		alibcLogin();
		lable_name = getData2(jsonArray);

		main_grid = (GridView) findViewById(R.id.man_grid);
		expertLevel = (TextView) findViewById(R.id.expert_level);
			if (map.size()>0){
				try{
					if(map.get("birthday").length()>7){
						String birthday = map.get("birthday").substring(0, 8);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
						Date bir=sdf.parse(birthday);
						Date nowDate=new Date();
						long l=nowDate.getTime()-bir.getTime();
						long day=l/1000/60/60/24;//天数
						long year=day/365+1;//年数
						age=year+"";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				expertName = (TextView) findViewById(R.id.expert_name);
				expertName.setText(map.get("exptName"));
				String personalLevel = map.get("expertLevel");
				if ("".equals(personalLevel)) {
					expertLevel.setText("");
				}else if ("00".equals(personalLevel)) {
					expertLevel.setText(getResources().getString(R.string.physician));
				}else if ("01".equals(personalLevel)) {
					expertLevel.setText(getResources().getString(R.string.director));
				}else if ("02".equals(personalLevel)){
					expertLevel.setText(getResources().getString(R.string.professor));
				}
			}
		toPersonalCenter = (LinearLayout) findViewById(R.id.to_personal_center);
		
		main_grid.setAdapter(new MainAdapter(lable_img, lable_name, MainActivity.this));

		main_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(MainActivity.this, MyPatientActivity.class);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("suggest", "0");
					databaseHelper.updateNewMsgNum("newNum",exptId, map);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(MainActivity.this,
							PersonalCenterActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(MainActivity.this,TrusteeshipHostedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "trusteeship");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(MainActivity.this,TrusteeshipHostedActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("flag", "hosted");
					intent.putExtras(bundle1);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(MainActivity.this, MyMessageActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(MainActivity.this, BasicSettings.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		toPersonalCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						PersonalCenterActivity.class);
				startActivity(intent);
			}
		});
		
	}

	private void alibcLogin() {
		List<String> keylist = new ArrayList<String>();
		keylist.add(HttpUtil.patientAppKey);
		AccountInfoTools.prepareTargetKeys(keylist);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		mIMKit.getLoginService();
		UserProfileSampleHelper.initProfileCallback();
		NotificationInitSampleHelper.init();
		loginHelper.login_Sample(openIMAccount,openIMPwd,new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				Log.d("MainActivity", "IM登陆成功");
				islogin = true;
			}
			@Override
			public void onProgress(int progress) {
			}
			@Override
			public void onError(int code, String info) {
				Log.d("MainActivity", "IM登陆失败登录失败 错误码："+code+"  错误信息："+info);
				islogin = false;
			}
		});
	}

	public void resetMessageCount(final String messageType) {
		new Thread(new Runnable() {//数据获取
			@Override
			public void run() {
				try{//开始获取验证信息
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("accountName", userName));
					params1.add(new BasicNameValuePair("password", password));
					HttpUtil http1 = new HttpUtil();
					String verifyResult = http1.doPost("lcp-laop/rest/laop/expert/account?method=verify", params1);
					final JSONObject jsonObject1 = new JSONObject(verifyResult);
					if (!"0".equals(jsonObject1.getString("ret_code"))) {
						Message msg = new Message();
						msg.obj = jsonObject1;
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						String sessionId = jsonObject1.getString("sessionId");
						String sessionToken = jsonObject1.getString("sessionToken");
						String expertId = jsonObject1.getString("exptId");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("recvUser", expertId);
						map.put("messageType", messageType);
						String sign = GetSign.sortString(map, sessionToken);
						//验证通过，发送post请求数据
						List<NameValuePair> params2 = new ArrayList<NameValuePair>();
						//属性
						params2.add(new BasicNameValuePair("sign", sign));
						params2.add(new BasicNameValuePair("sessionId", sessionId));
						params2.add(new BasicNameValuePair("recvUser", expertId));
						params2.add(new BasicNameValuePair("messageType", messageType));
						Log.d("sendTrusteeship", map+"");
						//获取后台返回json字符串
						HttpUtil http2 = new HttpUtil();
						String url = "lcp-laop/rest/laop/common/message?method=resetNewMessageCount";
						String result = http2.doPost(url, params2);
						JSONObject jsonObject2 = new JSONObject(result);
						jsonObject2.put("messageType", messageType); 
						Message msg = new Message();
						msg.obj = jsonObject2;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}
		}).start();	
	}

	// 主页各个类型按钮图标
	public List<Integer> getData() {
		lable_img.add(R.drawable.grid_selector1);
		lable_img.add(R.drawable.grid_selector2);
		lable_img.add(R.drawable.grid_selector3);
		lable_img.add(R.drawable.grid_selector4);
		lable_img.add(R.drawable.grid_selector5);
		lable_img.add(R.drawable.grid_selector6);
		return lable_img;
	}

	public HashMap<String, String> setNewMsgMap(JSONArray array){
		HashMap<String, String> map = new HashMap<String, String>();
		String suggest="0",sevReq="0",agentMsg="0",bulletin="0",trusPass="0",trusObjection="0",trusWait="0",personalAppr="0";
		for (int i = 0; i < array.length() ; i++) {
			try {
				JSONObject json = (JSONObject) array.get(i);
				if ("suggest".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))) {
					suggest = json.getString("newNum");
				}else if("sevReq".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					sevReq = json.getString("newNum");
				}else if("agentMsg".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					agentMsg = json.getString("newNum");
				}else if("bulletin".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					bulletin = json.getString("newNum");
				}else if("trusPass".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					trusPass = json.getString("newNum");
				}else if("trusObjection".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					trusObjection = json.getString("newNum");
				}else if("trusWait".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					trusWait = json.getString("newNum");
				}else if("personalAppr".equals(json.getString("messageType")) && !"".equals(json.getString("newNum"))){
					personalAppr= json.getString("newNum");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("exptId", exptId);
		map.put("suggest", suggest);
		map.put("sevReq", sevReq);
		map.put("agentMsg", agentMsg);
		map.put("bulletin", bulletin);
		map.put("trusPass", trusPass);
		map.put("trusObjection", trusObjection);
		map.put("trusWait", trusWait);
		map.put("personalAppr", personalAppr);
		return map;

	}

	public List<HashMap<String, String>> getData2(JSONArray array) {
		// 对应的按钮名字
		String suggest="0",sevReq="0",agentMsg="0",bulletin="0",trusPass="0",trusObjection="0",trusWait="0",personalAppr="0";
		try {
			newNumJSON = new JSONObject(setNewMsgMap(array));
			if ("".equals(newNumJSON.get("suggest").toString())) {
				suggest = "0";
			}else {
				suggest = newNumJSON.get("suggest").toString();
			}
			if ("".equals(newNumJSON.get("sevReq").toString())) {
				sevReq = "0";
			}else {
				sevReq = newNumJSON.get("sevReq").toString();
			}
			if ("".equals(newNumJSON.get("agentMsg").toString())) {
				agentMsg = "0";
			}else {
				agentMsg = newNumJSON.get("agentMsg").toString();
			}
			if ("".equals(newNumJSON.get("bulletin").toString())) {
				bulletin = "0";
			}else {
				bulletin = newNumJSON.get("bulletin").toString();
			}
			if ("".equals(newNumJSON.get("trusPass").toString())) {
				trusPass = "0";
			}else {
				trusPass = newNumJSON.get("trusPass").toString();
			}
			if ("".equals(newNumJSON.get("trusObjection").toString())) {
				trusObjection = "0";
			}else {
				trusObjection = newNumJSON.get("trusObjection").toString();
			}
			if ("".equals(newNumJSON.get("trusWait").toString())) {
				trusWait = "0";
			}else {
				trusWait = newNumJSON.get("trusWait").toString();
			}
			if ("".equals(newNumJSON.get("personalAppr").toString())) {
				personalAppr = "0";
			}else {
				personalAppr = newNumJSON.get("personalAppr").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Log.d("newNumJSON", newNumJSON.toString());
		hashMap.put("lable_name", getResources().getString(R.string.main_my_patient));
		hashMap.put("new_msg_num", suggest);
		list.add(hashMap);
		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("lable_name", getResources().getString(R.string.main_personal_center));
		hashMap1.put("new_msg_num", "0");
		list.add(hashMap1);
		HashMap<String, String> hashMap2 = new HashMap<String, String>();
		int newMsg =  Integer.parseInt(trusObjection) + Integer.parseInt(trusPass);
		hashMap2.put("new_msg_num", ""+newMsg);
		hashMap2.put("lable_name", getResources().getString(R.string.main_my_trus));
		list.add(hashMap2);
		HashMap<String, String> hashMap3 = new HashMap<String, String>();
		hashMap3.put("new_msg_num", ""+trusWait);
		hashMap3.put("lable_name", getResources().getString(R.string.main_my_host));
		list.add(hashMap3);
		HashMap<String, String> hashMap4 = new HashMap<String, String>();
		hashMap4.put("lable_name", getResources().getString(R.string.main_my_message));
		int newMsg2 =  Integer.parseInt(bulletin) + Integer.parseInt(personalAppr)+Integer.parseInt(agentMsg)+unReadCount;
		hashMap4.put("new_msg_num", ""+newMsg2);
		list.add(hashMap4);
		HashMap<String, String> hashMap5 = new HashMap<String, String>();
		hashMap5.put("lable_name", getResources().getString(R.string.main_base_setting));
		list.add(hashMap5);
		hashMap5.put("new_msg_num", "0");
		return list;
	}

	public List<HashMap<String, String>> getData3(HashMap<String, String> hashMap) {
		// 对应的按钮名字
		String suggest="0",sevReq,agentMsg="0",bulletin="0",trusPass="0",trusObjection="0",trusWait="0",personalAppr="0";
		if (newNumMap.size()!=0) {
			suggest = newNumMap.get("suggest");
			sevReq = newNumMap.get("sevReq");
			agentMsg = newNumMap.get("agentMsg");
			bulletin = newNumMap.get("bulletin");
			trusPass = newNumMap.get("trusPass");
			trusObjection = newNumMap.get("trusObjection");
			trusWait = newNumMap.get("trusWait");
			personalAppr = newNumMap.get("personalAppr");
		}

		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		hashMap.put("lable_name", getResources().getString(R.string.main_my_patient));
		hashMap.put("new_msg_num", suggest);
		list.add(hashMap);
		HashMap<String, String> hashMap1 = new HashMap<String, String>();
		hashMap1.put("lable_name", getResources().getString(R.string.main_personal_center));
		hashMap1.put("new_msg_num", "0");
		list.add(hashMap1);
		HashMap<String, String> hashMap2 = new HashMap<String, String>();
		int newMsg =  Integer.parseInt(trusObjection) + Integer.parseInt(trusPass);
		hashMap2.put("new_msg_num", ""+newMsg);
		hashMap2.put("lable_name", getResources().getString(R.string.main_my_trus));
		list.add(hashMap2);
		HashMap<String, String> hashMap3 = new HashMap<String, String>();
		hashMap3.put("new_msg_num", ""+trusWait);
		hashMap3.put("lable_name", getResources().getString(R.string.main_my_host));
		list.add(hashMap3);
		HashMap<String, String> hashMap4 = new HashMap<String, String>();
		hashMap4.put("lable_name", getResources().getString(R.string.main_my_message));
		int newMsg2 =  Integer.parseInt(bulletin)+Integer.parseInt(agentMsg)+Integer.parseInt(personalAppr)+unReadCount;
		hashMap4.put("new_msg_num", ""+newMsg2);
		list.add(hashMap4);
		HashMap<String, String> hashMap5 = new HashMap<String, String>();
		hashMap5.put("lable_name", getResources().getString(R.string.main_base_setting));
		list.add(hashMap5);
		hashMap5.put("new_msg_num", "0");
		return list;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getResources().getString(R.string.click_again_exit), Toast.LENGTH_LONG).show();
			Message message = new Message();
			message.what = 8;
			handler.sendMessage(message);
		}else {
			Log.i("退出。。。。。。。。。。", "");
			for (int i = 0; i < myApplication.getActivities().size(); i++) {
				try {
					myApplication.getActivities().get(i)
							.unregisterReceiver(mHomeKeyEventReceiver);
				} catch (Exception e) {}
				myApplication.getActivities().get(i).finish();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		myApplication.setMyHandler(handler);
		isExit = false;
		newNumMap = databaseHelper.selectAllNewMsgNum("newNum", exptId);
		main_grid.setAdapter(new MainAdapter(lable_img, getData3(new HashMap<String, String>()), MainActivity.this));
	}

	private void printKeyValue() {
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			try {
				for (String key : keySet) {
					String value = bun.getString(key);
					newNumJSON = new JSONObject(value);
				}
				newNumMap.put("suggest", newNumJSON.getString("suggest"));
				newNumMap.put("agentMsg", newNumJSON.getString("agentMsg"));
				newNumMap.put("sevReq", newNumJSON.getString("sevReq"));
				newNumMap.put("bulletin", newNumJSON.getString("bulletin"));
				newNumMap.put("trusPass", newNumJSON.getString("trusPass"));
				newNumMap.put("trusObjection", newNumJSON.getString("trusObjection"));
				newNumMap.put("trusWait", newNumJSON.getString("trusWait"));
				newNumMap.put("personalAppr", newNumJSON.getString("personalAppr"));
				newNumMap.put("exptId", exptId);
				databaseHelper.insertAllNewMsgNum("newNum", newNumMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//更新
	private Runnable getVersionThread=new Runnable() {
		public void run() {
			//获取更新版本的操作
			try{// 通过HttpUtil与服务器建立连接
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "getLastVersion");
				map.put("modelType", "ANDRIOD_EXPERT");
				//获取后台返回json字符串
				HttpUtil http = new HttpUtil();
				String result = http.doGet("lcp-laop/rest/laop/common/version", map);
				final JSONObject jsonObject1 = new JSONObject(result);
				if (!"0".equals(jsonObject1.getString("ret_code"))) {
					Message msg = new Message();
					msg.obj = jsonObject1;
					msg.what = 3;
					handler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.obj = jsonObject1;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};

	private Runnable getNewMessageCountThread = new Runnable() {
		public void run() {
			try {//获取验证信息
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("accountName", userName));
				params1.add(new BasicNameValuePair("password", password));
				HttpUtil http1 = new HttpUtil();
				String verifyResult = http1.doPost("lcp-laop/rest/laop/expert/account?method=verify", params1);
				final JSONObject jsonObject1 = new JSONObject(verifyResult);
				if (!"0".equals(jsonObject1.getString("ret_code"))) {
					Message msg = new Message();
					msg.obj = jsonObject1;
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					String sessionId = jsonObject1.getString("sessionId");
					String sessionToken = jsonObject1.getString("sessionToken");
					String expertId = jsonObject1.getString("exptId");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("recvUser", expertId);
					String sign = GetSign.sortString(map, sessionToken);
					//验证通过，发送post请求数据
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					//属性
					params2.add(new BasicNameValuePair("sign", sign));
					params2.add(new BasicNameValuePair("sessionId", sessionId));
					params2.add(new BasicNameValuePair("recvUser", expertId));
					Log.d("sendTrusteeship", map+"");
					//获取后台返回json字符串
					HttpUtil http2 = new HttpUtil();
					String url = "lcp-laop/rest/laop/common/message?method=getNewMessageCount";
					String result = http2.doPost(url, params2);
					JSONObject jsonObject2 = new JSONObject(result);
					//获取消息列表
					Message msg = new Message();
					msg.obj = jsonObject2;
					msg.what = 4;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject json1 = (JSONObject) msg.obj;
				try {
					if ("0".equals(json1.getString("ret_code"))
							&& !"0".equals(json1.getString("lastVersionListSize"))) {// 解析获取版本信息
						// 获取软件版本名，对应AndroidManifest.xml下android:versionName
						PackageManager packageManager = MainActivity.this.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
						String version = packInfo.versionName;
						if (!version.equals(json1.getJSONObject("lastVersion").getString("version"))) {
							//出提示框 有新版本
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle(json1.getJSONObject("lastVersion").getString("title"));
							LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(R.layout.version_update, null);
							ListView version_update_content = (ListView) view.findViewById(R.id.version_update_content);
							String[] verDescs = (json1.getJSONObject("lastVersion").getString("verDesc")).split(";");
							version_update_content.setAdapter(new VersionUpdateAdapter(MainActivity.this, verDescs));	
							builder.setView(view);
							final String apkUrl = json1.getJSONObject("lastVersion").getString("verUrl"); 
							builder.setPositiveButton(getResources().getString(R.string.load_now), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(
											MainActivity.this,
											UpdateService.class);
									//清除原有session，重新登录
									sharedPreferences.edit().putString("userName", "")
									.putString("password", "")
									.putString("sessionId", "")
									.putString("exptId", "")
									.putString("sessionToken", "").commit();
									intent.putExtra("apkUrl", apkUrl);
									startService(intent);
								}
							});
							builder.setNegativeButton(getResources().getString(R.string.load_later), null);
							Dialog updateDialog=builder.create();
							updateDialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				//未传送请求！
				Toast.makeText(MainActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				//网络异常，请重试
				Toast.makeText(MainActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 4:
				myProgressDialog.dismiss();
				JSONObject jsonObject4 = (JSONObject) msg.obj;
				try {
					// 获取消息列表
					if ("0".equals(jsonObject4.getString("ret_code"))) {
						JSONArray array = jsonObject4.getJSONArray("countList");
						List<HashMap<String, String>> lable_name2 = getData2(array);
						Log.d("lable_name2", ""+lable_name2);
						main_grid.setAdapter(new MainAdapter(lable_img, lable_name2, MainActivity.this));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				myProgressDialog.dismiss();
				Toast.makeText(MainActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 6:
				myProgressDialog.dismiss();
				Toast.makeText(MainActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 7:
				myProgressDialog.dismiss();
				JSONObject jsonObject5 = (JSONObject) msg.obj;
				try {
					if ("0".equals(jsonObject5.getString("ret_code"))) {
						//把已清零的消息类型写入数据库
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(jsonObject5.getString("messageType"), "0");
						databaseHelper.updateNewMsgNum("newNum",exptId, map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 8:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							isExit = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case 100:
				onResume();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 初始化会话service和未读消息变化监听器
	private void initConversationServiceAndListener() {
		LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
		YWIMKit imKit = loginHelper.getIMKit();
		conversationService = imKit.getConversationService();
		mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
			@Override
			public void onUnreadChange() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						unReadCount = conversationService.getAllUnreadCount();
					}
				});
			}
		};
		conversationService.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
	}

	@Override
	protected void onDestroy() {
		conversationService.removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
		super.onDestroy();
	}

}
