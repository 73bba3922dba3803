/*
 * Shows the expert's own profile as a single list row. The name, department and post come from the
 * first map of the list, and the head image loads through Picasso with a placeholder. Because
 * getCount returns 1, only position 0 is read and any later maps are ignored. For a US locale the
 * department and post text is drawn smaller.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的个人信息
 */
public class PersonalMsgAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public PersonalMsgAdapter(Context context, List<HashMap<String, String>> list)
    {
        super();
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // The row count is fixed at one whatever the list size, so an empty list makes getView
        // throw on get(0).
        return 1;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = inflater.inflate(R.layout.personal_message, null);
        TextView expert_name = (TextView) convertView.findViewById(R.id.expert_name);
        expert_name.setText(list.get(position).get("expert_name"));
        TextView expert_department = (TextView) convertView.findViewById(R.id.expert_department);
        expert_department.setText(list.get(position).get("expert_department"));
        TextView expert_post = (TextView) convertView.findViewById(R.id.expert_post);
        expert_post.setText(list.get(position).get("expert_post"));
        ImageView user_Img = (ImageView) convertView.findViewById(R.id.expert_headImg);
        Locale locale = Locale.getDefault();
        String country = (locale.getCountry()).toLowerCase();
        // The country code is lower-cased before comparing, so "US" from Locale.getDefault matches
        // "us".
        if ("us".equals(country))
        {
            // TextView.setTextSize(float) takes scaled pixels, so 15 here is 15sp.
            expert_department.setTextSize(15);
            expert_post.setTextSize(15);
        }
        try
        {
            // The URL is read under the key "headimageUrl". Any exception while starting the load
            // is caught, so the row is still returned.
            Picasso.with(context).load(list.get(position).get("headimageUrl"))
                    .placeholder(R.drawable.doctor_img).into(user_Img);
        }
        catch (Exception e)
        {
        }
        return convertView;
    }

}
