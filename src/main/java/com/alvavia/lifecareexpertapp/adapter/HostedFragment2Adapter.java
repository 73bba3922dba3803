/*
 * Renders each entry of a list of string maps as one colored sentence about a hosting request
 * (request time, requesting expert, patient name with sex and age, hosting period), worded by the
 * device language. Tapping a row stores that row's linkManId, shows the shared progress dialog and
 * starts getPatientMsgThread, which calls getDataFromServer off the UI thread and hands the parsed
 * JSON to handler. The handler dismisses the dialog and then opens LoginActivity after a timeout
 * code, opens DiseaseHistoryActivity2 with the patient's details on success, or shows a busy
 * toast. The session id and token read from the login preferences in the constructor identify and
 * sign the request.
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

/**
 * 我的托管代办表适配器
 *
 */
public class HostedFragment2Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty default with the caller's list reference itself, so
	 * later changes to that list appear after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private DatabaseHelper databaseHelper;
	private SharedPreferences sharedPreferences;
	private String accountName;
	private String password;
	/**
	 * Read once at construction, so a new login after the adapter is built is not seen until a new
	 * adapter is created.
	 */
	private String sessionId, sessionToken,exptId;
	private MyProgressDialog myProgressDialog;
	private int selectedPosition = 0;
	/**
	 * Written on the UI thread in onClick and read by the worker thread in getDataFromServer, so
	 * the request carries whatever value is stored when getDataFromServer runs, which a second tap
	 * can already have changed.
	 */
	private String linkManId;

	public HostedFragment2Adapter(Context context,
			List<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		// Missing keys fall back to empty strings, which then go into the request unchanged.
		sharedPreferences = context.getSharedPreferences(
				"com.alvavia.expert.login", Context.MODE_PRIVATE);
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		// One dialog shared by all rows: shown on each tap and dismissed by handler in both the
		// what=1 and what=2 cases.
		myProgressDialog = MyProgressDialog.createDialog(context);
		myProgressDialog.setMessage(context.getResources().getString(
				R.string.data_loading));

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; row data must be read from list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView.
		View view = inflater.inflate(R.layout.hosted_fragment2_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.fragment2_text);
		String reqtTimeText = null;
		String linkManUserNameText = null;
		String linkManSexAgeText = null;
		String reqtExptNameText = null;
		String trusTimeText = null;
		// Only the language code is checked: "en" in any case selects the English wording, every
		// other language the string-resource wording.
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			// A missing map key is concatenated as the text "null" rather than failing.
			reqtTimeText = "In " + list.get(position).get("reqtTime")
					+ "," + "I am from ";
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "），";
			reqtExptNameText = list.get(position).get("reqtExptName") + " take over ";
			trusTimeText = " from " + list.get(position).get("trusBeginTime") + " to "
					+ list.get(position).get("trusEndTime");
		}else{
			reqtTimeText = context.getResources().getString(R.string.yu)
					+ list.get(position).get("reqtTime")
					+ context.getResources().getString(R.string.d_doctor);
			linkManUserNameText = context.getResources().getString(R.string.patient)
					+ list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）" + "，";
			reqtExptNameText = list.get(position).get("reqtExptName")
					+ context.getResources().getString(R.string.de);
			trusTimeText = context.getResources().getString(R.string.host_time)
					+ list.get(position).get("trusBeginTime")
					+ context.getResources().getString(R.string.zhi)
					+ list.get(position).get("trusEndTime");
		}
		
		// The span indices below are taken from these converted strings, except the English
		// expert-name span, which uses the raw map value's length.
		ToDBCUtil toDBCUtil = new ToDBCUtil();// 调用ToDBCUtil类对象
		reqtTimeText = toDBCUtil.ToDBC(reqtTimeText);
		linkManUserNameText = toDBCUtil.ToDBC(linkManUserNameText);
		linkManSexAgeText = toDBCUtil.ToDBC(linkManSexAgeText);
		reqtExptNameText = toDBCUtil.ToDBC(reqtExptNameText);
		trusTimeText = toDBCUtil.ToDBC(trusTimeText);
		
		SpannableStringBuilder builder1 = new SpannableStringBuilder(reqtTimeText);
		SpannableStringBuilder builder2 = new SpannableStringBuilder(linkManUserNameText);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			// Stops one character before the end, so the trailing bracket appended above stays
			// uncolored.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else{
			// Starts at index 2, leaving the first two characters plain; this isolates the name
			// only when the R.string.patient prefix is exactly two characters long.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 2, linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		SpannableStringBuilder builder3 = new SpannableStringBuilder(linkManSexAgeText);
		SpannableStringBuilder builder4 = new SpannableStringBuilder(reqtExptNameText);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			// Colors exactly the raw expert name, so " take over " stays plain; a 2-character name
			// colors indices 0 to 2. A row without reqtExptName throws NullPointerException here.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, list.get(position).get("reqtExptName").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else{
			// Colors the expert name and all of the R.string.de suffix except its last character.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, reqtExptNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		SpannableStringBuilder builder5 = new SpannableStringBuilder(trusTimeText);
		// append returns builder1 itself, copying in the other pieces with their spans; the order
		// puts the expert part (builder4) before the patient name.
		SpannableStringBuilder builder = builder1.append(builder4)
				.append(builder2).append(builder3).append(builder5);
		text.setText(builder);

		// The listener captures the final position, so each row reports its own index when tapped.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				linkManId = list.get(selectedPosition).get("linkManId");
				myProgressDialog.show();
				// A new thread per tap keeps the network call off the UI thread; its result comes
				// back through handler.
				new Thread(getPatientMsgThread).start();
			}
		});

		return view;
	}

	/**
	 * Sends what=1 after every return from getDataFromServer; after a failure that object is
	 * empty, a what=2 message was queued first, and case 1 then throws a JSONException on the
	 * missing ret_code, which is caught and printed.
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
	 * Created without a Looper argument, so it handles messages on the looper of the thread that
	 * builds the adapter; the dialog, toast and startActivity calls here require that to be the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.account_time_out), 2000)
								.show();
						// 登录超时后跳转到登录界面
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// The two-second sleep lets the toast show before the login
									// screen opens; startActivity is then called from this worker
									// thread with the adapter's context.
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
						// Each field uses getString, so a reply missing any of them throws
						// JSONException, skipping navigation and leaving only a printed stack
						// trace.
						JSONObject object = json.getJSONObject("linkManInfo");
						String name = object.getString("userName");
						String sex = object.getString("sex");
						String patientBirthday = object.getString("birthday");
						String leval = object.getString("servLevel");
						String phone = object.getString("mobilePhone");
						String linkManId = object.getString("linkManId");
						String imgUrl = object.getString("headImageUrl");

						Intent intent = new Intent(context,
								DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", name);
						intent.putExtra("patientImgUrl", imgUrl);
						String strAge = null;
						String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
						// 处理年龄
						try {
							// Only the first eight characters are parsed as yyyyMMdd; shorter
							// values give an age of 0.
							if (patientBirthday.length() > 7) {// 生日字符窜长度必须大于7
								
								patientBirthday = patientBirthday.substring(0, 8);
								
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMdd");
								Date date1 = format.parse(patientBirthday);
								Date date = new Date();
								// Whole days elapsed, truncated; age is days / 365 + 1, so 3650
								// days gives 10 + 1 = 11, and a birth under a year ago gives 1.
								long days = (date.getTime() - date1.getTime()) / 1000 / 60 / 60 / 24; // 距离天数
								long age = days / 365 + 1;
								strAge = age + "";
								// English puts the number after the R.string.year_old text, other
								// languages put it before.
								if(currntLanguage.equalsIgnoreCase("en")){// 英文
									intent.putExtra("patientAge", context.getResources()
											.getString(R.string.year_old) +" "+ strAge);
								}else{
									intent.putExtra("patientAge", strAge
										+ context.getResources().getString(
												R.string.year_old));
								}
							} else {
								if(currntLanguage.equalsIgnoreCase("en")){// 英文
									intent.putExtra("patientAge", context.getResources()
											.getString(R.string.year_old) + " " + "0");
								}else{
									intent.putExtra("patientAge", "0" + context.getResources()
										.getString(R.string.year_old));
								}
								
							}
						} catch (ParseException e) {
							// An unparsable date leaves patientAge unset, but navigation still
							// goes ahead.
							e.printStackTrace();
						}
						// 处理性别
						if ("00".equals(sex)) {
							// Only "00" and "01" set patientSex; any other code leaves the extra
							// absent.
							intent.putExtra("patientSex", context.getResources()
									.getString(R.string.sex_nv));
						} else if ("01".equals(sex)) {
							intent.putExtra("patientSex", context.getResources()
									.getString(R.string.sex_nan));
						}
						// 服务等级
						if ("01".equals(leval)) {
							// Levels "01" to "03" map to high, middle and low; any other value
							// leaves serveLev absent.
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.high));
						} else if ("02".equals(leval)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.middle));
						} else if ("03".equals(leval)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.low));
						}
						// This linkManId is the local from the reply, which shadows the field set
						// on tap.
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", phone);
						// Passed as the string "false", not a boolean extra, so the receiver must
						// read it as a string.
						intent.putExtra("hiddenAdviceBtn", "false");
						context.startActivity(intent);
					} else {
						// Any ret_code other than "-6" and "0" gets the busy-network toast.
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
			// Queued by getDataFromServer when the request or parsing throws; the what=1 message
			// from the same run follows it.
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.network_is_busy), Toast.LENGTH_LONG)
						.show();

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 请求服务器端，获取数据
	 */
	public JSONObject getDataFromServer() {
		// Returned as-is when anything below throws, so the caller gets an empty object rather
		// than null.
		JSONObject jsonObject = new JSONObject();
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("linkManId", linkManId);
			// 对参数进行排序并生成签名
			String oldStr = GetSign.sortString(paramMap, sessionToken);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sign", oldStr));
			nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
			nameValuePairs.add(new BasicNameValuePair("linkManId", linkManId));
			// The whole reply body must be a JSON object, or this constructor throws and the catch
			// below runs.
			jsonObject = new JSONObject(new HttpUtil().doPost(
					"lcp-laop/rest/laop/linkMan/account?method=getPersonalInfo", nameValuePairs));
		} catch (Exception e) {
			e.printStackTrace();
			// Sent from the worker thread before the caller's what=1, so the busy toast is handled
			// first.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}
}
