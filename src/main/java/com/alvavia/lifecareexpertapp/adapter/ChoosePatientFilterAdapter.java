/*
 * Binds patient maps to rows showing "userName", "sex" and "age", plus an id text view filled from
 * "LinkManId". The list is the caller's own and is only read here. Because each row is built from
 * scratch, nothing from a previous row, including a tick, is carried onto another patient.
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
 * Multiple-choice list of patients. Each row has a tick box (filter_item_check) and carries the
 * patient's linkManId in filter_item_patientId; the ticks live only in the rows' CheckBoxes,
 * where the caller reads them back.
 */
public class ChoosePatientFilterAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	private Context context;
	
	public ChoosePatientFilterAdapter(Context context,List<HashMap<String, String>> list) {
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
		// Returns the position; the patient map is reached through the caller's list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// convertView is ignored and a new row is inflated, so a row that scrolls away and back is
		// rebuilt with an unticked box.
		view=inflater.inflate(R.layout.choose_patient_filter_item, null);
		TextView filter_name=(TextView)view.findViewById(R.id.filter_item_name);
		TextView filter_item_sex=(TextView)view.findViewById(R.id.filter_item_sex);
		TextView filter_item_age=(TextView)view.findViewById(R.id.filter_item_age);
		TextView filter_item_patientId=(TextView)view.findViewById(R.id.filter_item_patientId);
		// A map without the key gives null, which a TextView shows as empty text.
		filter_name.setText(list.get(position).get("userName"));
		filter_item_sex.setText(list.get(position).get("sex"));
		filter_item_age.setText(list.get(position).get("age"));
		filter_item_patientId.setText(list.get(position).get("LinkManId"));
		return view;
	}

}
