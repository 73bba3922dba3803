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
 * 报告模板Adapter，每行显示模板的 "title" 和 "content"（DatabaseHelper.selectAllTemplate 的键）
 */
public class ReportTemplateAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public ReportTemplateAdapter(Context context, List<HashMap<String, String>> list) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.report_template_listview, null);
		TextView title = (TextView) convertView.findViewById(R.id.template_title);
		TextView content = (TextView) convertView.findViewById(R.id.template_cotent);
		title.setText(list.get(position).get("title"));
		content.setText(list.get(position).get("content"));
		return convertView;
	}

}
