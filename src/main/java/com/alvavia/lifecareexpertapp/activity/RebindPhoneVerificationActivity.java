/*
 * Checks that the entered phone number belongs to the logged-in account and that the password is
 * right, then stores the server's new session data and moves on to RebindPhoneValidateActivity.
 * The click listener validates the number locally, shows the progress dialog and starts
 * exptVerifyThread. That thread posts the MD5 hash of the password and reports back through the
 * handler on the main thread. The stored userName, loaded once in onCreate, is the reference for
 * the ownership check, and the same preferences are rewritten on success.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.CheckPhoneNum;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.MD5Util;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RebindPhoneVerificationActivity extends BaseActivity {
	private MyProgressDialog myProgressDialog;
	private SharedPreferences sharedPreferences;
	private String userName;
	private RelativeLayout back;
	private EditText editOldPhone;
	private EditText editOldPassword;
	private Button verification;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebind_phone_verification);
		MyApplication myApplication = (MyApplication) this.getApplication();
		myApplication.getActivities().add(this);
		sharedPreferences = this.getSharedPreferences("com.alvavia.expert.login",  
                MODE_PRIVATE);  
        // Read once; with nothing stored it is "", so the ownership check below rejects every
        // entry.
        userName = sharedPreferences.getString("userName", "");
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources()
				.getString(R.string.data_loading));

		editOldPhone = (EditText) findViewById(R.id.old_phone_number);
		editOldPassword = (EditText) findViewById(R.id.old_password);
		verification = (Button) findViewById(R.id.verification_btn);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.rebind_phone));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tests the untrimmed text, so an entry of only spaces gets past here and is
				// judged by isMobileNO on its trimmed form.
				if ("".equals(editOldPhone.getText().toString())) {
					Toast.makeText(
							RebindPhoneVerificationActivity.this,
							getResources().getString(R.string.edit_old_phone),
							Toast.LENGTH_LONG).show();
				} else {
					if (!CheckPhoneNum.isMobileNO(editOldPhone
							.getText().toString().trim())) {
						Toast.makeText(
								RebindPhoneVerificationActivity.this,
								getResources().getString(
										R.string.edit_right_phone),
								Toast.LENGTH_LONG).show();
					}else {
						// Only the logged-in account may be rebound
						if (!userName.equals(editOldPhone
								.getText().toString().trim())) {
							Toast.makeText(
									RebindPhoneVerificationActivity.this,
									getResources().getString(
											R.string.is_not_your_account),
									Toast.LENGTH_LONG).show();
						}else {
							myProgressDialog.show();
							new Thread(exptVerifyThread).start();
						}
					}
				}
			}
		});
	}
	/**
	 * Posts accountName and the password's MD5 hash as form fields, with the method in the query
	 * string. Any non-zero ret_code becomes message 3, the wrong-password toast; only a parse
	 * failure gives message 2.
	 */
	private Runnable exptVerifyThread = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("accountName",
						editOldPhone.getText().toString().trim()));
				// The password is hashed untrimmed and the hash is trimmed, the same derivation
				// the handler writes to preferences.
				params.add(new BasicNameValuePair("password", MD5Util
						.md5(editOldPassword.getText().toString()).trim()));
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject = new JSONObject(httpUtil.doPost(
						"lcp-laop/rest/laop/expert/account?method=verify", params));
				if (!"0".equals(jsonObject.getString("ret_code"))) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Handles the verify reply on the main thread; every case dismisses the dialog first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// Every getString runs before commit, so a missing field throws before
					// anything is written and none of the five values change. userName is saved
					// untrimmed, although the check compared the trimmed entry, and commit writes
					// synchronously on the main thread.
					sharedPreferences.edit().putString("userName",  
                            editOldPhone.getText().toString())  
                            .putString("password",  
                                    MD5Util.md5(editOldPassword.getText().toString()).trim())  
                            .putString("sessionId",  
                                    json.getString("sessionId")) 
                            .putString("exptId",  
                                    json.getString("exptId")) 
                            .putString("sessionToken",  
                                    json.getString("sessionToken")) 
                            .commit();  
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try block, so the next screen opens whether or not the session
				// fields were saved.
				Intent intent = new Intent(
						RebindPhoneVerificationActivity.this,
						RebindPhoneValidateActivity.class);
				intent.putExtra("oldPhone", editOldPhone.getText().toString().trim());
				// Both zone extras are empty strings, which makes the next screen use its default
				// zone; they must still be present because it reads them through getExtras().
				intent.putExtra("zoneNum", "");
				intent.putExtra("zoneName", "");		
				startActivity(intent);
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(RebindPhoneVerificationActivity.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(
						RebindPhoneVerificationActivity.this,
						getResources().getString(R.string.password_is_not_right),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
