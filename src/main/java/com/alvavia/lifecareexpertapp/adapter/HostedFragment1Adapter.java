/*
 * Lists pending trusteeship requests and lets the expert accept or reject each one, or open the
 * patient's details. getView builds a coloured summary sentence for each row from the row's map.
 * It wires two buttons that run apprTrusteeship on a background thread and post the JSON result to
 * handler. A tap on the row itself runs getDataFromServer on another thread and hands the result
 * to handler2, which starts DiseaseHistoryActivity2. Clicks pass data to the worker threads only
 * through the shared fields reqtId and linkManId, so each click must set its field before starting
 * its thread.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 托管申请页面adapter
 */
public class HostedFragment1Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor's list, so the rows are backed by the caller's list itself,
	 * keyed by names such as reqtId, linkManId, reqtTime and trusBeginTime.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MyProgressDialog myProgressDialog;//正在加载中的dialog
	/**
	 * Written by a row click on the UI thread and read by getDataFromServer on the worker thread
	 * that click starts.
	 */
	private String linkManId;
	private Context context;
	private SharedPreferences sharedPreferences;
	private String sessionId;
	private String sessionToken;
	private String exptId;//账户id
	/**
	 * Written by an ok or cancel click just before its worker thread starts; a second click before
	 * the first request is sent would overwrite it.
	 */
	private String reqtId;//请求托管的申请者的id
	private String accountName;//账户名
	private String password;//账户密码（MD5）
	private RadioGroup radioGroup;
	private DatabaseHelper databaseHelper;
	
	/**
	 * Must be called on a thread with a Looper, normally the main thread, because the handler and
	 * handler2 field initialisers create Handlers bound to the constructing thread.
	 */
	public HostedFragment1Adapter(Context context, List<HashMap<String, String>> list, String accountName, String password, RadioGroup radioGroup) {
		super();
		this.context = context;
		databaseHelper = new DatabaseHelper(context);
		this.list = list;
		this.accountName = accountName;
		this.password = password;
		this.radioGroup = radioGroup;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myProgressDialog = MyProgressDialog.createDialog(context);
		myProgressDialog.setMessage("数据加载中....");
		// Session values are read once here and default to empty strings if the login step never
		// stored them; later changes to the preferences are not seen by this adapter.
		sharedPreferences = context.getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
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
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}	

	/**
	 * 通过点击的条目的posion,确定不同的p值,来确定不同的条目
	 */
	private int p = 0;//确定点击的条目
	
	/**
	 * Row position is captured as final so each row's listeners act on their own row, while p and
	 * linkManId hold only the latest tapped row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so every row gets new
		// listeners and no state leaks from a recycled view.
		convertView = inflater.inflate(R.layout.hosted_fragment1_list_item, null);
		
		// Captured per row so the buttons send this row's request id, not whichever row was bound
		// last.
		final String rowReqtId = list.get(position).get("reqtId");
		
		TextView text = (TextView) convertView.findViewById(R.id.fragment1_text);
		// The locale language decides both the wording and the word order of the sentence; only
		// "en" selects the English layout, and every other language uses the string-resource
		// layout.
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		String reqtTimeText = null;
		String linkManUserNameText = null;
		String linkManSexAgeText = null;
		String reqtExptNameText = null;
		String trusTimeText = null;
		if (currntLanguage.equalsIgnoreCase("en")) {
			reqtTimeText = "In " + list.get(position).get("reqtTime") + ",";
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " " + list.get(position).get("linkManAge") + "）" + "to me, ";
			reqtExptNameText = list.get(position).get("reqtExptName") + " trustee ";
			trusTimeText = "from " + list.get(position).get("trusBeginTime") + " " + "to " + list.get(position).get("trusEndTime") +" .";
		} else {
			reqtTimeText = list.get(position).get("reqtTime") + context.getResources().getString(R.string.ba_bingren);
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " " + list.get(position).get("linkManAge") + "）" + context.getResources().getString(R.string.trus_to_me) + "，";
			reqtExptNameText = context.getResources().getString(R.string.doctor) + list.get(position).get("reqtExptName") + context.getResources().getString(R.string.yu);
			trusTimeText = context.getResources().getString(R.string.trus_time_plan) + list.get(position).get("trusBeginTime") + context.getResources().getString(R.string.zhi) + list.get(position).get("trusEndTime");
		}
		
		//把字符串转为半角字符(其中包含字符串中的双引号,也同时转为了半角)
		ToDBCUtil toDBCUtil = new ToDBCUtil();
		// ToDBC is applied before the span offsets are computed, so the lengths used below are the
		// lengths of the converted text.
		reqtTimeText = toDBCUtil.ToDBC(reqtTimeText);
		linkManUserNameText = toDBCUtil.ToDBC(linkManUserNameText);
		linkManSexAgeText = toDBCUtil.ToDBC(linkManSexAgeText);
		reqtExptNameText = toDBCUtil.ToDBC(reqtExptNameText);
		trusTimeText = toDBCUtil.ToDBC(trusTimeText);
		
		if (currntLanguage.equalsIgnoreCase("en")) {
			//英语
			SpannableStringBuilder spanBuilder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder(linkManUserNameText);
			// Colours the contact's name but not the trailing bracket. For example, "Li（" has
			// length 3, so the span covers indices 0 to 2 and leaves the bracket uncoloured.
			spanBuilder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0,linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder spanBuilder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder spanBuilder4 = new SpannableStringBuilder(reqtExptNameText);
			// The requesting expert's name is at the start of this piece, so the raw reqtExptName
			// length ends the span just before " trustee ".
			spanBuilder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, (list.get(position).get("reqtExptName").length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder spanBuilder5 = new SpannableStringBuilder(trusTimeText);
			// append mutates spanBuilder1 and returns it, so spanBuilder6 is the same object. The
			// English order is time, expert, contact, sex and age, then period.
			SpannableStringBuilder spanBuilder6 = spanBuilder1.append(spanBuilder4).append(spanBuilder2).append(spanBuilder3).append(spanBuilder5);
			text.setText(spanBuilder6);
		} else {
			//中文
			SpannableStringBuilder spanBuilder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder(linkManUserNameText);
			spanBuilder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0,linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder spanBuilder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder spanBuilder4 = new SpannableStringBuilder(reqtExptNameText);
			// Colours from index 2 up to but not including the last character, so the first two
			// characters of the R.string.doctor prefix and the single trailing character stay
			// uncoloured.
			spanBuilder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 2, (reqtExptNameText.length() -1), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder spanBuilder5 = new SpannableStringBuilder(trusTimeText);
			// The Chinese sentence starts with the expert piece, spanBuilder4, and appends the
			// time, contact and period pieces to it.
			SpannableStringBuilder spanBuilder6 = spanBuilder4.append(spanBuilder1).append(spanBuilder2).append(spanBuilder3).append(spanBuilder5);
			text.setText(spanBuilder6);  
		}
		
		Button ok = (Button)convertView.findViewById(R.id.dialog_ok);
		Button cancle = (Button)convertView.findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//同意托管
				reqtId = rowReqtId;
				// The dialog is shown on the UI thread here and dismissed by whichever handler
				// branch handles the result.
				myProgressDialog.show();
				new Thread(acceptTrusteeshipThread).start();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拒绝托管
				reqtId = rowReqtId;
				myProgressDialog.show();
				new Thread(rejectTrusteeshipThread).start();
			}
		});
		// A tap anywhere else on the row opens the patient details. The ok and cancel buttons
		// handle their own clicks, so they do not trigger this listener.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				p = position;
				linkManId = list.get(p).get("linkManId");
                myProgressDialog.show();
				new Thread(getPatientMsgThread).start();
			}
		});
		return convertView;
	}
	
	//同意托管
	private Runnable acceptTrusteeshipThread = new Runnable() {
		
		@Override
		public void run() {
			// Sends "1" as apprRet to accept. The result is always posted with what 1, even when
			// apprTrusteeship failed and returned an empty object.
			JSONObject jsonObject2 = apprTrusteeship("1");
			Message msg = new Message();
			msg.obj = jsonObject2;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	//拒绝托管
	private Runnable rejectTrusteeshipThread = new Runnable() {
		
		@Override
		public void run() {
			// Sends "0" as apprRet to reject. The result uses what 4 so handler can switch a
			// different tab on success.
			JSONObject jsonObject2 = apprTrusteeship("0");
			Message msg = new Message();
			msg.obj = jsonObject2;
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};
	
	//处理托管申请消息的Handler
	private Handler handler = new Handler(){
		// Runs on the constructing thread's Looper, so it can safely touch views and show toasts.
		// what 1 and 4 carry a JSON result. what 2 comes from the catch block in apprTrusteeship
		// or getDataFromServer.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			//接受托管申请
			case 1:
				myProgressDialog.dismiss();
				JSONObject json1 = (JSONObject)msg.obj;
				try {
					// An empty JSONObject from a failed request has no ret_code, so getString
					// throws and the JSONException catch below only logs it. The user sees the
					// busy-network toast from the separate what 2 message instead.
					if ("-6".equals(json1.getString("ret_code"))) {
						//账户过期，跳转到登录界面
						Toast.makeText(context, context.getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT).show();
						// The login screen is opened after a 2 second delay on a plain thread, so
						// the toast is visible first; the Context must be able to start an
						// activity from a non-UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								    Intent intent = new Intent(context, LoginActivity.class);
								    context.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("0".equals(json1.getString("ret_code"))) {
						// On a successful accept, the second radio button of the supplied group is
						// checked, presumably switching the screen to the next list. This relies
						// on the group having at least two children.
						RadioButton button1 = (RadioButton)radioGroup.getChildAt(1);
						button1.setChecked(true);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//网络错误
            case 2:
                myProgressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                break;   
            // Handled like what 2, although nothing in this file sends what 3.
            case 3:
            	myProgressDialog.dismiss();
            	Toast.makeText(context, context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
            	break;
            //拒绝托管申请
            case 4:
            	myProgressDialog.dismiss();
				JSONObject json = (JSONObject)msg.obj;
				try {
					if ("-6".equals(json.getString("ret_code"))) {
						//账户过期，跳转到登录界面
						Toast.makeText(context, context.getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								    Intent intent = new Intent(context, LoginActivity.class);
								    context.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("0".equals(json.getString("ret_code"))) {
						// On a successful reject, the third radio button is checked instead, so
						// the group must have at least three children.
						RadioButton button1 = (RadioButton)radioGroup.getChildAt(2);
						button1.setChecked(true);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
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
	
	//同意或拒绝托管请求
	public JSONObject apprTrusteeship(String apprRet) {
		// Returned unchanged, as an empty object, if anything below throws, including a network
		// failure or a non-JSON reply.
		JSONObject jsonObject2 = new JSONObject();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("apprRet", apprRet);
			map.put("exptId", exptId);
			map.put("reqtId", reqtId);
			//生成签名
			String sign = GetSign.sortString(map, sessionToken);
			// The sign covers apprRet, exptId and reqtId under the stored sessionToken. The same
			// three values must be posted alongside sessionId, so they must not be changed between
			// signing and sending.
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("sign", sign));
			params2.add(new BasicNameValuePair("sessionId", sessionId));
			params2.add(new BasicNameValuePair("exptId", exptId));
			params2.add(new BasicNameValuePair("apprRet", apprRet));
			params2.add(new BasicNameValuePair("reqtId", reqtId));
			jsonObject2 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/expert/trusteeship?method=apprTrusteeship", params2));
		} catch (Exception e) {
			e.printStackTrace();
			// This message reaches handler before the caller's what 1 or 4 message with the empty
			// object, so the dialog is dismissed and the busy toast is shown first.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject2;
	}
	//点击托管对象的条目
		private Runnable getPatientMsgThread = new Runnable() {
			
			@Override
			public void run() {
				// Posted to handler2 with what 1 whatever the outcome, so handler2 has to cope
				// with an empty object.
				JSONObject jsonObject = getDataFromServer();
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 1;
				handler2.sendMessage(msg);
			}
		};
		/**
		 * Separate from handler because its what 1 means patient info, not an accept result.
		 * Failures inside getDataFromServer still go to handler, not to this one.
		 */
		private Handler handler2 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json1 = (JSONObject)msg.obj;
				try {
					// Only ret_code "0" builds the detail screen. In that branch the nested "-6"
					// check cannot match, so control always reaches the age calculation.
					if ("0".equals(json1.getString("ret_code"))) {
						JSONObject linkManInfo = json1.getJSONObject("linkManInfo");
						String name = linkManInfo.getString("userName");//患者姓名
						String sex = linkManInfo.getString("sex");//患者性别
						String patientBirthday = linkManInfo.getString("birthday");//患者生日
						String leval = linkManInfo.getString("servLevel");//服务级别
						String phone = linkManInfo.getString("mobilePhone");
						String linkManId = linkManInfo.getString("linkManId");
						String imgUrl = linkManInfo.getString("headImageUrl");
						Intent intent = new Intent(context, DiseaseHistoryActivity2.class);
						intent.putExtra("patientName",name);
						intent.putExtra("patientImgUrl", imgUrl);
						String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
						try {
							if ("-6".equals(json1.getString("ret_code"))) {
								//账户过期，跳转到登录界面
								Toast.makeText(context, context.getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT).show();
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(2000);
										    Intent intent = new Intent(context, LoginActivity.class);
										    context.startActivity(intent);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							} else {
								// substring(0, 8) needs at least eight characters, so shorter or
								// empty birthdays fall through to an age of "0". A birthday of
								// eight or more characters that is not yyyyMMdd throws
								// ParseException, which is only logged and leaves patientAge
								// unset.
								if (patientBirthday.length() > 7) {
									String birthday = patientBirthday.substring(0,8);//获取生日
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
									Date bir;
									bir = simpleDateFormat.parse(birthday);//按yyyyMMdd解析生日
									Date nowDate = new Date();
									// The age is whole days divided by 365, plus one. For example,
									// 10,950 days gives 30 + 1 = 31, and a birthday earlier today
									// gives 0 + 1 = 1.
									long time = nowDate.getTime() - bir.getTime();
									long days = time / 1000 / 60 / 60 / 24;
									String age = "" + (days / 365 + 1);
									if (currntLanguage.equalsIgnoreCase("en")) {
										intent.putExtra("patientAge", context.getResources().getString(R.string.year_old) + " " + age);
									} else {
										intent.putExtra("patientAge", age + context.getResources().getString(R.string.year_old));
									}
								} else {
									if (currntLanguage.equalsIgnoreCase("en")) {
										intent.putExtra("patientAge", context.getResources().getString(R.string.year_old) + " " + "0");
									} else {
										intent.putExtra("patientAge","0" + context.getResources().getString(R.string.year_old));
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Sex codes "00" and "01" map to the sex_nv and sex_nan strings. Any other
						// value leaves the patientSex extra unset.
						if("00".equals(sex)){
							intent.putExtra("patientSex", context.getResources().getString(R.string.sex_nv));
						}else if("01".equals(sex)){
							intent.putExtra("patientSex", context.getResources().getString(R.string.sex_nan));
						}
						// Service levels "01" to "03" map to the high, middle and low strings; any
						// other code adds no serveLev extra.
						if ("01".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.high));
						} else if ("02".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.middle));
						} else if ("03".equals(leval)) {
							intent.putExtra("serveLev", context.getResources().getString(R.string.low));
						}
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", phone);
						// DiseaseHistoryActivity2 receives this flag as the string "true", not as
						// a boolean extra.
						intent.putExtra("hiddenAdviceBtn", "true");//true不显示咨询按钮,false显示
						context.startActivity(intent);
					} else if ("-6".equals(json1.getString("ret_code"))) {
						//账户过期，跳转到登录界面
						Toast.makeText(context, context.getResources().getString(R.string.account_time_out), Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								    Intent intent = new Intent(context, LoginActivity.class);
								    context.startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// Any other ret_code is reported with the same busy-network toast used for
						// exceptions.
						Toast.makeText(context, context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//网络错误
            case 2:
                myProgressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                break;  
			}
			super.handleMessage(msg);
		}
	};
	
    //获取服务器数据
	public JSONObject getDataFromServer() {
		// Stays empty if verification fails or an exception is thrown. handler2 then hits a
		// JSONException on ret_code and only logs it.
		JSONObject jsonObject2 = new JSONObject();
		try {
			//第一次获取会话id(sessionId)
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// Each row tap logs in again with the stored account name and MD5 password, to get a
			// fresh sessionId and sessionToken rather than using the ones in preferences.
			params1.add(new BasicNameValuePair("accountName", accountName));
			params1.add(new BasicNameValuePair("password", password));
			HttpUtil httpUtil = new HttpUtil();
			JSONObject jsonObject1 = new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/expert/account?method=verify", params1));
			// A failed login sends what 2 to handler for the toast and dismissal, and skips the
			// second request.
			if (!"0".equals(jsonObject1.getString("ret_code"))) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				// These locals shadow the fields of the same name, so the fresh session is used
				// only for this request and is never stored in the fields.
				String sessionId = jsonObject1.getString("sessionId");//获取的会话id
				String sessionToken = jsonObject1.getString("sessionToken");//获取的令牌
				jsonObject1.getString("exptId");
				
				//第二次获取托管的患者的信息
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("linkManId", linkManId);
				
				//生成签名
				String sign = GetSign.sortString(map,sessionToken);
				// Only linkManId is signed, with the newly issued token, so the posted linkManId
				// must be the same value that was signed.
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("sign", sign));
				params2.add(new BasicNameValuePair("sessionId", sessionId));
				params2.add(new BasicNameValuePair("linkManId", linkManId));
				// The reply's linkManInfo object is what handler2 reads the patient's name, sex,
				// birthday, service level, phone, id and image URL from.
				jsonObject2 = new JSONObject(new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/account?method=getPersonalInfo", params2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// Sent to handler rather than handler2, which also has a what 2 case, and followed by
			// the empty-object what 1 message to handler2.
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return jsonObject2;
	}
}
