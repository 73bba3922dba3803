/*
 * Lets an expert hand chosen patients over to another expert for a date range. onCreate reads
 * session values from shared preferences and the user row from the local database. It then starts
 * a background thread that fetches the patient list and then the expert list, and the Handler
 * (what 4) fills doctor_list_filter from the reply. Dialogs collect the ticked patients into
 * linkManList, one doctor into trusExptId, and start and end dates into startTime and endTime as
 * yyyyMMdd strings. The send button checks the four display fields, then a second thread posts a
 * signed request whose reply the Handler turns into a toast and a move to the next screen.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.ChooseDoctorFilterAdapter;
import com.alvavia.lifecareexpertapp.adapter.ChoosePatientFilterAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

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

public class SendTrusteeshipActivity extends BaseActivity {
	
	/**
	 * Start date as yyyyMMdd, today by default. The start picker never lets it go before today,
	 * and the end picker compares against it. It is sent as trusBeginTime.
	 */
	private String startTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * End date as yyyyMMdd, sent as trusEndTime. The end picker keeps it at least one day after
	 * startTime at the moment it is picked.
	 */
	private String endTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Holds the login values read once in onCreate. sessionToken is only used to compute request
	 * signatures, while sessionId is posted with each request.
	 */
	private SharedPreferences sharedPreferences;
	private String userName;
	private String password;
	private String exptId;
	private String sessionId;
	private String sessionToken;
	private LayoutInflater inflater;
	private Button choose_patient;
	private Button choose_doctor;
	/**
	 * Patient rows built by getListDatas. The background thread replaces the whole list. While it
	 * is empty, the patient dialog is not opened.
	 */
	private List<HashMap<String, String>> patient_list_filter = new ArrayList<HashMap<String, String>>();
	/**
	 * Candidate doctor rows. getListDatas3 appends to this list on the main thread and never
	 * clears it.
	 */
	private List<HashMap<String, String>> doctor_list_filter = new ArrayList<HashMap<String, String>>();
	private ImageView chooseStartDate;
	private ImageView chooseEndDate;
	private Button sendTrusteeship;
	private TextView showPatient;
	private TextView showDoctor;
	private RelativeLayout back;
	private TextView titleText;
	/**
	 * One {"linkManId": id} object per ticked patient. It is rebuilt on each OK of the patient
	 * dialog and posted as its JSON text.
	 */
	private JSONArray linkManList = new JSONArray();
	/**
	 * exptId of the chosen doctor. It stays null until a doctor is picked, and it is not reset
	 * after a successful send.
	 */
	private String trusExptId;
	private MyProgressDialog myProgressDialog;
	/**
	 * Zero-padded year, month and day the start picker opens on. They are parsed with
	 * Integer.parseInt and updated after every pick, including a corrected one.
	 */
	private String defaultYear1;
	private String defaultMonth1;
	private String defaultDay1;
	/**
	 * Same as the start fields, but for the end picker.
	 */
	private String defaultYear2;
	private String defaultMonth2;
	private String defaultDay2;
	private DatabaseHelper databaseHelper;
	/**
	 * Row read from the "user" table; only its centerId and exptId entries are used here.
	 */
	private HashMap<String, String> userInfo = new HashMap<String, String>();
	/**
	 * Language code of the current locale. getListDatas uses it to decide whether the age label
	 * goes before or after the number.
	 */
	private String currntLanguage;
	private TextView show_start_date;
	private TextView show_end_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_trusteeship);
		currntLanguage = this.getResources().getConfiguration().locale.getLanguage();
		MyApplication myApplication = (MyApplication)getApplication();
		// Registers this activity in the application's shared activity list.
		myApplication.getActivities().add(this);
		databaseHelper = new DatabaseHelper(this);
		userInfo = databaseHelper.selectAllUserInfo("user");

		sharedPreferences = getSharedPreferences(
				"com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		// The dialog is shown before the fetch starts and is dismissed by Handler case 2 or 4,
		// whichever the fetch thread sends.
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		myProgressDialog.show();
		new Thread(getPatientsThread).start();
		
		sendTrusteeship = (Button) findViewById(R.id.send_trusteeship);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		chooseStartDate = (ImageView) findViewById(R.id.choose_start_date);
		chooseEndDate = (ImageView) findViewById(R.id.choose_end_date);
		showPatient = (TextView) findViewById(R.id.show_trusteeship_patient);
		showDoctor = (TextView) findViewById(R.id.show_trusteeship_doctor);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.send_trus));
		// Splits the yyyyMMdd string by position: characters 0-4 are the year, 4-6 the month, 6-8
		// the day.
		defaultYear1    = startTime.substring(0, 4);
		defaultMonth1   = startTime.substring(4, 6);
		defaultDay1   = startTime.substring(6, 8);
		// These read startTime, which at this point equals endTime, so both pickers first open on
		// today.
		defaultYear2    = startTime.substring(0, 4);
		defaultMonth2   = startTime.substring(4, 6);
		defaultDay2   = startTime.substring(6, 8);
		
		sendTrusteeship.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation goes through doctor, patient, start and end in that order. The first
				// empty display field shows its toast and stops the send. It checks the shown
				// text, not the stored values.
				if("".equals(showDoctor.getText().toString())) {
					Toast.makeText(SendTrusteeshipActivity.this, SendTrusteeshipActivity.this.getResources().getString(R.string.choose_doctor), Toast.LENGTH_LONG).show();
					return;
				}
				if("".equals(showPatient.getText().toString())) {
					Toast.makeText(SendTrusteeshipActivity.this, SendTrusteeshipActivity.this.getResources().getString(R.string.choose_patient), Toast.LENGTH_LONG).show();
					return;
				}
				if("".equals(show_start_date.getText().toString())) {
					Toast.makeText(SendTrusteeshipActivity.this, SendTrusteeshipActivity.this.getResources().getString(R.string.trus_start_time), Toast.LENGTH_LONG).show();
					return;
				}
				if("".equals(show_end_date.getText().toString())) {
					Toast.makeText(SendTrusteeshipActivity.this, SendTrusteeshipActivity.this.getResources().getString(R.string.trus_end_time), Toast.LENGTH_LONG).show();
					return;
				}
				// Shown again for the send. Handler case 1 or 2 dismisses it.
				myProgressDialog.show();
				new Thread(sendTrusteeshipThread).start();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		choose_patient = (Button) findViewById(R.id.choose_trusteeship_patient_btn);
		choose_doctor = (Button) findViewById(R.id.choose_trusteeship_doctor_btn);
		show_start_date = (TextView) findViewById(R.id.show_start_date);
		show_end_date = (TextView) findViewById(R.id.show_end_date);
		choose_patient.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is still empty if the fetch has not finished, found no patients or
				// failed, so only a toast appears.
				if(patient_list_filter.size() == 0) {
					Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.trus_patient_empty), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SendTrusteeshipActivity.this);
					View view = inflater.inflate(R.layout.choose_patient_filter, null);
					final TextView selectAll = (TextView) view.findViewById(R.id.select_all_patient);
					final ListView filter_list = (ListView) view.findViewById(R.id.patient_filter_list);
					ChoosePatientFilterAdapter adapter = new ChoosePatientFilterAdapter(SendTrusteeshipActivity.this, patient_list_filter);
					filter_list.setAdapter(adapter);
					builder.setView(view);
					// The label text acts as the toggle state. Tapping it ticks or unticks the
					// rows, then swaps the label between select_all and cancle. getChildAt indexes
					// only the rows the ListView has currently laid out, so only those are
					// changed.
					selectAll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							for(int i = 0; i < patient_list_filter.size(); i++) {
								if(filter_list.getChildAt(i) != null) {
									CheckBox c = (CheckBox) filter_list.getChildAt(i).findViewById(R.id.filter_item_check);
									if(getResources().getString(R.string.select_all).equals(selectAll.getText().toString())) {
										c.setChecked(true);
									} else if (getResources().getString(R.string.cancle).equals(selectAll.getText().toString()))  {
										c.setChecked(false);
									}
								}
							}
							if(getResources().getString(R.string.select_all).equals(selectAll.getText().toString())) {
								selectAll.setText(getResources().getString(R.string.cancle));
							} else if (getResources().getString(R.string.cancle).equals(selectAll.getText().toString()))  {
								selectAll.setText(getResources().getString(R.string.select_all));
							}
						}
					});
					builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// start a fresh selection so earlier picks are not sent again
							linkManList = new JSONArray();
							StringBuffer sb = new StringBuffer();
							// Collects from the laid-out rows only. The patient id is read from
							// the hidden filter_item_patientId text, and each name is added with a
							// trailing space.
							for(int i = 0; i < patient_list_filter.size(); i++) {
								if(filter_list.getChildAt(i) != null) {
									CheckBox c = (CheckBox) filter_list.getChildAt(i).findViewById(R.id.filter_item_check);
									if(c.isChecked()) {
										TextView t = (TextView) filter_list.getChildAt(i).findViewById(R.id.filter_item_name);
										TextView p = (TextView) filter_list.getChildAt(i).findViewById(R.id.filter_item_patientId);
										JSONObject json = new JSONObject();
										try {
											json.put("linkManId", p.getText().toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										linkManList.put(json);
										sb.append(t.getText() + " ");
									}
								}
							}
							// The joined names serve both as the display and as the non-empty
							// check the send button uses.
							showPatient.setText(sb.toString());
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancle), null);
					AlertDialog dialog2 = builder.create();
					dialog2.show();
				}
			}
		});
		choose_doctor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(doctor_list_filter.size() == 0) {
					Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.trus_doctor_empty), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SendTrusteeshipActivity.this);
					View view = inflater.inflate(R.layout.choose_doctor_filter, null);
					final ListView filter_list = (ListView) view.findViewById(R.id.doctor_filter_list);
					// The adapter is also given the ListView, and each row has a radio button, so
					// a single doctor is chosen.
					ChooseDoctorFilterAdapter adapter = new ChooseDoctorFilterAdapter(SendTrusteeshipActivity.this, doctor_list_filter, filter_list);
					filter_list.setAdapter(adapter);
					builder.setView(view);
					builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer sb = new StringBuffer();
							// The first checked radio wins and the loop stops. If none is checked,
							// showDoctor becomes empty and trusExptId keeps its earlier value.
							for(int i = 0; i < doctor_list_filter.size(); i++) {
								if(filter_list.getChildAt(i) != null) {
									RadioButton c = (RadioButton) filter_list.getChildAt(i).findViewById(R.id.filter_item_radio);
									if(c.isChecked()) {
										TextView t = (TextView) filter_list.getChildAt(i).findViewById(R.id.filter_item_name);
										TextView p = (TextView) filter_list.getChildAt(i).findViewById(R.id.filter_item_exptId);
										trusExptId = p.getText().toString();
										sb.append(t.getText());
										break;
									}
								}
							}
							showDoctor.setText(sb.toString());
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancle), null);
					AlertDialog dialog2 = builder.create();
					dialog2.show();
				}
			}
		});
		final Calendar calendar = Calendar.getInstance();
		chooseStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 DatePickerDialog dialog = new DatePickerDialog(SendTrusteeshipActivity.this,
	                        new DatePickerDialog.OnDateSetListener() {
	                            @Override
	                            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	                            	
	                            	// DatePicker months are zero-based, so one is added. Day and
	                            	// month are then padded to two digits, e.g. month 3 becomes
	                            	// "03" and day 7 becomes "07", so the concatenation is always
	                            	// yyyyMMdd.
	                            	monthOfYear = monthOfYear + 1;
	                            	String day = dayOfMonth + "";
	                            	String mon = monthOfYear + "";
	                            	String ye = year + "";
	                            	if(dayOfMonth < 10) {
	                            		day = "0" + dayOfMonth;
	                            	}
	                            	if(monthOfYear < 10) {
	                            		mon = "0" + monthOfYear;
	                            	}
	                            	startTime = year + mon + day;
	                            	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
	                            	String toDay = dateFormat.format(new Date());
	                            	try {
										// Both strings parse to midnight, so picking today passes.
										// An earlier day is replaced by today, its padded parts
										// are reloaded for the next opening, and a warning toast
										// is shown.
										if(dateFormat.parse(startTime).getTime() < dateFormat.parse(toDay).getTime()) {
											startTime = dateFormat.format(new Date());
											ye = startTime.substring(0, 4);
											mon = startTime.substring(4, 6);
											day = startTime.substring(6, 8);
											show_start_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
											Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.edit_right_start_time), Toast.LENGTH_SHORT).show();
										} else {
											// Shows the picked date as yyyy-MM-dd.
											show_start_date.setText(year + "-" + mon + "-" + day);
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
                                    
	                            	// Remembers the shown date so the next dialog opens on it.
	                            	defaultYear1    = ye;
	                            	defaultMonth1   = mon;
	                            	defaultDay1   = day;
	                            }
	                        }, Integer.parseInt(defaultYear1), Integer.parseInt(defaultMonth1) - 1, Integer.parseInt(defaultDay1));

	                dialog.show();
			}
		});
		chooseEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 DatePickerDialog dialog = new DatePickerDialog(SendTrusteeshipActivity.this,
	                        new DatePickerDialog.OnDateSetListener() {
	                            @Override
	                            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	                            	
	                            	monthOfYear = monthOfYear + 1;
	                            	String day = dayOfMonth + "";
	                            	String mon = monthOfYear + "";
	                            	String ye = year + "";
	                            	if(dayOfMonth < 10) {
	                            		day = "0" + dayOfMonth;
	                            	}
	                            	if(monthOfYear < 10) {
	                            		mon = "0" + monthOfYear;
	                            	}
	                            	endTime = year + mon + day;
	                            	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
	                            	try {
										// The comparison uses <=, so picking the start day itself
										// is also corrected. Calendar.add rolls across month and
										// year ends, so the last day of a month becomes day 1 of
										// the next.
										if(dateFormat.parse(endTime).getTime() <= dateFormat.parse(startTime).getTime()) {
											// the end date must be at least one day after the start date
											Calendar calendar = Calendar.getInstance(); 
											calendar.setTime(dateFormat.parse(startTime));
											calendar.add(Calendar.DATE,1);
											endTime = dateFormat.format(calendar.getTime());
											ye = endTime.substring(0, 4);
											mon = endTime.substring(4, 6);
											day = endTime.substring(6, 8);

											show_end_date.setText(ye + "-" + mon + "-" + day);
											Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.edit_right_end_time), Toast.LENGTH_SHORT).show();
										} else {
											show_end_date.setText(year + "-" + mon + "-" + day);
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
	                            	// Saves the final end date, corrected or not, for the next
	                            	// opening.
	                            	defaultYear2    = ye;
	                            	defaultMonth2   = mon;
	                            	defaultDay2   = day;
	                            }
	                        }, Integer.parseInt(defaultYear2), Integer.parseInt(defaultMonth2) - 1, Integer.parseInt(defaultDay2));
	
	                dialog.show();
			}
		});
	}
	/**
	 * Runs off the UI thread and reads the fields the dialogs set. The reply is parsed into a
	 * JSONObject and sent as what 1. Any exception, network or JSON, is sent as what 2 instead.
	 */
	private Runnable sendTrusteeshipThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("reqtExptId", exptId);
				map.put("linkManList", String.valueOf(linkManList));
				map.put("trusExptId", trusExptId);
				map.put("trusBeginTime", startTime);
				map.put("trusEndTime", endTime);
				// The signature covers only the five business parameters and sessionToken. The
				// same five values are then posted together with sign and sessionId.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("reqtExptId", exptId));
				params.add(new BasicNameValuePair("linkManList", String.valueOf(linkManList)));
				params.add(new BasicNameValuePair("trusExptId", trusExptId));
				params.add(new BasicNameValuePair("trusBeginTime", startTime));
				params.add(new BasicNameValuePair("trusEndTime", endTime));
				Log.d("sendTrusteeship", "" + map);
				JSONObject jsonObject1 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/trusteeship?method=sendTrusteeship", params));
				Message msg = new Message();
				msg.obj = jsonObject1;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what= 2;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Keeps both network calls in getPatientList off the UI thread.
	 */
	private Runnable getPatientsThread = new Runnable() {
		
		@Override
		public void run() {
			getPatientList();
		}
	};
	
	 /**
	  * Built during field initialisation, so it handles messages on the main thread. what 1 is the
	  * send reply, 2 and 3 show the busy toast, and 4 carries the expert list.
	  */
	 private Handler handler = new Handler() {
	       @Override
	       // 当有消息发送出来的时候就执行Handler的这个方法
	       public void handleMessage(Message msg) {
	    	   JSONObject jsonObject1;
	          switch (msg.what) {
	          case 1:
	        	  myProgressDialog.dismiss();
	        	  jsonObject1 = (JSONObject) msg.obj;
					try {
						// A ret_code of "0" clears the four display fields, so another send fails
						// validation until new choices are made.
						if("0".equals(jsonObject1.getString("ret_code"))){
							showDoctor.setText("");
							showPatient.setText("");
							show_end_date.setText("");
							show_start_date.setText("");
							Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.trus_has_sended), Toast.LENGTH_LONG).show();
							// Waits two seconds on a separate thread so the toast can be read. It
							// then opens TrusteeshipHostedActivity2 with flag "trusteeship".
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										Intent intent = new Intent();
										intent.setClass(SendTrusteeshipActivity.this, TrusteeshipHostedActivity2.class);
										Bundle bundle = new Bundle();
										bundle.putString("flag", "trusteeship");
										intent.putExtras(bundle);
										startActivity(intent);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} else if("-6".equals(jsonObject1.getString("ret_code"))) {
							Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT).show();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										Intent intent = new Intent(SendTrusteeshipActivity.this,LoginActivity.class);
										startActivity(intent);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
	             break;
	          case 2:
	        	  myProgressDialog.dismiss();
	        	  Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
	        	  break;
	          case 3:
	        	  myProgressDialog.dismiss();
	        	  Toast.makeText(SendTrusteeshipActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
	        	  break;
	          case 4:
	        	  JSONArray doctors;
	        	  JSONObject json2 = (JSONObject) msg.obj;
	        	  myProgressDialog.dismiss();
	        	  try {
	  				// Doctors are loaded only when ret_code is "0". getListDatas3 then runs here
	  				// on the main thread.
	  				if("0".equals(json2.getString("ret_code"))) {
	  					doctors = json2.getJSONArray("trusExptList");
	  				    getListDatas3(doctors);
	  				}
	  			} catch (JSONException e) {
	  				e.printStackTrace();
	  			}
	        	  break;
	          default:
	             break;
	          }
	          super.handleMessage(msg);
	       }
	    };
	    
	    /**
	     * Makes two requests in sequence on the calling thread. The first asks for patients with
	     * size "10" and start "1". The second asks for the center's experts, and its reply goes
	     * out as what 4. An exception in either request sends what 2, which can leave patients
	     * loaded but no doctors.
	     */
	    public void getPatientList(){
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("exptId", exptId);
				map.put("size", "10");
				map.put("start", "1");
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				params.add(new BasicNameValuePair("size", "10"));
				params.add(new BasicNameValuePair("start", "1"));
				JSONObject jsonObject1 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/patient?method=getPatientList", params));
					JSONArray patients;
					// patientsSize is compared as trimmed text. When it is "0",
					// patient_list_filter keeps its previous contents.
					if(!"0".equals(jsonObject1.get("patientsSize").toString().trim())){
						patients = jsonObject1.getJSONArray("patients");
						patient_list_filter = getListDatas(patients);
					}
					
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("centerId", userInfo.get("centerId"));
					map2.put("exptId", exptId);
					// The expert request is signed the same way: the business parameters plus
					// sessionToken.
					String sign2 = GetSign.sortString(map2, sessionToken);
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("sign", sign2));
					params2.add(new BasicNameValuePair("sessionId", sessionId));
					params2.add(new BasicNameValuePair("centerId", userInfo.get("centerId")));
					params2.add(new BasicNameValuePair("exptId", exptId));
					JSONObject jsonObject2 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/trusteeship?method=getTrusExptList", params2));
					Message msg = new Message();
					msg.obj = jsonObject2;
					msg.what = 4;
					handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what= 2;
				handler.sendMessage(msg);
			}
	
			
		}
	    /**
	     * Maps each patient JSON object to a row with the keys "LinkManId", "userName", "sex" and
	     * "age". An entry whose JSON or birthday fails to parse is skipped, because the add comes
	     * after all parsing.
	     */
	    public List getListDatas(JSONArray patients) {
			HashMap<String, String> map = new HashMap<String, String>();
			List<HashMap<String, String>> patientList = new ArrayList<HashMap<String, String>>();
			for(int i=0;i<patients.length();i++){
				map = new HashMap<String, String>();
				try{
					map.put("LinkManId", patients.getJSONObject(i).getString("linkManId"));
					map.put("userName", patients.getJSONObject(i).getString("linkManUserName"));
					String sex = patients.getJSONObject(i).getString("linkManSex");
					// A sex of "00" maps to sex_nv and "01" to sex_nan. Any other value leaves the
					// row without a "sex" key.
					if("00".equals(sex)){
						map.put("sex", getResources().getString(R.string.sex_nv));
					} else if("01".equals(sex)) {
						map.put("sex", getResources().getString(R.string.sex_nan));
					}
					String patientBirthday = patients.getJSONObject(i).getString("linkManBirthday");
					String age;
					// An empty birthday gives only the year_old label, with no number.
					if("".equals(patientBirthday)){
						age = getResources().getString(R.string.year_old);
						map.put("age", age);
					} else {
						// Uses the first eight characters of the birthday as yyyyMMdd.
						patientBirthday = patientBirthday.substring(0, 8);
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
						Date bir = format.parse(patientBirthday);
						Date now = new Date();
						long l=now.getTime()-bir.getTime();
						// Whole days elapsed divided by 365, plus one, with integer division. For
						// example, 3650 days gives 3650 / 365 + 1 = 11.
						long day=l/(1000*60*60*24);
						age = day/365 + 1 + "";
						// English puts the label before the number; other languages put it after.
						if(currntLanguage.equalsIgnoreCase("en")) {
							map.put("age", getResources().getString(R.string.year_old) + " " + age);
						} else {
							map.put("age", age + getResources().getString(R.string.year_old));
						}
					}
					patientList.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return patientList;
		}
	    
	    /**
	     * Appends every expert from the reply except the current user's own exptId. If userInfo
	     * has no exptId, nothing is added. A failing entry is skipped, and the shared
	     * doctor_list_filter is returned.
	     */
	    public List getListDatas3(JSONArray doctors) {
			HashMap<String, String> map = new HashMap<String, String>();
			for(int i=0;i<doctors.length();i++){
				map = new HashMap<String, String>();
				try{
					String expt = doctors.getJSONObject(i).getString("exptId"); 
					if(userInfo.get("exptId") != null) {
						if(!userInfo.get("exptId").equals(expt)) {
							map.put("exptName", doctors.getJSONObject(i).getString("exptName"));
							map.put("exptId", doctors.getJSONObject(i).getString("exptId"));
							map.put("departmentName", doctors.getJSONObject(i).getString("departmentName"));
							doctor_list_filter.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return doctor_list_filter;
		}
}
