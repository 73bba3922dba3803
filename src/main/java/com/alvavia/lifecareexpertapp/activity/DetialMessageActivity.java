/*
 * Lists the stored messages of one category: system notices, audit results or customer service
 * messages. The category is chosen by the "msgTitle" intent extra, or otherwise by the "msgFlag"
 * column of the newNum row for the current exptId. Opening a category writes "0" to that
 * category's column in newNum and then loads its rows from the database. getDataList reformats
 * those rows into the list field shown by DetialMessageAdapter. The activity registers its handler
 * with the application, and a message with what 100 repeats the reset and reload for the current
 * category.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.DetialMessageAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 具体消息
 * */
public class DetialMessageActivity extends BaseActivity{
	
	private RelativeLayout back;// 返回按钮
	private TextView titleText;// 标题
	
	private DatabaseHelper databaseHelper;
	
	private SharedPreferences sharedPreferences;
	private String userName;
	private String password;
	
	private MyProgressDialog myProgressDialog;
	
	private ListView message_list;
	/**
	 * Rows shown in the list view; getDataList only appends to it, so it must be cleared before
	 * each reload.
	 */
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	
	private String msgTitle;// 消息标题
	/**
	 * Current expert id from the login preferences; it selects which newNum row gets its counts
	 * reset.
	 */
	private String exptId="";
	
	
	/**
	 * Holds the reload logic that runs when message 100 arrives through the handler registered
	 * with the application.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Cleared first because getDataList appends, so without this a reload would show
				// each message twice.
				list.clear();
				
				// 系统消息
				if(getResources().getString(R.string.system_notice).equals(msgTitle)){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("bulletin", "0");
					databaseHelper.updateNewMsgNum("newNum", exptId, map);
					
					getDataList(databaseHelper.selectAllBulletin("bulletin"));
				}
				// 审核结果
				else if(getResources().getString(R.string.audit_result).equals(msgTitle)){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("personalAppr", "0");
					databaseHelper.updateNewMsgNum("newNum", exptId, map);
					
					getDataList(databaseHelper.selectNotice("notice", "personalAppr"));
				}
				// 客户消息
				else if(getResources().getString(R.string.customer_service_message).equals(msgTitle)){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("agentMsg", "0");
					databaseHelper.updateNewMsgNum("newNum", exptId, map);
					
					getDataList(databaseHelper.selectNotice("notice", "agentMsg"));
				}
				
				
				// A new adapter is set so the list view shows the rebuilt rows.
				message_list.setAdapter(new DetialMessageAdapter(DetialMessageActivity.this, list));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detial_message);
		
		MyApplication myApplication=(MyApplication) getApplication();
		myApplication.getActivities().add(this);
		// Registers the handler with the application, so any code that holds it can post message
		// 100 to refresh this screen.
		myApplication.setMyHandler(handler);
		
		sharedPreferences=getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		
		databaseHelper=new DatabaseHelper(this);
		
		userName=sharedPreferences.getString("userName", "");
		password=sharedPreferences.getString("password", "");
		
		exptId=sharedPreferences.getString("exptId", "");
		
		myProgressDialog=MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		
		Bundle bundle=getIntent().getExtras();
		msgTitle=bundle.getString("msgTitle");
		if(msgTitle==null){
			// No title was passed, so the category comes from the msgFlag column of newNum. If
			// msgFlag matches none of the three values, msgTitle stays null and no rows are
			// loaded.
			String msgFlag=databaseHelper.selectAllNewMsgNum("newNum", exptId).get("msgFlag");
			if("bulletin".equals(msgFlag)){
				msgTitle=getResources().getString(R.string.system_notice);
			}
			else if("personalAppr".equals(msgFlag)){
				msgTitle=getResources().getString(R.string.audit_result);
			}
			else if("agentMsg".equals(msgFlag)){
				msgTitle=getResources().getString(R.string.customer_service_message);
			}
			
		}
		
		// 系统消息
		if(getResources().getString(R.string.system_notice).equals(msgTitle)){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("bulletin", "0");
			databaseHelper.updateNewMsgNum("newNum", exptId, map);
			
			getDataList(databaseHelper.selectAllBulletin("bulletin"));
		}
		// 审核结果
		else if(getResources().getString(R.string.audit_result).equals(msgTitle)){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("personalAppr", "0");
			databaseHelper.updateNewMsgNum("newNum", exptId, map);
			
			getDataList(databaseHelper.selectNotice("notice", "personalAppr"));
		}
		// 客户消息
		else if(getResources().getString(R.string.customer_service_message).equals(msgTitle)){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("agentMsg", "0");
			databaseHelper.updateNewMsgNum("newNum", exptId, map);
			
			getDataList(databaseHelper.selectNotice("notice", "agentMsg"));
		}
		
		
		back=(RelativeLayout) findViewById(R.id.back_btn);
		titleText=(TextView) findViewById(R.id.title_glob_text);
		// Concatenating with "" turns a null title into the text "null" instead of passing null to
		// setText.
		titleText.setText(""+msgTitle);
		
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetialMessageActivity.this.onBackPressed();
				
			}
		});
		
		message_list=(ListView) findViewById(R.id.detial_msg_list);
		message_list.setAdapter(new DetialMessageAdapter(this, list));
		
	}
	
	
	/** 获取数据列表　**/
	@SuppressWarnings("unchecked")
	public List getDataList(List<HashMap<String, String>> bulletinList){
		for(int i=0;i<bulletinList.size();i++){
			HashMap<String, String> cellInfoMap=new HashMap<String, String>();
			String sendTime=bulletinList.get(i).get("sendTime");
			
			String date="";
			String time="";
			
			// sendTime 格式为 yyyyMMddHHmm...
			if(sendTime.length()>=12){
				date=sendTime.substring(2,4)+"/"+sendTime.substring(4,6)+"/"+sendTime.substring(6,8) ;
				time=sendTime.substring(8,10)+":"+sendTime.substring(10,12);
			}
			
			// These keys must match the keys that DetialMessageAdapter reads for each row.
			cellInfoMap.put("detial_msg_date", date);
			cellInfoMap.put("detial_msg_time", time);
			cellInfoMap.put("detial_msg_content", bulletinList.get(i).get("content"));
			
			list.add(cellInfoMap);
		}
		
		return list;
	}
	
}
