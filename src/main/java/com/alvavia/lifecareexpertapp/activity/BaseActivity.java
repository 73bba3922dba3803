/*
 * Common superclass for the activities. On create it hides the title bar, starts the Umeng push
 * agent and listens for system-dialog-close broadcasts. A home or recent-apps press sets a flag in
 * MyApplication. The next onResume of any activity clears all notifications when that flag is set,
 * and syncs a device language change. For that sync it maps the old and new language to codes 1 to
 * 3, swaps the push tag and posts a signed setUserLanguage request on a worker thread. The current
 * language is stored in MyApplication on every resume, which is what the next comparison uses.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.GetLanguageUtil;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity{
	private MyApplication myApplication;
	PushAgent mPushAgent;
	private SharedPreferences sharedPreferences;
	private String sessionId;
	private String sessionToken;
	private String exptId;
	private JSONObject languageResult;
	private String languageType = "1";
	String oldLanguageType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApplication = (MyApplication) getApplication();
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		// Each activity instance registers its own receiver here and unregisters it in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
			// The flag is consumed once, so notifications are cleared only on the first resume
			// after the home or recent-apps key.
			if(myApplication.isIfClearNoti()){
				myApplication.setIfClearNoti(false);
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			}
			
		String language = GetLanguageUtil.getLanguageEnv();
		final String exLanguage = myApplication.getLocalLanguage();
		if (exLanguage != null) {
			if(!language.equals(exLanguage)){
				// zh-CN maps to "1", zh-HK to "2", and every other language to "3". The same
				// mapping is used for both the old and the new language.
				if("zh-CN".equals(language)){
					languageType = "1";
				}else if("zh-HK".equals(language)){
					languageType = "2";
				}else{
					languageType = "3";
				}
				if("zh-CN".equals(exLanguage)){
					oldLanguageType = "1";
				}else if("zh-HK".equals(exLanguage)){
					oldLanguageType = "2";
				}else{
					oldLanguageType = "3";
				}
				sharedPreferences = getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
				sessionId = sharedPreferences.getString("sessionId", "");
				sessionToken = sharedPreferences.getString("sessionToken", "");
				exptId = sharedPreferences.getString("exptId", "");
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A tag failure is caught separately, so the server request below is still
						// sent.
						try {
							mPushAgent.getTagManager().delete("lang_"+oldLanguageType);
							mPushAgent.getTagManager().add("lang_"+languageType);
						}catch (Exception e) {
							e.printStackTrace();
						}
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("accountId", exptId);
						paramsMap.put("language", languageType);
						
						// The sign covers only accountId and language, computed with sessionToken.
						// sessionId and the sign travel alongside those values in the POST.
						String sign = GetSign.sortString(paramsMap, sessionToken);
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("sign", sign));
						params.add(new BasicNameValuePair("sessionId", sessionId));
						params.add(new BasicNameValuePair("accountId", exptId));
						params.add(new BasicNameValuePair("language", languageType));
						try {
							String url = "lcp-laop/rest/laop/common/language?method=setUserLanguage";
							languageResult = new JSONObject(new HttpUtil().doPost(url, params));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
				Log.d("", ""+ languageResult);
			}
		}
		myApplication.setLocalLanguage(language);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (IllegalArgumentException e) {}// MainActivity.exit() may have let it go already
		super.onDestroy();
	}
	
	/**
	 * The "homekey" and "recentapps" reasons both set the flag. Other reasons, and other actions,
	 * leave it unchanged.
	 */
	BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
	    String SYSTEM_REASON = "reason";
	    String SYSTEM_HOME_KEY = "homekey";
	    String SYSTEM_HOME_KEY_LONG = "recentapps";

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
	            	myApplication.setIfClearNoti(true);
	            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
	            	myApplication.setIfClearNoti(true);
	            }
	        }
	    }
	};
}
