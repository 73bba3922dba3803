/*
 * Lists department names in plain text rows, optionally drawing the first row highlighted with
 * white text on a blue background. Text is shown smaller when the default locale's country is US.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DepartmentListAdapter1 extends BaseAdapter {
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private Context context;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * When true, getView highlights row 0. A change only affects rows built later, so a caller
	 * must make the list redraw for it to show.
	 */
	private boolean flag = true;
	public DepartmentListAdapter1(Context context,List<HashMap<String, String>> list,ListView listView) {
		this.list = list;
		this.listView = listView;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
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
		view=inflater.inflate(R.layout.choose_department_filter_item1, null);
		TextView textView=(TextView) view.findViewById(R.id.department_radio1);
		// Only position 0 can be highlighted, and because every row is freshly inflated, rows
		// without the highlight keep the layout's own colours.
		if(position==0&&flag){
			// The cast requires the text view's direct parent in the item layout to be a
			// LinearLayout, or a ClassCastException is thrown.
			LinearLayout layout = (LinearLayout) textView.getParent();
			textView.setTextColor(Color.WHITE);
			layout.setBackgroundColor(Color.parseColor("#3d8cd3"));
		}
		// Compares the lowercased country code, so US gets 15 sp text while other locales keep the
		// size set in the layout.
		Locale l = Locale.getDefault();
		String country = l.getCountry().toLowerCase();
		if (country.equals("us")) {
			textView.setTextSize(15);
		}
		textView.setText(list.get(position).get("departmentName"));
		return view;
	}
}
