/*
 * Shows one row per message category with its unread count and newest message, all read from the
 * local database, and opens DetialMessageActivity for a tapped row. onResume registers this
 * screen's handler with the application and rebuilds the list. A what 100 message rebuilds it
 * again while the screen is shown. showList reads the counts once and calls getItem for each
 * category, which picks the newest message by comparing sendTime strings.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.MyMessageAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的消息：系统消息、审核结果、客户消息三类，各显示未读数和最新一条
 */
public class MyMessageActivity extends BaseActivity {

	private RelativeLayout back;// 返回按钮
	private TextView titleText;// 标题
	private ListView my_msg_list;
	private DatabaseHelper databaseHelper;
	private SharedPreferences sharedPreferences;
	private String exptId = "";
	/**
	 * Replaced by every showList; the click listener reads it, so a position always matches the
	 * adapter that was last set.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100: the application stored new messages from a push
			if (msg.what == 100) {
				showList();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);

		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);

		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
		exptId = sharedPreferences.getString("exptId", "");
		databaseHelper = new DatabaseHelper(this);

		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.main_my_message));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_msg_list = (ListView) findViewById(R.id.my_msg_list);
		my_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The category is passed by its display title, the same value getItem stored under
				// "my_msg_title".
				Intent intent = new Intent(MyMessageActivity.this, DetialMessageActivity.class);
				intent.putExtra("msgTitle", list.get(position).get("my_msg_title"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DetialMessageActivity takes the application's handler while it is open
		((MyApplication) getApplication()).setMyHandler(handler);
		// Rebuilt on every resume, so counts and latest messages are reread each time the screen
		// comes back to the front.
		showList();
	}

	/** 重新读取三类消息的未读数和最新一条 */
	private void showList() {
		// One map of unread counts keyed by category: "bulletin", "personalAppr" and "agentMsg".
		HashMap<String, String> newNum = databaseHelper.selectAllNewMsgNum("newNum", exptId);
		list = new ArrayList<HashMap<String, String>>();
		// Row order is fixed as system notices, audit results, then customer messages, and the
		// click listener depends only on the title stored in each row.
		list.add(getItem(R.string.system_notice, R.drawable.system_notice, newNum.get("bulletin"),
				databaseHelper.selectAllBulletin("bulletin")));
		list.add(getItem(R.string.audit_result, R.drawable.audit_result, newNum.get("personalAppr"),
				databaseHelper.selectNotice("notice", "personalAppr")));
		list.add(getItem(R.string.customer_service_message, R.drawable.customer_service_message,
				newNum.get("agentMsg"), databaseHelper.selectNotice("notice", "agentMsg")));
		my_msg_list.setAdapter(new MyMessageAdapter(this, list));
	}

	/** 一类消息的行：标题、图标、未读数，以及 sendTime 最新一条的日期和内容 */
	private HashMap<String, String> getItem(int title, int img, String count,
			List<HashMap<String, String>> messages) {
		HashMap<String, String> latest = null;
		for (HashMap<String, String> message : messages) {
			// Plain string comparison. It orders by time because sendTime is fixed-width digits,
			// so the larger string is the later one. On equal times the earlier message in the
			// list is kept.
			if (latest == null || message.get("sendTime").compareTo(latest.get("sendTime")) > 0) {
				latest = message;
			}
		}
		String date = "";
		String detial = "";
		if (latest != null) {
			String sendTime = latest.get("sendTime");
			// sendTime 格式为 yyyyMMddHHmm...
			if (sendTime.length() >= 8) {
				// Keeps characters 2 to 7, so the shown date is yy/MM/dd without the century; a
				// shorter sendTime leaves the date blank.
				date = sendTime.substring(2, 4) + "/" + sendTime.substring(4, 6) + "/" + sendTime.substring(6, 8);
			}
			detial = latest.get("content");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("my_msg_title", getResources().getString(title));
		// The drawable id is stored as decimal text because the row map holds only strings.
		map.put("my_msg_img", String.valueOf(img));
		// A missing or empty count shows as "0".
		map.put("my_msg_count", count == null || "".equals(count) ? "0" : count);
		map.put("my_msg_date", date);
		map.put("my_msg_detial", detial);
		return map;
	}
}
