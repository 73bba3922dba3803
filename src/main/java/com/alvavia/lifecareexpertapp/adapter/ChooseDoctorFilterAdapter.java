/*
 * Lists doctors with a name, department, id and a radio button, and lets only one button be
 * checked among the rows on screen. Each button's listener clears the buttons of all visible rows
 * through the ListView and then checks its own. Nothing records which row is selected, so a caller
 * has to read the radio state from the ListView's children. A row scrolled off and rebuilt by
 * getView comes back unchecked.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseDoctorFilterAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The ListView that holds these rows, used to reach the buttons of the other visible rows.
	 */
	private ListView listView;
	
	
	
	public ChooseDoctorFilterAdapter(Context context,List<HashMap<String, String>> list,ListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.listView = listView;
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
		view=inflater.inflate(R.layout.choose_doctor_filter_item, null);
		TextView filter_name=(TextView)view.findViewById(R.id.filter_item_name);
		TextView filter_item_department=(TextView)view.findViewById(R.id.filter_item_department);
		TextView filter_item_exptId=(TextView)view.findViewById(R.id.filter_item_exptId);
		final RadioButton radio=(RadioButton)view.findViewById(R.id.filter_item_radio);
		// The platform does not call this listener again while it is running, so clearing this
		// button inside the loop fires no nested callback. The final setChecked(true) then puts it
		// back.
		radio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getChildAt counts visible children, not adapter positions, so the loop runs up
				// to list.size() and skips null children beyond those on screen. Rows that are off
				// screen are not touched.
				for (int i = 0; i < list.size(); i++) {
					if (listView.getChildAt(i)!=null) {
						RadioButton beforButton=(RadioButton)listView.getChildAt(i).findViewById(R.id.filter_item_radio);
						beforButton.setChecked(false);
					}
				}
			// An uncheck event also runs the loop above and clears every visible button.
			if (isChecked) {
				radio.setChecked(true);
			}
			}
		});
		filter_name.setText(list.get(position).get("exptName"));
		filter_item_exptId.setText(list.get(position).get("exptId"));
		filter_item_department.setText(list.get(position).get("departmentName"));
		return view;
	}

}
