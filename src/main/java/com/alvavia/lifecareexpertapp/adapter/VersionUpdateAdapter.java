/*
 * Shows version update notes as a list, one text row per entry of a string array. getView copies
 * verDesc[position] into the row's content view, and getItem and getItemId return the position.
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
 * 版本更新Adapter
 */
public class VersionUpdateAdapter extends BaseAdapter
{

    private Context context;
    private String[] verDesc;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Leaves context, verDesc and inflater null. getCount and getView rely on the fields that the
     * other constructor sets.
     */
    public VersionUpdateAdapter()
    {
    }

    /**
     * There is one row per string in verDesc. The array is kept by reference, so its length at the
     * time of each getCount call fixes the row count.
     */
    public VersionUpdateAdapter(Context context, String[] verDesc)
    {
        this.context = context;
        this.verDesc = verDesc;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return verDesc.length;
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
        // A new row is inflated on each call, so each row's text comes only from verDesc at that
        // position.
        convertView = inflater.inflate(R.layout.version_update_list_item, null);
        TextView content = (TextView) convertView.findViewById(R.id.version_update_item_content);
        content.setText(verDesc[position]);
        return convertView;
    }

}
