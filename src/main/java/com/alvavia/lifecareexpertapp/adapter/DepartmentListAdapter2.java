/*
 * Lists departments with a radio button each and copies the checked row's "departmentId" and
 * "departmentName" into a map the caller supplies. The caller reads its own map to learn the
 * selection. The listener clears the buttons of all visible rows through the ListView before
 * checking its own. A row rebuilt by getView always starts unchecked, even if it is the selected
 * one.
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
import java.util.Locale;

public class DepartmentListAdapter2 extends BaseAdapter {
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	/**
	 * The constructor replaces this empty map with the caller's map, so writes go straight into
	 * the caller's object.
	 */
	private HashMap<String, String> selectDepartment=new HashMap<String, String>();
	private Context context;
	private ListView listView;
	private LayoutInflater inflater;
	
	
	public DepartmentListAdapter2(Context context,List<HashMap<String, String>> list,ListView listView,HashMap<String, String> selectDepartment) {
		this.list = list;
		this.listView = listView;
		this.context = context;
		this.selectDepartment=selectDepartment;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View view, ViewGroup parent) {
		view=inflater.inflate(R.layout.choose_department_filter_item2, null);
		TextView textView=(TextView) view.findViewById(R.id.department_text2);
		final RadioButton radio1=(RadioButton) view.findViewById(R.id.department_radio2);
		// The platform does not call this listener again while it runs, so the loop's uncheck of
		// this button fires nothing, and the setChecked(true) below restores it.
		radio1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// getChildAt counts visible children only, so buttons in rows that are off screen
				// are left as they are.
				for (int i = 0; i < list.size(); i++) {
					if (listView.getChildAt(i)!=null) {
						RadioButton beforButton=(RadioButton)listView.getChildAt(i).findViewById(R.id.department_radio2);
						beforButton.setChecked(false);
					}
				}
				// Only a check writes to the map. Both keys are overwritten with this row's
				// values, and an uncheck leaves the earlier selection in the map.
				if (isChecked) {
					selectDepartment.put("departmentId", list.get(position).get("departmentId"));
					selectDepartment.put("departmentName", list.get(position).get("departmentName"));
					radio1.setChecked(true);
				}
			}
		});
		// With the US locale the row text is set to 15 sp, as in DepartmentListAdapter1.
		Locale l = Locale.getDefault();
		String country = l.getCountry().toLowerCase();
		if(country.equals("us"))
		{
			textView.setTextSize(15);
		}
		textView.setText(list.get(position).get("departmentName"));
		return view;
	}
	
}
