/*
 * Lets the user write a new report template, with a title and content, and stores it in the local
 * database for the logged-in user. onCreate reads the patient extras from the launching intent and
 * the credentials from the login preferences. Saving requires both fields to be non-blank, then
 * shows progress and runs insertTemplateThread. That thread calls getList to assign the next seq,
 * inserts the row and reopens ReportTemplateActivity with the same patient extras.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.ReportTemplateAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AddReportTemplateActivity extends BaseActivity {

	private TextView btn_add_cancel;		//取消按钮
	private TextView btn_add_save;		//保存按钮
	private EditText template_tittle;		//标题内容
	private EditText template_content;		//模板内容
	private LinearLayout lay_template_tittle;
	private XListView advice_list;
	private ReportTemplateAdapter adapter;
	private MyProgressDialog myProgressDialog;
	private String userName;
	private String password;
	private int start=1;
	private String sessionId;
	private String sessionToken;
	private String exptId;
	private String linkManId;
	private Handler mHandler;
	private DatabaseHelper databaseHelper;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); 
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>(); 
	private SharedPreferences sharedPreferences;
	private String value = "0";
	private String patientName;
	private String patientSex;
	private String patientAge;
	private String patientImgUrl;
	private String patientPhone;
	private String patientStat;
	private String nextReportTime;
	private String bindingTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_report_template_activity);
		
		MyApplication myApplication = (MyApplication)getApplication();
		myApplication.getActivities().add(this);
		
		
		databaseHelper = new DatabaseHelper(AddReportTemplateActivity.this);
		
		// Requires the launching intent to carry extras. These patient values are only passed back
		// to ReportTemplateActivity after a save.
		linkManId = getIntent().getExtras().getString("linkManId");
		
		patientSex = getIntent().getExtras().getString("patientSex");
		patientAge = getIntent().getExtras().getString("patientAge");
		patientName = getIntent().getExtras().getString("patientName");
		patientStat = getIntent().getExtras().getString("patientStat");
		bindingTime = getIntent().getExtras().getString("bindingTime");
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");
		patientPhone = getIntent().getExtras().getString("patientPhone");
		
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");

		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		
		mHandler = new Handler();
		
		btn_add_cancel = (TextView) findViewById(R.id.btn_add_cancel);
		btn_add_save = (TextView) findViewById(R.id.btn_add_save);
		template_tittle = (EditText) findViewById(R.id.template_tittle);
		template_content = (EditText) findViewById(R.id.template_content);
		
		
		
		
		
		btn_add_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		btn_add_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text is checked, so whitespace-only input is rejected. The untrimmed
				// text is what gets stored: " a " is saved as " a ".
				if (!"".equals(template_tittle.getText().toString().trim()) &&
						!"".equals(template_content.getText().toString().trim())) {
					myProgressDialog.show();
					new Thread(insertTemplateThread).start();
				} else {
					Toast.makeText(AddReportTemplateActivity.this, 
							getResources().getString(R.string.edit_template), 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	/**
	 * Runs the database read and insert off the UI thread. finish() precedes startActivity, so
	 * this screen is removed and ReportTemplateActivity opens with the patient extras.
	 */
	private Runnable insertTemplateThread = new Runnable() {
		
		@Override
		public void run() {
			list = getList();
			databaseHelper.insertNewReportTemplate("template", list);
			
			
			Intent intent = new Intent(AddReportTemplateActivity.this,ReportTemplateActivity.class);
			intent.putExtra("patientName", patientName);
			intent.putExtra("patientImgUrl",patientImgUrl);
			intent.putExtra("patientSex", patientSex);
			intent.putExtra("patientAge", patientAge);
			intent.putExtra("bindingTime", bindingTime);
			intent.putExtra("linkManId", linkManId);
			intent.putExtra("patientPhone", patientPhone);
			intent.putExtra("patientStat", patientStat);
			myProgressDialog.dismiss();
			finish();
			startActivity(intent);

		}
	};
	
	/**
	 * Gives the new row a seq one above the largest existing seq for this user, or "0" when the
	 * user has none. For example, seqs 0, 2 and 5 give "6". Using the maximum rather than the
	 * count means a value is never reused, even when gaps exist. Every stored seq must be numeric,
	 * or Integer.parseInt throws.
	 */
	private List getList(){
		List<Integer> seqs = new LinkedList<Integer>();
		list2 = databaseHelper.selectAllTemplate("template", userName);
		System.out.println("list2--:" + list2.size());
		if(list2.size() != 0) {
			for (int i = 0; i < list2.size(); i++) {
				int seq = Integer.parseInt(list2.get(i).get("seq"));
				seqs.add(seq);
			}
			int maxSeq= Collections.max(seqs);
			System.out.println("最大seq的list："+maxSeq);
			value = String.valueOf(maxSeq + 1);
		} else {
			value = "0";
		}
		HashMap<String,String> map = new HashMap<String, String>();
		String tittle = template_tittle.getText().toString();
		String content = template_content.getText().toString();
	
		map.put("title", tittle);
		map.put("content", content);
	
		map.put("seq", value);
		map.put("userName", userName);

		// The map is appended to the list field, and that whole list is returned for insertion.
		list.add(map);
		return list;
	}
	/**
	 * Handles the back key the same way as the cancel button. Returning true consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
