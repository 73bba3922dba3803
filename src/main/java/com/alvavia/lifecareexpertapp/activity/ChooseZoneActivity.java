/*
 * Shows a two-row list of zone names with their codes "86" and "852", and opens
 * GetValidateActivity with the tapped zone's name and code. The names come from string resources
 * and the codes from the zones field. Both arrays are indexed by the same list position, so their
 * order must match. The back button only finishes this screen.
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
import com.alvavia.lifecareexpertapp.adapter.ChooseZoneAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;

/** 选择地区号码
 * */
public class ChooseZoneActivity extends BaseActivity{
	
	private RelativeLayout back;// 返回按钮
	private TextView titleText;// 标题
	
	private ListView chooseZone;
	
	/**
	 * Zone codes, parallel to the zoneNames arrays built in onCreate: entry i belongs to name i,
	 * so adding a zone means extending every such array in the same order.
	 */
	private String[] zones={"86","852"};
	
	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_zone);
		
		MyApplication myApplication=(MyApplication) getApplication();
		// Adds this activity to the application's shared activity list.
		myApplication.getActivities().add(this);
		
		final String[] zoneNames={
				getResources().getString(R.string.cn),getResources().getString(R.string.hk)};
		
		
		back=(RelativeLayout) findViewById(R.id.back_btn);
		titleText=(TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.choose_zone));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		chooseZone=(ListView) findViewById(R.id.choose_zone);
		// The adapter receives both arrays and pairs them by index to draw each row.
		chooseZone.setAdapter(new ChooseZoneAdapter(this, zoneNames,zones));
		
		chooseZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent=new Intent(ChooseZoneActivity.this,GetValidateActivity.class);
				
				// Rebuilt here in the same order as the array passed to the adapter, so the
				// clicked position picks the name shown in that row.
				final String[] zoneNames={
						getResources().getString(R.string.cn),
						getResources().getString(R.string.hk)};
				
				// The next screen reads the zone as two extras, "zoneName" and "zoneNum", both
				// looked up by the clicked row's position.
				intent.putExtra("zoneName", zoneNames[position]);
				intent.putExtra("zoneNum", zones[position]);
				startActivity(intent);
				
			}
			
		});
		
	}
	
}
