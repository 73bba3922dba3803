package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.utils.ToDBCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row adapter over a list of maps. Each row is one read-only sentence built from request and
 * trust-period fields, and rows have no click handling.
 */
public class HostedFragment4Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public HostedFragment4Adapter(Context context,
			List<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the row map.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.hosted_fragment4_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.fragment4_text);
		String str1 = null;
		String str2 = null;
		String str3 = null;
		String str4 = null;
		String str5 = null;
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		// Each map needs reqtTime, linkManUserName, linkManSex, linkManAge, reqtExptName,
		// trusBeginTime and trusEndTime. A missing one prints as "null".
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			str1 = "In " + list.get(arg0).get("reqtTime")+ ",";
			str2 = list.get(arg0).get("linkManUserName") + "（";
			str3 = list.get(arg0).get("linkManSex") + " "
					+ list.get(arg0).get("linkManAge") + "）"+ "to me, ";
			str4 = list.get(arg0).get("reqtExptName") + " trustee ";
			str5 ="from "+ list.get(arg0).get("trusBeginTime") + " to "
					+ list.get(arg0).get("trusEndTime")+" .";
		}else{
			str1 = list.get(arg0).get("reqtTime") + context.getResources().getString(R.string.ba_bingren);
			str2 = list.get(arg0).get("linkManUserName") + "（";
			str3 = list.get(arg0).get("linkManSex") + " "
					+ list.get(arg0).get("linkManAge") + "）"
					+ context.getResources().getString(R.string.trus_to_me)
					+ "，";
			str4 = context.getResources().getString(R.string.doctor)
					+ list.get(arg0).get("reqtExptName")
					+ context.getResources().getString(R.string.yu);
			str5 = context.getResources().getString(R.string.trus_time_plan)
					+ list.get(arg0).get("trusBeginTime")
					+ context.getResources().getString(R.string.zhi)
					+ list.get(arg0).get("trusEndTime");
		}

		ToDBCUtil toDBCUtil = new ToDBCUtil();// 调用ToDBCUtil类对象
		str1 = toDBCUtil.ToDBC(str1);
		str2 = toDBCUtil.ToDBC(str2);
		str3 = toDBCUtil.ToDBC(str3);
		str4 = toDBCUtil.ToDBC(str4);
		str5 = toDBCUtil.ToDBC(str5);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			SpannableStringBuilder builder1 = new SpannableStringBuilder(str1);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
			// Colours the patient name and stops before the trailing bracket.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, str2.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(str3);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(str4);
			// Colours only the expert name, not " trustee ". reqtExptName must be non-null or
			// length() throws.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, list.get(arg0).get("reqtExptName").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder5 = new SpannableStringBuilder(str5);
			SpannableStringBuilder builder = builder1.append(builder4)
					.append(builder2).append(builder3).append(builder5);
			text.setText(builder);
		}else{
			SpannableStringBuilder builder1 = new SpannableStringBuilder(str1);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, str2.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(str3);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(str4);
			// Starts at 2 to skip a two-character R.string.doctor prefix. It ends before the last
			// character, which comes from R.string.yu.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 2, str4.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder5 = new SpannableStringBuilder(str5);
			// Chinese order starts with the doctor part: 4, 1, 2, 3, 5. English uses 1, 4, 2, 3,
			// 5.
			SpannableStringBuilder builder = builder4.append(builder1)
					.append(builder2).append(builder3).append(builder5);
			text.setText(builder);
		}
		return view;
	}
}
