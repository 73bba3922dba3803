/*
 * Fills a list of patient request rows, one per map in the supplied list, and when a row is tapped
 * it fetches that contact's personal info and opens DiseaseHistoryActivity2. A tap stores the
 * row's linkManId in a field and starts a background thread running getPatientMsgThread. That
 * thread calls getDataFromServer and posts the JSON to handler with what=1; request or parse
 * failures also post what=2. The handler runs on the thread that built the adapter, dismisses the
 * progress dialog, and then builds the Intent extras, sends the user to LoginActivity on ret_code
 * -6, or shows a busy toast. Session values are read once from SharedPreferences in the
 * constructor, so an existing adapter does not see a later login.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.annotation.SuppressLint;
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
 * 患者请求列表适配器
 */
public class Fragment3Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map is one row; getView reads trusExptName, linkManUserName, linkManSex, linkManAge,
	 * reqtTime and linkManId from it. The constructor replaces this default with the caller's list
	 * and holds that same list object, so changes to it show after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Context context;
	private int selectedPosition = 0;// 选中列表项的position
	// 用户信息
	private SharedPreferences sharedPreferences;
	private String accountName;
	private String password;
	private String sessionId;
	/**
	 * sessionId is sent as a plain request parameter, while sessionToken only keys the request
	 * signature in getDataFromServer; both default to empty strings when nothing is stored.
	 */
	private String sessionToken;
	private String exptId;
	private DatabaseHelper databaseHelper;
	private MyProgressDialog myProgressDialog;
	/**
	 * Written by the row click on the UI thread and read by getDataFromServer on the worker
	 * thread, so it carries the tapped contact across threads.
	 */
	private String linkManId;

	public Fragment3Adapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		// 定义sharedPreferences
		sharedPreferences = context.getSharedPreferences(
				"com.alvavia.expert.login", Context.MODE_PRIVATE);

		// 登录后拿到用户基本信息
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");

		// 创建自定义加载进度条
		myProgressDialog = MyProgressDialog.createDialog(context);
		// Shown on each row tap and dismissed by the handler in both the what=1 and the what=2
		// case.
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
		// Returns the position itself rather than the row map, so callers that want the data must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused.
		View itemView = inflater.inflate(R.layout.fragment3_list_item, null);
		TextView text = (TextView) itemView.findViewById(R.id.fragment3_text);

		// 获取当前语言
		String currntLanguage = context.getResources().getConfiguration().locale
				.getLanguage();// zh,en,fr,ko,de
		String trusExptNameStr;
		String usernameStr;
		String sexAgeStr;
		String reqtTimeStr;
		// English starts with the time: "In <time>,", then "<expert> back to ", "<name>（" and
		// "<sex> <age>）.". Other languages start with doctor + expert + yu, then time +
		// refuse_host_patient, then the name and the sex/age text followed by d_request.
		if (currntLanguage.equalsIgnoreCase("en")) {
			trusExptNameStr = list.get(position).get("trusExptName")
					+ " back to ";
			usernameStr = list.get(position).get("linkManUserName")
					+ "（";
			sexAgeStr = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）.";
			reqtTimeStr = "In " + list.get(position).get("reqtTime") + ",";
		} else {
			trusExptNameStr = list.get(position).get("reqtTime")
					+ context.getResources().getString(
							R.string.refuse_host_patient);
			usernameStr = list.get(position).get("linkManUserName")
					+ "（";
			sexAgeStr = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）"
					+ context.getResources().getString(R.string.d_request);
			reqtTimeStr = context.getResources().getString(R.string.doctor)
					+ list.get(position).get("trusExptName")
					+ context.getResources().getString(R.string.yu);
		}

		ToDBCUtil toDBCUtil = new ToDBCUtil();
		// 全角字符转化为半角输出
		trusExptNameStr = toDBCUtil.ToDBC(trusExptNameStr);
		usernameStr = toDBCUtil.ToDBC(usernameStr);
		sexAgeStr = toDBCUtil.ToDBC(sexAgeStr);
		reqtTimeStr = toDBCUtil.ToDBC(reqtTimeStr);
		// 设置列表项的文字显示
		SpannableStringBuilder ssb;
		SpannableStringBuilder ssb1;
		SpannableStringBuilder ssb2;
		SpannableStringBuilder ssb3;
		if (currntLanguage.equalsIgnoreCase("en")) {
			ssb3 = new SpannableStringBuilder(reqtTimeStr);
			// The highlight stops at length-1 so the trailing bracket stays uncoloured: for "Li（"
			// (length 3) the span covers indices 0 to 2 exclusive, which is "Li".
			ssb = new SpannableStringBuilder(usernameStr);

			// 患者名称设置高亮显示
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					0, usernameStr.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			ssb2 = new SpannableStringBuilder(sexAgeStr);
			// The expert highlight length comes from the unconverted map value and covers only the
			// name before " back to ".
			ssb1 = new SpannableStringBuilder(trusExptNameStr);
			// 专家名称添加高亮显示
			ssb1.setSpan(
					new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					0,
					list.get(position).get("trusExptName").length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// ssb3 already holds the time text, so the final English order is time, expert, name,
			// sex/age.
			ssb3.append(ssb1);
			ssb3.append(ssb);
			ssb3.append(ssb2);
			text.setText(ssb3);
		} else {
			ssb1 = new SpannableStringBuilder(trusExptNameStr);
			ssb = new SpannableStringBuilder(usernameStr);

			// 患者名称设置高亮显示
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					0, usernameStr.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			ssb2 = new SpannableStringBuilder(sexAgeStr);
			// Here ssb3 holds the doctor/expert/yu prefix; its highlight skips the first two
			// characters and the last one, and the other pieces are appended after it.
			ssb3 = new SpannableStringBuilder(reqtTimeStr);
			// 专家名称添加高亮显示
			ssb3.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")),
					2, reqtTimeStr.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			ssb3.append(ssb1);
			ssb3.append(ssb);
			ssb3.append(ssb2);
			text.setText(ssb3);
		}

		// 监听某一项被点击
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final and captured separately for each row, so each listener fetches
				// the contact of its own row.
				selectedPosition = position;
				linkManId = list.get(selectedPosition)
						.get("linkManId");
				myProgressDialog.show();

				// The request runs off the UI thread, and its results come back only through
				// handler.
				new Thread(getPatientMsgThread).start();
			}
		});

		return itemView;
	}

	// 获取服务端数据
	private Runnable getPatientMsgThread = new Runnable() {

		@Override
		public void run() {

			// getDataFromServer never returns null; on failure it returns an empty object after
			// queueing a what=2 message.
			JSONObject json = getDataFromServer();

			Message msg = new Message();
			msg.obj = json;
			msg.what = 1;
			// This is sent even after a failure, so the handler then sees what=2 followed by
			// what=1 with an empty object. There getString("ret_code") throws a JSONException,
			// which the catch below absorbs.
			handler.sendMessage(msg);
		}
	};
	// 消息提示
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs the adapter,
		// so the adapter must be created on a thread with a Looper, normally the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// ret_code "0" leads to the detail screen, "-6" means the login expired, and
					// any other code shows a busy toast.
					if ("0".equals(json.getString("ret_code"))) {
						// 获取信息
						JSONObject linkManInfo = json
								.getJSONObject("linkManInfo");
						// If any of these keys is missing from linkManInfo, getString throws a
						// JSONException and the activity is not started.
						String name = linkManInfo.getString("userName");
						String sex = linkManInfo.getString("sex");
						String patientBirthday = linkManInfo
								.getString("birthday");
						String leval = linkManInfo.getString("servLevel");
						String phone = linkManInfo.getString("mobilePhone");
						String linkManId = linkManInfo.getString("linkManId");
						String imgUrl = linkManInfo.getString("headImageUrl");
						Intent intent = new Intent(context,
								DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", name);// 名字
						// 传头像给病例资料
						intent.putExtra("patientImgUrl", imgUrl);
						// 获取当前语言
						String currntLanguage = context.getResources()
								.getConfiguration().locale
								.getLanguage();//zh,en,fr,ko,de
						try {
							// 判断登录是否过期，过期则回到登录页面
							if ("-6".equals(json.getString("ret_code"))) {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.account_time_out),
										Toast.LENGTH_SHORT).show();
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
							} else {
								// Only the first eight characters are used, read as yyyyMMdd; a
								// shorter value gives age 0.
								if (patientBirthday.length() > 7) {
									String birthday = patientBirthday.substring(
											0, 8);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyyMMdd");
									Date bir = sdf.parse(birthday);
									Date nowDate = new Date();
									// Age is the number of whole days since birth divided by 365,
									// plus one: a birth 3,650 days ago gives 1 + 10 = 11, and one
									// 100 days ago gives 1.
									long time = (nowDate.getTime() - bir
											.getTime()) / 1000;
									long day = time / 60 / 60 / 24;
									long years = 1 + day / 365;
									String age = years + "";
									// English puts the year_old text before the number; other
									// languages put it after.
									if (currntLanguage.equalsIgnoreCase("en")) {

										intent.putExtra("patientAge", context
												.getResources().getString(
														R.string.year_old)
												+ " " + age);// 年龄
									} else {
										intent.putExtra("patientAge", age
												+ context.getResources()
														.getString(
																R.string.year_old));// 年龄
									}
								} else {
									if (currntLanguage.equalsIgnoreCase("en")) {
										intent.putExtra(
												"patientAge",
												context.getResources()
														.getString(
																R.string.year_old)
														+ " 0");// 年龄
									} else {
										intent.putExtra(
												"patientAge",
												"0"
														+ context
																.getResources()
																.getString(
																		R.string.year_old));// 年龄

									}
								}
							}
						} catch (ParseException e) {
							// An unparsable birthday leaves patientAge unset, but the sex and
							// level extras are still added and the activity still opens.
							e.printStackTrace();
						}
						// Codes other than "00" and "01" leave patientSex unset.
						if ("00".equals(sex)) {
							intent.putExtra("patientSex",
									context.getResources()
											.getString(R.string.sex_nv));// 性别
						} else if ("01".equals(sex)) {
							intent.putExtra("patientSex",
									context.getResources()
											.getString(R.string.sex_nan));// 性别

						}
						// Any servLevel other than "00" maps to has_sever.
						if ("00".equals(leval)) {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.no_sever));// 服务等级
						} else {
							intent.putExtra("serveLev", context.getResources()
									.getString(R.string.has_sever));// 服务等级
						}
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", phone); 
						// Passed as the string "false", not as a boolean extra.
						intent.putExtra("hiddenAdviceBtn", "false");
						context.startActivity(intent);
					} else if ("-6".equals(json.getString("ret_code"))) {
						// 判断登录是否过期，过期则回到登录页面
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.account_time_out),
								Toast.LENGTH_SHORT).show();
						// The login screen opens after a 2-second sleep on a separate thread so
						// the toast shows first; context.startActivity is called from that thread.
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
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.network_is_busy), Toast.LENGTH_LONG)
								.show();
					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
				break;
			// Posted from the catch block in getDataFromServer when the request or the JSON parse
			// fails.
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	// 请求患者个人信息
	public JSONObject getDataFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			HttpUtil httpUtil = new HttpUtil();
			// 放置接口参数
			HashMap<String, String> prams = new HashMap<String, String>();

			prams.put("linkManId", linkManId);
			// The signature covers the same linkManId that is sent below and is keyed with
			// sessionToken, so any new parameter must go into both the map and the list.
			String sign = GetSign.sortString(prams, sessionToken);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sign", sign));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("linkManId", linkManId));
			String result = httpUtil
					.doPost(
							"lcp-laop/rest/laop/linkMan/account?method=getPersonalInfo",
							params);
			// A response that is not a JSON object throws here and is handled by the catch below.
			jsonObject = new JSONObject(result);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject;
	}

}
