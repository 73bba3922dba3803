/*
 * Renders each row of a list of string maps as one styled sentence and, when a row is tapped,
 * fetches that row's linkman details from the server and opens DiseaseHistoryActivity2 with them.
 * A click stores the row's linkManId, shows the progress dialog and starts a worker thread that
 * runs getDataFromServer. The worker posts the parsed JSON to the handler as message 1, and
 * getDataFromServer posts message 2 when the request or parse fails. The handler dismisses the
 * dialog and acts on ret_code. The session id and token read from the login preferences in the
 * constructor sign every request.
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

public class Fragment4Adapter extends BaseAdapter {
	private Context context;
	/**
	 * Row data; each map supplies the keys read in getView, plus linkManId for the click handler.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private DatabaseHelper databaseHelper;
	private SharedPreferences sharedPreferences;
	private String accountName, password, sessionId, sessionToken, exptId;
	private MyProgressDialog myProgressDialog;
	/**
	 * Position of the most recently clicked row, set in onClick just before linkManId is read.
	 */
	private int p = 0;
	/**
	 * Runs off the UI thread; the network call happens here, and the result reaches the handler as
	 * message 1 even when it is the empty object returned after a failure.
	 */
	private Runnable getPatientMsgThread = new Runnable() {
		@Override
		public void run() {
			JSONObject json = getDataFromServer();
			Message msg = new Message();
			msg.obj = json;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The sign is computed from a map holding only linkManId together with sessionToken, and is
	 * sent alongside sessionId and the same linkManId. Any exception, including a non-JSON reply,
	 * queues message 2 and returns an empty object. The caller then still queues message 1, whose
	 * missing ret_code makes getString throw a JSONException that the handler catches.
	 */
	public JSONObject getDataFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("linkManId", linkManId);
			String sign = GetSign.sortString(params, sessionToken);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("sign", sign));
			list.add(new BasicNameValuePair("sessionId", sessionId));
			list.add(new BasicNameValuePair("linkManId", linkManId));
			String url = "lcp-laop/rest/laop/linkMan/account?method=getPersonalInfo";
			String result = httpUtil.doPost(url, list);
			jsonObject = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}

	/**
	 * Shared between onClick, which writes it on the UI thread, and getDataFromServer, which reads
	 * it on the worker thread; it must be set before the thread starts.
	 */
	private String linkManId;
	/**
	 * Bound to the looper of the thread that builds the adapter, so handleMessage runs there, and
	 * views, toasts and startActivity are reached only through messages from the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新界面
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// ret_code "-6" shows the account_time_out toast, then a separate thread
					// sleeps 2000 ms before launching LoginActivity, so the toast is visible
					// first.
					if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(context,
								context.getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("0".equals(json.getString("ret_code"))) {
						JSONObject linkManInfo = json
								.getJSONObject("linkManInfo");
						String name = linkManInfo.getString("userName");
						String sex = linkManInfo.getString("sex");
						String patientBirthday = linkManInfo
								.getString("birthday");
						String leval = linkManInfo.getString("servLevel");
						String phone = linkManInfo.getString("mobilePhone");
						// This local shadows the field and takes the server's value for the extra.
						String linkManId = linkManInfo.getString("linkManId");
						String imgUrl = linkManInfo.getString("headImageUrl");
						Intent intent = new Intent(context,
								DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", name);
						intent.putExtra("patientImgUrl", imgUrl);
						// 获取系统当期语言环境
						String currntLanguage = context.getResources()
								.getConfiguration().locale.getLanguage();

						try {
							// The age is computed only when the birthday has at least 8
							// characters; the first 8 are parsed as yyyyMMdd. It is whole days
							// divided by 365, plus one. For example, 3650 elapsed days gives 10 +
							// 1 = "11". In English the year_old label comes before the number;
							// otherwise it follows it.
							if (patientBirthday.length() > 7) {
								// 获取出生日期的年月日
								String birthday = patientBirthday.substring(0,
										8);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMdd");
								Date bir = sdf.parse(birthday);
								Date now = new Date();
								long l = now.getTime() - bir.getTime();
								long day = l / 1000 / 60 / 60 / 24;
								String age = day / 365 + 1 + "";
								if (currntLanguage.equalsIgnoreCase("en")) {
									intent.putExtra("patientAge", context
											.getResources().getString(
													R.string.year_old)
											+ " " + age);
								} else {
									intent.putExtra("patientAge", age + context
											.getResources()
											.getString(R.string.year_old));
								}
							} else {
								// A birthday shorter than 8 characters yields age 0, formatted
								// with the same language rule.
								if (currntLanguage.equalsIgnoreCase("en")) {
									intent.putExtra("patientAge", context
											.getResources().getString(
													R.string.year_old)
											+ " 0");
								} else {
									intent.putExtra("patientAge", "0" + context
											.getResources()
											.getString(R.string.year_old));
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Only the codes "00" and "01" set patientSex; any other value leaves the
						// extra absent. The same holds for servLevel outside "01" to "03".
						if ("00".equals(sex)) {
							intent.putExtra("patientSex", context
									.getResources().getString(R.string.sex_nv));

						} else if ("01".equals(sex)) {
							intent.putExtra("patientSex", context
									.getResources().getString(R.string.sex_nan));
						}
						if ("01".equals(leval)) {
							intent.putExtra("serveLev",
									context.getResources().getString(R.string.high));
						} else if ("02".equals(leval)) {
							intent.putExtra("serveLev",
									context.getResources().getString(R.string.middle));
						}else if("03".equals(leval)){
							intent.putExtra("serveLev",
									context.getResources().getString(R.string.low));
						}
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", phone);
						// Passed as the string "false", not a boolean.
						intent.putExtra("hiddenAdviceBtn", "false");
						context.startActivity(intent);
					} else {
						Toast.makeText(context,
								context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			}
			// Reached for every message after the switch, including message codes other than 1 and
			// 2.
			super.handleMessage(msg);
		}
	};

	/**
	 * The session values read here are fixed for the adapter's lifetime; a later login does not
	 * refresh them.
	 */
	public Fragment4Adapter(Context context,
			List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		sharedPreferences = context.getSharedPreferences(
				"com.alvavia.expert.login", Context.MODE_PRIVATE);
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		myProgressDialog = MyProgressDialog.createDialog(context);
		myProgressDialog.setMessage(context.getResources().getString(
				R.string.data_loading));
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; the recycled convertView passed in is not reused.
		convertView = inflater.inflate(R.layout.fragment4_list_item, null);
		TextView text = (TextView) convertView
				.findViewById(R.id.fragment4_text);

		String reqtTimeText, linkManUserNameText, linkManSexAgeText, trusExptNameText, trusTimeText;
		// 获取当前手机系统语言
		String currntLanguage = context.getResources().getConfiguration().locale
				.getLanguage();
		// The English branch uses literal text, while other languages build the sentence from
		// string resources. Any missing map key appears as "null", because Java string
		// concatenation turns a null into that text.
		if (currntLanguage.equalsIgnoreCase("en")) {
			reqtTimeText = "In "+list.get(position).get("reqtTime") + ",trustee ";
			
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			Log.d("str2", linkManUserNameText);
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
			+list.get(position).get("linkManAge") + "）"
					+"to " ;
			trusExptNameText = list.get(position).get("trusExptName") + "，";
			trusTimeText = "from "+list.get(position).get("trusBeginTime") 
					+ " to " + list.get(position).get("trusEndTime") + " .";
		} else {
			reqtTimeText = context.getResources().getString(R.string.yu)
					+ list.get(position).get("reqtTime") + 
					context.getResources().getString(R.string.ba_bingren);
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
			+list.get(position).get("linkManAge") + "）"+
					context.getResources().getString(R.string.trus_to_doctor) ;
			trusExptNameText = list.get(position).get("trusExptName") + "，";
			trusTimeText = context.getResources().getString(R.string.trus_time_plan) 
					+ list.get(position).get("trusBeginTime") 
					+ context.getResources().getString(R.string.zhi) 
					+ list.get(position).get("trusEndTime");
		}

		// Each fragment passes through ToDBC separately before any span is applied, so the span
		// lengths below are taken from the converted text.
		ToDBCUtil toDBCUtil = new ToDBCUtil();
		reqtTimeText = toDBCUtil.ToDBC(reqtTimeText);
		linkManUserNameText = toDBCUtil.ToDBC(linkManUserNameText);
		linkManSexAgeText = toDBCUtil.ToDBC(linkManSexAgeText);
		trusExptNameText = toDBCUtil.ToDBC(trusExptNameText);
		trusTimeText = toDBCUtil.ToDBC(trusTimeText);

		SpannableStringBuilder spannableStr1 = new SpannableStringBuilder(reqtTimeText);
		SpannableStringBuilder spannableStr2 = new SpannableStringBuilder(linkManUserNameText);
		ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(
				Color.parseColor("#3d8cd3"));
		// The span ends one character before the end, leaving the trailing bracket or comma
		// uncoloured. For example, "Ann（" has length 4, so only indices 0 to 3 are coloured,
		// covering "Ann".
		spannableStr2.setSpan(foregroundColorSpan3, 0, linkManUserNameText.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SpannableStringBuilder spannableStr3 = new SpannableStringBuilder(linkManSexAgeText);
		SpannableStringBuilder spannableStr4 = new SpannableStringBuilder(trusExptNameText);
		ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(
				Color.parseColor("#3d8cd3"));
		spannableStr4.setSpan(foregroundColorSpan4, 0, trusExptNameText.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SpannableStringBuilder spannableStr5 = new SpannableStringBuilder(trusTimeText);

		// append mutates spannableStr1 and copies the spans of each appended part, so the result
		// is one builder with both coloured regions.
		SpannableStringBuilder spannableString = spannableStr1
				.append(spannableStr2).append(spannableStr3)
				.append(spannableStr4).append(spannableStr5);
		text.setText(spannableString);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position captured when the view was built is copied into the shared fields,
				// so the worker requests the row that was tapped.
				p = position;
				linkManId = list.get(p).get("linkManId");
				myProgressDialog.show();
				new Thread(getPatientMsgThread).start();
			}
		});
		return convertView;
	}

}
