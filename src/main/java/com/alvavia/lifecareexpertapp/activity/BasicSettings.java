/*
 * Shows a two-row settings menu built by getData. Tapping a row opens password reset or phone
 * rebinding, chosen by the row's position.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.BasicSettingsAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicSettings extends BaseActivity{
	private ListView settings_list;
	private RelativeLayout back;
	private TextView titleText;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.basic_settings);
		
		MyApplication myApplication = (MyApplication)getApplication();
		myApplication.getActivities().add(this);
		
		// Must run before the adapter is set. It appends to list, so calling it twice would show
		// duplicate rows.
		getData();
		settings_list = (ListView)findViewById(R.id.settings_list);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.settings));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		settings_list.setAdapter(new BasicSettingsAdapter(BasicSettings.this, list));
		
		settings_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order in getData: 0 is reset password, 1 is rebind phone.
				// Reordering getData requires changing these cases to match.
				switch (position) {
				case 0:
					Intent intent = new Intent(BasicSettings.this, RegetValidateActivity.class);
					// Password reset is opened with empty zone values.
					intent.putExtra("zoneName", "");
					intent.putExtra("zoneNum", "");
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(BasicSettings.this, RebindPhoneVerificationActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Each row is a map with the single key "setting_name", filled from string resources so the
	 * text follows the device language. Returns the same list field that the adapter shows.
	 */
	public List getData(){
		HashMap<String, String> map0 = new HashMap<String, String>();
		map0.put("setting_name", getResources().getString(R.string.reset_password));
		list.add(map0);
		
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("setting_name", getResources().getString(R.string.rebind_phone));
		list.add(map1);
		
		
		return list;
	}
}
