/*
 * Feeds a settings list in which each row is a freshly inflated settings_item showing the
 * "setting_name" value of the map at that position. The list is the caller's own object, held by
 * reference, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基本设置列表Adapter，每行显示 "setting_name"
 */
public class BasicSettingsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public BasicSettingsAdapter(Context context, List<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map; callers reach the row data through their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. With no parent given,
		// layout params on the root of settings_item are not applied.
		convertView = inflater.inflate(R.layout.settings_item, null);
		TextView settingName = (TextView) convertView.findViewById(R.id.setting_name);
		settingName.setText(list.get(position).get("setting_name"));
		return convertView;
	}

}
