/*
 * Drives the phone-number registration screen for an expert account. It reads zone and mobile from
 * the launching intent and collects the captcha, password, name, sex, birthday, department,
 * hospital and center. It checks them and posts them to the accountRegist endpoint. Three
 * background Runnables do the network work (center list, captcha request, registration) and report
 * back through two Handlers by message code, so all widget changes happen on the main thread.
 * Department choices come from the local DatabaseHelper table "department" and the selection map
 * shared through MyApplication, while centers come from the server. The fields departmentId,
 * centerIdStr, birthday and sex hold the current choices, and registThread reads them when it
 * runs.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.DepartmentListAdapter1;
import com.alvavia.lifecareexpertapp.adapter.DepartmentListAdapter2;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.CharUtil;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;
import com.alvavia.lifecareexpertapp.utils.TimerCount;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state across callbacks; everything runs on the main thread except the three
 * Runnables, which pass their results back through the Handlers.
 */
public class RegisterActivity extends BaseActivity {
	private Spinner sex_spinner;
	private Spinner centerSpinner;
	private EditText registCode, userName,  editDepartment,
			loginPassword, datasTime,editHospital;
	private Button regist, getValidate;
	private RelativeLayout back;
	private TextView titleText;
	/**
	 * Placeholder until onCreate replaces it with R.string.sex_nan; registThread compares it
	 * against the two sex resource strings, so it must hold one of them exactly.
	 */
	private String sex = "男";
	private Calendar calendar;
	private ArrayAdapter adapter;
	private DepartmentListAdapter1 departmentListAdapter1;
	private ListView listView1,listView2;
	private MyProgressDialog myProgressDialog;
	private DatabaseHelper databaseHelper;
	private MyApplication myApplication;
	/**
	 * defaultYear, defaultMonth and defaultDay seed the DatePickerDialog as zero-padded strings
	 * such as "03", and birthday is yyyyMMdd. centerIdStr stays "1" until the center list arrives,
	 * and departmentId stays null until handler case 3 sets it.
	 */
	private String defaultYear, defaultMonth, defaultDay,birthday, mobile, zone,
			departmentId,centerIdStr="1";
	/**
	 * centerNames and centerIds are parallel, so one spinner position indexes both; only
	 * setCenterIdName fills them.
	 */
	private List<String> centerNames = new ArrayList<String>();
	private List<String> centerIds = new ArrayList<String>();
	private List<HashMap<String, String>> departmentList = new ArrayList<HashMap<String,String>>();
	/**
	 * Parallel id and name lists filled by setDepartmentIdName; handler case 3 presets
	 * departmentId from the first id.
	 */
	private List<String> departmentIdList = new ArrayList<String>();
	private List<String> departmentNameList  = new ArrayList<String>();
	/**
	 * list1 holds the top-level departments (parent "1") and list2 the children of the row picked
	 * in list1; both are reloaded every time the department dialog opens.
	 */
	private List<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> departments = new ArrayList<HashMap<String, String>>();
	/**
	 * Shared with MyApplication; the dialog's OK button reads the selection back from
	 * MyApplication rather than from this copy.
	 */
	private HashMap<String, String> selectDepartment = new HashMap<String, String>();
	private TimerCount timerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(RegisterActivity.this);
		selectDepartment = myApplication.getSelectDepartment();
		sex = getResources().getString(R.string.sex_nan);
		final String[] sexs = new String[] { getResources().getString(R.string.sex_nan), getResources().getString(R.string.sex_nv)};
		databaseHelper = new DatabaseHelper(RegisterActivity.this);
		
		// The thread starts before the dialog and spinners are assigned below. That works because
		// handler was created on the main thread and cannot process the reply until onCreate
		// returns.
		new Thread(getCenterList).start();
		myProgressDialog = MyProgressDialog.createDialog(RegisterActivity.this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		// The launching intent must carry extras with "zone" and "mobile"; both are sent with the
		// captcha and registration requests.
		zone = this.getIntent().getExtras().getString("zone");
		mobile = this.getIntent().getExtras().getString("mobile");
		calendar = Calendar.getInstance();
		registCode = (EditText) findViewById(R.id.reg_identifying_code);
		userName = (EditText) findViewById(R.id.reg_nick_name);
		editDepartment = (EditText) findViewById(R.id.edit_department);
		editHospital = (EditText) findViewById(R.id.edit_hospital);
		loginPassword = (EditText) findViewById(R.id.reg_pass_w);
		regist = (Button) findViewById(R.id.r_register);
		getValidate = (Button) findViewById(R.id.to_obtain);
		// Built with 60000 ms in total, 1000 ms ticks and the getValidate button; it is started at
		// once here and again on every click.
		timerCount = new TimerCount(60000L, 1000L, getValidate);
		timerCount.start();
		getValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.start();
				// The button is made unclickable and greyed before the request thread starts, so
				// further taps do not reach this listener.
				getValidate.setClickable(false);
				new Thread(getCaptchaThread).start();
				getValidate.setBackgroundColor(Color.parseColor("#b5b5b5"));
			}
		});
		/* 返回按钮 */
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		datasTime = (EditText) findViewById(R.id.dates_times);
		sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
		centerSpinner = (Spinner) findViewById(R.id.centerId_spinner);
		titleText.setText(getResources().getString(R.string.regist_by_phone));
		adapter = new ArrayAdapter(RegisterActivity.this,
				android.R.layout.simple_spinner_item, sexs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex_spinner.setAdapter(adapter);
		datasTime.setHint(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// birthday defaults to today in yyyyMMdd; the fixed ranges 0-4, 4-6 and 6-8 then split it
		// into year, month and day for the picker.
		birthday = new SimpleDateFormat("yyyyMMdd").format(new Date());
		defaultYear = birthday.substring(0, 4);
		defaultMonth = birthday.substring(4, 6);
		defaultDay = birthday.substring(6, 8);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure shows a toast. The captcha
				// is trimmed but the password and name are checked as typed. For example, a
				// five-character password stops at the length check even if its characters would
				// also fail checkChar2.
				if ("".equals(registCode.getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.edit_code), Toast.LENGTH_LONG).show();
				} else if ("".equals(loginPassword.getText().toString())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.edit_login_password), Toast.LENGTH_LONG).show();
				} else if (loginPassword.getText().toString().length() < 6) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_password_setting_error1), Toast.LENGTH_LONG).show();
				} else if (!CharUtil.checkChar2(loginPassword.getText().toString())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_password_setting_error), Toast.LENGTH_LONG).show();
				} else if ("".equals(userName.getText().toString())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.edit_user_name), Toast.LENGTH_LONG).show();
				} else if (!CharUtil.checkChar(userName.getText().toString())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.username_setting_error), Toast.LENGTH_LONG).show();
				} else if (userName.getText().toString().length() > 24) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.username_setting_error), Toast.LENGTH_LONG).show();
				} else if ("1".equals(departmentId)) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.choose_department_error), Toast.LENGTH_LONG).show();
				} else if ("".equals(editHospital.getText().toString())) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.choose_hospital), Toast.LENGTH_LONG).show();
				} else {
					// Handler case 1 or 2 dismisses the dialog, whichever outcome registThread
					// reports.
					myProgressDialog.show();
					new Thread(registThread).start(); // 注册线程
				}
			}
		});

		datasTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DatePickerDialog(RegisterActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								// DatePicker months are zero-based, so one is added before
								// padding. Picking month index 2 and day 5 gives "03" and "05",
								// and birthday becomes the year followed by "0305".
								month = month + 1;
								String day = dayOfMonth + "";
								String months = month + "";
								String years = +year + "";
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								}
								if (month < 10) {
									months = "0" + month;
								}
								birthday = year + months + day;
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
								try {
									long birthdays = format.parse(birthday).getTime();
									long times = new Date().getTime();
									// A birthday later than the current moment is replaced by
									// today's date; the field shows today and a toast asks for a
									// valid birthday.
									if (birthdays > times) {
										birthday = format.format(new Date());
										day = birthday.substring(6, 8);
										months = birthday.substring(4, 6);
										years = birthday.substring(0, 4);

										datasTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
										Toast.makeText(RegisterActivity.this, getResources().getString(R.string.edit_right_birthday),2000).show();
									} else {
										datasTime.setText(year + "-" + months
												+ "-" + day);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The chosen values are kept so the next picker opens on them;
								// Integer.parseInt accepts the zero-padded strings.
								defaultDay = day;
								defaultMonth = months;
								defaultYear = year + "";
							}
						}, Integer.parseInt(defaultYear),
						Integer.parseInt(defaultMonth) - 1,
						Integer.parseInt(defaultDay)).show();
			}
		});

		sex_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] sexs = new String[] { getResources().getString(R.string.sex_nan), getResources().getString(R.string.sex_nv) };
				// position indexes the same two-string order the sex adapter was built with, so
				// index 0 is sex_nan and index 1 is sex_nv.
				sex = sexs[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		centerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The lookup into centerIds works because the spinner adapter is built from
				// centerNames in the same order.
				centerIdStr = centerIds.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		editDepartment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Parent id "1" gives the top level, and the right-hand list starts with the
				// children of the first top-level row, so list1 must be non-empty for get(0).
				list1 = databaseHelper.selectDepartmentByParentId("department", "1");
				list2 = databaseHelper.selectDepartmentByParentId("department", list1.get(0).get("departmentId"));
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.choose_department_filter,null);
				listView1 = (ListView) view.findViewById(R.id.department_list1);
				listView2 = (ListView) view.findViewById(R.id.department_list2);
				departmentListAdapter1 = new DepartmentListAdapter1(RegisterActivity.this, list1, listView1);
				listView1.setAdapter(departmentListAdapter1);
				listView2.setAdapter(new DepartmentListAdapter2(RegisterActivity.this, list2, listView2, selectDepartment));
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// The adapter's flag is true only when the first row is clicked.
						if(position == 0){
							departmentListAdapter1.setFlag(true);
						}else{
							departmentListAdapter1.setFlag(false);
						}
						// getChildAt counts visible rows only, so the null check skips indices
						// past the last visible row. Every visible row is reset to grey text on
						// white before the clicked row is highlighted.
						for(int i=0;i<list1.size();i++){
							if(listView1.getChildAt(i)!=null){
								TextView textView =(TextView) listView1.getChildAt(i).findViewById(R.id.department_radio1);
								textView.setTextColor(Color.parseColor("#727272"));	
								listView1.getChildAt(i).setBackgroundColor(Color.WHITE);
							}
						}
						itemView.setBackgroundColor(Color.parseColor("#3d8cd3"));
						TextView textView =(TextView) itemView.findViewById(R.id.department_radio1);
						textView.setTextColor(Color.WHITE);	
						list2.clear();
						// The right list is rebuilt with a fresh adapter holding the clicked
						// parent's children, passing the same selectDepartment map.
						list2 = databaseHelper.selectDepartmentByParentId("department", list1.get(position).get("departmentId"));
						listView2.setAdapter(new DepartmentListAdapter2(RegisterActivity.this, list2, listView2, selectDepartment));
					}
				});
				builder.setView(view);
				builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-reads the shared map so the text field and departmentId show what the
						// adapters stored there; Cancel leaves both unchanged.
						selectDepartment = myApplication.getSelectDepartment();
						editDepartment.setText(selectDepartment.get("departmentName"));
						departmentId=selectDepartment.get("departmentId");
					}
				}).setNegativeButton(getResources().getString(R.string.cancle),null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/* 注册线程 */
	private Runnable registThread = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The widgets are read when the thread runs, so the values sent are those on
				// screen at that moment; the password goes through MD5Util.md5 before it is added.
				param.add(new BasicNameValuePair("password", MD5Util.md5(loginPassword.getText().toString())));
				param.add(new BasicNameValuePair("exptName", userName.getText().toString()));
				String sex1 = "";
				// Sex is sent as "01" for the sex_nan string and "00" for sex_nv; any other value
				// sends an empty string.
				if (getResources().getString(R.string.sex_nan).equals(sex)) {
					sex1 = "01";
				} else if (getResources().getString(R.string.sex_nv).equals(sex)) {
					sex1 = "00";
				}
				param.add(new BasicNameValuePair("sex", sex1));
				param.add(new BasicNameValuePair("hospital", editHospital.getText().toString()));
				param.add(new BasicNameValuePair("mobile", mobile.trim()));
				param.add(new BasicNameValuePair("centerId", centerIdStr));
				param.add(new BasicNameValuePair("birthday", birthday));
				param.add(new BasicNameValuePair("departmentId", departmentId));
				param.add(new BasicNameValuePair("zone", zone));
				param.add(new BasicNameValuePair("appType", "4"));
				param.add(new BasicNameValuePair("captcha", registCode.getText().toString().trim()));
				HttpUtil httpUtil = new HttpUtil();
				// Any exception, including a response that is not a JSON object, lands in the
				// catch and is reported as message 2, so the progress dialog is dismissed either
				// way.
				JSONObject jo = new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/expert/account?method=accountRegist", param));
				Message msg = new Message();
				msg.obj = jo;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

		}
	};
	
	private Runnable getCenterList = new Runnable() {
		
		@Override
		public void run() {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("centerId", "1"));
				param.add(new BasicNameValuePair("type", "3"));
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jo = new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/common/hospital?method=getCenterInfoList", param));
				// The single response object is wrapped in a one-element array, and handler case 3
				// reads it back with getJSONObject(0).
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jo);
				Message msg = new Message();
				msg.obj = jsonArray;
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Message codes: 1 carries the registration response and 2 its failure, 3 the center list and
	 * 4 its failure. Created as a field, it binds to the main thread's looper, so its cases may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// ret_code "0" opens FinishRegisterActivity; "-57" and "-56" get their own
					// messages and every other code gets the busy message. A missing ret_code
					// throws JSONException, which is only logged after the dialog has already been
					// dismissed.
					if ("0".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.regist_accepted), Toast.LENGTH_LONG).show();
						Intent it = new Intent(RegisterActivity.this, FinishRegisterActivity.class);
						startActivity(it);
					} else if ("-57".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.code_overdue), Toast.LENGTH_LONG).show();
					} else if ("-56".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.code_is_not_right), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				JSONArray jsonArrays = (JSONArray) msg.obj;
				try {
					// Departments come from the local database, not from the response.
					// departmentId is preset to the first stored id, so departmentIdList must hold
					// at least one id for get(0).
					departmentList = databaseHelper.selectAllDepartmentInfo("department");
					setDepartmentIdName(departmentList);
					departmentId = departmentIdList.get(0);
					JSONObject jsonObject = jsonArrays.getJSONObject(0);
					if("0".equals(jsonObject.getString("ret_code"))){
						// The center spinner is replaced only on ret_code "0". centerIdStr is set
						// to the first center so a request sent without touching the spinner still
						// carries a listed id; this requires centerList to hold at least one entry
						// other than "1".
						setCenterIdName(jsonObject.getJSONArray("centerList"));
						adapter = new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_spinner_item, centerNames.toArray());
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						centerSpinner.setAdapter(adapter);
						centerIdStr = centerIds.get(0);
					} else {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				myProgressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Turns each JSON department into a map of its five string fields, skipping departmentId "1".
	 * An element missing any field throws inside the try and is dropped while the rest continue.
	 * For example, three elements where one has id "1" give a two-entry list.
	 */
	public List<HashMap<String, String>> getDepartmentMap(JSONArray jsonArrays){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int position = 0; position < jsonArrays.length(); position++) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				if(!"1".equals(jsonArrays.getJSONObject(position).getString("departmentId"))){
					map.put("departmentId", jsonArrays.getJSONObject(position).getString("departmentId"));
					map.put("departmentName", jsonArrays.getJSONObject(position).getString("departmentName"));
					map.put("introduction", jsonArrays.getJSONObject(position).getString("introduction"));
					map.put("parentId", jsonArrays.getJSONObject(position).getString("parentId"));
					map.put("seq", jsonArrays.getJSONObject(position).getString("seq"));
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Appends rather than replaces, keeping departmentIdList and departmentNameList aligned index
	 * for index with the given list.
	 */
	public void setDepartmentIdName(List<HashMap<String, String>> departmentList){
		for (int position = 0; position < departmentList.size(); position++) {
				departmentIdList.add(departmentList.get(position).get("departmentId"));
				departmentNameList.add(departmentList.get(position).get("departmentName"));
		}
	}
	
	/**
	 * Skips centerId "1" and appends each id and name together, so both lists stay aligned; an
	 * element that fails to parse is logged and skipped.
	 */
	public void setCenterIdName(JSONArray jsonArrays){
		for (int position = 0; position < jsonArrays.length(); position++) {
			try {	
				if(!"1".equals(jsonArrays.getJSONObject(position).getString("centerId"))){
					centerIds.add(jsonArrays.getJSONObject(position).getString("centerId"));
					centerNames.add(jsonArrays.getJSONObject(position).getString("centerName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 发送验证码 */
	private Runnable getCaptchaThread = new Runnable() {
		@Override
		public void run() {
			try {
				// Passed as a map to doGet, where the other two requests pass NameValuePair lists
				// to doPost.
				Map<String, String> param = new HashMap<String, String>();
				param.put("method", "getCaptcha"); // 获取验证码
				param.put("mobile", mobile.trim());
				param.put("zone", zone);
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jo = new JSONObject(httpUtil.doGet(
						"lcp-laop/rest/laop/common/captcha", param));
				Message msg = new Message();
				msg.obj = jo;
				msg.what = 1;
				captchaHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				captchaHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Reuses codes 1 and 2 separately from handler: 1 carries the captcha response and 2 a request
	 * failure. "-90" and "-91" share the wait_one_minute message, and any other nonzero code shows
	 * the busy message.
	 */
	private Handler captchaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject jo = (JSONObject) msg.obj;
				try {
					if ("0".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.code_sended),Toast.LENGTH_LONG).show();
					} else if ("-59".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.code_limit),Toast.LENGTH_LONG).show();
					} else if ("-90".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
					} else if ("-91".equals(jo.getString("ret_code"))) {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.wait_one_minute),Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
