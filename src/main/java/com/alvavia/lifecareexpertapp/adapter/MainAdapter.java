/*
 * Feeds a list view with one row per label, where each row shows an icon from one list and a name
 * plus a message-count badge from a parallel list of maps. getCount sizes the list from the icon
 * list, and getView reads both lists at the same position, so the two lists must stay in the same
 * order. getItem and getItemId both return the position itself rather than a stored object.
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
 * 主界面数据Adapter
 */
public class MainAdapter extends BaseAdapter
{

    /**
     * Holds drawable resource ids, one per row; the constructor replaces this initial empty list
     * with the caller's list.
     */
    private List<Integer> lable_img = new ArrayList<Integer>();
    private List<HashMap<String, String>> lable_name = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * lable_img and lable_name are parallel lists. The row count comes from lable_img, so lable_name needs at
     * least as many entries, each holding "lable_name" and "new_msg_num".
     */
    public MainAdapter(List<Integer> lable_img, List<HashMap<String, String>> lable_name, Context context)
    {
        this.lable_img = lable_img;
        this.context = context;
        this.lable_name = lable_name;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return lable_img.size();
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
        // A fresh row is inflated on every call, so nothing from a recycled convertView carries
        // over, including a badge shown earlier.
        convertView = inflater.inflate(R.layout.main_item, null);
        View view = convertView.findViewById(R.id.main_pop);
        // The badge is attached to the main_pop view and stays hidden unless show is called below.
        BadgeView badgeview = new BadgeView(context, view);
        String new_msg_count = lable_name.get(position).get("new_msg_num");
        // Only the exact string "0" keeps the badge hidden. For example, "5" shows a badge reading
        // 5, and "00" still shows one.
        if (!"0".equals(new_msg_count))
        {
            badgeview.setText(new_msg_count + "");
            badgeview.show();
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.lable_img);
        TextView name = (TextView) convertView.findViewById(R.id.lable_name);
        img.setImageResource(lable_img.get(position));
        name.setText(lable_name.get(position).get("lable_name"));
        return convertView;
    }

}
