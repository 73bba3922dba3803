/*
 * Shows each attachment map as one image cell loaded from its "attachPath" through Picasso. A tap
 * on a cell opens an AlertDialog with the same image at a larger size and a different placeholder.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaseHistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	
	
	public CaseHistoryAdapter(List<HashMap<String, String>> list,Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new cell is inflated on every call, so the recycled view is never reused.
		view = inflater.inflate(R.layout.case_img, null);
		ImageView img=(ImageView) view.findViewById(R.id.case_img);
		Picasso.with(context).load(list.get(position).get("attachPath")).placeholder(R.drawable.loading_s).into(img);
		// The listener captures position and reads the list again on each tap, so it shows
		// whatever map sits at that index at tap time.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				// This local view shadows the cell view and holds only the dialog's content.
				View view = inflater.inflate(R.layout.show_img_dialog, null);
				ImageView img=(ImageView) view.findViewById(R.id.show_img);
				// Any exception from the load is dropped, and the dialog still opens with the
				// placeholder or an empty image.
				try {
					Picasso.with(context).load(list.get(position).get("attachPath")).placeholder(R.drawable.loading_b).into(img);
				} catch (Exception e) {

				}
				dialog.setView(view);
				dialog.create().show();
			}
		});
		return view;
	}
}
