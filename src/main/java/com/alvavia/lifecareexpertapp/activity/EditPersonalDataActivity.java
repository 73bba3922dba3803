/*
 * Lets the expert edit their profile and send it to the server's accountEdit method. onCreate
 * prefills the form from the local database and wires a sex spinner, a birthday picker and a
 * two-level department dialog that keep sex, birthday and departmentId in fields. Send checks the
 * required fields and starts editThread, which builds and signs the parameters and posts them off
 * the UI thread. The handler then gets what 1 with the JSON reply or what 2 on any failure. On
 * success the sent values are merged into the "last_user" record, so the next visit prefills what
 * was submitted.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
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
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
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
 * 编辑个人资料：姓名、性别、生日、医院、科室、擅长，预填 "last_user"（没有则 "user"），提交 accountEdit
 */
public class EditPersonalDataActivity extends BaseActivity {
	private RelativeLayout back;
	private TextView titleText, showBirthday, editDepartments;
	private EditText editRealName, editHospital, editSkilled;
	private Spinner editSex;
	private LinearLayout chooseBirthday, chooseDepartments;
	private Button send;
	private ListView listView1, listView2;
	private DepartmentListAdapter1 departmentListAdapter1;
	private MyProgressDialog myProgressDialog;
	private DatabaseHelper databaseHelper;
	private MyApplication myApplication;
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in onCreate from the login preferences; each is an empty string when absent.
	 */
	private String sessionId, sessionToken, exptId;
	// 生日 yyyyMMdd，性别 "01" 男 / "00" 女
	private String birthday = "", sex = "01", departmentId = "";
	private List<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	/**
	 * Handed to DepartmentListAdapter2, and reread from the application when the department
	 * dialog's OK is pressed.
	 */
	private HashMap<String, String> selectDepartment = new HashMap<String, String>();
	// 提交的资料，成功后作为待审核资料存入 "last_user"
	private HashMap<String, String> sent = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_data);
		myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		selectDepartment = myApplication.getSelectDepartment();
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		databaseHelper = new DatabaseHelper(this);
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.edit_personal_title));
		editRealName = (EditText) findViewById(R.id.edit_personal_realName);
		editSex = (Spinner) findViewById(R.id.edit_personal_sex);
		chooseBirthday = (LinearLayout) findViewById(R.id.choose_personal_birthday_lay);
		showBirthday = (TextView) findViewById(R.id.show_personal_birthday);
		chooseDepartments = (LinearLayout) findViewById(R.id.edit_personal_departments_lay);
		editDepartments = (TextView) findViewById(R.id.edit_personal_departments);
		editHospital = (EditText) findViewById(R.id.edit_personal_hospital);
		editSkilled = (EditText) findViewById(R.id.edit_skilled);
		send = (Button) findViewById(R.id.send_personal_data);

		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { getResources().getString(R.string.sex_nan), getResources().getString(R.string.sex_nv) });
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editSex.setAdapter(sexAdapter);

		// Must run after the spinner has its adapter, because fillFields may call setSelection(1).
		fillFields();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		editSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the sex_nan entry and maps to "01", position 1 to "00"; these are
				// the same codes fillFields reads back.
				sex = position == 1 ? "00" : "01";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		chooseBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the stored birthday or, when none is set, on today. The
				// yyyyMMdd text is split into 4, 2 and 2 digits, and the month is lowered by one
				// because DatePicker months are 0-based, so "05" becomes index 4.
				String shown = birthday.length() >= 8 ? birthday : new SimpleDateFormat("yyyyMMdd").format(new Date());
				new DatePickerDialog(EditPersonalDataActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// Converts back to yyyyMMdd: the month index is raised by one and
						// everything is zero-padded, so month 0 and day 7 become "0107" after the
						// year.
						String chosen = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
						try {
							// A birthday later than now is rejected with a message, and the
							// previous value stays in birthday and on screen.
							if (format.parse(chosen).getTime() > new Date().getTime()) {
								Toast.makeText(EditPersonalDataActivity.this,
										getResources().getString(R.string.edit_right_birthday), Toast.LENGTH_LONG).show();
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						birthday = chosen;
						showBirthday.setText(showDate(birthday));
					}
				}, Integer.parseInt(shown.substring(0, 4)), Integer.parseInt(shown.substring(4, 6)) - 1,
						Integer.parseInt(shown.substring(6, 8))).show();
			}
		});

		chooseDepartments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Top-level departments have parent id "1"; the second list starts with the
				// children of the first top-level entry.
				list1 = databaseHelper.selectDepartmentByParentId("department", "1");
				list2 = databaseHelper.selectDepartmentByParentId("department", list1.get(0).get("departmentId"));
				AlertDialog.Builder builder = new AlertDialog.Builder(EditPersonalDataActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.choose_department_filter, null);
				listView1 = (ListView) view.findViewById(R.id.department_list1);
				listView2 = (ListView) view.findViewById(R.id.department_list2);
				departmentListAdapter1 = new DepartmentListAdapter1(EditPersonalDataActivity.this, list1, listView1);
				listView1.setAdapter(departmentListAdapter1);
				listView2.setAdapter(new DepartmentListAdapter2(EditPersonalDataActivity.this, list2, listView2, selectDepartment));
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						departmentListAdapter1.setFlag(position == 0);
						// getChildAt only has views for visible rows, hence the null check. Every
						// visible row is reset to grey text on white before the tapped row is
						// highlighted.
						for (int i = 0; i < list1.size(); i++) {
							if (listView1.getChildAt(i) != null) {
								TextView textView = (TextView) listView1.getChildAt(i).findViewById(R.id.department_radio1);
								textView.setTextColor(Color.parseColor("#727272"));
								listView1.getChildAt(i).setBackgroundColor(Color.WHITE);
							}
						}
						itemView.setBackgroundColor(Color.parseColor("#3d8cd3"));
						TextView textView = (TextView) itemView.findViewById(R.id.department_radio1);
						textView.setTextColor(Color.WHITE);
						// The second list is rebuilt with the tapped department's children,
						// sharing the same selectDepartment map.
						list2 = databaseHelper.selectDepartmentByParentId("department", list1.get(position).get("departmentId"));
						listView2.setAdapter(new DepartmentListAdapter2(EditPersonalDataActivity.this, list2, listView2, selectDepartment));
					}
				});
				builder.setView(view);
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice comes from the application's selected-department map, which
						// is where a pick in the second list ends up. Cancel leaves departmentId
						// and the shown name unchanged.
						selectDepartment = myApplication.getSelectDepartment();
						editDepartments.setText(selectDepartment.get("departmentName"));
						departmentId = selectDepartment.get("departmentId");
					}
				}).setNegativeButton(getResources().getString(R.string.cancle), null);
				builder.create().show();
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only name and hospital are required; an unset birthday or department is sent as
				// an empty string.
				if ("".equals(editRealName.getText().toString().trim())) {
					Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.edit_user_name), Toast.LENGTH_LONG).show();
				} else if ("".equals(editHospital.getText().toString().trim())) {
					Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.choose_hospital), Toast.LENGTH_LONG).show();
				} else {
					// The dialog stays up until the handler receives what 1 or what 2, and both of
					// those dismiss it.
					myProgressDialog.show();
					new Thread(editThread).start();
				}
			}
		});
	}

	/** 用 "last_user"（没有则 "user"）中的资料预填 */
	private void fillFields() {
		HashMap<String, String> map = databaseHelper.selectAllUserInfo("last_user");
		if (map.size() == 0) {
			map = databaseHelper.selectAllUserInfo("user");
		}
		if (map.size() == 0) {
			return;
		}
		editRealName.setText(map.get("exptName"));
		if ("00".equals(map.get("sex"))) {
			sex = "00";
			editSex.setSelection(1);
		}
		String storedBirthday = map.get("birthday");
		if (storedBirthday != null && storedBirthday.length() >= 8) {
			birthday = storedBirthday.substring(0, 8);
			showBirthday.setText(showDate(birthday));
		}
		if (map.get("departmentId") != null) {
			departmentId = map.get("departmentId");
			editDepartments.setText(databaseHelper.selectDepartmentById("department", departmentId));
		}
		editHospital.setText(map.get("hospital"));
		editSkilled.setText(map.get("skilled"));
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	private String showDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/* 提交资料线程 */
	private Runnable editThread = new Runnable() {
		@Override
		public void run() {
			try {
				// The EditText values are read here on the worker thread and trimmed; sex,
				// birthday and departmentId are the values the listeners last stored.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("exptId", exptId);
				map.put("exptName", editRealName.getText().toString().trim());
				map.put("sex", sex);
				map.put("birthday", birthday);
				map.put("hospital", editHospital.getText().toString().trim());
				map.put("departmentId", departmentId);
				map.put("skilled", editSkilled.getText().toString().trim());
				// Kept so that the success branch stores exactly the values that were posted.
				sent = map;
				// The sign covers exactly the fields posted below besides sign and sessionId.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				// Each map entry is also posted as its own parameter, in HashMap iteration order,
				// after sign and sessionId.
				for (String key : map.keySet()) {
					params.add(new BasicNameValuePair(key, map.get(key)));
				}
				// Any failure, whether in the request or in parsing the reply as JSON, falls to
				// the catch below and is reported as what 2.
				JSONObject jsonObject = new JSONObject(new HttpUtil().doPost(
						"lcp-laop/rest/laop/expert/account?method=accountEdit", params));
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 1;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// ret_code "0" means the edit was accepted.
					if ("0".equals(json.getString("ret_code"))) {
						HashMap<String, String> last = databaseHelper.selectAllUserInfo("last_user");
						// Falls back to "user" on the first edit, so fields that were not sent
						// keep the values from that record and the sent fields overlay them.
						if (last.size() == 0) {
							last = databaseHelper.selectAllUserInfo("user");
						}
						last.putAll(sent);
						// The status "S0W" is stored with the merged record in "last_user", which
						// fillFields reads first on the next visit.
						last.put("stat", "S0W");
						databaseHelper.insertAllUser("last_user", last);
						Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.data_changed), Toast.LENGTH_LONG).show();
						finish();
					} else if ("-6".equals(json.getString("ret_code"))) {
						Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(EditPersonalDataActivity.this, LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply without ret_code is only logged; the progress dialog has already
					// been dismissed above.
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(EditPersonalDataActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
