/*
 * Shows two lists of requests in one activity: requests this user has handed to others (first
 * page) and requests handed to this user (second page). Each page has four category tabs. A tab
 * starts a worker thread that checks the stored account and password, then posts a signed list
 * request and sends the JSON back as a Message to `handler` (first page) or `handler2` (second
 * page). Those handlers run on the main thread, turn the array into row maps and set a list
 * adapter. Loading the first category also calls `resetMessageCount`, whose result zeroes a
 * counter in the local database through `handler2`.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.Fragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment2Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment4Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment2Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment4Adapter;
import com.alvavia.lifecareexpertapp.adapter.MyPagerAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both pages. Every list request repeats the account check, so no session is kept
 * between calls; each load gets a fresh sessionId and sessionToken.
 */
public class TrusteeshipHostedActivity2 extends FragmentActivity {
	private RelativeLayout back;
	private TextView titleText;
	private Button send_trusteeship_hosted;
	private ViewPager viewPager;
	private ListView listView1; // 已托管列表
	private ListView listView2; // 被托管列表
	private RadioGroup mTabRg1;
	private RadioGroup mTabRg2;
	private SharedPreferences sharedPreferences;
	private String accountName;// 登录账号
	private String password;// 登录密码
	private String currntLanguage;// 当前语言版本
	private AlertDialog.Builder builder;
	private MyProgressDialog myProgressDialog;// 进度提示框
	private DatabaseHelper databaseHelper; // 操作本地数据库帮助类
	/**
	 * Holds the two page views. Index 0 is the first list and index 1 the second; page positions,
	 * radio0/radio1 and `setCurrentItem` calls all depend on this order.
	 */
	private List<View> views2 = new ArrayList<View>();// ViewPager的空间集合
	/**
	 * These flags start true and make each top tab load its first category only once. `onCreate`
	 * clears the flag of the tab it preloads so that later tab switches do not fetch it again.
	 */
	private Boolean isHostedFirstClick = true;
	private Boolean isTrusteeshipFirstClick = true; 

	LayoutInflater inflater2;

	/**
	 * Builds both pages, picks the start page from the "flag" extra, and wires the top tabs, the
	 * inner category tabs and the page swipes. Listeners are registered after the initial
	 * `setChecked` calls, so the start page is not loaded a second time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trusteeship_hosted2);

		// 获取当前语言设置
		currntLanguage = this.getResources().getConfiguration().locale
				.getLanguage();
		// 将该Activity添加到管理类中
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);

		databaseHelper = new DatabaseHelper(TrusteeshipHostedActivity2.this);

		// 进度弹出框实例化
		myProgressDialog = MyProgressDialog
				.createDialog(TrusteeshipHostedActivity2.this);
		myProgressDialog
				.setMessage(getResources().getString(R.string.data_loading));

		// 初始化数据
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		// A missing preference gives an empty string. Both values are sent unchanged in every
		// account check, and `ret_code` decides whether that check passed.
		accountName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");

		// 获取传递过来的值
		Bundle bundle = getIntent().getExtras();
		// The activity must be started with extras, or `getExtras()` returns null here. Only
		// "trusteeship" and "hosted" trigger a preload; any other value shows page 0 with nothing
		// loaded.
		String flag = bundle.getString("flag");

		viewPager = (ViewPager) findViewById(R.id.my_view_pager);// viewPager控件
		// 初始化切换按钮
		final RadioGroup mTabRg = (RadioGroup) findViewById(R.id.page3_radioGroup1);
		// The top tabs are taken by child position: child 0 matches page 0 and child 1 matches
		// page 1.
		final RadioButton radio0 = (RadioButton) mTabRg.getChildAt(0);
		final RadioButton radio1 = (RadioButton) mTabRg.getChildAt(1);

		// 初始化按钮及相关控件
		send_trusteeship_hosted = (Button) findViewById(R.id.send_trusteeship_hosted);
		back = (RelativeLayout) findViewById(R.id.back_btn3);
		titleText = (TextView) findViewById(R.id.title_glob_text3);
		titleText.setText(getResources().getString(R.string.trus_host));

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TrusteeshipHostedActivity2.this.onBackPressed();// 返回
			}
		});

		// 加载Layout资源文件
		inflater2 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the views are not attached here. `MyPagerAdapter`
		// receives them through `views2` below.
		View view1 = inflater2.inflate(R.layout.fragment1, null);
		listView1 = (ListView) view1.findViewById(R.id.fragment1_list);

		View view2 = inflater2.inflate(R.layout.fragment2, null);
		listView2 = (ListView) view2.findViewById(R.id.fragment2_list);

		views2.add(view1);
		views2.add(view2);

		viewPager.setAdapter(new MyPagerAdapter(views2)); // viewPager适配器

		// 根据传递过来的值进行首次显示展示数据
		if ("trusteeship".equals(flag)) {// 已托管
			// Preloads the first category of page 0 through `handler` with message code 1.
			viewPager.setCurrentItem(0);
			radio0.setChecked(true);
			// The flag is cleared before the `mTabRg` listener exists, so checking radio0 here
			// starts no second load.
			this.isTrusteeshipFirstClick = false;
			// 弹出加载框，并运行线程
			myProgressDialog.show();
			new Thread(getTrusteeshipListThread).start();
		} else if ("hosted".equals(flag)) {// 被托管
			viewPager.setCurrentItem(1);
			radio1.setChecked(true);
			this.isHostedFirstClick = false;
			// 弹出加载框，并运行线程
			myProgressDialog.show();
			// Preloads the first category of page 1. Its result goes to `handler2` with code 1,
			// which also resets the "trusWait" count.
			new Thread(getHostedListThread).start();
		} else {
			// Nothing is fetched on this path. `isTrusteeshipFirstClick` stays true, so page 0
			// loads the first time radio0 becomes checked through the listener, for example after
			// moving to page 1 and back.
			viewPager.setCurrentItem(0);
			radio0.setChecked(true);
		}

		// 获取"已托管"下"分类"的各项
		mTabRg1 = (RadioGroup) view1.findViewById(R.id.tab_rg_menu);
		// Category tabs of page 0. Every change, including one made from code, shows the progress
		// dialog and starts a fresh fetch for the chosen category.
		mTabRg1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_4 = (RadioButton) group.getChildAt(3);
				RadioButton rb_3 = (RadioButton) group.getChildAt(2);
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);

				// All four labels are first reset to grey so that only the newly checked one ends
				// up white.
				rb_4.setTextColor(Color.parseColor("#727272"));
				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));
				rb_3.setTextColor(Color.parseColor("#727272"));

				switch (checkedId) {
				// Category tabs map to query flags in this order: tab 1 → "01", tab 2 → "02", tab
				// 3 → "04", tab 4 → "03". Each tab has its own message code (1, 4, 5, 6), so
				// `handler` picks a different adapter for each.
				case R.id.tab_rb_1:// 根据不同的状态类别，弹出相应的响应页面
					rb_1.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread).start();
					break;
				case R.id.tab_rb_2:
					rb_2.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread2).start();
					break;
				case R.id.tab_rb_3:
					rb_3.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread3).start();
					break;
				case R.id.tab_rb_4:
					rb_4.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getTrusteeshipListThread4).start();
					break;
				default:
					break;
				}
			}
		});

		// 获取"被托管"下"分类"的各项
		mTabRg2 = (RadioGroup) view2.findViewById(R.id.tab_rg_menu);
		// Same as the page 0 categories, but for the id `tab_rg_menu` found inside view2. Results
		// go to `handler2`, and the same flag order is used.
		mTabRg2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_4 = (RadioButton) group.getChildAt(3);
				RadioButton rb_3 = (RadioButton) group.getChildAt(2);
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);

				rb_4.setTextColor(Color.parseColor("#727272"));
				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));
				rb_3.setTextColor(Color.parseColor("#727272"));

				switch (checkedId) {
				case R.id.tab_rb_1:
					rb_1.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getHostedListThread).start();
					break;
				case R.id.tab_rb_2:
					rb_2.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getHostedListThread2).start();
					break;
				case R.id.tab_rb_3:
					rb_3.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getHostedListThread3).start();
					break;
				case R.id.tab_rb_4:
					rb_4.setTextColor(Color.parseColor("#FFFFFF"));
					myProgressDialog.show();
					new Thread(getHostedListThread4).start();
					break;
				default:
					break;
				}
			}
		});

		// 选择"已托管"或"被托管"事件
		mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);

				rb_1.setTextColor(Color.parseColor("#727272"));
				rb_2.setTextColor(Color.parseColor("#727272"));

				// Switching the top tab also moves the pager. For page 0 the first-time load
				// starts before the page moves; for page 1 the page moves first. Either way the
				// load runs only once per tab.
				switch (checkedId) {
				case R.id.radio0:
					if (isTrusteeshipFirstClick) {
						myProgressDialog.show();
						new Thread(getTrusteeshipListThread).start();
						isTrusteeshipFirstClick = false;
					}

					rb_1.setTextColor(Color.parseColor("#3687CF"));
					viewPager.setCurrentItem(0);
					break;
				case R.id.radio1:
					rb_2.setTextColor(Color.parseColor("#3687CF"));
					viewPager.setCurrentItem(1);

					if (isHostedFirstClick) {
						myProgressDialog.show();
						new Thread(getHostedListThread).start();
						isHostedFirstClick = false;
					}

					break;
				}
			}

		});

		// 选择viewPager切换事件
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 页面显示为X时
				// Keeps the top tabs in line with swipes. `setChecked(true)` can fire the `mTabRg`
				// listener, so swiping to a tab that was never loaded also starts its first fetch.
				// That listener's `setCurrentItem` targets the page already shown.
				switch (position) {
				case 0:
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio0.setTextColor(Color.parseColor("#3687CF"));
					radio1.setTextColor(Color.parseColor("#727272"));
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio1.setTextColor(Color.parseColor("#3687CF"));
					radio0.setTextColor(Color.parseColor("#727272"));
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// 发送托管按钮事件
		send_trusteeship_hosted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens `SendTrusteeshipActivity` with no extras and expects no result. The lists
				// here are not refreshed when it returns.
				Intent intent = new Intent(TrusteeshipHostedActivity2.this,
						SendTrusteeshipActivity.class);// 打开发送托管页面
				startActivity(intent);
			}
		});

	}

	/**
	 * 重置消息数目线程
	 * 
	 * @param messageType
	 *            消息类别
	 * @param messageIds
	 *            消息id
	 */
	public void resetMessageCount(final String messageType,
			final String messageIds) {

		// Runs off the main thread because `doPost` does network work. It repeats the account
		// check, then posts a signed reset for the given ids. Every outcome is reported to
		// `handler2`: 7 with the response, 3 when `ret_code` is not "0", and 2 on any exception.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accountName",
							accountName));
					params.add(new BasicNameValuePair("password", password));
					HttpUtil httpUtil = new HttpUtil();
					String url = "lcp-laop/rest/laop/expert/account?method=verify";// 校验用户账号密码
					String resutlt = httpUtil.doPost(url, params);
					JSONObject jsonObject = new JSONObject(resutlt);

					// A `ret_code` of "0" is the only value treated as a passed account check. Any
					// other value sends the check response with code 3, which shows the busy
					// toast.
					if ("0".equals(jsonObject.getString("ret_code"))) {// 判断用户名与密码是否正确
						String sessionId = jsonObject.getString("sessionId");// 获取sessionId
						String sessionToken = jsonObject
								.getString("sessionToken");// sessionToken
						String expertId = jsonObject.getString("exptId");

						// 获取签名信息
						HashMap<String, String> sParaTemp = new HashMap<String, String>();
						// The signed map holds exactly the three business parameters below.
						// `sessionId` and `sign` are sent with them but are not part of the signed
						// data.
						sParaTemp.put("recvUser", expertId);
						sParaTemp.put("messageIds", messageIds);
						sParaTemp.put("messageType", messageType);

						// The signature is computed from the parameter map and the `sessionToken`
						// returned by this same check, so it must be rebuilt for every request.
						String sign = GetSign.sortString(sParaTemp,
								sessionToken);// 获取交易签名

						// 重置新消息数参数赋值
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("sign", sign));
						params.add(new BasicNameValuePair("sessionId",
								sessionId));
						params.add(new BasicNameValuePair("recvUser", expertId));
						params.add(new BasicNameValuePair("messageIds",
								messageIds));
						params.add(new BasicNameValuePair("messageType",
								messageType));

						// Logs only the signed parameters, not the session values.
						Log.d("sendTrusteeship", "" + sParaTemp);

						httpUtil = new HttpUtil();
						url = "lcp-laop/rest/laop/common/message?method=resetNewMessageCount";
						resutlt = httpUtil.doPost(url, params);
						jsonObject = new JSONObject(resutlt);
						
						// The reset response does not carry the type that was sent, so it is added
						// here. Case 7 of `handler2` reads it back to choose which counter to
						// zero.
						jsonObject.put("messageType", messageType);
						
						Message msg = new Message();
						msg.obj = jsonObject;
						// Code 7 is handled only by `handler2`, where a `ret_code` of "0" writes a
						// zero count to the local database.
						msg.what = 7;
						handler2.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.obj = jsonObject;
						msg.what = 3;
						handler2.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					// The message has no `obj`. Cases 2 and 3 only dismiss the dialog and show a
					// toast, so they never read it.
					msg.what = 2;
					handler2.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Each of these runnables calls a fetch method with one fixed query flag and always posts the
	 * result, even the empty default object, with its own message code. The eight are started as
	 * new Threads from the tab listeners and `onCreate`.
	 */
	private Runnable getTrusteeshipListThread = new Runnable() {
		public void run() {
			String queryFlag = "01";
			JSONObject jsonObject = getTrusteeshipList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Page 1, first category. This runs the same fetch path as the page 0 version but posts to
	 * `handler2`, whose case 1 also resets the "trusWait" count.
	 */
	private Runnable getHostedListThread = new Runnable() {
		public void run() {
			String queryFlag = "01";
			JSONObject jsonObject = getHostedList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 1;
			handler2.sendMessage(msg);
		}
	};

	/**
	 * Code 4 makes `handler` use `Fragment2Adapter` for the second category.
	 */
	private Runnable getTrusteeshipListThread2 = new Runnable() {
		public void run() {
			String queryFlag = "02";
			JSONObject jsonObject = getTrusteeshipList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};

	private Runnable getHostedListThread2 = new Runnable() {
		public void run() {
			String queryFlag = "02";
			JSONObject jsonObject = getHostedList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 4;
			handler2.sendMessage(msg);
		}
	};

	/**
	 * The third tab sends "04" and the fourth tab below sends "03"; the flag order differs from
	 * the tab order.
	 */
	private Runnable getTrusteeshipListThread3 = new Runnable() {
		public void run() {
			String queryFlag = "04";
			JSONObject jsonObject = getTrusteeshipList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 5;
			handler.sendMessage(msg);
		}
	};

	private Runnable getHostedListThread3 = new Runnable() {
		public void run() {
			String queryFlag = "04";
			JSONObject jsonObject = getHostedList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 5;
			handler2.sendMessage(msg);
		}
	};

	/**
	 * Code 6 selects the fourth adapter in `handler`.
	 */
	private Runnable getTrusteeshipListThread4 = new Runnable() {
		public void run() {
			String queryFlag = "03";
			JSONObject jsonObject = getTrusteeshipList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 6;
			handler.sendMessage(msg);
		}
	};

	private Runnable getHostedListThread4 = new Runnable() {
		public void run() {
			String queryFlag = "03";
			JSONObject jsonObject = getHostedList(queryFlag);
			Message msg = new Message();
			msg.obj = jsonObject;
			msg.what = 6;
			handler2.sendMessage(msg);
		}
	};

	/**
	 * 获取已托管列表信息
	 * 
	 * @param queryFlag
	 *            列表类别
	 */
	public JSONObject getTrusteeshipList(String queryFlag) {
		// Returned unchanged when the check fails or an exception occurs. The calling runnable
		// still posts it, and the handler then throws a `JSONException` on the missing size key;
		// that exception is caught, so the list keeps its previous adapter.
		JSONObject jsonObject = new JSONObject();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountName", accountName));
			params.add(new BasicNameValuePair("password", password));
			HttpUtil httpUtil = new HttpUtil();
			String url = "lcp-laop/rest/laop/expert/account?method=verify";// 校验用户账号密码
			// This blocking call runs on the worker thread that called it, never on the main
			// thread.
			String resutlt = httpUtil.doPost(url, params);
			JSONObject jsonObject0 = new JSONObject(resutlt);

			if ("0".equals(jsonObject0.getString("ret_code"))) {// 判断用户名与密码是否正确
				String sessionId = jsonObject0.getString("sessionId");// 获取sessionId
				String sessionToken = jsonObject0.getString("sessionToken");// sessionToken
				String expertId = jsonObject0.getString("exptId");

				// 获取签名信息
				HashMap<String, String> sParaTemp = new HashMap<String, String>();
				// Only the fields below are signed. They are also sent as plain parameters so the
				// server can check the signature against them.
				sParaTemp.put("exptId", expertId);
				sParaTemp.put("queryFlag", queryFlag);
				sParaTemp.put("start", "1");

				String sign = GetSign.sortString(sParaTemp, sessionToken);// 获取交易签名

				// 获取已托管列表
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", expertId));
				params.add(new BasicNameValuePair("queryFlag", queryFlag));
				// `start` is always "1", so only the first batch the server returns for this query
				// is ever requested.
				params.add(new BasicNameValuePair("start", "1"));
				httpUtil = new HttpUtil();
				url = "lcp-laop/rest/laop/expert/trusteeship?method=getTrusteeshipList";
				resutlt = httpUtil.doPost(url, params);
				jsonObject = new JSONObject(resutlt);
			} else {
				// A failed check is reported with code 3 while the method still returns the empty
				// object. The caller therefore posts a second message for the same request.
				Message msg = new Message();
				msg.obj = jsonObject0;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		// On success this is the raw list response, which the handlers expect to hold
		// "trusteeshipListSize" and "trusteeshipList".
		return jsonObject;
	}

	/**
	 * 获取被托管列表信息
	 * 
	 * @param queryFlag
	 *            列表类别
	 */
	public JSONObject getHostedList(String queryFlag) {
		// Same two-step flow as `getTrusteeshipList`, with the same signed fields. Only the list
		// endpoint differs, and its response carries "takeOverListSize" and "takeOverList".
		JSONObject jsonObject = new JSONObject();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountName", accountName));
			params.add(new BasicNameValuePair("password", password));
			HttpUtil httpUtil = new HttpUtil();
			String url = "lcp-laop/rest/laop/expert/account?method=verify";// 校验用户账号密码
			String resutlt = httpUtil.doPost(url, params);
			JSONObject jsonObject0 = new JSONObject(resutlt);

			if ("0".equals(jsonObject0.getString("ret_code"))) {// 判断用户名与密码是否正确
				String sessionId = jsonObject0.getString("sessionId");// 获取sessionId
				String sessionToken = jsonObject0.getString("sessionToken");// sessionToken
				String expertId = jsonObject0.getString("exptId");

				// 获取签名信息
				HashMap<String, String> sParaTemp = new HashMap<String, String>();
				sParaTemp.put("exptId", expertId);
				sParaTemp.put("queryFlag", queryFlag);
				sParaTemp.put("start", "1");

				String sign = GetSign.sortString(sParaTemp, sessionToken);// 获取交易签名

				// 获取被托管列表
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", expertId));
				params.add(new BasicNameValuePair("queryFlag", queryFlag));
				params.add(new BasicNameValuePair("start", "1"));
				httpUtil = new HttpUtil();
				// The list request of the second page; `handler2` reads the response.
				url = "lcp-laop/rest/laop/expert/takeOver?method=getTakeOverList";
				resutlt = httpUtil.doPost(url, params);
				jsonObject = new JSONObject(resutlt);
			} else {
				Message msg = new Message();
				msg.obj = jsonObject0;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		return jsonObject;
	}

	// 处理线程返回信息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes for page 0: 1, 4, 5 and 6 are the four categories, each with its own
			// adapter on `listView1`. Code 2 means an exception and code 3 a failed account check;
			// both only dismiss the dialog and show the busy toast.
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json1 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> trusteeshipList = new ArrayList<HashMap<String, String>>();
					// The size field is parsed as an integer before the array is touched. A size
					// of 0 skips parsing and leaves an empty list.
					if (Integer.parseInt(json1.get("trusteeshipListSize")
							.toString()) != 0) {
						JSONArray trusWaitsArray = json1
								.getJSONArray("trusteeshipList");
						trusteeshipList = getTrusteeshipList(trusWaitsArray);

						// Builds a comma-separated id list with no trailing comma. For `reqtId`
						// values A, B and C the loop yields "A,B,C".
						String messageIds = "";
						for (int i = 0; i < trusWaitsArray.length(); i++) {
							if (i == trusWaitsArray.length() - 1) {
								messageIds += trusWaitsArray.getJSONObject(i)
										.getString("reqtId");
							} else {
								messageIds += trusWaitsArray.getJSONObject(i)
										.getString("reqtId") + ",";
							}
						}
						if (!"".equals(messageIds)) {
							// Two separate resets run for the same ids, each on its own thread
							// with its own account check. Each reply reaches `handler2` as code 7
							// and zeroes its own counter type.
							resetMessageCount("trusPass", messageIds);
							resetMessageCount("trusObjection", messageIds);
						}
					}

					// The adapter is replaced even when the list is empty, so a category with no
					// rows clears rows left by the previous category.
					listView1.setAdapter(new Fragment1Adapter(
							TrusteeshipHostedActivity2.this, trusteeshipList));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(TrusteeshipHostedActivity2.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			// A failed account check shows the same toast as a network error.
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(TrusteeshipHostedActivity2.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				myProgressDialog.dismiss();
				JSONObject json4 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> trusteeshipList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json4.get("trusteeshipListSize")
							.toString()) != 0) {
						trusteeshipList = getTrusteeshipList(json4
								.getJSONArray("trusteeshipList"));
					}

					// Categories 2 to 4 do not reset any message count; only category 1 does.
					listView1.setAdapter(new Fragment2Adapter(
							TrusteeshipHostedActivity2.this, trusteeshipList));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				myProgressDialog.dismiss();
				JSONObject json5 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> trusteeshipList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json5.get("trusteeshipListSize")
							.toString()) != 0) {
						trusteeshipList = getTrusteeshipList(json5
								.getJSONArray("trusteeshipList"));
					}

					listView1.setAdapter(new Fragment3Adapter(
							TrusteeshipHostedActivity2.this, trusteeshipList));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				myProgressDialog.dismiss();
				JSONObject json6 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> trusteeshipList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json6.get("trusteeshipListSize")
							.toString()) != 0) {
						trusteeshipList = getTrusteeshipList(json6
								.getJSONArray("trusteeshipList"));
					}

					listView1.setAdapter(new Fragment4Adapter(
							TrusteeshipHostedActivity2.this, trusteeshipList));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs after every code, including codes not listed in the switch.
			super.handleMessage(msg);
		}

	};

	// 处理线程返回信息
	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Same codes for page 1 and `listView2`, plus code 7 for the message-count reset
			// replies.
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json1 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> takeOverList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json1.get("takeOverListSize")
							.toString()) != 0) {
						JSONArray takeOverArray = json1
								.getJSONArray("takeOverList");
						takeOverList = getHostedList(takeOverArray);

						String messageIds = "";
						for (int i = 0; i < takeOverArray.length(); i++) {
							if (i == takeOverArray.length() - 1) {
								messageIds += takeOverArray.getJSONObject(i)
										.getString("reqtId");
							} else {
								messageIds += takeOverArray.getJSONObject(i)
										.getString("reqtId") + ",";
							}
						}
						if (!"".equals(messageIds)) {
							// The second page resets only the "trusWait" type for the loaded ids.
							resetMessageCount("trusWait", messageIds);
						}
					}

					// Only this first-category adapter receives the credentials and the category
					// group of page 1. The other three categories get the context and rows only.
					listView2.setAdapter(new HostedFragment1Adapter(
							TrusteeshipHostedActivity2.this, takeOverList, accountName,
							password, mTabRg2));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(TrusteeshipHostedActivity2.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(TrusteeshipHostedActivity2.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				myProgressDialog.dismiss();
				JSONObject json4 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> takeOverList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json4.get("takeOverListSize")
							.toString()) != 0) {
						takeOverList = getHostedList(json4
								.getJSONArray("takeOverList"));
					}

					listView2.setAdapter(new HostedFragment2Adapter(
							TrusteeshipHostedActivity2.this, takeOverList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				myProgressDialog.dismiss();
				JSONObject json5 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> takeOverList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json5.get("takeOverListSize")
							.toString()) != 0) {
						takeOverList = getHostedList(json5
								.getJSONArray("takeOverList"));
					}

					listView2.setAdapter(new HostedFragment3Adapter(
							TrusteeshipHostedActivity2.this, takeOverList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				myProgressDialog.dismiss();
				JSONObject json6 = (JSONObject) msg.obj;
				try {
					List<HashMap<String, String>> takeOverList = new ArrayList<HashMap<String, String>>();
					if (Integer.parseInt(json6.get("takeOverListSize")
							.toString()) != 0) {
						takeOverList = getHostedList(json6
								.getJSONArray("takeOverList"));
					}
					listView2.setAdapter(new HostedFragment4Adapter(
							TrusteeshipHostedActivity2.this, takeOverList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				// Reads back the type added in `resetMessageCount`. A `ret_code` of "0" sets that
				// type to "0" under "newNum" in the local database.
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					String retCode = jsonObject.getString("ret_code");
					if ("0".equals(retCode)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(jsonObject.getString("messageType"), "0");
						// The expert id comes from the login preferences, not from this response.
						// If that key is missing, the empty string default is passed.
						databaseHelper.updateNewMsgNum("newNum", sharedPreferences.getString("exptId", ""), map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * JSONArray对象封装成源数据
	 * 
	 * @param trusteeshipArray
	 */
	public List<HashMap<String, String>> getTrusteeshipList(
			JSONArray trusteeshipArray) {

		// Converts each array element into a row map of display-ready strings for the page 0
		// adapters.
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < trusteeshipArray.length(); i++) {
			// A new map is made for each element, so rows never share one map instance.
			map = new HashMap<String, String>();
			try {
				map.put("apprTime", trusteeshipArray.getJSONObject(i).getString(
						"apprTime"));
				String bir = trusteeshipArray.getJSONObject(i).getString(
						"linkManBirthday");
				String age = "";
				// Birthdays of 8 or more characters use only their first 8 as yyyyMMdd. Shorter
				// values leave the age as an empty string, though the age label is still added.
				if (bir.length() > 7) {
					bir = bir.substring(0, 8);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					Date d = sdf.parse(bir);
					long l = new Date().getTime() - d.getTime();
					// Elapsed milliseconds are turned into whole 365-day years with integer
					// division, then 1 is added. If exactly 3650 days have passed, 3650/365 = 10,
					// so the text is "11".
					age = "" + (l / 1000 / 60 / 60 / 24 / 365 + 1);
				}
				// For English the label comes first, then a space and the number. Other languages
				// put the number directly before the label.
				if (currntLanguage.equalsIgnoreCase("en")) {
					map.put("linkManAge", getResources().getString(
							R.string.year_old)
							+ " " + age);
				} else {
					map.put("linkManAge", age
							+ getResources().getString(R.string.year_old));
				}
				map.put("linkManId", trusteeshipArray.getJSONObject(i).getString(
						"linkManId"));
				map.put("linkManUserName", trusteeshipArray.getJSONObject(i)
						.getString("linkManUserName"));

				String sex = trusteeshipArray.getJSONObject(i).getString(
						"linkManSex");
				// Only "00" and "01" produce a `linkManSex` entry; any other code leaves the key
				// out of the map.
				if ("00".equals(sex)) {
					map.put("linkManSex",
							getResources().getString(R.string.sex_nv));
				} else if ("01".equals(sex)) {
					map.put("linkManSex",
							getResources().getString(R.string.sex_nan));
				}
				map.put("reqtId", trusteeshipArray.getJSONObject(i).getString(
						"reqtId"));
				String time = trusteeshipArray.getJSONObject(i).getString(
						"reqtTime");
				// `reqtTime` must have at least 12 characters. Characters 0–3, 4–5, 6–7, 8–9 and
				// 10–11 become "yyyy-MM-dd HH:mm".
				String reqtTime = time.substring(0, 4) + "-"
						+ time.substring(4, 6) + "-" + time.substring(6, 8)
						+ " " + time.substring(8, 10) + ":"
						+ time.substring(10, 12);
				map.put("reqtTime", reqtTime);

				String tBT = trusteeshipArray.getJSONObject(i).getString(
						"trusBeginTime");
				String tET = trusteeshipArray.getJSONObject(i).getString(
						"trusEndTime");
				// Begin and end times need at least 8 characters and are shortened to
				// "yyyy-MM-dd".
				String trusBeginTime = tBT.substring(0, 4) + "-"
						+ tBT.substring(4, 6) + "-" + tBT.substring(6, 8);
				String trusEndTime = tET.substring(0, 4) + "-"
						+ tET.substring(4, 6) + "-" + tET.substring(6, 8);
				map.put("trusBeginTime", trusBeginTime);
				map.put("trusEndTime", trusEndTime);
				map.put("trusExptId", trusteeshipArray.getJSONObject(i)
						.getString("trusExptId"));
				map.put("trusExptName", trusteeshipArray.getJSONObject(i)
						.getString("trusExptName"));
				// The row is added only after every field has been read. An element that throws
				// `JSONException` or `ParseException` is skipped, and the rest of the array is
				// still converted.
				listData.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Rows keep array order, minus any elements that were skipped.
		return listData;
	}

	/**
	 * JSONArray对象封装成源数据
	 * 
	 * @param takeOverList
	 */
	public List<HashMap<String, String>> getHostedList(JSONArray takeOverList) {

		// Same conversion for the page 1 adapters, but with a two-digit-year date format and the
		// requesting expert's fields in place of the receiving expert's.
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < takeOverList.length(); i++) {
			map = new HashMap<String, String>();
			try {
				map.put("apprTime", takeOverList.getJSONObject(i).getString(
						"apprTime"));
				String bir = takeOverList.getJSONObject(i).getString(
						"linkManBirthday");
				String age = "";
				if (bir.length() > 7) {
					bir = bir.substring(0, 8);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					Date d = sdf.parse(bir);
					long l = new Date().getTime() - d.getTime();
					age = "" + (l / 1000 / 60 / 60 / 24 / 365 + 1);
				}
				if (currntLanguage.equalsIgnoreCase("en")) {
					map.put("linkManAge", getResources().getString(
							R.string.year_old)
							+ " " + age);
				} else {
					map.put("linkManAge", age
							+ getResources().getString(R.string.year_old));
				}
				map.put("linkManId", takeOverList.getJSONObject(i).getString(
						"linkManId"));
				map.put("linkManUserName", takeOverList.getJSONObject(i)
						.getString("linkManUserName"));

				String sex = takeOverList.getJSONObject(i).getString(
						"linkManSex");
				if ("00".equals(sex)) {
					map.put("linkManSex",
							getResources().getString(R.string.sex_nv));
				} else if ("01".equals(sex)) {
					map.put("linkManSex",
							getResources().getString(R.string.sex_nan));
				}
				map.put("reqtId", takeOverList.getJSONObject(i).getString(
						"reqtId"));
				String time = takeOverList.getJSONObject(i).getString(
						"reqtTime");
				// The century digits are dropped, so characters 2–3, 4–5, 6–7, 8–9 and 10–11
				// become "yy/MM/dd HH:mm"; at least 12 characters are still required.
				String reqtTime = time.substring(2, 4) + "/"
						+ time.substring(4, 6) + "/" + time.substring(6, 8)
						+ " " + time.substring(8, 10) + ":"
						+ time.substring(10, 12);
				map.put("reqtTime", reqtTime);

				String tBT = takeOverList.getJSONObject(i).getString(
						"trusBeginTime");
				String tET = takeOverList.getJSONObject(i).getString(
						"trusEndTime");
				// Begin and end times become "yy/MM/dd" from characters 2 to 7.
				String trusBeginTime = tBT.substring(2, 4) + "/"
						+ tBT.substring(4, 6) + "/" + tBT.substring(6, 8);
				String trusEndTime = tET.substring(2, 4) + "/"
						+ tET.substring(4, 6) + "/" + tET.substring(6, 8);
				map.put("trusBeginTime", trusBeginTime);
				map.put("trusEndTime", trusEndTime);
				// Page 1 rows use the `reqtExptId`/`reqtExptName` keys where page 0 rows use
				// `trusExptId`/`trusExptName`, so its adapters must read these keys.
				map.put("reqtExptId", takeOverList.getJSONObject(i).getString(
						"reqtExptId"));
				map.put("reqtExptName", takeOverList.getJSONObject(i)
						.getString("reqtExptName"));
				listData.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returns the converted rows to `handler2`; when every element fails, the list is empty.
		return listData;
	}
}
