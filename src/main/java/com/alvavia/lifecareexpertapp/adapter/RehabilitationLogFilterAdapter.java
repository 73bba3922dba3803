/*
 * Lists the fields a log can be filtered by. Each row is a name plus a checkbox whose state comes
 * from the caller's boolean array at the same position. The adapter only reads that array, so each
 * redraw shows whatever flags the array holds at that moment.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 日志过滤字段Adapter
 */
public class RehabilitationLogFilterAdapter extends BaseAdapter
{

    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private boolean[] itemsFlag;

    /**
     * itemsFlag is kept by reference and gives the checked state for each position. It must be at least as
     * long as list. Checkbox changes are not written back to it here.
     */
    public RehabilitationLogFilterAdapter(Context context, List<HashMap<String, String>> list, boolean[] itemsFlag)
    {
        super();
        this.context = context;
        this.list = list;
        this.itemsFlag = itemsFlag;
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

        // A new row is inflated every time, so the checkbox state comes only from itemsFlag and
        // never from a recycled view.
        convertView = inflater.inflate(R.layout.rehabilitation_log_filter_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.log_filter_item_name);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.log_filter_item_check);
        // Both branches set the box explicitly, which has the same effect as
        // cb.setChecked(itemsFlag[position]).
        if (itemsFlag[position])
        {
            cb.setChecked(true);
        }
        else
        {
            cb.setChecked(false);
        }

        // Each map supplies the row label under the key "filter_name".
        name.setText(list.get(position).get("filter_name"));
        return convertView;
    }

}
