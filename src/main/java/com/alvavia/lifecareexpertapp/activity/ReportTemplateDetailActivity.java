/*
 * Shows one report template's title and content for editing, both taken from the launching intent
 * together with patient details that are only carried on to the next screen. Editing either field
 * swaps the use button for the save button. Save writes the title and content to the database row
 * keyed by seq and swaps the buttons back, so the edited text must be saved before use is offered
 * again. Use forwards the current text and patient data to SendReportActivity, while cancel and
 * the back key return to ReportTemplateActivity. onPause also stores the current text in the
 * saveDetailTemplate preferences.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.ReportTemplateAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.HashMap;

public class ReportTemplateDetailActivity extends BaseActivity{
	private TextView btn_detail_cancel,btn_detail_use,btn_detail_save;
	/**
	 * The patient fields are read from intent extras and only copied into outgoing intents; seq
	 * identifies the database row that save updates and is forwarded by use.
	 */
	private String patientName,patientSex,patientAge,bindingTime
	,patientStat,nextReportTime,
	patientImgUrl,linkManId,seq,itemPosition,patientPhone,title,content;
	 private MyProgressDialog myProgressDialog;
	 private Handler mHandler;
	 private SharedPreferences sharedPreferences;
		private String userName, password, sessionId, sessionToken, exptId;
		private EditText  detail_template_tittle,detail_template_content;
		private RelativeLayout lay_title;
		private LinearLayout lay_template_tittle;
		private RelativeLayout lay_add_template_tittle;
		private ReportTemplateAdapter adapter; 
		private DatabaseHelper databaseHelper;
		private int start = 1;
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_template_detail_activity);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		databaseHelper =new DatabaseHelper(this);
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle; a missing key yields null, and a null title or content leaves its field empty.
		linkManId = this.getIntent().getExtras().getString("linkManId");
		patientSex = this.getIntent().getExtras().getString("patientSex");
		patientAge = this.getIntent().getExtras().getString("patientAge");
		patientName = this.getIntent().getExtras().getString("patientName");
		patientStat = this.getIntent().getExtras().getString("patientStat");
		bindingTime = this.getIntent().getExtras().getString("bindingTime");
		patientImgUrl = this.getIntent().getExtras().getString("patientImgUrl");
		patientPhone = this.getIntent().getExtras().getString("patientPhone");
		title = this.getIntent().getExtras().getString("title");
		content = this.getIntent().getExtras().getString("content");
		itemPosition = this.getIntent().getExtras().getString("itemPosition");
		seq = this.getIntent().getExtras().getString("seq");
		System.out.println("title+content"+title+content);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		mHandler=new Handler();
		SharedPreferences settings = getSharedPreferences("saveDetailTemplate", Context.MODE_PRIVATE);
		settings.getString("detail_template_tittle", "");	
		settings.getString("detail_template_content", "");
		btn_detail_cancel=(TextView) findViewById(R.id.btn_detail_cancel);
		btn_detail_use=(TextView) findViewById(R.id.btn_detail_use);
		btn_detail_save=(TextView) findViewById(R.id.btn_detail_save);
		detail_template_tittle=(EditText) findViewById(R.id.detail_template_tittle);
		detail_template_content=(EditText) findViewById(R.id.detail_template_content);
		lay_title=(RelativeLayout) findViewById(R.id.lay_title);
		lay_add_template_tittle=(RelativeLayout) findViewById(R.id.lay_add_template_tittle);
		lay_title.setClickable(true);
		// The fields are filled before the watcher is attached below, so this initial text does
		// not fire afterTextChanged and the screen opens with use visible; attaching the watcher
		// first would show save from the start.
		detail_template_tittle.setText(title);
		detail_template_content.setText(content);
		detail_template_tittle.addTextChangedListener(textWatcher);
		detail_template_content.addTextChangedListener(textWatcher);
		// While the content field has focus the add-title bar is hidden, giving the content room;
		// it reappears when focus leaves.
		detail_template_content.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lay_add_template_tittle.setVisibility(View.GONE);
				} else {
					lay_add_template_tittle.setVisibility(View.VISIBLE);
				}
			}
		});
		// Focus on the title bar only ever makes the title field visible; nothing here hides it
		// again.
		lay_title.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					detail_template_tittle.setVisibility(View.VISIBLE);
				}
			}
		});
		// Cancel sends the current, possibly unsaved, text back to the list but not seq, and
		// unlike the back key it does not finish this activity.
		btn_detail_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReportTemplateDetailActivity.this,ReportTemplateActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);
				intent.putExtra("itemPosition", itemPosition);
				intent.putExtra("title", detail_template_tittle.getText().toString());
				intent.putExtra("content", detail_template_content.getText().toString());
				startActivity(intent);
			}
		});
		// Use is hidden whenever the text changes, so when it can be tapped the fields hold either
		// the initial text or the last saved text.
		btn_detail_use.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReportTemplateDetailActivity.this,SendReportActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);
				intent.putExtra("itemPosition", itemPosition);
				intent.putExtra("seq", seq);
				intent.putExtra("title", detail_template_tittle.getText().toString());
				intent.putExtra("content", detail_template_content.getText().toString());
				startActivity(intent);
			}
		});
		
		// Save reads both fields, writes them under the keys title and content to the template row
		// for seq, then shows use again.
		btn_detail_save.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title=detail_template_tittle.getText().toString();
				String content=detail_template_content.getText().toString();
				HashMap<String, String> map=new HashMap<>();
				map.put("title",title);
				map.put("content",content);
				databaseHelper.updateAdvice("template", seq,
						map);
				btn_detail_use.setVisibility(View.VISIBLE);
				btn_detail_save.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * On every pause the current field text is written to saveDetailTemplate, overwriting the
	 * previous entry.
	 */
	@Override
	protected void onPause() {
		String save_detail_template_tittle =detail_template_tittle.getText().toString();
		String save_detail_template_content =detail_template_content.getText().toString();
		SharedPreferences settings= getSharedPreferences("saveDetailTemplate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =settings.edit();
		editor.putString("detail_template_tittle",save_detail_template_tittle);
		editor.putString("detail_template_content", save_detail_template_content);
		// commit() writes synchronously, so the values are stored before super.onPause() runs.
		editor.commit();
		super.onPause();
	}

	/**
	 * One watcher serves both fields; any edit to either of them hides use and shows save.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			btn_detail_use.setVisibility(View.GONE);
			btn_detail_save.setVisibility(View.VISIBLE);
		}
	};


    /**
     * 点击back键：返回前一个界面
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to the template list with the current text like cancel, then finishes this
		// screen; returning true consumes the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(ReportTemplateDetailActivity.this,ReportTemplateActivity.class);
			intent.putExtra("patientName", patientName);
			intent.putExtra("patientImgUrl", patientImgUrl);
			intent.putExtra("patientSex", patientSex);
			intent.putExtra("patientAge", patientAge);
			intent.putExtra("bindingTime", bindingTime);
			intent.putExtra("linkManId", linkManId);
			intent.putExtra("patientPhone", patientPhone);
			intent.putExtra("patientStat", patientStat);
			intent.putExtra("itemPosition", itemPosition);
			intent.putExtra("title", detail_template_tittle.getText().toString());
			intent.putExtra("content", detail_template_content.getText().toString());
			startActivity(intent);
			ReportTemplateDetailActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}




}
