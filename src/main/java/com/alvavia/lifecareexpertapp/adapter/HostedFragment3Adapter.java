/*
 * Builds one colored sentence per row from a list of string maps, giving the request time, the
 * patient's name, sex and age, and the expert name for a request that was returned, worded by the
 * device language. getView converts each piece with ToDBC, colors the patient and expert names,
 * and joins the pieces in a language-specific order; rows have no click handling.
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
 * 我的托管已拒绝表适配器
 *
 */
public class HostedFragment3Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this default with the caller's list reference.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public HostedFragment3Adapter(Context context,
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
		View view = inflater.inflate(R.layout.hosted_fragment3_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.fragment3_text);
		String reqtTimeText = null;
		String linkManUserNameText = null;
		String linkManSexAgeText = null;
		String reqtExptNameText = null;
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			// A missing key appears as the text "null".
			reqtTimeText = "In " + list.get(position).get("reqtTime") + ","
					+ "I am returned ";
			linkManUserNameText = list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）" + "to ";
			reqtExptNameText = list.get(position).get("reqtExptName") + ".";
		}else{
			// Chinese wording wraps the time in R.string.yu and R.string.refuse_doctor and
			// prefixes the patient name with R.string.d_trus.
			reqtTimeText = context.getResources().getString(R.string.yu)
					+ list.get(position).get("reqtTime")
					+ context.getResources().getString(R.string.refuse_doctor);
			linkManUserNameText = context.getResources().getString(R.string.d_trus)
					+ list.get(position).get("linkManUserName") + "（";
			linkManSexAgeText = list.get(position).get("linkManSex") + " "
					+ list.get(position).get("linkManAge") + "）"
					+ context.getResources().getString(R.string.d_patient);
			reqtExptNameText = list.get(position).get("reqtExptName")
					+ context.getResources().getString(R.string.d_in);
		}

		// The span indices below are measured on these converted strings.
		ToDBCUtil toDBCUtil = new ToDBCUtil();// 调用ToDBCUtil类对象
		reqtTimeText = toDBCUtil.ToDBC(reqtTimeText);
		linkManUserNameText = toDBCUtil.ToDBC(linkManUserNameText);
		linkManSexAgeText = toDBCUtil.ToDBC(linkManSexAgeText);
		reqtExptNameText = toDBCUtil.ToDBC(reqtExptNameText);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			SpannableStringBuilder builder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(linkManUserNameText);
			// Ends one character short, so the trailing bracket stays uncolored.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, linkManUserNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(reqtExptNameText);
			// Leaves only the final character, the appended period, uncolored.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, reqtExptNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder = builder1.append(builder2)
					.append(builder3).append(builder4);
			text.setText(builder);
		}else{
			SpannableStringBuilder builder1 = new SpannableStringBuilder(reqtTimeText);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(linkManUserNameText);
			// Starts at 4, leaving the first four characters plain; the name alone is colored only
			// when R.string.d_trus is exactly four characters long.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 4, linkManUserNameText.length()-1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(linkManSexAgeText);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(reqtExptNameText);
			// Colors the name and all of the R.string.d_in suffix except its last character.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, reqtExptNameText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Chinese order places the expert part right after the time and before the patient;
			// append returns builder1, so builder is builder1.
			SpannableStringBuilder builder = builder1.append(builder4)
					.append(builder2).append(builder3);
			text.setText(builder);
		}
		return view;
	}
}
