/*
 * Shows the signed-in expert's patients in a pull-to-refresh list, starting from rows cached in
 * the local "patient" table and fetching pages of 20 from the server otherwise. getDataFromServer
 * runs on plain threads and builds a signed POST from the session values in shared preferences,
 * the current sort triple and an optional search string. Its JSON reply is posted to the
 * main-thread handler: message 1 replaces the list, 3 appends a page and 2 reports a network
 * failure. The sort triple is chosen from a popup and saved to the application object in onPause,
 * which is where onCreate reads it back from. Tapping a row opens the patient's detail screen with
 * that row's values.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.MyPatientListAdatper;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.XListView;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************
 * @Description : 进入我的病人界面
 ***********************************************************/

public class MyPatientActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private SharedPreferences sharedPreferences;
	private TextView titleText;
	private ImageView my_patient_back_btn_img,ib_delete;
	private RelativeLayout lay_my_back;
	private ImageView ib_search ;
	private EditText etSearch;
	private XListView myPatientList;
	private MyPatientListAdatper myPatientListAdatper;
	private MyProgressDialog myProgressDialog;
	private MyApplication myApplication;
	
	public static final  int SNAP_VELOCITY = 200;
	private DatabaseHelper databaseHelper;
	private PopupWindow popupWindow;
	private VelocityTracker mVelocityTracker;
	private LinearLayout.LayoutParams menuParams;
	private float xDown;
	private float xMove;
	private float xUp;
	private int leftEdge;
	private View menu;
	private boolean isMenuVisible;
	private LinearLayout.LayoutParams contentParams;
	private int rightEdge = 0;
	private int menuPadding = 400;
	private int screenWidth;
	private ListView list_item_label;
	private Handler mHandler;
	/**
	 * 1-based offset of the first record to request; onRefresh and a sort pick reset it to 1, and
	 * onLoadMore adds 20 to match the page size.
	 */
	private int start=1;
	private  PushAgent mPushAgent;
	/**
	 * The session strings are read from preferences once, in onCreate, and each request signs with
	 * sessionToken. relationFlag, orderArg and order form the sort triple that every request
	 * sends.
	 */
	private String sessionId, sessionToken, exptId, relationFlag, orderArg,order,userName,password;
	/**
	 * These three arrays are read in parallel by setOrderList: index i becomes orderList entry i,
	 * which belongs to popup row i in orders. For example, row 0 sends relationFlag "00", orderArg
	 * "boundTime" and order "desc".
	 */
	private String[] relationFlagArray = {"00","00","00","00","01","02"};
	private String[] orderArgArray = {"boundTime","boundTime","age","age","boundTime","boundTime"};
	private String[] orderArray = {"desc","asc","asc","desc","asc","asc"};
	/**
	 * Popup labels, filled in onCreate; its six entries must stay in the same order as the three
	 * arrays above.
	 */
	private String[] orders ;
	private int patientOrderItem;
	/**
	 * Rows shown by the adapter and written to the database. getListDatas appends to this same
	 * object, so it must be cleared before a reply that replaces the page.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> orderList = new ArrayList<HashMap<String, String>>();
	private Bitmap bitmap;
	 private static final String SDCARD = "/sdcard/";
	 private String currntLanguage;
	 private String fileName = "laiFuKang/image/person/";
	private TextView filtrate;
	private LinearLayout lay_search;
	private TextView filtrate2;
	/**
	 * Null means no search; otherwise the value is sent as searchString on every fetch.
	 */
	private String searchString=null;
	
	/**
	 * Runs on a worker thread and posts the reply as what 1, so the handler replaces the list on
	 * the main thread.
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
	 * Same fetch as getPatientMsgThread, but posts what 3 so the handler appends the reply as the
	 * next page.
	 */
	private Runnable getPatientMsgThread2 = new Runnable() {
		@Override
		public void run() {
			JSONObject json = getDataFromServer();

			Message msg = new Message();
			msg.obj = json;
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The handler is created while the activity is built on the main thread, so every case runs
	 * there and may touch views. It is also given to the application object in onCreate, so code
	 * holding it there can post what 100.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// Sets this expert's "myPatient" new-message count to "0" in the "newNum" table, then
			// reloads the cached patients, writes them back and rebinds a new adapter.
			case 100: {
				list.clear();
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("myPatient", "0");
				databaseHelper.updateNewMsgNum("newNum",exptId, map);
				
				list = databaseHelper.selectAllPatientInfo("patient");
				databaseHelper.insertAllPatient("patient", list);

				myPatientListAdatper = new MyPatientListAdatper(MyPatientActivity.this, list);
				myPatientList.setAdapter(myPatientListAdatper);
			}
				break;
			// If the fetch failed, obj is an empty JSONObject, so getString throws JSONException:
			// the trace is printed and only onLoad runs.
			case 1: {
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					if ("0".equals(json.getString("ret_code"))) {
						// total "0" leaves the list empty. The empty list is still written to the
						// database and bound below, so the screen shows no rows.
						if ("0".equals(json.getString("total"))) {
							list.clear();
							Toast.makeText(MyPatientActivity.this,
									getResources().getString(R.string.no_patient),
									Toast.LENGTH_LONG).show();
						} else {
							list.clear();
							list = getListDatas(json.getJSONArray("patients"));
						}
						
						// Cache the fresh first page so the next onCreate can show it without a
						// fetch.
						databaseHelper.insertAllPatient("patient", list);
						
						myPatientListAdatper = new MyPatientListAdatper(
								MyPatientActivity.this, list);
						myPatientList.setAdapter(myPatientListAdatper);

					} else if ("-6".equals(json.getString("ret_code"))) {
						// ret_code "-6" means the session timed out. A toast is shown, and a
						// background thread waits 2 seconds and then starts LoginActivity.
						Toast.makeText(MyPatientActivity.this,
								getResources().getString(R.string.account_time_out),
								2000).show();
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2 * 1000);
									Intent intent = new Intent(MyPatientActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("result_sets_empty".equals(json
							.getString("ret_msg"))) {
						// This case is matched on ret_msg, not ret_code. It empties both the list
						// and the cached table, so stale rows are not shown next time.
						list.clear();
						databaseHelper.deleteAll("patient");
						myPatientListAdatper = new MyPatientListAdatper(
								MyPatientActivity.this, list);
						myPatientList.setAdapter(myPatientListAdatper);
					} else {
						Toast.makeText(MyPatientActivity.this,
								getResources().getString(R.string.network_is_busy),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every outcome except the failure path of case 2, so the header and
				// footer spinners stop.
				onLoad();
				break;
			}
			
			// Posted from the catch block in getDataFromServer; the worker still posts 1 or 3
			// afterwards with an empty object.
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(MyPatientActivity.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			// Handles a "load more" reply: rows are appended to the existing list instead of
			// replacing it.
			case 3:
				myProgressDialog.dismiss();
				JSONObject json3 = (JSONObject) msg.obj;
				try {
					if ("0".equals(json3.getString("ret_code"))) {
						// An empty page only shows the toast; getListDatas then appends nothing.
						if (json3.getJSONArray("patients").length() == 0) {
							Toast.makeText(MyPatientActivity.this,
									getResources().getString(R.string.no_more),
									Toast.LENGTH_LONG).show();
						}
						list = getListDatas(json3.getJSONArray("patients"));
						myPatientListAdatper.notifyDataSetChanged();
					} else if ("-6".equals(json3.getString("ret_code"))) {
						Toast.makeText(MyPatientActivity.this,
								getResources().getString(R.string.account_time_out),
								2000).show();
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2 * 1000);
									Intent intent = new Intent(MyPatientActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if("result_sets_empty".equals(json3.getString("ret_msg"))) {
						// An empty array appends nothing, so the rows already shown stay as they
						// are.
						list = getListDatas(new JSONArray());
						myPatientListAdatper.notifyDataSetChanged();
					}else {
						Toast.makeText(MyPatientActivity.this,
								getResources().getString(R.string.network_is_busy),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Restores the sort triple saved in onPause and shows cached rows when there are any. It
	 * fetches the first page only when the cache is empty, then wires the title bar, search, sort
	 * popup and row taps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_patient);
		
		 // Registers this activity and its handler with the application object.
		 myApplication=(MyApplication) getApplication();
		 myApplication.getActivities().add(this);
		 myApplication.setMyHandler(handler);
		
		currntLanguage = getResources().getConfiguration().locale.getLanguage();
		orders = new String[] {getResources().getString(R.string.my_patient_order_time_up),
				getResources().getString(R.string.my_patient_order_time_down),
				getResources().getString(R.string.my_patient_order_age_dowv),
				getResources().getString(R.string.my_patient_order_age_up),
				getResources().getString(R.string.my_patient_order_trus),
				getResources().getString(R.string.my_patient_order_host)
				};
		// patientOrderItem is only stored and saved back in onPause. The triple read on the next
		// three lines is what requests use.
		patientOrderItem = myApplication.getPatientOrderItem();
		relationFlag = myApplication.getRelationFlag();
		orderArg = myApplication.getOrderArg();
		order = myApplication.getOrder();
		
		databaseHelper = new DatabaseHelper(this);
		list = databaseHelper.selectAllPatientInfo("patient");
		
		//获取存储的登录用户名，密码
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",MODE_PRIVATE);
		userName = sharedPreferences.getString("userName","");
		password = sharedPreferences.getString("password","");
		
		//获取存储的用户信息
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		// Must run after the sort fields are read; it uses only the static arrays, so the popup
		// rows map to fixed triples.
		orderList = setOrderList();
		myPatientList = (XListView) findViewById(R.id.my_patient_list);
		
		//下拉刷新
		myPatientList.setPullLoadEnable(true);
		// Pull-down calls onRefresh and the footer calls onLoadMore on this activity.
		myPatientList.setXListViewListener(this);
		// 无本地缓存时从服务器加载
		if (list.size() == 0) {
			// The dialog is dismissed when the handler receives message 1, 2 or 3.
			myProgressDialog.show();
			new Thread(getPatientMsgThread).start();
		} else {
			myPatientListAdatper = new MyPatientListAdatper(this,list);
			myPatientList.setAdapter(myPatientListAdatper);
		}
				
		mHandler = new Handler();
		// 返回按钮
		my_patient_back_btn_img = (ImageView) findViewById(R.id.my_patient_back_btn_img);
		//替换标题文字
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.main_my_patient));
		ib_search = (ImageView)findViewById(R.id.ib_search);
		etSearch =(EditText)findViewById(R.id.etSearch);
		ib_delete = (ImageView) findViewById(R.id.ib_delete);
		lay_search = (LinearLayout)findViewById(R.id.lay_search);
		lay_my_back = (RelativeLayout)findViewById(R.id.lay_my_back);
		//病人排序
		filtrate = (TextView)findViewById(R.id.order);
		filtrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindow();
				// getPopupWindow builds the window on first use. If it already exists, it is
				// dismissed and then shown again here. It is only rebuilt after a touch on its
				// view has set it to null.
				popupWindow.showAsDropDown(v);
				// 使popupWindow背景变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes(); 
                lp.alpha = 0.7f; 
                MyPatientActivity.this.getWindow().setAttributes(lp); 
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {     
            
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    
                boolean flag = false; 
                if (actionId == EditorInfo.IME_ACTION_SEND   
                        || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {  
                	// ib_delete sets searchString back to null, so later refreshes and sorts
                	// send no search; until then they send the last one, even an empty one.
                	searchString=etSearch.getText().toString().trim();
					onRefresh();
                    flag = true;  
                }  
                return flag;  
            }  
        });  
		
		// Switches the title bar into search mode; ib_delete switches it back.
		ib_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				filtrate.setVisibility(View.GONE);//隐藏筛选
				titleText.setVisibility(View.GONE);
				ib_search.setVisibility(View.GONE);//隐藏搜索
				lay_search.setVisibility(View.VISIBLE);//显示搜索输入框
				ib_delete.setVisibility(View.VISIBLE);//显示删除
			}});
		
		// 搜索的删除按钮
		ib_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击删除后恢复原样
				searchString = null;
				filtrate.setVisibility(View.VISIBLE);
				lay_search.setVisibility(View.GONE);
				ib_delete.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				ib_search.setVisibility(View.VISIBLE);
			}
		});
		
		// 标题返回按钮事件
		my_patient_back_btn_img.setOnClickListener(new View.OnClickListener() {

			// Back goes forward to MainActivity instead of finishing this screen, the same as
			// lay_my_back and the hardware back key.
			public void onClick(View v) {
				Intent intent = new Intent(MyPatientActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		
		// 图标返回按钮的返回事件
		lay_my_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPatientActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});

		// 进入病人管理界面
		myPatientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Most values are read from the tapped row's TextViews, so the row layout must keep
			// these ids filled. Only patientStat comes from the list.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转至疾病界面
				TextView patientName = (TextView) view.findViewById(R.id.patient_name);
				String name = patientName.getText().toString();
				
				TextView patientSex = (TextView) view.findViewById(R.id.patient_sex);
				String sex = patientSex.getText().toString();
				
				TextView patientAge = (TextView) view.findViewById(R.id.patient_age);
				String age = patientAge.getText().toString();
				
				TextView tv_serve_lev = (TextView) view.findViewById(R.id.tv_serve_lev);
				tv_serve_lev.getText().toString();
				
				TextView patientPhone = (TextView) view.findViewById(R.id.patient_phones);
				String phone = patientPhone.getText().toString();
				
				TextView bindingTime = (TextView) view.findViewById(R.id.binding_time);
				String time = bindingTime.getText().toString();
				
				TextView patientId = (TextView) view.findViewById(R.id.patient_id);
				String linkManId = patientId.getText().toString();

				TextView patientImgUrl = (TextView) view.findViewById(R.id.patient_img_url);
				String imgUrl = patientImgUrl.getText().toString();
				
				TextView nextReportTime = (TextView) view.findViewById(R.id.next_report_time);
				//即时通讯
				TextView tv_openIMAccount = (TextView) view.findViewById(R.id.tv_openIMAccount);
				String openIMAccount = tv_openIMAccount.getText().toString();
				
				// 列表首项为下拉刷新头部，故减一
				String patientStat = list.get(position-1).get("patientStat");
				
				final Intent intent = new Intent(MyPatientActivity.this,DiseaseHistoryActivity2.class);
				
				// 把病人姓名存到下一个界面
				intent.putExtra("patientName", name);
				// 把头像存到下一个界面
				intent.putExtra("patientImgUrl", imgUrl);
				// 把病人性别存到下一个界面
				intent.putExtra("patientSex", sex);
				// 把病人年龄存到下一个界面
				intent.putExtra("patientAge", age);
				// 把用户签约时间存到下一个界面
				intent.putExtra("bindingTime", time);
				// 把病人的主键存到下一个界面
				intent.putExtra("linkManId", linkManId);
				
				intent.putExtra("patientPhone", phone);
				
				intent.putExtra("patientStat", patientStat);
				
				intent.putExtra("openIMAccount", openIMAccount);
				
				startActivity(intent);
	
			}
		});
	}
	
	/**
	 * Stops both pull indicators and stamps the header with the current local time as HH:mm:ss.
	 */
	private void onLoad() {
		myPatientList.stopRefresh();
		myPatientList.stopLoadMore();
		myPatientList.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/**
	 * Restarts paging at the first record; list is emptied before the fetch, and the adapter that
	 * holds it is told.
	 */
	@Override
	public void onRefresh() {
		list.clear();
		if (myPatientListAdatper != null) myPatientListAdatper.notifyDataSetChanged();
		start=1;
		new Thread(getPatientMsgThread).start();
	}

	/**
	 * Pages forward by the request size. From a fresh refresh, start goes 1, then 21, then 41. The
	 * reply arrives as what 3 and is appended.
	 */
	@Override
	public void onLoadMore() {
		start=start+20;
		new Thread(getPatientMsgThread2).start();
	}

	/**
	 * On any exception, including a non-JSON reply, this posts what 2 and returns an empty object,
	 * which the caller still posts.
	 */
	public JSONObject getDataFromServer() {
		JSONObject jsonObject2=new JSONObject();
		// 执行网络请求操作
		try {
			// Both branches send the same fields; the search branch adds searchString.
			if(searchString!=null){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("exptId", exptId);
				params.put("relationFlag", relationFlag);
				params.put("orderArg", orderArg);
				params.put("order", order); 
				params.put("searchString", searchString);
				params.put("size", "20");
				params.put("start", start+"");
				// The signed map holds every field the request sends except sign and sessionId. A
				// field added to params2 must also be added here.
				String sign = GetSign.sortString(params, sessionToken);

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("sign", sign));
				params2.add(new BasicNameValuePair("sessionId", sessionId));
				params2.add(new BasicNameValuePair("exptId", exptId));
				params2.add(new BasicNameValuePair("relationFlag", relationFlag));
				params2.add(new BasicNameValuePair("orderArg", orderArg));
				params2.add(new BasicNameValuePair("order", order));
				params2.add(new BasicNameValuePair("searchString", searchString));
				params2.add(new BasicNameValuePair("size", "20"));
				params2.add(new BasicNameValuePair("start",start+""));
				// The reply body is parsed directly as a JSONObject; a parse failure lands in the
				// catch below.
				jsonObject2 = new JSONObject(new HttpUtil().doPost(
						"lcp-laop/rest/laop/expert/patient?method=queryPatientList",
						params2));
			}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("exptId", exptId);
			params.put("relationFlag", relationFlag);
			params.put("orderArg", orderArg);
			params.put("order", order); 
			params.put("size", "20");
			params.put("start", start+"");
			String sign = GetSign.sortString(params, sessionToken);

			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("sign", sign));
			params2.add(new BasicNameValuePair("sessionId", sessionId));
			params2.add(new BasicNameValuePair("exptId", exptId));
			params2.add(new BasicNameValuePair("relationFlag", relationFlag));
			params2.add(new BasicNameValuePair("orderArg", orderArg));
			params2.add(new BasicNameValuePair("order", order));
			
			params2.add(new BasicNameValuePair("size", "20"));
			params2.add(new BasicNameValuePair("start",start+""));
			jsonObject2 = new JSONObject(new HttpUtil().doPost(
					"lcp-laop/rest/laop/expert/patient?method=queryPatientList",
					params2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject2;
	}

	/**
	 * 获取list数据
	 * 
	 * @param jsonArray
	 * @return
	 */
	public List getListDatas(JSONArray jsonArray) {
		// Appends one map per patient to the field list and returns that same list. An item that
		// throws JSONException or ParseException is skipped, and the rest still load.
		HashMap<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < jsonArray.length(); i++) {
			map = new HashMap<String, String>();
			try {
				//获取用户Id
				String LinkManId = jsonArray.getJSONObject(i).getString("linkManId");
				map.put("LinkManId", LinkManId);
				
				//获取用户名
				map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
				
				//获取电话
				map.put("mobilePhone", jsonArray.getJSONObject(i).getString("mobilePhone"));
				
				//获取性别
				String sex = jsonArray.getJSONObject(i).getString("sex");
				// Sex "00" maps to the sex_nv label and "01" to sex_nan. Any other value leaves no
				// "sex" key in the map.
				if("00".equals(sex)){
					map.put("sex",getResources().getString(R.string.sex_nv));
				}else if("01".equals(sex)){
					map.put("sex",getResources().getString(R.string.sex_nan));
				}
				
				//获取服务级别
				String serveLev = jsonArray.getJSONObject(i).getString("servLevel");
				map.put("servLevel",serveLev);
				
				//获取头像地址
				String headImageUrl = jsonArray.getJSONObject(i).getString("headImageUrl");
				map.put("headImageUrl",headImageUrl);
				
				//获取下次报告时间
				String nextReportTime = jsonArray.getJSONObject(i).getString("nextReportTime");
				map.put("nextReportTime",nextReportTime);
				
				//获取年龄
				String patientBirthday = jsonArray.getJSONObject(i).getString("birthday");
				if("".equals(patientBirthday)){
					map.put("age", getResources().getString(R.string.year_old));
				}else{
					// Only the first 8 characters are parsed, as yyyyMMdd; a shorter value throws
					// and the item is skipped.
					String birthday = patientBirthday.substring(0,8);
					SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
					java.util.Date bir = dfs.parse(birthday);
					Date date = new Date();
					// The age is whole days divided by 365, plus 1. For example, 10950 days gives
					// 30, so the age is "31". English puts the label before the number; other
					// languages put it after.
					long day = (date.getTime() - bir.getTime()) / 1000 / 60 / 60 / 24;
					String age = (day / 365 + 1) + "";
					if (currntLanguage.equalsIgnoreCase("en")) {
						map.put("age", getResources().getString(R.string.year_old) + " " + age);
					} else {
						map.put("age", age + getResources().getString(R.string.year_old));
					}
					
				}
				
				//获取病人状态
				String patientStat = "";
				// Only "00", "01" and "02" are kept; any other status is stored as "".
				if("00".equals(jsonArray.getJSONObject(i).getString("patientStat"))){
					patientStat = "00";
				}else if("01".equals(jsonArray.getJSONObject(i).getString("patientStat"))){
					patientStat = "01";
				}else if("02".equals(jsonArray.getJSONObject(i).getString("patientStat"))){
					patientStat = "02";
				}
				map.put("patientStat",patientStat);
				
				//获取签约时间，格式化为yyyy/MM/dd
				String time = jsonArray.getJSONObject(i).getString("servStartTime");
				String startTime = "";
				// The first 8 characters "yyyyMMdd" become "yyyy/MM/dd". An empty value stays "".
				if(!"".equals(time)){
					startTime = time.substring(0,4)+"/"+time.substring(4,6)+"/"+time.substring(6,8);
				}
				map.put("servStartTime",startTime);
				
				
				 String notTubeExptId = jsonArray.getJSONObject(i).getString("notTubeExptId");
				 map.put("notTubeExptId", notTubeExptId);
				 
				 String notTubeExptName = jsonArray.getJSONObject(i).getString("notTubeExptName");
				 map.put("notTubeExptName", notTubeExptName);
				 
				 //服务开始时间
				 String servBeginTime = jsonArray.getJSONObject(i).getString("servBeginTime");
				 map.put("servBeginTime", servBeginTime);
				 
				 // 服务关系
				 String servRelation = jsonArray.getJSONObject(i).getString("servRelation");
				 map.put("servRelation", servRelation);
				 
				 //是否是托管人
				 String trusteeFlag = jsonArray.getJSONObject(i).getString("trusteeFlag");
				 map.put("trusteeFlag", trusteeFlag);
				 
				//获取用户名
				map.put("userName", jsonArray.getJSONObject(i).getString("userName"));
				
				// The instant-messaging account comes from the first otherMapping entry. An empty
				// array makes getJSONObject(0) throw, so that patient is skipped.
				JSONArray ja = jsonArray.getJSONObject(i).getJSONArray("otherMapping");
				
				//即时通讯账号和密码
				map.put("openIMAccount", ja.getJSONObject(0).getString("otherAccount"));
				map.put("openIMPwd", ja.getJSONObject(0).getString("otherPwd"));

				// The map is added only after every field has parsed.
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	 
	/**
	 * Builds six maps of relationFlag, orderArg and order from index 0 to 5 of the arrays. Popup
	 * row i selects map i.
	 */
	public List<HashMap<String, String>> setOrderList(){
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < 6; i++) {
				map = new HashMap<String, String>();
				map.put("relationFlag", relationFlagArray[i]);
				map.put("orderArg", orderArgArray[i]);
				map.put("order", orderArray[i]);
				list.add(map);
		}
		return list;
	}
	/**
	 * Saves the current sort to the application object so onCreate can restore it next time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myApplication.setPatientOrderItem(patientOrderItem);
		myApplication.setRelationFlag(relationFlag);
		myApplication.setOrderArg(orderArg);
		myApplication.setOrder(order);
	}
	
	/**
	 * Back opens MainActivity and consumes the key.
	 */
	@Override 
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(MyPatientActivity.this,MainActivity.class);
			startActivity(intent);
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	};
	
	/**
	 * Blocks the calling thread; an interrupt is printed and ignored.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates the sort popup, binds the orders labels and sets what a pick does. It creates the
	 * focusable window at a fixed 800 by 1800 pixels.
	 */
	protected void initPopuptWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.myfiltrate_progressdialog, null, false);
		list_item_label = (ListView) popupWindow_view.findViewById(R.id.list_item_label);
		// Each row is inflated fresh, with convertView ignored.
		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.mypatient_spinner_item_layout,orders){
			public View getView(int position, View convertView,ViewGroup parent) {
				View view = LayoutInflater.from(MyPatientActivity.this).inflate(R.layout.mypatient_spinner_item_layout, null);
				TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
				Locale currentLocale = getResources().getConfiguration().locale;
				String currntLanguage = currentLocale.getLanguage();
				// English labels are set to size 15.
				if(currntLanguage.equalsIgnoreCase("en")){
					label.setTextSize(15);
				}
				label.setText(orders[position]);
				return view;
			};
		};
		list_item_label.setAdapter(adapter);
		list_item_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick resets paging, loads the triple for that row and fetches page one as what
				// 1, which replaces the list. The window dim is then undone.
				start=1;
				relationFlag = orderList.get(position).get("relationFlag");
				orderArg = orderList.get(position).get("orderArg");
				order = orderList.get(position).get("order");
				myProgressDialog.show();
				new Thread(getPatientMsgThread).start();
				popupWindow.dismiss();
				// 恢复原来的背景颜色
				WindowManager.LayoutParams lp = getWindow().getAttributes(); 
				lp.alpha = 1f; 
				getWindow().setAttributes(lp);
			}
		});
		
		popupWindow = new PopupWindow(popupWindow_view, 800, 1800, true); 
		
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		 // A touch on the popup's view dismisses it, restores full brightness and nulls the field,
		 // so the next sort click builds a new window.
		 popupWindow_view.setOnTouchListener(new View.OnTouchListener() { 
	            @Override 
	            public boolean onTouch(View v, MotionEvent event) { 
	            	// 这里如果返回true的话，touch事件将被拦截
	                // 点击pop外区域时关闭pop视图
	                if (popupWindow != null && popupWindow.isShowing()) { 
	                	popupWindow.dismiss(); 
	                	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
	                	lp.alpha = 1f; 
	                	getWindow().setAttributes(lp);
	                	popupWindow = null; 
	                } 
	                // Returning false leaves the touch unconsumed.
	                return false; 
	            } 
	        });
	}

	/**
	 * Builds the popup only when the field is null; otherwise it dismisses the existing window.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}
}
