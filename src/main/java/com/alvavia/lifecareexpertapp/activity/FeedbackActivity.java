/*
 * Lets the expert send free-text feedback. The send button rejects empty text, then shows a
 * progress dialog and starts a thread. The thread signs content and sendUser (exptId) with the
 * session token and posts them, then sends the parsed reply to the handler as what 1, or what 2 on
 * any exception. On ret_code "0" the handler clears the field, shows a toast and finishes the
 * activity two seconds later. On "-6" it opens the login screen after the same delay.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private MyApplication myApplication;
	private Resources resources;
	private RelativeLayout back;
	private TextView titileText;
	private Button sendFeedback;
	private EditText editFeedback;
	
	private String exptId;
	private String sessionId;
	private String sessionToken;
	
	private SharedPreferences sharedPreferences;
	private String userName;
	private String password;
	private MyProgressDialog myProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		setContentView(R.layout.feedback);
		
		resources = getResources();
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		
		titileText = (TextView) findViewById(R.id.title_glob_text);
		sendFeedback = (Button) findViewById(R.id.send_feedback);
		editFeedback= (EditText) findViewById(R.id.edit_feedback);
		
		titileText.setText(resources.getString(R.string.feedback));
		
		back = (RelativeLayout) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		sendFeedback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is blocked, so text made of spaces alone is sent.
				if("".equals(editFeedback.getText().toString())){
					Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.edit_feedback2), Toast.LENGTH_LONG).show();
				}else{
				myProgressDialog.show();
				new Thread(sendFeedbackThread).start();
				}
			}
			
		});
	}
	private Runnable sendFeedbackThread = new Runnable(){

		@Override
		public void run() {
			
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The signed map and the posted parameters must carry the same content and
				// sendUser values. Both read the text field, so it is read twice.
				map.put("content", editFeedback.getText().toString());
				map.put("sendUser", exptId);
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("content", editFeedback.getText().toString()));
				params.add(new BasicNameValuePair("sendUser", exptId));
				HttpUtil httpUtil = new HttpUtil();
				String json = httpUtil.doPost("lcp-laop/rest/laop/common/feedBack?method=sendFeedBack", params);
				JSONObject feedbackJson = new JSONObject(json);
				
				Message msg = new Message();
				msg.obj = feedbackJson;
				msg.what = 1;
				
				handler.sendMessage(msg);
				

			} catch (Exception e) {
				
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			
			
			
		}
		
	};
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				myProgressDialog.dismiss();
				JSONObject feedbackJson = (JSONObject) msg.obj;
				
				try {
					// Any ret_code other than "0" or "-6" only dismisses the dialog, with no
					// message shown.
					if("0".equals(feedbackJson.getString("ret_code"))){
						editFeedback.setText("");
						
						
						Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_has_sended), Toast.LENGTH_LONG).show();
						// The sleep runs on its own thread, so the success toast is visible before
						// the screen closes and the UI is not blocked.
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									FeedbackActivity.this.finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
						}).start();
						
					}else if("-6".equals(feedbackJson.getString("ret_code"))){
						Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(FeedbackActivity.this,LoginActivity.class);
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
				Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
