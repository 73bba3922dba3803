/*
 * Binds already-formatted message maps to detial_msg_item rows of date, time and content. Rows are
 * recycled, with their three TextViews cached in a ViewHolder stored in each row's tag. The list
 * is held by reference from the caller.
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
 * 具体消息Adapter，每行显示 detial_msg_date、detial_msg_time 和 detial_msg_content
 */
public class DetialMessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public DetialMessageAdapter(Context context, List<HashMap<String, String>> list) {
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
		// Returns the position, not the message map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates it and caches its views in the tag; later calls with a
		// recycled row skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detial_msg_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.detial_msg_date);
			holder.time = (TextView) convertView.findViewById(R.id.detial_msg_time);
			holder.content = (TextView) convertView.findViewById(R.id.detial_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three views are set on every call, so a recycled row never keeps text from the
		// message it showed before.
		holder.date.setText(list.get(position).get("detial_msg_date"));
		holder.time.setText(list.get(position).get("detial_msg_time"));
		holder.content.setText(list.get(position).get("detial_msg_content"));
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
	}

}
