package com.alvavia.lifecareexpertapp.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.helper.CustomUISampleHelper;
import com.alvavia.lifecareexpertapp.helper.LoginSampleHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.aD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	private final static int FLUSH_ACTIVITY = 100;

	private static Context sContext;
	public static Context getContext() {
		return sContext;
	}

	private static final String TAG = MyApplication.class.getName();

	private List<Activity> activities = new ArrayList<Activity>();

	private String userName, password, sessionId, sessionToken, exptId;// 用户所有的系统信息
	private SharedPreferences sharedPreferences;// 用于获取并设置用户所有信息

	private PushAgent mPushAgent;// 消息推送
	// 我的患者界面的设置条件如下
	private int patientOrderItem= 0; // 当前我的患者界面spinner的item位置
	private String relationFlag = "00"; // 全部患者，收藏患者，绑定患者 00 01 02
	private String orderArg = "boundTime"; // 按ID 治疗时间排序
	private String order = "desc"; // 正序，反序
	private int timeOrdersItem = 0; // 时间的spinner位置

	private Handler myHandler=null;
	private String localLanguage;// 记录本地的语言，进行服务器传递参数
	boolean ifClearNoti = false;// 是否清除了tab的白点


	private HashMap<String, String> userMap = new HashMap<String, String>();// 记录登陆的时候获取的专家信息

	private HashMap<String, String> selectDepartment = new HashMap<String, String>();// 当筛选科室选择了哪些科室

	@Override
	public void onCreate() {
		sContext = getApplicationContext();
		
		LoginSampleHelper.getInstance().initSDK_Sample(this);
		CustomUISampleHelper.initCustomUI();
		
		mPushAgent = PushAgent.getInstance(MyApplication.this);
		mPushAgent.setDebugMode(true);
		try {
			mPushAgent.addAlias(getSharedPreferences("com.alvavia.expert.login",Context.MODE_PRIVATE).getString("exptId", ""), "expertId");
		} catch (aD.e e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(
								msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context,
												UMessage msg) {
				Map<String, String> extra = msg.extra;
				HashMap<String, String> newNumMap = new HashMap<String, String>();
				DatabaseHelper dbHelper = new DatabaseHelper(context);
				sharedPreferences = context.getSharedPreferences("com.alvavia.expert.login",Context.MODE_PRIVATE);
				userName = sharedPreferences.getString("userName", "");
				password = sharedPreferences.getString("password", "");
				sessionId = sharedPreferences.getString("sessionId", "");
				sessionToken = sharedPreferences.getString("sessionToken","");
				exptId = sharedPreferences.getString("exptId", "");//已设置专家ID标记，便于推送

				HashMap<String,String>oldNewNumMap=dbHelper.selectAllNewMsgNum("newNum",exptId);
				userMap = dbHelper.selectAllUserInfo("user");
				List<HashMap<String,String>>bulletinMap = new ArrayList<HashMap<String,String>>();
				List<HashMap<String,String>>patientMap = new ArrayList<HashMap<String,String>>();

				JSONObject json = null;
				try {
					json = new JSONObject(extra == null || extra.get("key1") == null ? "{}" : extra.get("key1"));
					// 未读数 = 本地已存的数量 + 推送带来的新增数量
					newNumMap.put("suggest",""+(Integer.parseInt(oldNewNumMap.get("suggest")==null?"0":oldNewNumMap.get("suggest")) +
											   Integer.parseInt(!json.has("suggest")?"0":json.getString("suggest"))));
					newNumMap.put("myPatient",""+(Integer.parseInt(oldNewNumMap.get("myPatient")==null?"0":oldNewNumMap.get("myPatient")) +
											  Integer.parseInt(!json.has("myPatient")?"0":json.getString("myPatient"))));
					newNumMap.put("agentMsg",""+(Integer.parseInt(oldNewNumMap.get("agentMsg")==null?"0":oldNewNumMap.get("agentMsg")) +
											 Integer.parseInt(!json.has("agentMsg")?"0":json.getString("agentMsg"))));
					newNumMap.put("sevReq",""+(Integer.parseInt(oldNewNumMap.get("sevReq")==null?"0":oldNewNumMap.get("sevReq")) +
											Integer.parseInt(!json.has("sevReq")?"0":json.getString("sevReq"))));
					newNumMap.put("bulletin",""+(Integer.parseInt(oldNewNumMap.get("bulletin")==null?"0":oldNewNumMap.get("bulletin")) +
											 Integer.parseInt(!json.has("bulletin")?"0":json.getString("bulletin"))));
					newNumMap.put("trusPass",""+(Integer.parseInt(oldNewNumMap.get("trusPass")==null?"0":oldNewNumMap.get("trusPass")) +
											 Integer.parseInt(!json.has("trusPass")?"0":json.getString("trusPass"))));
					newNumMap.put("trusObjection",""+(Integer.parseInt(oldNewNumMap.get("trusObjection")==null?"0":oldNewNumMap.get("trusObjection")) +
											      Integer.parseInt(!json.has("trusObjection")?"0":json.getString("trusObjection"))));
					newNumMap.put("trusWait",""+(Integer.parseInt(oldNewNumMap.get("trusWait")==null?"0":oldNewNumMap.get("trusWait")) +
											 Integer.parseInt(!json.has("trusWait")?"0":json.getString("trusWait"))));
					newNumMap.put("personalAppr",""+(Integer.parseInt(oldNewNumMap.get("personalAppr")==null?"0":oldNewNumMap.get("personalAppr")) +
											     Integer.parseInt(!json.has("personalAppr")?"0":json.getString("personalAppr"))));
					
					newNumMap.put("msgFlag", !json.has("flag")?"":json.getString("flag"));
					
					newNumMap.put("exptId", getSharedPreferences("com.alvavia.expert.login",Context.MODE_PRIVATE).getString("exptId", ""));


					dbHelper.insertAllNewMsgNum("newNum",newNumMap);

					if("bulletin".equals(newNumMap.get("msgFlag"))){//公告
						//调取公告接口
						HashMap<String,String>bulletinParaStr = new HashMap<String,String>();
						bulletinParaStr.put("centerId",userMap.get("centerId"));
						bulletinParaStr.put("groupId","3");
						bulletinParaStr.put("size", "20");
						bulletinParaStr.put("start", "1");
						bulletinParaStr.put("recvUser", exptId);
						String sign = GetSign.sortString(bulletinParaStr,sessionToken);
						List<NameValuePair>bulletinPara = new ArrayList<NameValuePair>();
						bulletinPara.add(new BasicNameValuePair("sign", sign));
						bulletinPara.add(new BasicNameValuePair("sessionId", sessionId));
						bulletinPara.add(new BasicNameValuePair("centerId", userMap.get("centerId")));
						bulletinPara.add(new BasicNameValuePair("groupId", "3"));
						bulletinPara.add(new BasicNameValuePair("size", "20"));
						bulletinPara.add(new BasicNameValuePair("start", "1"));
						bulletinPara.add(new BasicNameValuePair("recvUser", exptId));
						HttpUtil httpUtil = new HttpUtil();
						String bulletinResult = httpUtil.doPost("lcp-laop/rest/laop/common/message?method=getBulletinList",
								bulletinPara);
						JSONObject bulletinJsonObject = new JSONObject(bulletinResult);// 总体jsonobject对象
						JSONArray bulletinJsonArray = bulletinJsonObject.has("bulletinList")?bulletinJsonObject.getJSONArray("bulletinList"):new JSONArray();

						bulletinMap = getBulletinMap(bulletinJsonArray);
						dbHelper.deleteAll("bulletin");
						dbHelper.insertbulletin("bulletin",bulletinMap);
						
						if (myHandler != null) myHandler.sendEmptyMessage(FLUSH_ACTIVITY);

					}else if("personalAppr".equals(newNumMap.get("msgFlag")) || "agentMsg".equals(newNumMap.get("msgFlag"))){//提醒服务请求/代办消息
						//调取通知接口
						HashMap<String, String> notiParaStr = new HashMap<String, String>();
						notiParaStr.put("recvUser", exptId);
						notiParaStr.put("messageType", "personalAppr");
						notiParaStr.put("size", "20");
						notiParaStr.put("start", "1");
						String sign1 = GetSign.sortString(notiParaStr,sessionToken);
						List<NameValuePair> notiPara = new ArrayList<NameValuePair>();
						notiPara.add(new BasicNameValuePair("sign", sign1));
						notiPara.add(new BasicNameValuePair("sessionId", sessionId));
						notiPara.add(new BasicNameValuePair("recvUser", exptId));
						notiPara.add(new BasicNameValuePair(
								"messageType", "personalAppr"));
						notiPara.add(new BasicNameValuePair("size", "20"));
						notiPara.add(new BasicNameValuePair("start", "1"));
						HttpUtil httputil1 = new HttpUtil();
						String notiResult = httputil1.doPost("lcp-laop/rest/laop/common/message?method=getNoticeList", notiPara);
						JSONObject notiJsonObject = new JSONObject(notiResult);// 总体jsonobject对象
						JSONArray notiJsonArray = notiJsonObject.has("noticeList")?notiJsonObject.getJSONArray("noticeList"):new JSONArray();
						List<HashMap<String, String>> notiList = getNoticeMap(notiJsonArray);
						// ----------------------------------第二次请求noti
						// (agentMsg)---------------
						HashMap<String, String> notiParaStr1 = new HashMap<String, String>();
						notiParaStr1.put("recvUser", exptId);
						notiParaStr1.put("messageType", "agentMsg");
						notiParaStr1.put("size", "20");
						notiParaStr1.put("start", "1");
						String sign2 = GetSign.sortString(notiParaStr1,sessionToken);
						List<NameValuePair> notiPara1 = new ArrayList<NameValuePair>();
						notiPara1.add(new BasicNameValuePair("sign", sign2));
						notiPara1.add(new BasicNameValuePair("sessionId", sessionId));
						notiPara1.add(new BasicNameValuePair("recvUser", exptId));
						notiPara1.add(new BasicNameValuePair(
								"messageType", "agentMsg"));
						notiPara1.add(new BasicNameValuePair("size", "20"));
						notiPara1.add(new BasicNameValuePair("start", "1"));
						HttpUtil httputil2 = new HttpUtil();
						String notiResult1 = httputil2.doPost("lcp-laop/rest/laop/common/message?method=getNoticeList", notiPara1);
						JSONObject notiJsonObject1 = new JSONObject(notiResult1);// 总体jsonobject对象
						JSONArray notiJsonArray1 = notiJsonObject1.has("noticeList")?notiJsonObject1.getJSONArray("noticeList"):new JSONArray();
						List<HashMap<String, String>> notiList1 = getNoticeMap(notiJsonArray1);

						dbHelper.deleteAll("notice");
						dbHelper.insertNotice("notice", notiList);// 写入
						dbHelper.insertNotice("notice", notiList1);// 写入

						if (myHandler != null) myHandler.sendEmptyMessage(FLUSH_ACTIVITY);
					}else if("myPatient".equals(newNumMap.get("msgFlag"))){//我的患者
						//调取我的患者接口
						HashMap<String, String> patientParaStr = new HashMap<String, String>();
						patientParaStr.put("exptId", exptId);
						patientParaStr.put("relationFlag", relationFlag);
						patientParaStr.put("orderArg", orderArg);
						patientParaStr.put("order", order);
						patientParaStr.put("size", "20");
						patientParaStr.put("start", "1");
						String sign = GetSign.sortString(patientParaStr,sessionToken);
						List<NameValuePair> patientPara = new ArrayList<NameValuePair>();
						patientPara.add(new BasicNameValuePair("sign", sign));
						patientPara.add(new BasicNameValuePair("sessionId", sessionId));
						patientPara.add(new BasicNameValuePair("exptId", exptId));
						patientPara.add(new BasicNameValuePair("relationFlag", relationFlag));
						patientPara.add(new BasicNameValuePair("orderArg", orderArg));
						patientPara.add(new BasicNameValuePair("order", order));
						patientPara.add(new BasicNameValuePair("size", "20"));
						patientPara.add(new BasicNameValuePair("start", "1"));

						HttpUtil httpUtil = new HttpUtil();
						String patientResult = httpUtil.doPost("lcp-laop/rest/laop/expert/patient?method=queryPatientList",
								patientPara);
						JSONObject patientJsonObject = new JSONObject(patientResult);// 总体jsonobject对象
						JSONArray patientJsonArray = patientJsonObject.has("patients")?patientJsonObject.getJSONArray("patients"):new JSONArray();
						patientMap = getPatientMap(patientJsonArray);
						dbHelper.deleteAll("patient");
						dbHelper.insertAllPatient("patient", patientMap);

						if (myHandler != null) myHandler.sendEmptyMessage(FLUSH_ACTIVITY);
					}else{
						if (myHandler != null) myHandler.sendEmptyMessage(FLUSH_ACTIVITY);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}//end catch
				return super.getNotification(context, msg);
			}//end getNotification()
		};//end UmengMessageHandler
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
				Log.d(TAG, msg.extra+"");
			}
		};
	}//end onCreate()



	public List<HashMap<String, String>> getBulletinMap(JSONArray jsonArray) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			map = new HashMap<String, String>();
			try {
				map.put("bulletinId", jsonArray.getJSONObject(i)
						.getString("bulletinId"));
				map.put("centerId", jsonArray.getJSONObject(i).getString(
						"centerId"));
				map.put("content", jsonArray.getJSONObject(i)
						.getString("content"));
				map.put("groupId", jsonArray.getJSONObject(i)
						.getString("groupId"));
				map.put("messageType", jsonArray.getJSONObject(i).getString(
						"messageType"));
				map.put("orgId", jsonArray.getJSONObject(i).getString("orgId"));
				map.put("sendTime", jsonArray.getJSONObject(i).getString(
						"sendTime"));
				map.put("sendUser", jsonArray.getJSONObject(i).getString(
						"sendUser"));
				map.put("title", jsonArray.getJSONObject(i).getString("title"));
				map.put("url", jsonArray.getJSONObject(i).getString("url"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** 患者行，字段与登录时写入 patient 表的相同（LoginActivity.getListDatas） */
	public List<HashMap<String, String>> getPatientMap(JSONArray jsonArray) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String[] keys = {"userName", "mobilePhone", "servLevel", "headImageUrl", "nextReportTime",
				"notTubeExptId", "notTubeExptName", "servBeginTime", "servRelation", "trusteeFlag"};
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject patient = jsonArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("LinkManId", patient.getString("linkManId"));
				for (String key : keys) {
					map.put(key, patient.getString(key));
				}
				if ("00".equals(patient.getString("sex"))) {
					map.put("sex", getString(R.string.sex_nv));
				} else if ("01".equals(patient.getString("sex"))) {
					map.put("sex", getString(R.string.sex_nan));
				}
				String birthday = patient.getString("birthday");
				if ("".equals(birthday)) {
					map.put("age", getString(R.string.year_old));
				} else {
					long day = (new Date().getTime() - new SimpleDateFormat("yyyyMMdd").parse(birthday.substring(0, 8)).getTime()) / 1000 / 60 / 60 / 24;
					String age = (day / 365 + 1) + "";
					boolean en = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en");
					map.put("age", en ? getString(R.string.year_old) + " " + age : age + getString(R.string.year_old));
				}
				String patientStat = patient.getString("patientStat");
				map.put("patientStat", "00".equals(patientStat) || "01".equals(patientStat) || "02".equals(patientStat) ? patientStat : "");
				String time = patient.getString("servStartTime");
				map.put("servStartTime", "".equals(time) ? "" : time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8));
				JSONArray other = patient.getJSONArray("otherMapping");
				map.put("openIMAccount", other.getJSONObject(0).getString("otherAccount"));
				map.put("openIMPwd", other.getJSONObject(0).getString("otherPwd"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public List<HashMap<String, String>> getNoticeMap(JSONArray jsonArray) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				map = new HashMap<String, String>();
				map.put("content", jsonArray.getJSONObject(i)
						.getString("content"));
				map.put("noticeId", jsonArray.getJSONObject(i).getString(
						"noticeId"));
				map.put("readFlag", jsonArray.getJSONObject(i).getString(
						"readFlag"));
				map.put("readTime", jsonArray.getJSONObject(i).getString(
						"readTime"));
				map.put("sendTime", jsonArray.getJSONObject(i).getString(
						"sendTime"));
				map.put("sendUser", jsonArray.getJSONObject(i).getString(
						"sendUser"));
				map.put("userId", jsonArray.getJSONObject(i).getString("userId"));
				map.put("messageType", jsonArray.getJSONObject(i).getString(
						"messageType"));
				map.put("title", jsonArray.getJSONObject(i).getString("title"));
				map.put("url", jsonArray.getJSONObject(i).getString("url"));
				list.add(map);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}//end for
		return list;
	}

	public String getRelationFlag() {
		return relationFlag;
	}

	public void setRelationFlag(String relationFlag) {
		this.relationFlag = relationFlag;
	}

	public String getOrderArg() {
		return orderArg;
	}

	public void setOrderArg(String orderArg) {
		this.orderArg = orderArg;
	}

	public int getTimeOrdersItem() {
		return timeOrdersItem;
	}

	public void setTimeOrdersItem(int timeOrdersItem) {
		this.timeOrdersItem = timeOrdersItem;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getPatientOrderItem() {
		return patientOrderItem;
	}

	public void setPatientOrderItem(int patientOrderItem) {
		this.patientOrderItem = patientOrderItem;
	}

	public  HashMap<String, String> getSelectDepartment() {
		return selectDepartment;
	}

	public  void setSelectDepartment(HashMap<String, String> selectDepartment) {
		this.selectDepartment = selectDepartment;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	public Handler getMyHandler() {
		return myHandler;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	public String getLocalLanguage() {
		return localLanguage;
	}

	public void setLocalLanguage(String localLanguage) {
		this.localLanguage = localLanguage;
	}

	public boolean isIfClearNoti() {
		return ifClearNoti;
	}

	public void setIfClearNoti(boolean ifClearNoti) {
		this.ifClearNoti = ifClearNoti;
	}
}
