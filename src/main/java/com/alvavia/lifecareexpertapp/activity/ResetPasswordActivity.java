/*
 * Lets a user set a new password by entering an SMS captcha for the phone number and zone passed
 * in the intent. Each network call runs on its own thread (resetPasswordThread or
 * getCaptchaThread) and posts a Message to handler or captchaHandler, where what 1 carries the
 * parsed JSON reply and what 2 means any failure. The handlers run on the main thread, dismiss the
 * shared progress dialog and map ret_code to a toast. After a successful reset, LoginActivity
 * opens after a two-second delay. The retry button restarts timerCount and asks for a new captcha.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.alvavia.lifecareexpertapp.utils.CharUtil;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;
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

public class ResetPasswordActivity extends BaseActivity{
    private EditText editCaptcha,reEditPassword;
    private RelativeLayout back;
    private MyProgressDialog myProgressDialog;
    /**
     * phoneNumber and zone come from the intent and identify the account in both requests.
     */
    private String phoneNumber,resetPhoneNumber,zone,password;
    private Button resetPassword,regetValidate;
    private TextView titleText;
	private SharedPreferences sharedPreferences;
	private TimerCount timerCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_password);
		MyApplication myApplication = (MyApplication)getApplication();
		myApplication.getActivities().add(this);
		sharedPreferences=getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		resetPhoneNumber=sharedPreferences.getString("userName", "");
		password=sharedPreferences.getString("password", "");
		myProgressDialog=MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

		zone=getIntent().getExtras().getString("zone");
		phoneNumber=getIntent().getExtras().getString("phone");
		resetPassword=(Button) findViewById(R.id.reset_password);

		regetValidate=(Button) findViewById(R.id.reget_validate_code);
		// timerCount is created with 60000, 1000 and the retry button and started at once, so it
		// is already running when the screen opens.
		timerCount=new TimerCount(60000,1000,regetValidate);	
		timerCount.start();
		regetValidate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry restarts the timer, disables and greys the button, and shows the dialog,
				// which captchaHandler dismisses on both success and failure.
				timerCount.start();
				regetValidate.setClickable(false);
				myProgressDialog.show();
				new Thread(getCaptchaThread).start();
				regetValidate.setBackgroundColor(Color.parseColor("#b5b5b5"));
			}
		});
		editCaptcha=(EditText) findViewById(R.id.re_found_validate_numb);
		reEditPassword=(EditText) findViewById(R.id.re_found_validate_pword);
		back=(RelativeLayout) findViewById(R.id.back_btn);

		titleText=(TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.reset_password));
		
		back.setOnClickListener (new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		resetPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: captcha not empty, password not empty, password length from
				// 6 to 16 inclusive, then CharUtil.checkChar2. Only input that passes all four is
				// sent; for example, a 5-character password gets the error toast and no request is
				// made.
				if ("".equals(editCaptcha.getText().toString())) {
					Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.edit_code),Toast.LENGTH_LONG).show();
				}else if ("".equals(reEditPassword.getText().toString())) {
					Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.edit_password),Toast.LENGTH_LONG).show();
				}else if (reEditPassword.getText().toString().length() < 6 ||reEditPassword.getText().toString().length() > 16 ) {
					Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.login_password_setting_error), Toast.LENGTH_LONG).show();
				}else{
					if(!CharUtil.checkChar2(reEditPassword.getText().toString())) {
						Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.login_password_setting_error), Toast.LENGTH_LONG).show();
					} else {
						myProgressDialog.show();
						new Thread(resetPasswordThread).start();
					}

				}
				
			}
		});
	}
	
	/**
	 * Builds a form POST to the reSetPassword method. Any exception, including a reply that is not
	 * valid JSON, is reported to handler as what 2.
	 */
	private Runnable resetPasswordThread = new Runnable() {

		@Override
		public void run() {
			try {
				List<NameValuePair> param=new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", phoneNumber));
				// The password goes through MD5Util.md5 before sending and is not trimmed, unlike
				// the captcha.
				param.add(new BasicNameValuePair("password", MD5Util.md5(reEditPassword.getText().toString())));
				param.add(new BasicNameValuePair("zone",zone));
				param.add(new BasicNameValuePair("captcha", editCaptcha.getText().toString().trim()));
				param.add(new BasicNameValuePair("appType", "4"));
				@SuppressWarnings("deprecation")
				HttpUtil httpUtil=new HttpUtil();
				JSONObject result=new JSONObject(httpUtil.doPost("lcp-laop/rest/laop/common/account?method=reSetPassword", param));
				Message msg=new Message();
                msg.obj=result;
                msg.what=1;
                handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
                msg.what=2;
                handler.sendMessage(msg);
			}
		
		}
	};
	/**
	 * Requests a captcha by GET with method getCaptcha, the trimmed mobile number and the zone,
	 * and sends the outcome to captchaHandler.
	 */
	private Runnable getCaptchaThread = new Runnable() {

		@Override
		public void run() {
			try {
				Map<String, String> params=new HashMap<String, String>();  		
				params.put("method", "getCaptcha");
				// If the phone extra was absent, trim() throws here; the catch turns that into
				// what 2, so the user sees the network-busy toast.
				params.put("mobile",phoneNumber.trim());
				params.put("zone", zone);
				@SuppressWarnings("deprecation")
				HttpUtil httpUtil=new HttpUtil();
				JSONObject result=new JSONObject(httpUtil.doGet("lcp-laop/rest/laop/common/captcha",params));
				Message msg=new Message();
				msg.obj=result;
				msg.what=1;
				captchaHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
                msg.what=2;
                captchaHandler.sendMessage(msg);
			}		
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views and show toasts.
	 */
	private Handler handler =new Handler(){
		 @Override  
         public void handleMessage(Message msg) {  
             switch (msg.what)  
             {  
             case 1:  
            	 myProgressDialog.dismiss();
            	 JSONObject result=(JSONObject)msg.obj;
            	 try {
					// ret_code 0 means success, -57 and -56 each show their own captcha message,
					// and any other code shows network busy. If ret_code is missing, JSONException
					// is only printed: the dialog is already dismissed and no toast appears.
					if (("0").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.password_changed_login_again), Toast.LENGTH_LONG).show();
						// The separate thread sleeps 2000 ms so the success toast can be read
						// before LoginActivity opens; this activity is not finished.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent=new Intent(ResetPasswordActivity.this,LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}		
							}
						}).start();
					}else if(("-57").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.code_overdue), Toast.LENGTH_LONG).show();
					}else if(("-56").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.code_is_not_right), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
  
                 break;  
             case 2:  
            	 myProgressDialog.dismiss();
            	 Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                 break;  

             }  
             super.handleMessage(msg);  
		 }
			 
		 };
	private Handler captchaHandler =new Handler(){
		 @Override  
         public void handleMessage(Message msg) {  
             switch (msg.what)  
             {  
             case 1:  
            	 myProgressDialog.dismiss();
            	 JSONObject result=(JSONObject)msg.obj;
            	 try {
					// Here ret_code 0 confirms the code was sent. -59 shows the limit message, -90
					// and -91 both show the wait-one-minute message, -22 shows the update-failed
					// message, and anything else shows network busy.
					if (("0").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.code_sended), Toast.LENGTH_LONG).show();
					}else if(("-59").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.code_limit), Toast.LENGTH_LONG).show();
					}else if(("-90").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
					}else if(("-91").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
					}else if(("-22").equals(result.getString("ret_code"))) {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.msg_update_failed), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
 
            	 } catch (JSONException e) {
					e.printStackTrace();
				}
 
                 break;  
             case 2:  
            	 myProgressDialog.dismiss();
            	 Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                 break;  

             }  
             super.handleMessage(msg);  
		 }
			 
		 };


}
