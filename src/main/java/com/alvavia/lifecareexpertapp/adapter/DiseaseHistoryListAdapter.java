/*
 * Backs an expandable list of medical-history records. Each group row shows a record's name and
 * time with an up or down arrow, and its single child row shows hospital, treatment status, case
 * history, treatment programs and a grid of images. groupList and childList are read at the same
 * group position, so entry i of each must describe the same record. case_history_img_list holds
 * the images of all records and is filtered per child by mediHistId each time a child view is
 * built.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiseaseHistoryListAdapter extends BaseExpandableListAdapter{
	private int lastExpandedGroupPosition;
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group and child data are parallel lists. getGroupCount counts groupList, but getChildView
	 * reads childList at the same index, so childList needs at least as many entries as groupList.
	 */
	private List<HashMap<String,String>> groupList=new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> childList=new ArrayList<HashMap<String,String>>();
	private ExpandableListView expandableListView;
	/**
	 * Images for every record sit in one flat list, and each map carries the mediHistId that links
	 * it to a childList entry.
	 */
	private List<HashMap<String,String>> case_history_img_list=new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	private Context context;
   public DiseaseHistoryListAdapter(Context context, ExpandableListView expandableListView,
		                            List<HashMap<String, String>> groupList,
			                        List<HashMap<String, String>> childList,
			                        List<HashMap<String, String>> case_history_img_list,
			                        String userName, String password){
	  this.context=context;
	  inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  this.groupList=groupList;
	  this.childList=childList;
	  this.expandableListView=expandableListView;
	  this.case_history_img_list=case_history_img_list;
   }
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has a single child: the details of that group's record.
		return childList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions, and with one child per group this is always 0.
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		   // A new view is inflated on every call, so the passed convertView is not reused and no
		   // view holder is kept.
		   convertView =inflater.inflate(R.layout.disease_list_child_item, null);
		   List<HashMap<String,String>> img_list=new ArrayList<HashMap<String,String>>();
		   // each group has a single child; collect the images belonging to this record
		   for (int i = 0; i < case_history_img_list.size(); i++) {
			   // An image is kept when its mediHistId equals the record's. For example, a record
			   // whose id matches three of ten entries gets a three-item grid, and no match gives
			   // an empty grid.
			   if (childList.get(groupPosition).get("mediHistId").equals(case_history_img_list.get(i).get("mediHistId"))) {
				     img_list.add(case_history_img_list.get(i));
			  }
		  }
		   Log.d("img_list", ""+img_list);
		   MyGridView case_history_img = (MyGridView)convertView.findViewById(R.id.case_history_img);
		   case_history_img.setAdapter(new CaseHistoryAdapter(img_list, context));
			TextView hospital=(TextView) convertView.findViewById(R.id.hospital);
			 hospital.setText(childList.get(groupPosition).get("hospital"));
			 TextView treatment_status=(TextView) convertView.findViewById(R.id.treatment_status);
			 treatment_status.setText(childList.get(groupPosition).get("treatment_status"));
			 TextView case_history=(TextView) convertView.findViewById(R.id.case_history);
			 case_history.setText(childList.get(groupPosition).get("case_history"));
			 TextView treatment_programs=(TextView) convertView.findViewById(R.id.treatment_programs);
			 treatment_programs.setText(childList.get(groupPosition).get("treatment_programs"));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group expands to exactly one child, the record's detail row.
		return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, the same scheme getChildId uses, and hasStableIds below reports
		// them as stable.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		convertView =inflater.inflate(R.layout.disease_list_group_item, null);
		TextView disease_group_name=(TextView) convertView.findViewById(R.id.disease_group_name);
		ImageView img=(ImageView) convertView.findViewById(R.id.disease_group_img);
		// The arrow follows the isExpanded flag the list passes in, so it changes when the list
		// redraws the group after a toggle.
		if (isExpanded) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.up));
		}else{
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.down));
		}
		TextView disease_group_time=(TextView) convertView.findViewById(R.id.disease_group_time);
		if (groupList.size()>0) {
		disease_group_time.setText(groupList.get(groupPosition).get("disease_group_time"));
		disease_group_name.setText(groupList
				.get(groupPosition).get("disease_group_name"));
		}
		return convertView;
	}
	


	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

}
