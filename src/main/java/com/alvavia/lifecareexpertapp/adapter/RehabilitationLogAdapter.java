/*
 * Binds a list of string maps to rehabilitation_item rows, one map per row, showing its date,
 * time, species and amount values. getView inflates a row only when the list view has no recycled
 * one. The four TextViews are looked up once at inflation and kept in a ViewHolder stored as the
 * row's tag, so rebinding a recycled row only sets text. Count and text are read straight from the
 * caller's list on each call.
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
 * 康复日志Adapter，每行显示 log_date、log_time、log_species 和 log_amount
 */
public class RehabilitationLogAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * The list is kept by reference, so rows appended to it show after notifyDataSetChanged.
     */
    public RehabilitationLogAdapter(Context context, List<HashMap<String, String>> list)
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
        // The item is the position rather than the row's map, and getItemId repeats the same
        // number.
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
        ViewHolder holder;
        // The adapter has a single row type, so a recycled convertView was inflated here and its
        // tag is always the ViewHolder set below.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.rehabilitation_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.log_date);
            holder.time = (TextView) convertView.findViewById(R.id.log_time);
            holder.species = (TextView) convertView.findViewById(R.id.log_species);
            holder.amount = (TextView) convertView.findViewById(R.id.log_amount);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // A key missing from the map gives null, which the TextView shows as an empty field.
        holder.date.setText(list.get(position).get("log_date"));
        holder.time.setText(list.get(position).get("log_time"));
        holder.species.setText(list.get(position).get("log_species"));
        holder.amount.setText(list.get(position).get("log_amount"));
        return convertView;
    }

    class ViewHolder
    {
        TextView date;
        TextView time;
        TextView species;
        TextView amount;
    }

}
