/*
 * Shows a screen titled with the regist_by_phone string, with two buttons. Back goes through
 * onBackPressed. Exit calls finish() on each activity in MyApplication's list, which screens such
 * as this one append themselves to in onCreate.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;

import java.util.List;

public class FinishRegisterActivity extends BaseActivity {
	
	
	private Button exitSystem;   //退出系统
	private MyApplication myApplication;
	private RelativeLayout back;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.finish_regist);
		myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		exitSystem = (Button) findViewById(R.id.exit_system);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.regist_by_phone));
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		
		exitSystem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The list includes this activity, added at onCreate. It is walked by index and
				// not changed here.
				List<Activity> activities = myApplication.getActivities();
				for(int i = 0; i < activities.size(); i++){
					activities.get(i).finish();
				}
			}
			
		});
	}
}
