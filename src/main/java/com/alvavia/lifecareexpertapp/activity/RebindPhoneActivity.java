/*
 * Rebinds the expert's account to a new mobile number after a captcha check. onCreate takes the
 * target mobile and zone from the intent and the session values from the login preferences, then
 * starts the resend countdown at once. A resend tap runs getCaptchaThread, whose reply
 * captchaHandler shows as a toast. The confirm button runs rebindPhoneThread, whose reply handler
 * handles: on success or on session timeout it opens the login screen two seconds later. The
 * progress dialog is shown before each background request and dismissed in every branch of both
 * handlers that those threads trigger.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.TimerCount;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新绑定手机
 */
public class RebindPhoneActivity extends BaseActivity {
	private RelativeLayout back;
	private TextView titleText;
	private EditText editCaptcha;
	private Button  rebindPhoneBtn,regetValidate;
	private TimerCount timerCount;
	private MyProgressDialog myProgressDialog ;
	/**
	 * mobile and zone come from the launching intent; the other strings come from the shared login
	 * preferences.
	 */
	private String mobile,userName,password,exptId,sessionToken,sessionId,zone;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebind_phone);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		Intent intent = getIntent();
		// The launching intent must carry extras; both "mobile" and "zone" are read from it.
		mobile = intent.getExtras().getString("mobile");
		zone = intent.getExtras().getString("zone");
		editCaptcha = (EditText) findViewById(R.id.found_validate_numb);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		rebindPhoneBtn = (Button) findViewById(R.id.rebind_phone_btn);
		titleText.setText(getResources().getString(R.string.rebind_phone));
		regetValidate = (Button) findViewById(R.id.rebind_phone_obtain_p);
		// The countdown gets a 60000 ms total, a 1000 ms step and the resend button, and it starts
		// as soon as the screen opens.
		timerCount = new TimerCount(60000, 1000, regetValidate);
		timerCount.start();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Each resend restarts the countdown, disables the button and greys it before the captcha
		// request starts.
		regetValidate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.start();
				regetValidate.setClickable(false);
				myProgressDialog.show();
				new Thread(getCaptchaThread).start();
				regetValidate.setBackgroundColor(Color.parseColor("#b5b5b5"));
			}
		});
		rebindPhoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check uses the untrimmed text, so input made only of spaces passes
				// it and is sent as an empty captcha after the trim in rebindPhoneThread.
				if ("".equals(editCaptcha.getText().toString())) {
					Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.edit_code), Toast.LENGTH_LONG).show();
				} else {
					myProgressDialog.show();
					new Thread(rebindPhoneThread).start();
				}
			}
		});
	}
	/*
	 * 重新绑定手机线程
	 * */
	private Runnable rebindPhoneThread  = new Runnable() {
		@Override
		public void run() {
			try {
				// The signed map holds the same four business values that are posted below;
				// sessionId and the sign itself are left out of the signature.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("exptId", exptId);
				map.put("mobile", mobile);
				map.put("zone", zone);
				map.put("captcha", editCaptcha.getText().toString().trim());
				// GetSign.sortString builds the signature from these values and the session token,
				// and the token itself is never posted.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				params.add(new BasicNameValuePair("captcha", editCaptcha.getText().toString().trim()));
				params.add(new BasicNameValuePair("mobile",	mobile));
				params.add(new BasicNameValuePair("zone",zone));
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject = new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/expert/account?method=accountEdit", params));
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 1;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Receives what = 1 with the server reply and what = 3 when the request threw; both cases
	 * close the progress dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json1 = (JSONObject)msg.obj;
				try {
					if ("0".equals(json1.getString("ret_code"))) {
						// A successful rebind sends the user back to login after two seconds,
						// matching the toast text.
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.phone_rebinded_login_again), Toast.LENGTH_LONG).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(RebindPhoneActivity.this,LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else if ("-56".equals(json1.getString("ret_code"))) {
						// "-56" means the captcha was rejected; the user stays on this screen so
						// they can retry.
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.code_is_not_right), Toast.LENGTH_LONG).show();
					}else if ("-6".equals(json1.getString("ret_code"))) {
						// "-6" is a session timeout and leads to the same delayed jump to login as
						// success; any other code shows the generic busy message.
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(RebindPhoneActivity.this,LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else {
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Maps "-57" to the expired-code message and "-56" to the wrong-code message; other
			// codes show the busy text.
			case 2:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject)msg.obj;
				try {
					if("-57".equals(json.getString("ret_code"))){
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.code_overdue), Toast.LENGTH_LONG).show();
					}else if ("-56".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.code_is_not_right), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reached when building, sending or parsing the rebind request threw an exception.
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Captcha request sent as a GET with the method name in the query map; the mobile is trimmed
	 * here, but the zone is sent as given.
	 */
	private Runnable getCaptchaThread = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "getCaptcha");
				map.put("mobile", mobile.trim());
				map.put("zone", zone);
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject1 = new JSONObject(httpUtil.doGet("lcp-laop/rest/laop/common/captcha", map));
				Message message = new Message();
				message.obj = jsonObject1;
				message.what = 1;
				captchaHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				captchaHandler.sendMessage(message);
			}
		}
	};
	/**
	 * Turns the captcha reply into a toast; what = 2 means the request itself failed.
	 */
	private Handler captchaHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject)msg.obj;
				try {
					if ("0".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this,
								getResources().getString(R.string.code_sended), Toast.LENGTH_LONG).show();
					} else if ("-59".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this,
								getResources().getString(R.string.code_limit), Toast.LENGTH_LONG).show();
					} else if ("-90".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this,
								getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
					} else if ("-91".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this,
								getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
					}else if ("-1000".equals(json.getString("ret_code"))) {
						Toast.makeText(RebindPhoneActivity.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(RebindPhoneActivity.this,
								getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(RebindPhoneActivity.this,
						getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};
}
