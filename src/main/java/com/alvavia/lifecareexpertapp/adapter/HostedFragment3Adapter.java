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
		View view = inflater.inflate(R.layout.hosted_fragment3_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.fragment3_text);
		String str1 = null;
		String str2 = null;
		String str3 = null;
		String str4 = null;
		String currntLanguage = context.getResources().getConfiguration().locale.getLanguage();
		// Each map must hold reqtTime, linkManUserName, linkManSex, linkManAge and reqtExptName. A
		// missing one prints as "null".
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			str1 = "In " + list.get(arg0).get("reqtTime") + ","
					+ "I am returned ";
			str2 = list.get(arg0).get("linkManUserName") + "（";
			str3 = list.get(arg0).get("linkManSex") + " "
					+ list.get(arg0).get("linkManAge") + "）" + "to ";
			str4 = list.get(arg0).get("reqtExptName") + ".";
		}else{
			str1 = context.getResources().getString(R.string.yu)
					+ list.get(arg0).get("reqtTime")
					+ context.getResources().getString(R.string.refuse_doctor);
			str2 = context.getResources().getString(R.string.d_trus)
					+ list.get(arg0).get("linkManUserName") + "（";
			str3 = list.get(arg0).get("linkManSex") + " "
					+ list.get(arg0).get("linkManAge") + "）"
					+ context.getResources().getString(R.string.d_patient);
			str4 = list.get(arg0).get("reqtExptName")
					+ context.getResources().getString(R.string.d_in);
		}

		ToDBCUtil toDBCUtil = new ToDBCUtil();// 调用ToDBCUtil类对象
		str1 = toDBCUtil.ToDBC(str1);
		str2 = toDBCUtil.ToDBC(str2);
		str3 = toDBCUtil.ToDBC(str3);
		str4 = toDBCUtil.ToDBC(str4);
		if(currntLanguage.equalsIgnoreCase("en")){// 英文
			SpannableStringBuilder builder1 = new SpannableStringBuilder(str1);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
			// Colours the patient name and stops before the trailing bracket.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, str2.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(str3);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(str4);
			// Ends one short, leaving the final period uncoloured.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, str4.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder = builder1.append(builder2)
					.append(builder3).append(builder4);
			text.setText(builder);
		}else{
			SpannableStringBuilder builder1 = new SpannableStringBuilder(str1);
			SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
			// Starts at 4 to leave a four-character R.string.d_trus prefix uncoloured, and ends
			// before the trailing bracket.
			builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 4, str2.length()-1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SpannableStringBuilder builder3 = new SpannableStringBuilder(str3);
			SpannableStringBuilder builder4 = new SpannableStringBuilder(str4);
			// Ends one short, leaving the last character of R.string.d_in uncoloured.
			builder4.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8cd3")), 0, str4.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Chinese order is 1, 4, 2, 3, while English keeps 1, 2, 3, 4.
			SpannableStringBuilder builder = builder1.append(builder4)
					.append(builder2).append(builder3);
			text.setText(builder);
		}
		return view;
	}
}
