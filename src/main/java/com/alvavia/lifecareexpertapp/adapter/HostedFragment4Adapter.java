/*
 * Formats each row of a list of string maps as one colored sentence saying that a patient was
 * entrusted to the current user by another expert over a planned period, worded by the device
 * language. getView builds the pieces, converts each with ToDBC, colors the patient and expert
 * names, and joins them in a language-specific order; rows have no click handling.
 */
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
 * Holds only the context, inflater and rows; it reads no preferences and starts no requests.
 */
public class HostedFragment4Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this default with the caller's list reference.
	 */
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
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		View view = inflater.inflate(R.layout.hosted_fragment4_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.fragment4_text);
		String reqtTimeText = null;
		String linkManUserNameText = null;
		String linkManSexAgeText = null;
		String reqtExptNameText = null;
		String trusTimeText = null;
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			// A missing key appears as the text "null".
			reqtTimeText = "In " + list.get(position).get("reqtTime")+ ",";
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）"+ "to me, ";
			reqtExptNameText = list.get(position).get("reqtExptName") + " trustee ";
			trusTimeText ="from "+ list.get(position).get("trusBeginTime") + " to "
					+ list.get(position).get("trusEndTime")+" .";
		}else{
			// The request time leads, followed directly by R.string.ba_bingren with no separator.
			reqtTimeText = list.get(position).get("reqtTime") + context.getResources().getString(R.string.ba_bingren);
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）"
					+ context.getResources().getString(R.string.trus_to_me)
					+ "，";
			// The expert name sits between R.string.doctor and R.string.yu, which the span set on
			// builder4 depends on.
			reqtExptNameText = context.getResources().getString(R.string.doctor)
					+ list.get(position).get("reqtExptName")
					+ context.getResources().getString(R.string.yu);
			trusTimeText = context.getResources().getString(R.string.trus_time_plan)
					+ list.get(position).get("trusBeginTime")
					+ context.getResources().getString(R.string.zhi)
					+ list.get(position).get("trusEndTime");
		}

		// The spans below are measured on these converted strings, except the English expert span,
		// which uses the raw map value's length.
		ToDBCUtil toDBCUtil = new ToDBCUtil();// 调用ToDBCUtil类对象
		reqtTimeText = toDBCUtil.ToDBC(reqtTimeText);
		linkManUserNameText = toDBCUtil.ToDBC(linkManUserNameText);
		linkManSexAgeText = toDBCUtil.ToDBC(linkManSexAgeText);
		reqtExptNameText = toDBCUtil.ToDBC(reqtExptNameText);
		trusTimeText = toDBCUtil.ToDBC(trusTimeText);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			SpannableStringBuilder builder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(linkManUserNameText);
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(reqtExptNameText);
			// Colors exactly the raw name's length, so " trustee " stays plain; a row with no
			// reqtExptName throws NullPointerException.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, list.get(position).get("reqtExptName").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder5 = new SpannableStringBuilder(trusTimeText);
			// English order: time, expert, patient name, sex and age, then period.
			SpannableStringBuilder builder = builder1.append(builder4)
					.append(builder2).append(builder3).append(builder5);
			text.setText(builder);
		}else{
			SpannableStringBuilder builder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(linkManUserNameText);
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(reqtExptNameText);
			// Starts at 2, so the name alone is colored only when R.string.doctor is exactly two
			// characters; the span also covers all of R.string.yu except its last character.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 2, reqtExptNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder5 = new SpannableStringBuilder(trusTimeText);
			// Chinese order starts with the expert part and then the time; append returns builder4
			// itself, so builder is builder4 with the rest copied in.
			SpannableStringBuilder builder = builder4.append(builder1)
					.append(builder2).append(builder3).append(builder5);
			text.setText(builder);
		}
		return view;
	}
}
