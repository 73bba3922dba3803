/*
 * Builds one table row per reading map, splitting the "time" string into a date and a clock time
 * and showing "eventValue" followed by "unit".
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

public class CheckDataListAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	
	
	public CheckDataListAdapter(Context context,List<HashMap<String, String>> list){
		this.list=list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		return list.size();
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
		view = inflater.inflate(R.layout.check_data_table_item, null);
		TextView date=(TextView) view.findViewById(R.id.data_table_date);
		TextView time=(TextView) view.findViewById(R.id.data_table_time);
		TextView value=(TextView) view.findViewById(R.id.data_table_value);
		String  dateStr =list.get(position).get("time");
		// The time string must be at least 12 characters long. Characters 4–5 are followed by 月
		// and characters 6–7 by 日, and characters 8–9 and 10–11 are joined with a colon.
		// Characters 0–3 are skipped. A shorter string throws StringIndexOutOfBoundsException, and
		// a missing key throws NullPointerException.
		String  dateText = dateStr.substring(4, 6)+"月"+dateStr.substring(6, 8)+"日" ;
		String  timeStr = dateStr.substring(8, 10)+":"+dateStr.substring(10, 12);
		date.setText(dateText);
		time.setText(timeStr);
		// Value and unit are joined with no space, and a missing key is shown as the text "null".
		value.setText(list.get(position).get("eventValue")+list.get(position).get("unit"));
		return view;
	}
}
