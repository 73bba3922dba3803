/*
 * Lists hosting requests as one styled sentence per row. When a row is tapped, it fetches that
 * patient's personal info from the server and opens DiseaseHistoryActivity2 with it. A tap stores
 * the row's linkManId in a field, shows a progress dialog and starts a thread running
 * getPatientMsgThread, which calls getDataFromServer and posts the JSON to handler as message 1.
 * handler dismisses the dialog and then either launches the activity, sends the user to
 * LoginActivity after a session time-out code, or shows a busy toast.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.activity.DiseaseHistoryActivity2;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.ToDBCUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1Adapter extends BaseAdapter {
	/**
	 * Each map is one request, with keys such as reqtTime, linkManUserName, linkManSex,
	 * linkManAge, trusExptName, trusBeginTime, trusEndTime and linkManId, read by getView and the
	 * click handler.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private DatabaseHelper databaseHelper;
	private String sessionId;
	private String sessionToken;
	private String exptId;
	/**
	 * linkManId is set by the row click handler just before the worker thread starts, and
	 * getDataFromServer reads it as the request parameter.
	 */
	private String linkManId;
	private String password;
	private String accountName;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences sharedPreferences;
	private MyProgressDialog myProgressDialog;
	public Fragment1Adapter(Context context,List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		// Session values are copied from the login preferences once, here. Missing keys become
		// empty strings, and later changes to the preferences are not seen by this adapter.
		sharedPreferences = context.getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		myProgressDialog=MyProgressDialog.createDialog(context);
		myProgressDialog.setMessage(context.getResources().getString(R.string.data_loading));
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.fragment1_list_item, null);
		TextView text = (TextView) convertView.findViewById(R.id.fragment1_text);
		SpannableStringBuilder sspReqTime = null;
		SpannableStringBuilder sspUserName = null;
		SpannableStringBuilder sspGenderAge= null;
		SpannableStringBuilder sspExptName= null;
		SpannableStringBuilder sspTime= null;
		
		String reqTime ;
		String userName;
		String genderAge;
		String exptName;
		String time;
		// The sentence is built from literal English text when the locale language is en and from
		// string resources otherwise. Both versions wrap the patient's sex and age in full-width
		// parentheses.
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		if (currntLanguage.equalsIgnoreCase("en")) {
			//拼接请求时间
			reqTime = "In "+list.get(position).get("reqtTime")+",trustee ";	
			//拼接患者的姓名
			userName = list.get(position).get("linkManUserName")+"（";
			Log.d("str2", userName);
			//拼接患者的性别和年龄
			genderAge = list.get(position).get("linkManSex")+" "+list.get(position).get("linkManAge")+"）"+"to ";
			//拼接专家的名称
			exptName = list.get(position).get("trusExptName")+"，";
			//拼接托管时间段
			time = "from "+list.get(position).get("trusBeginTime")+" to "+list.get(position).get("trusEndTime")+" .";
			
		}else{
			//拼接请求时间
			reqTime = context.getResources().getString(R.string.yu)+list.get(position).get("reqtTime")+
					context.getResources().getString(R.string.ba_bingren);	
			//拼接患者的姓名
			userName = list.get(position).get("linkManUserName")+"（";
			Log.d("str2", userName);
			//拼接患者的性别和年龄
			genderAge = list.get(position).get("linkManSex")+" "+list.get(position).get("linkManAge")+"）"+
					context.getResources().getString(R.string.trus_to_doctor);
			//拼接专家的名称
			exptName = list.get(position).get("trusExptName")+"，";
			//拼接托管时间段
			time = context.getResources().getString(R.string.trus_time_plan)+list.get(position).get("trusBeginTime")+
					context.getResources().getString(R.string.zhi)+list.get(position).get("trusEndTime");
		}
		ToDBCUtil util=new ToDBCUtil();
		sspReqTime = new SpannableStringBuilder(util.ToDBC(reqTime));
		sspUserName = new SpannableStringBuilder(util.ToDBC(userName));
		// Each color span ends one character before the end of the converted text, so the trailing
		// full-width bracket or comma keeps the default color. For a converted text "abc（" of
		// length 4, the span covers indices 0 to 3, which is "abc". ToDBC is called again for the
		// length so the bound matches the builder's content.
		sspUserName.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
				0, util.ToDBC(userName).length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		sspGenderAge = new SpannableStringBuilder(util.ToDBC(genderAge));
		sspExptName = new SpannableStringBuilder(util.ToDBC(exptName));
		sspExptName.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
				0, util.ToDBC(exptName).length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sspTime = new SpannableStringBuilder(util.ToDBC(time));
		// SpannableStringBuilder.append keeps the color spans of the appended parts, so one
		// TextView shows the whole mixed-color sentence.
		sspReqTime.append(sspUserName).append(sspGenderAge).append(sspExptName).append(sspTime);
		text.setText(sspReqTime);
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The click handler stores the position and the row's linkManId in fields before
				// the thread starts, because the Runnable reads the field, not the position.
				p=position;
				linkManId = list.get(p).get("linkManId");
				myProgressDialog.show();
				new Thread(getPatientMsgThread).start();
			}
		});
		return convertView;
	}
	
	/**
	 * This single Runnable instance is shared by every tap, and each tap starts a new Thread
	 * running it.
	 */
	private Runnable getPatientMsgThread = new Runnable() {
		
		public void run() {
			// The fetch runs off the calling thread because getDataFromServer does a blocking HTTP
			// post. Its result, an empty object after a failure, goes to handler as message 1.
			JSONObject json= getDataFromServer();
			Message msg = new Message();
			msg.obj = json;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	private int p=0;
	/**
	 * A Handler built with no arguments runs handleMessage on the looper of the thread that
	 * created the adapter. Dialog, toast and startActivity calls are made from there.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				Intent intent;

				try {
					// A ret_code of 0 opens the patient screen, -6 leads to LoginActivity, and any
					// other code shows a busy toast. An empty object from a failed request has no
					// ret_code, so getString throws, and the catch below only prints the error.
					if ("0".equals(json.getString("ret_code"))) {
						
						JSONObject linkManInfo = json.getJSONObject("linkManInfo");
						String patientName = linkManInfo.getString("userName");
						String patientSex = linkManInfo.getString("sex");
						String patientBirthday = linkManInfo.getString("birthday");
						String leval = linkManInfo.getString("servLevel");
						String phone = linkManInfo.getString("mobilePhone");
						String linkManId = linkManInfo.getString("linkManId");
						String imgUrl = linkManInfo.getString("headImageUrl");
						intent = new Intent(context,DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", patientName);
						intent.putExtra("patientImgUrl", imgUrl);
						
						String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
						String birthday;
						String age="";
						try {
							// Only the first eight characters are parsed, as yyyyMMdd, and shorter
							// values give age 0. The age is whole days since birth divided by 365,
							// plus one. For example, 9000 days gives 9000/365 = 24, so 25.
							if (patientBirthday.length()>7) {
								birthday = patientBirthday.substring(0, 8);
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
								Date bir = format.parse(birthday);
								Date date = new Date();
								long days=(date.getTime()-bir.getTime())/1000/60/60/24;
								long years = 1+days/365;
								age= ""+years;
								// English puts the year_old text before the number, and other
								// languages put it after.
								if (currntLanguage.equalsIgnoreCase("en")) {
									intent.putExtra("patientAge", context.getResources().getString(R.string.year_old)+" "+age);
								}else{
									intent.putExtra("patientAge", age+context.getResources().getString(R.string.year_old));
								}
								
							}else{
								if (currntLanguage.equalsIgnoreCase("en")) {
									intent.putExtra("patientAge", context.getResources().getString(R.string.year_old)+" 0");
								}else{
									intent.putExtra("patientAge","0"+ context.getResources().getString(R.string.year_old));
								}
								
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// Sex codes 00 and 01 each pick a string resource, and any other code
						// leaves the patientSex extra unset. Service levels 01 to 03 below work
						// the same way for serveLev.
						if ("00".equals(patientSex)) {
							intent.putExtra("patientSex", context.getResources().getString(R.string.sex_nv));
						} else if ("01".equals(patientSex)) {
							intent.putExtra("patientSex", context.getResources().getString(R.string.sex_nan));
						}
						if ("01".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.high));
						} else if ("02".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.middle));
						} else if ("03".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.low));
						}
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", phone);
						// hiddenAdviceBtn is passed as the string "false", not as a boolean extra.
						intent.putExtra("hiddenAdviceBtn", "false");
						context.startActivity(intent);

					} else if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(context, context.getResources().getString(R.string.account_time_out), 
								2000).show();
						// After a two-second pause on a background thread, the login screen opens,
						// which lets the time-out toast show first.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent =new Intent(context,LoginActivity.class);
									context.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.network_is_busy),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				
				break;
			// Message 2 is posted by getDataFromServer when the post or the JSON parsing throws.
			// The worker still posts message 1 afterwards, carrying an empty object.
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.network_is_busy), 
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
	
			super.handleMessage(msg);
		}
		
	};
	
	public JSONObject getDataFromServer() {
		JSONObject jsonObject2 =new  JSONObject();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("linkManId", linkManId);
			// The signature is computed over a map holding only linkManId, together with
			// sessionToken, and is sent alongside sessionId and the same linkManId.
			String sig = GetSign.sortString(map, sessionToken);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("sign",sig));
			list.add(new BasicNameValuePair("sessionId",sessionId));
			list.add(new BasicNameValuePair("linkManId",linkManId));
			HttpUtil util = new HttpUtil();
			String doPost = util.doPost("lcp-laop/rest/laop/linkMan/account?"+
								"method=getPersonalInfo", list);
			 // If posting or parsing fails, control goes to the catch, and jsonObject2 stays the
			 // empty object created above.
			 jsonObject2 = new JSONObject(doPost);
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject2;
	}
	
}
