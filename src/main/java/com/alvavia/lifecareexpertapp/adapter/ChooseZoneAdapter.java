/*
 * Lists zones from two parallel arrays, showing the name from zoneNames and, beside it, the
 * matching entry from zones with a "+" in front.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

public class ChooseZoneAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private String[] zoneNames;
	private String[] zones;
	
	public ChooseZoneAdapter(Context context,String[] zoneNames,String[] zones){
		this.zoneNames=zoneNames;
		this.zones=zones;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The count comes from zoneNames alone, so zones must be at least as long or getView
		// throws ArrayIndexOutOfBoundsException.
		return zoneNames.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view=inflater.inflate(R.layout.zone_item, null);
		TextView zoneName=(TextView)view.findViewById(R.id.zone_name);
		zoneName.setText(zoneNames[position]);
		TextView zone=(TextView)view.findViewById(R.id.zone_id);
		// The entry is shown as given with "+" added in front, with no check of its content.
		zone.setText("+"+zones[position]);
		return view;
	}
}
