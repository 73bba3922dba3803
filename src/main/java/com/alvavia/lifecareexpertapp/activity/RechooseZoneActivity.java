/*
 * Lists two dialling zones and, on a tap, opens RegetValidateActivity with the chosen zone's name
 * and number as the zoneName and zoneNum extras. The zones array and the name arrays run in
 * parallel, so one list position indexes both.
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

public class RechooseZoneActivity extends BaseActivity {

	private ListView chooseZone;
	private RelativeLayout back;
	private TextView titleText;
	/**
	 * Order must match the name arrays: position 0 pairs "86" with R.string.cn, and position 1
	 * pairs "852" with R.string.hk.
	 */
	private String[] zones = { "86", "852" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_zone);
		MyApplication myApplication = (MyApplication) this.getApplication();
		myApplication.getActivities().add(this);
		String[] zoneNames = { getResources().getString(R.string.cn),
				getResources().getString(R.string.hk) };
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.choose_zone));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes only this list and returns to the screen below.
				finish();
			}
		});
		chooseZone = (ListView) findViewById(R.id.choose_zone);
		chooseZone.setAdapter(new ChooseZoneAdapter(this, zoneNames, zones));
		chooseZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RechooseZoneActivity.this,
						RegetValidateActivity.class);
				// Rebuilt in the adapter's order so the tapped position maps to the same entry
				// here.
				String[] zoneNames = new String[] {
						getResources().getString(R.string.cn),
						getResources().getString(R.string.hk) };
				intent.putExtra("zoneName", zoneNames[position]);
				intent.putExtra("zoneNum", zones[position]);
				// This list is not finished, so it stays on the back stack beneath the next
				// screen.
				startActivity(intent);
			}
		});
	}
	
}
