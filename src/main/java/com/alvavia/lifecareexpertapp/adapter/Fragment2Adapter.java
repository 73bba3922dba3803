/*
 * Backs a list of handover records, each a string map, by turning every row into one coloured
 * sentence whose wording and word order depend on whether the device language is English. Tapping
 * a row stores that row's linkManId in a field, shows a progress dialog and starts a background
 * thread that posts a signed request built from the stored session values. The handler reads the
 * reply on the thread that built the adapter. A reply code of 0 opens DiseaseHistoryActivity2 with
 * patient details, -6 opens LoginActivity after a delay, and any other code shows a busy message.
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

public class Fragment2Adapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private DatabaseHelper databaseHelper;
	private MyProgressDialog myProgressDialog;
	private SharedPreferences sharedPreferences;
	private String sessionId, exptId, accountName, password, sessionToken;
	/**
	 * Position of the last tapped row, written by the click listener.
	 */
	private int p = 0;
	/**
	 * linkManId of the last tapped row. The request reads it only when its thread runs, so a
	 * second tap before then changes which patient is fetched.
	 */
	private String linkManId;

	public Fragment2Adapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		// The adapter keeps the caller's list reference, not a copy, so getCount and getView
		// always reflect that list.
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		// Session values are read only once, here. sessionId and sessionToken are the ones the
		// request uses, so later changes to these preferences are not seen by an existing adapter.
		sharedPreferences = context.getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		// One dialog is shared by all rows. It is shown on a tap and dismissed by handler cases 1
		// and 2.
		myProgressDialog = MyProgressDialog.createDialog(context);
		myProgressDialog.setMessage(context.getResources().getString(R.string.data_loading));
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, the same value as getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused.
		View v = inflater.inflate(R.layout.fragment2_list_item, null);
		TextView textView = (TextView) v.findViewById(R.id.fragment2_text);
		String name1, name2, age, name3, name4;
		String currntLanguage = context.getResources().getConfiguration().locale
				.getLanguage();
		if (currntLanguage.equalsIgnoreCase("en")) {
			name1 = list.get(position).get("trusExptName") + " take over ";
			name2 = list.get(position).get("linkManUserName") + "(";
			age = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "),";
			name3 = "In " + list.get(position).get("reqtTime") + ",";
			name4 = " from " + list.get(position).get("trusBeginTime") + " to "
					+ list.get(position).get("trusEndTime") + " .";
		} else {
			name1 = list.get(position).get("reqtTime")
					+ context.getResources().getString(R.string.host_patient);
			name2 = list.get(position).get("linkManUserName") + "(";
			age = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "),";
			name3 = context.getResources().getString(R.string.doctor)
					+ list.get(position).get("trusExptName")
					+ context.getResources().getString(R.string.yu);
			name4 = context.getResources().getString(R.string.host_time)
					+ list.get(position).get("trusBeginTime")
					+ context.getResources().getString(R.string.zhi)
					+ list.get(position).get("trusEndTime");
		}
		// Every piece passes through ToDBC before any span is set, so the span offsets below are
		// measured on the converted text.
		ToDBCUtil d = new ToDBCUtil();
		name1 = d.ToDBC(name1);
		name2 = d.ToDBC(name2);
		age = d.ToDBC(age);
		name3 = d.ToDBC(name3);
		name4 = d.ToDBC(name4);
		if (currntLanguage.equalsIgnoreCase("en")) {
			SpannableStringBuilder ssb3 = new SpannableStringBuilder(name3);
			SpannableStringBuilder ssb = new SpannableStringBuilder(name2);
			// The span stops one short of the end to leave the trailing bracket plain: "Ann(" has
			// length 4, so offsets 0 to 3 colour only "Ann".
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0,
					name2.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssb4 = new SpannableStringBuilder(age);
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(name1);
			// The end offset is the length of the raw trusExptName value, so only the expert name
			// at the start of name1 is coloured. A row without that key throws
			// NullPointerException here.
			ssb2.setSpan(
					new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					0, list.get(position).get("trusExptName").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssb5 = new SpannableStringBuilder(name4);
			// append changes ssb3 and returns it, carrying the other builders' colour spans along.
			// The sentence reads "In <reqtTime>," then "<expert> take over ", then
			// "<patient>(<sex> <age>),", then " from <begin> to <end> .".
			SpannableStringBuilder ssb1 = ssb3.append(ssb2).append(ssb).append(ssb4).append(ssb5);
			textView.setText(ssb1);
		} else {
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(name1);
			SpannableStringBuilder ssb = new SpannableStringBuilder(name2);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0,
					name2.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssb4 = new SpannableStringBuilder(age);
			SpannableStringBuilder ssb3 = new SpannableStringBuilder(name3);
			ssb3.setSpan(
					new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					2, name3.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder ssb5 = new SpannableStringBuilder(name4);
			// Same joining as the English branch, but the doctor clause comes first, followed by
			// the request time and host_patient text.
			SpannableStringBuilder ssb1 = ssb3.append(ssb2).append(ssb).append(ssb4).append(ssb5);
			textView.setText(ssb1);
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p = position;
				linkManId = list.get(p).get("linkManId");
				// 获取患者信息
				myProgressDialog.show();
				// Each tap starts its own thread, so repeated taps can run several requests at
				// once.
				new Thread(getPatientMsgThread).start();
			}
		});
		return v;
	}

	/**
	 * Always posts message 1, including after getDataFromServer has failed and already posted
	 * message 2.
	 */
	private Runnable getPatientMsgThread = new Runnable() {
		public void run() {
			JSONObject json = getDataFromServer();
			Message msg = new Message();
			msg.obj = json;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created during construction, so it runs on the constructing thread's looper. This is where
	 * the dialog and the activity starts are handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// An empty reply object has no ret_code, so getString throws JSONException
					// here; it is caught and printed, and nothing else happens.
					if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.account_time_out),
								2000).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The two-second pause gives the time-out toast time to show
									// before the login screen starts.
									Thread.sleep(2000);
									Intent i = new Intent(context,
											LoginActivity.class);
									context.startActivity(i);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("0".equals(json.getString("ret_code"))) {
						JSONObject jsonObject = json
								.getJSONObject("linkManInfo");
						String patientName = jsonObject.getString("userName");
						String patientSex = jsonObject.getString("sex");
						String patientBirthday = jsonObject
								.getString("birthday");
						String serveLev = jsonObject.getString("servLevel");
						String patientPhone = jsonObject
								.getString("mobilePhone");
						// This local shadows the field and takes its value from the server reply.
						String linkManId = jsonObject.getString("linkManId");
						String patientImgUrl = jsonObject.getString("headImageUrl");
						Intent intent = new Intent(context,
								DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", patientName);
						intent.putExtra("patientImgUrl", patientImgUrl);
						// The raw sex code is stored first and is replaced below only for the
						// codes 00 and 01.
						intent.putExtra("patientSex", patientSex);
						String currntLanguage = context.getResources()
								.getConfiguration().locale.getLanguage();
						try {
							// Only the first eight characters are parsed as yyyyMMdd. A shorter
							// birthday gives an age of 0.
							if (patientBirthday.length() > 7) {
								String birthday = patientBirthday.substring(0,
										8);
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyyMMdd");
								Date date = df.parse(birthday);
								Date currentDate = new Date();
								long between = (currentDate.getTime() - date
										.getTime()) / 1000;
								long day = between / 60 / 60 / 24;
								// Whole 365-day years plus one. For example, 3652 elapsed days
								// gives 3652 / 365 = 10, so the age is "11".
								String patientAge = (day / 365 + 1) + "";
								if (currntLanguage.equalsIgnoreCase("en")) {
									patientAge = context.getResources()
											.getString(R.string.year_old)
											+ " " + patientAge;
									intent.putExtra("patientAge", patientAge);
								} else {
									patientAge = patientAge
											+ context.getResources()
													.getString(R.string.year_old);
									intent.putExtra("patientAge", patientAge);
								}
							} else {
								if (currntLanguage.equalsIgnoreCase("en")) {
									String patientAge = context.getResources()
											.getString(R.string.year_old)
											+ " 0";
									intent.putExtra("patientAge", patientAge);
								} else {
									String patientAge = "0"
											+ context.getResources().getString(
													R.string.year_old);
									intent.putExtra("patientAge", patientAge);
								}
							}
						} catch (ParseException e) {
							// On a parse failure no patientAge extra is set, but the activity
							// below still starts.
							e.printStackTrace();
						}
						if ("00".equals(patientSex)) {
							intent.putExtra("patientSex", context.getResources()
									.getString(R.string.sex_nv));
						} else if ("01".equals(patientSex)) {
							intent.putExtra("patientSex", context.getResources()
									.getString(R.string.sex_nan));
						}
						// Service levels other than 01, 02 and 03 leave the serveLev extra unset.
						if ("01".equals(serveLev)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.high));
						} else if ("02".equals(serveLev)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.middle));
						} else if ("03".equals(serveLev)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.low));
						}
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", patientPhone);
						// Passed as the string "false", not as a boolean.
						intent.putExtra("hiddenAdviceBtn", "false");
						context.startActivity(intent);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.network_is_busy),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Reached only from the catch block in getDataFromServer.
				myProgressDialog.dismiss();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.network_is_busy), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the tap's background thread and reads the linkManId field as it stands at that
	 * moment.
	 */
	public JSONObject getDataFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("linkManId", linkManId);
			// The signed map holds only linkManId and is keyed with sessionToken. sessionId is
			// sent alongside it but is not part of the signed map.
			String sign = GetSign.sortString(pm, sessionToken);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sign", sign));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("linkManId", linkManId));
			String doPost = httpUtil
					.doPost(
							"lcp-laop/rest/laop/linkMan/account?method=getPersonalInfo",
							params);
			// Any failure in the request or in parsing drops into the catch block below.
			jsonObject = new JSONObject(doPost);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this queues message 2 and still returns the empty object created above,
			// so message 1 follows it with no ret_code.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}
}
