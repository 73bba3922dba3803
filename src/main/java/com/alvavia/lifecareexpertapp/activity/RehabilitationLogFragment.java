/*
 * Shows one patient's rehabilitation log as a pull-to-refresh list, one day at a time. Each load
 * runs getCureLogList on a worker thread, which posts a signed request for one day. The reply
 * reaches handler on the main thread, where getCureLogDatas turns each entry into display text and
 * getListDatas reshapes it into rows kept in cureLogList. Those rows are then written to the
 * cureLog table through DatabaseHelper and shown by a new RehabilitationLogAdapter. The filter
 * dialog rebuilds the list from that table rather than from the network, so it covers only days
 * already loaded. selectDate is the shared cursor: the date picker sets it, pull-up advances it
 * one day and appends, and refresh reloads it.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.RehabilitationLogAdapter;
import com.alvavia.lifecareexpertapp.adapter.RehabilitationLogFilterAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's refresh and load-more listener; views and rows are changed in onCreateView,
 * the dialog listeners and handler, all on the main thread, while worker threads read selectDate
 * and linkManId.
 */
@SuppressLint("ValidFragment")
public class RehabilitationLogFragment extends Fragment implements XListView.IXListViewListener {
	private LayoutInflater inflater;
	private RehabilitationLogAdapter rehabilitationLogAdapter;
	private LinearLayout calendarBtn;
	private TextView showDate;
	private XListView rehabilitation_list;
	private Button filter;// 筛选
	/**
	 * Parts of the last accepted query date as text, with a four-digit year and zero-padded month
	 * and day; they seed the date picker and the shown date, and stay unchanged when a picked date
	 * is rejected.
	 */
	private String defaultYear, defaultMonth, defaultDay;
	private ListView filter_list;
	private RelativeLayout back,title;
	private TextView titleText;
	private RelativeLayout sendAdvice;
	private String patientName;
	private String linkManId;
	/**
	 * Display labels of the filter rows that were checked at the last confirm; passed to the cache
	 * query.
	 */
	private List<String> amounts = new ArrayList<String>();
	private DatabaseHelper databaseHelper;
	private String userName, password, sessionId, sessionToken, exptId;
	private SharedPreferences sharedPreferences;
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Filter rows, each map holding one label under filter_name; filled by getFilterDatas and
	 * shared with the filter adapter.
	 */
	private List<HashMap<String, String>> list_filter = new ArrayList<HashMap<String, String>>();
	private int start = 1;
	private Handler mHandler;
	private RehabilitationLogFilterAdapter rehabilitationLogFilterAdapter;
	private MyProgressDialog myProgressDialog;
	/**
	 * Query day as yyyyMMdd, sent as queryDay; load-more moves it forward, so after paging it is
	 * the last day fetched, not the day shown in showDate.
	 */
	private String selectDate = "";
	/**
	 * One flag per filter row, in list_filter order: detect, drug, exercise, diet. The length must
	 * stay equal to the number of rows added in getFilterDatas.
	 */
	private boolean[] itemsFlag = { true, true, true, true };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rehabilitation_log, null);
		MyApplication myApplication = ((MyApplication) getActivity()
				.getApplication());
		// Registers the host activity in MyApplication's activity list.
		myApplication.getActivities().add(getActivity());
		// The dialog is shown only by showTime but is dismissed by every handler case, so
		// dismissing it on the startup load is harmless.
		myProgressDialog = MyProgressDialog.createDialog(getActivity());
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		// Requires the host activity's intent to carry extras; linkManId picks whose log is loaded
		// and is also copied into every row.
		linkManId = getActivity().getIntent().getExtras().getString("linkManId");
		databaseHelper = new DatabaseHelper(getActivity());
		// 设置SharedPreferences对象，读取登录信息
		sharedPreferences = getActivity().getSharedPreferences(
				"com.alvavia.expert.login", Context.MODE_PRIVATE);
		// 得到sharedPreferences对象中保存的用户名，密码，sessionId，sessionToken，exptId
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");

		mHandler = new Handler();
		filter = (Button) view.findViewById(R.id.rehabilitation_log_filter);
		showDate = (TextView) view.findViewById(R.id.rehabilitation_show_date);
		// 显示当前时间
		showDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		rehabilitation_list = (XListView) view
				.findViewById(R.id.rehabilitation_list);
		// Enables pull-up, which calls onLoadMore; this fragment receives both the pull-down and
		// pull-up callbacks.
		rehabilitation_list.setPullLoadEnable(true);
		rehabilitation_list.setXListViewListener(this);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;// 月是没有当前月的，因为计算机月是从0开始的
		int day = calendar.get(Calendar.DATE);
		// Zero-padding keeps the string eight characters long: month 3 and day 5 become 03 and 05,
		// which the fixed substrings below split back into year, month and day.
		String dayStr = "" + day;
		String monthStr = "" + month;
		if (day < 10) {
			dayStr = "0" + day;
		}
		if (month < 10) {
			monthStr = "0" + month;
		}
		selectDate = year + monthStr + dayStr;
		// Offsets 0 to 4, 4 to 6 and 6 to 8 rely on the eight-character yyyyMMdd layout built just
		// above.
		defaultYear = selectDate.substring(0, 4);
		defaultMonth = selectDate.substring(4, 6);
		defaultDay = selectDate.substring(6, 8);
		//获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Gives the same yyyyMMdd value as the hand-built string, so the defaults and selectDate
		// agree.
		selectDate=sdf.format(new Date());
		// 清空记录
		databaseHelper.deleteAll("cureLog");
		// Runs after the cache table is emptied, so the table starts with only this screen's rows;
		// the network call stays off the main thread and the reply goes to handler as what=1,
		// which replaces the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
			
						JSONObject json = getCureLogList(selectDate);
						Message message = new Message();
						message.obj = json;
						message.what = 1;
						handler.sendMessage(message);
					
			}
		}).start();
		
		calendarBtn = (LinearLayout) view.findViewById(R.id.rehabilitation_select_date1);
		// Must run before the filter adapter is built, since the adapter is given list_filter and
		// itemsFlag; each call appends four more rows.
		getFilterDatas();
		rehabilitationLogFilterAdapter = new RehabilitationLogFilterAdapter(
				getActivity(), list_filter, itemsFlag);
		patientName = getActivity().getIntent().getExtras()
				.getString("patientName");

		sendAdvice = (RelativeLayout) view.findViewById(R.id.right_btn);
		back = (RelativeLayout) view.findViewById(R.id.back_btn2);
		title = (RelativeLayout) view.findViewById(R.id.title);
		// Hides this layout's own title bar, although titleText is still filled.
		title.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.title_glob_text2);
		titleText.setText(patientName
				+ getResources().getString(R.string.rehabilitation_log));
		// Takes the right button's first child as its icon image.
		ImageView rightImg = (ImageView) sendAdvice.getChildAt(0);
		rightImg.setImageDrawable(getResources().getDrawable(R.drawable.edit_msg3));

		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 初始化LayoutInflater
		// 加个功能，点击筛选按钮，弹出一个Dialog，里边是个ListView
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化AlertDialog构造器
				rehabilitation_list.setVisibility(View.VISIBLE);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.rehabilitation_log_filter, null);// 获取布局
				filter_list = (ListView) view.findViewById(R.id.filter_list);
				// The same adapter, built once with list_filter and itemsFlag, is reused each time
				// the dialog opens.
				filter_list.setAdapter(rehabilitationLogFilterAdapter);
				builder.setView(view);
				builder.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The checked labels are rebuilt from scratch on every confirm.
								amounts.clear();
								// Reads the row views the list has laid out, using child index i
								// as the row index into itemsFlag; this lines up with list_filter
								// order while the rows are laid out starting from the first.
								for (int i = 0; i < filter_list.getChildCount(); i++) {
									if (filter_list.getChildAt(i) != null) {
										CheckBox checkBox = (CheckBox) filter_list
												.getChildAt(i)
												.findViewById(
														R.id.log_filter_item_check);
										Log.d("checkBox", checkBox.isChecked()
												+ "");
										if (checkBox.isChecked()) {
											TextView name = (TextView) filter_list
													.getChildAt(i).findViewById(
															R.id.log_filter_item_name);
											// The label added here is the same string resource
											// that getCureLogDatas writes as logAmount, for
											// example the detect label for detect entries, which
											// lets the cache query match rows by kind.
											amounts.add(name.getText()
													.toString());
											itemsFlag[i] = true;
										} else {
											itemsFlag[i] = false;
										}
									}
								}
								// Filters cached rows instead of sending a request, so only days
								// already loaded appear; only the adapter is replaced, and
								// cureLogList keeps every row for later paging.
								List<HashMap<String, String>> filteredList = databaseHelper
										.selectAllcureLog("cureLog", amounts);
								rehabilitationLogAdapter = new RehabilitationLogAdapter(
										getActivity(), filteredList);
								rehabilitation_list
										.setAdapter(rehabilitationLogAdapter);

							}
						});
				// 设置一个取消的按钮
				builder.setNegativeButton(getResources().getString(R.string.cancle), null);
				// 让弹出框显示
				builder.create().show();
			}
		});
		// 选择日期控件
		calendarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 时间选择
				showTime();
			}
		});
		// 点击发送通知按钮
		sendAdvice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the patient name and linkManId on to the report screen.
				Intent intent = new Intent(getActivity(),SendReportActivity.class); // 创建启动另一个界面的Intent
				intent.putExtra("patientName", patientName);
				intent.putExtra("linkManId", linkManId);
				startActivity(intent); // 启动Intent						
			}
		});

		return view;
	}
	// 时间选择
		public void showTime() {
		// Opens the picker on the last accepted date; the month is reduced by one because
		// DatePickerDialog counts months from 0.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// 用户选择好的时间会在这里触发,monthOfYear+1的原因是monthOfYear是从0开始的
						monthOfYear += 1;
						// Builds yyyyMMdd in the same layout as selectDate: a month index of 2
						// becomes 3 after the increment, then 03.
						String dayStr = "" + dayOfMonth;
						String monthStr = "" + monthOfYear;
						// 不足两位时前面补0
						if (dayOfMonth < 10) {
							dayStr = "0" + dayOfMonth;
						}
						if (monthOfYear < 10) {
							monthStr = "0" + monthOfYear;
						}
						String pickedDate = year + monthStr + dayStr;
						// 选择的日期不能晚于当前时间
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						try {
							// The picked string parses to midnight of that day, so today passes
							// and only later days are rejected; a rejection leaves selectDate and
							// the defaults as they were.
							if (sdf.parse(pickedDate).getTime() > new Date().getTime()) {
								Toast.makeText(
										getActivity(),
										getResources().getString(R.string.edit_right_log_day),
										2000).show();
							} else {
								// On an accepted day the query day and defaults are updated, then
								// a fetch as what=1 clears and replaces the current rows.
								selectDate = year + monthStr + dayStr;
								defaultYear = "" + year;
								defaultMonth = monthStr;
								defaultDay = dayStr;
								myProgressDialog.show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										
											   JSONObject json = getCureLogList(selectDate);
												Message message = new Message();
												message.obj = json;
												message.what = 1;
												handler.sendMessage(message);
										
									}
								}).start();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Runs in both branches, so after a rejection the text shows the previous
						// accepted date again.
						showDate.setText(defaultYear + "-" + defaultMonth + "-"
								+ defaultDay);
					}
				}, Integer.parseInt(defaultYear),
				Integer.parseInt(defaultMonth) - 1,
				Integer.parseInt(defaultDay));
		dpd.show();
	}
	
	/**
	 * 获取康复日志
	 */
	public JSONObject getCureLogList(String queryDay) {
		// Stays an empty object unless the reply parses; each caller posts whatever is returned to
		// handler.
		JSONObject jsonObject2 = new JSONObject();
		try {
			 HashMap<String, String> map = new HashMap<String, String>();
			HttpUtil http = new HttpUtil(); 
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			map.put("linkManId", linkManId);
			map.put("queryDay", queryDay);
			// The signature covers only linkManId and queryDay, keyed with sessionToken; sessionId
			// is sent but is not part of the signed map.
			String sign = GetSign.sortString(map, sessionToken) ;
			params2.add(new BasicNameValuePair("sign", sign));
			params2.add(new BasicNameValuePair("sessionId", sessionId));
			params2.add(new BasicNameValuePair("linkManId", linkManId));
			params2.add(new BasicNameValuePair("queryDay", queryDay));
			// Blocking network call; each caller runs this method on a worker thread.
			String jsonString2 = http
					.doPost(
							"lcp-laop/rest/laop/linkMan/cureLog?method=queryCureLogTimeLine",	
							params2);	
			 // JSONObject结构
				jsonObject2 = new JSONObject(jsonString2);
				return jsonObject2;

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this posts what=2 for the busy toast; the caller then also posts the
			// empty object, so case 1 or 4 runs next, finds no ret_code and only ends the refresh
			// state.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject2;
	}

	// 获取康复日志列表记录数据
		public List<HashMap<String, String>> getCureLogDatas(JSONArray cureLogLists) {
		// Builds one map per entry with the keys time, logAmount (kind label), linkManId and
		// logSpecies (detail text); a JSONException stops the loop and returns the entries built
		// before it.
		List<HashMap<String, String>> cureLogDatas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> cureLogData = new HashMap<String, String>();
		try {
			for (int i = 0; i < cureLogLists.length(); i++) {
				cureLogData = new HashMap<String, String>();
				// An entry whose logType matches none of the four kinds is still added, as an
				// empty map.
				if ("detect".equals(cureLogLists.getJSONObject(i)
						.getString("logType"))) {
					// JSONObject结构
					cureLogData.put("time", cureLogLists.getJSONObject(i)
							.getJSONObject("detectLog").getString("detectTime"));
					cureLogData.put("logAmount",
							getResources().getString(R.string.detect));
					cureLogData.put("linkManId", linkManId);
					String dataSource ="";
					// Codes 01 and 02 pick one of two source labels; any other code leaves the
					// label empty.
					if("01".equals(cureLogLists.getJSONObject(i)
							.getJSONObject("detectLog").getString("dataSource").trim())) {
						dataSource = getResources().getString(R.string.GlucoTrack);
					}else if("02".equals(cureLogLists.getJSONObject(i)
							.getJSONObject("detectLog").getString("dataSource").trim())) {
						dataSource = getResources().getString(R.string.otherSource);
					}
					// 判断血糖还是血红蛋白，若为空或0不显示
					if ("".equals(cureLogLists.getJSONObject(i)
							.getJSONObject("detectLog").getString("glucose"))
							|| "0".equals(cureLogLists.getJSONObject(i)
									.getJSONObject("detectLog")
									.getString("glucose"))) {
						// A glucose value that is empty or 0 shows only hemoglobinef as a
						// percentage; otherwise an empty or 0 hemoglobinef shows glucose only, and
						// when both are present two lines are built, each ending with the source
						// label.
						cureLogData.put("logSpecies", getResources().getString(R.string.hemoglobin)
								+ "  " +
								cureLogLists.getJSONObject(i).getJSONObject("detectLog")
								.getString("hemoglobinef") + "%  "  +dataSource);
					} else {
						if ("".equals(cureLogLists.getJSONObject(i)
								.getJSONObject("detectLog")
								.getString("hemoglobinef"))
								|| "0".equals(cureLogLists.getJSONObject(i)
										.getJSONObject("detectLog")
										.getString("hemoglobinef"))) {
							// 只显示血糖指标
							cureLogData
									.put("logSpecies",
											getResources().getString(R.string.glucose)
													+ "  "
													+ cureLogLists
															.getJSONObject(i)
															.getJSONObject(
																	"detectLog")
															.getString(
																	"glucose")
													+ "mmol/L" + "  " + dataSource);
						} else {
							// 血糖、血红蛋白指标都显示
							cureLogData.put(
									"logSpecies",
									getResources().getString(R.string.glucose)
											+ "  "
											+ cureLogLists
													.getJSONObject(i)
													.getJSONObject("detectLog")
													.getString("glucose")
											+ "mmol/L  " +dataSource
											+ "\n" + getResources().getString(R.string.hemoglobin) + "  "
											+ cureLogLists.getJSONObject(i).getJSONObject("detectLog").getString("hemoglobinef")
											+ "%  " + dataSource);
						}
					}
				} else if ("diet".equals(cureLogLists.getJSONObject(i)
						.getString("logType"))) {
					// 饮食日志
					cureLogData.put("time", cureLogLists.getJSONObject(i)
							.getJSONObject("dietLog").getString("eatTime"));
					cureLogData.put("logAmount",
							getResources().getString(R.string.diet));
					cureLogData.put("linkManId", linkManId);
					String logSpecies = "";
					JSONArray foodLists = cureLogLists.getJSONObject(i)
							.getJSONObject("dietLog").getJSONArray("foodList");
					// The total-calorie line comes first; logSpecies is still empty here, so
					// nothing follows the newline until the food lines are appended.
					logSpecies = getResources().getString(R.string.total_mode5)
							+ cureLogLists.getJSONObject(i)
									.getJSONObject("dietLog").getString("calorie")
							+ getResources().getString(R.string.calorie)
							+ "\n" + logSpecies;
					// Each food adds sort, name, weight with unit and calories, and every item but
					// the last ends in a newline, so there is no trailing break; logSpecies is
					// stored inside the loop, so an empty foodList leaves that key unset.
					for (int j = 0; j < foodLists.length(); j++) {
						String units = "";
						// 01：g 02：mg
						if ("01".equals(foodLists.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.g);
						} else if ("02".equals(foodLists.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.mg);
						}
						// 判断最后一个不换行，不是最后一个换行
						if (j != foodLists.length() - 1) {
							logSpecies = logSpecies
									+ foodLists.getJSONObject(j)
											.getString("sort")
									+ "  "
									+ foodLists.getJSONObject(j).getString("food")
									+ " "
									+ foodLists.getJSONObject(j).getString(
											"weight")
									+ units
									+ "  "
									+ foodLists.getJSONObject(j).getString(
											"calorie")
									+ getResources().getString(R.string.calorie) + "\n";
						} else {
							logSpecies = logSpecies
									+ foodLists.getJSONObject(j)
											.getString("sort")
									+ "  "
									+ foodLists.getJSONObject(j).getString("food")
									+ " "
									+ foodLists.getJSONObject(j).getString(
											"weight")
									+ units
									+ "  "
									+ foodLists.getJSONObject(j).getString(
											"calorie")
									+ getResources().getString(R.string.calorie);
						}
						cureLogData.put("logSpecies", logSpecies);
					}
				} else if ("drug".equals(cureLogLists.getJSONObject(i)
						.getString("logType"))) {
					cureLogData.put("time", cureLogLists.getJSONObject(i)
							.getJSONObject("drugLog").getString("medicineTime"));
					cureLogData.put("logAmount",
							getResources().getString(R.string.drug));
					cureLogData.put("linkManId", linkManId);
					String logSpecies = "";
					JSONArray medicineLists = cureLogLists.getJSONObject(i)
							.getJSONObject("drugLog")
							.getJSONArray("medicineList");
					// One line per medicine, as sort, drug, usage label and dose with unit, joined
					// by newlines; as with diet, the key is set only when medicineList has items.
					for (int j = 0; j < medicineLists.length(); j++) {
						// Usage codes outside 01 to 04 and unit codes outside 01 to 08 leave their
						// labels empty.
						String methodTake = "";
						// 用药方式 01~04
						if ("01".equals(medicineLists.getJSONObject(j)
								.getString("usage").trim())) {
							methodTake = getResources().getString(R.string.mode1);
						} else if ("02".equals(medicineLists
								.getJSONObject(j).getString("usage")
								.trim())) {
							methodTake = getResources().getString(R.string.mode2);
						} else if ("03".equals(medicineLists
								.getJSONObject(j).getString("usage")
								.trim())) {
							methodTake = getResources().getString(R.string.mode3);
						} else if ("04".equals(medicineLists
								.getJSONObject(j).getString("usage")
								.trim())) {
							methodTake = getResources().getString(R.string.mode4);
						}
						String units = "";
						// 01：mg 02：g 03:li 04:pian 05：unit 06:ml 07：unit_zhi 08:ping
						if ("01".equals(medicineLists.getJSONObject(j).getString(
								"unit"))) {
							units = getResources().getString(R.string.mg);
						} else if ("02".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.g);
						} else if ("03".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.li);
						} else if ("04".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.pian);
						} else if ("05".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.unit);
						} else if ("06".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.ml);
						} else if ("07".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.unit_zhi);
						} else if ("08".equals(medicineLists
								.getJSONObject(j).getString("unit"))) {
							units = getResources().getString(R.string.ping);
						}
						if (j != medicineLists.length() - 1) {
							logSpecies = logSpecies
									+ medicineLists.getJSONObject(j)
											.getString("sort")
									+ "  "
									+ medicineLists.getJSONObject(j).getString(
											"drug")
									+ "  " + methodTake + "  "
									+ medicineLists.getJSONObject(j).getString(
											"dose") + units + "\n";
						} else {
							logSpecies = logSpecies
									+ medicineLists.getJSONObject(j)
											.getString("sort")
									+ "  "
									+ medicineLists.getJSONObject(j).getString(
											"drug")
									+ "  " + methodTake + "  "
									+ medicineLists.getJSONObject(j).getString(
											"dose") + units;
						}
						cureLogData.put("logSpecies", logSpecies);
					}
				} else if ("exercise".equals(cureLogLists.getJSONObject(i)
						.getString("logType").trim())) {
					// Exercise has a single detail line: sport name, duration in minutes and
					// calories.
					cureLogData.put("time", cureLogLists.getJSONObject(i)
							.getJSONObject("exerciseLog").getString("sportTime"));
					cureLogData.put("logAmount",
							getResources().getString(R.string.exercise));
					cureLogData.put("linkManId", linkManId);
					cureLogData.put("logSpecies", cureLogLists.getJSONObject(i).
							getJSONObject("exerciseLog").getString("sportName")
							+ "  "
							+ cureLogLists.getJSONObject(i)
							.getJSONObject("exerciseLog").getString("duration")
							+ getResources().getString(R.string.minute)
							+ "  "
							+ cureLogLists.getJSONObject(i)
							.getJSONObject("exerciseLog").getString("calorie")
							+ getResources().getString(R.string.calorie));
				}
				// Added after its branch, so each array element yields one row unless parsing
				// throws first.
				cureLogDatas.add(cureLogData);
			}
			return cureLogDatas;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cureLogDatas;
	}

	// 遍历所有康复日志列表记录数据
	List<HashMap<String, String>> cureLogList = new ArrayList<HashMap<String, String>>();

	/**
	 * Appends reshaped rows to the shared cureLogList and returns that same list, so callers
	 * decide whether to clear it first: handler case 1 does and case 4 does not.
	 */
	public List getListDatas(List<HashMap<String, String>> cureLogLists) {
		HashMap<String, String> cureLogData;
		for (int i = 0; i < cureLogLists.size(); i++) {
			cureLogData = new HashMap<String, String>();
			// 获得时间，将时间分割为日期和时间
			String logTime = cureLogLists.get(i).get("time");
			String time = "";
			String date = "";
			// A time of at least 12 characters is split by position, so 123456789012 gives the
			// date 34/56/78 and the time 90:12; a null or shorter time leaves both empty.
			if (logTime != null && logTime.length() >= 12) {
				date = logTime.substring(2, 4) + "/" + logTime.substring(4, 6) + "/"
						+ logTime.substring(6, 8);
				time = logTime.substring(8, 10) + ":" + logTime.substring(10, 12);
			}
			// 得到记录日志日期
			cureLogData.put("log_date", date);
			// 得到记录日志时间
			cureLogData.put("log_time", time);
			// 得到记录日志种类
			cureLogData.put("log_species", cureLogLists.get(i)
					.get("logSpecies"));
			// 得到记录日志数量
			cureLogData.put("log_amount", cureLogLists.get(i).get("logAmount"));
			cureLogData.put("linkManId", linkManId);
			cureLogList.add(cureLogData);
		}
		return cureLogList;
	}

	// 筛选
	public List getFilterDatas() {
		// Adds four rows in the order detect, drug, exercise, diet, which the itemsFlag indexes
		// follow; the labels are the same resources used as logAmount, so checked names can match
		// cached rows.
		HashMap<String, String> filterData;
		filterData = new HashMap<String, String>();
		// 添加记录项,参数数组的第一个是Key即键值
		filterData.put("filter_name", getResources().getString(R.string.detect));
		list_filter.add(filterData);
		HashMap<String, String> filterData1;
		filterData1 = new HashMap<String, String>();
		filterData1.put("filter_name", getResources().getString(R.string.drug));
		list_filter.add(filterData1);

		HashMap<String, String> filterData2;
		filterData2 = new HashMap<String, String>();
		filterData2.put("filter_name", getResources().getString(R.string.exercise));
		list_filter.add(filterData2);
		HashMap<String, String> filterData3;
		filterData3 = new HashMap<String, String>();
		filterData3.put("filter_name", getResources().getString(R.string.diet));
		list_filter.add(filterData3);

		return list_filter;
	}

	/**
	 * 异步通讯返回
	 */
	private Handler handler = new Handler() {
        // Runs on the main thread, so rows, adapters and the dialog are changed only here: what=1
        // replaces the rows, 2 shows the busy toast and 4 appends.
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the user left the screen is dropped: the fragment is detached.
            if (!isAdded()) return;
            switch (msg.what) {
                case 1: // 数据加载成功
                	myProgressDialog.dismiss();
        			JSONObject jsonObject = (JSONObject) msg.obj;
				
					try {
						// A ret_code of 0 means success and -6 is treated as an expired session;
						// any other code leaves the list as it was.
						if("0".equals(jsonObject.getString("ret_code"))) {
							jsonObject.getJSONArray("cureLogList").length();
							// The shared list is cleared first, so the new reply replaces the
							// shown rows instead of extending them.
							cureLogList.clear();
							List<HashMap<String, String>> cureLogLists = getCureLogDatas(jsonObject.getJSONArray("cureLogList"));
							getListDatas(cureLogLists);
							// Writes the rows to the cureLog table that the filter dialog reads
							// from.
							databaseHelper.insertCureLog("cureLog", cureLogList);
							//显示日志
							rehabilitationLogAdapter = new  RehabilitationLogAdapter(getActivity(), cureLogList);
							rehabilitation_list.setAdapter( rehabilitationLogAdapter); 
						}else if("-6".equals(jsonObject.getString("ret_code"))){
							Toast.makeText(getActivity(),
									getResources().getString(R.string.account_time_out), 2000).show();
							// Waits 2000 ms on a separate thread so the timeout toast is seen
							// before the login screen opens.
							// Kept here, so the login screen still opens if the user leaves during the wait.
							final Activity activity = getActivity();
							new Thread(new Runnable(){
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Runs after any ret_code and after a parse error, so in this case the pull
					// header and footer always stop.
					onLoad();
                    break;
                case 2: // 数据加载失败
                	// Does not end the list's refresh state; the empty-object message the worker
                	// posts right after this one does that.
                	myProgressDialog.dismiss();
					Toast.makeText(getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;
                case 3:// 查询日志记录条数
                        	myProgressDialog.dismiss();
							JSONObject jsonObject3 = (JSONObject) msg.obj;
							try {
								if("0".equals(jsonObject3.getString("ret_code"))) {
									"0".equals(jsonObject3.getString("cureLogListSize"));
								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						break;
			
				// Appends the next day's entries to cureLogList and the cache. Unlike what=1, it
				// does not clear the list. The list gets a new adapter of cureLogList: the current one
				// may show the filtered rows, or be missing when the first load failed.
				case 4:
					// 数据加载成功
					myProgressDialog.dismiss();
					JSONObject jsonObject4 = (JSONObject) msg.obj;
					try {
						if("0".equals(jsonObject4.getString("ret_code"))) {
							List<HashMap<String, String>> cureLogLists2 = getCureLogDatas(jsonObject4.getJSONArray("cureLogList"));
							//将每页要加载的记录缓存下来，以便筛选时用。数据库的每条数据对应每个List<HashMap<String, String>>
							getListDatas(cureLogLists2);
							// Inserts the whole of cureLogList, earlier days included, not only
							// the rows parsed from this reply.
							databaseHelper.insertCureLog("cureLog", cureLogList);
						
							rehabilitationLogAdapter = new RehabilitationLogAdapter(getActivity(), cureLogList);
							rehabilitation_list.setAdapter(rehabilitationLogAdapter);
							}				
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					onLoad();
					break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * Ends both the pull-down and pull-up states and stamps the refresh time as HH:mm:ss.
	 */
	private void onLoad() {
		rehabilitation_list.stopRefresh();
		rehabilitation_list.stopLoadMore();
		rehabilitation_list.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Reloads selectDate as what=1; after paging, selectDate is the last day appended, so a
		// refresh shows only that day.
		start = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
			
						JSONObject json = getCureLogList(selectDate);
						Message message = new Message();
						message.obj = json;
						message.what = 1;
						handler.sendMessage(message);
					
			}
		}).start();
		
	}
    /*
     * 上拉加载更多
     */
	@Override
	public void onLoadMore() {
		// Moves selectDate one day forward with Calendar, which rolls over month and year ends,
		// then fetches as what=4 to append; unlike showTime, there is no check against the current
		// date here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date d;
		try {
			d = sdf.parse(selectDate);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DATE, 1);
			d = c.getTime();
			selectDate = sdf.format(d);
			new Thread(new Runnable() {
				@Override
				public void run() {
				
							JSONObject json = getCureLogList(selectDate);
							Message message = new Message();
							message.obj = json;
							message.what = 4;
							handler.sendMessage(message);
						
				}
			}).start();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
