/*
 * Splash screen that clears all of this app's notifications, sends an explicit broadcast to
 * UpdateActionReceiver, and then makes the delayed routing decision on a background thread, so
 * that the two-second wait does not block the main thread.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alvavia.lifecareexpertapp.R;
import com.umeng.message.UpdateActionReceiver;

/**
 * Splash screen. After 2 seconds, unless left with Back, it opens MainActivity if a non-empty
 * "exptId" is stored, and LoginActivity otherwise.
 */
public class WelcomeActivity extends BaseActivity  {
	private SharedPreferences sharedPreferences; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_welcome);

		NotificationManager nMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		
		// Uses the same preferences file that SugarControlEffect reads its session values from.
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		
		Intent intent2 = new Intent(
				WelcomeActivity.this,
				UpdateActionReceiver.class);
		sendBroadcast(intent2);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				 try {
					 Thread.sleep(2000);
					 // Left with Back meanwhile: open nothing.
					 if (isFinishing()) return;
					 // An empty or missing exptId both give "", so either one leads to the login
					 // screen.
					 if(!"".equals(sharedPreferences.getString("exptId", ""))){
						 Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
						 startActivity(intent);
					 }else{
						 Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
						 startActivity(intent);
					 }
					 // Called after the next screen is started, so Back from that screen does not
					 // return to this splash.
					 finish();
					 
				 } catch (InterruptedException e) {
						e.printStackTrace();
				  }
			}
		}).start();
	}
}
