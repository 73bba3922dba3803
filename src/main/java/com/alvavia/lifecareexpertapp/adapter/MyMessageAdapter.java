/*
 * Renders patient message rows from a list of string maps, one map per row, each read by position
 * in getView. Each map supplies a date, a title, detail text, an unread count and an image given
 * as a drawable resource id in string form. The count drives a badge over the my_msg_pop view.
 * getItem and getItemId return the position.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 患者消息Adapter
 */
public class MyMessageAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public MyMessageAdapter(Context context, List<HashMap<String, String>> list)
    {
        super();
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return list.size();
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
        // Each call inflates a new row, so the badge and texts never carry over from a recycled
        // view.
        convertView = inflater.inflate(R.layout.my_message_item, null);
        TextView date = (TextView) convertView.findViewById(R.id.my_msg_date);
        TextView msg_title = (TextView) convertView.findViewById(R.id.my_msg_title);
        TextView msg_Detial = (TextView) convertView.findViewById(R.id.my_msg_detial);
        ImageView img = (ImageView) convertView.findViewById(R.id.message_item_img);
        View view = convertView.findViewById(R.id.my_msg_pop);
        BadgeView badgeview = new BadgeView(context, view);
        // Any value other than the exact string "0" shows the badge. For example, "3" shows a
        // badge reading 3.
        String count = list.get(position).get("my_msg_count");
        if (!"0".equals(count))
        {
            badgeview.setText(count);
            badgeview.show();
        }

        date.setText(list.get(position).get("my_msg_date"));
        msg_title.setText(list.get(position).get("my_msg_title"));
        String detial = list.get(position).get("my_msg_detial");
        // The my_msg_img entry is parsed as an int resource id, so a value that is not a decimal
        // number throws NumberFormatException from getView.
        img.setImageDrawable(context.getResources().getDrawable(Integer.parseInt(list.get(position).get("my_msg_img"))));
        msg_Detial.setText(detial);
        return convertView;
    }

}
