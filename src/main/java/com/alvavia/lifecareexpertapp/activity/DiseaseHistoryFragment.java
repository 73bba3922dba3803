/*
 * Shows one contact's medical records in an expandable list, with each record's attachments.
 * onCreateView reads the contact id from the hosting activity's intent and the session values from
 * shared preferences, shows a progress dialog and starts a background thread. The thread posts the
 * record list, then makes one attachment request per record, and hands both to the handler as a
 * two-element JSONArray (what 1), or sends what 2 on any exception. The handler builds group rows
 * (name, date) and child rows (hospital, treatment, plan) through getGroupDatas and getChildDatas,
 * and gathers the attachments into one list for the adapter. A ret_code of -6 opens the login
 * screen two seconds later.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.DiseaseHistoryListAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DiseaseHistoryFragment extends Fragment{

	private DiseaseHistoryListAdapter diseaseHistoryListAdapter;
	private ExpandableListView disease_history_list;
	private DatabaseHelper databaseHelper;
	private Handler mHandler;
	private View view;
	/**
	 * groupList and childList are filled in place by getGroupDatas and getChildDatas, and these
	 * same list objects are handed to the adapter.
	 */
	private List<HashMap<String, String>> groupList =new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> childList =new ArrayList<HashMap<String, String>>();
	/**
	 * Holds one map per attachment across all records. Each map is tagged with its record's
	 * mediHistId and the contact id, so one flat list can carry the images of every record.
	 */
	List<HashMap<String, String>> case_history_img_list = new ArrayList<HashMap<String,String>>();
	
	
	private int start = 1;
	
	private JSONArray array = new JSONArray();
	
	
	private SharedPreferences sharedPreferences;
	private String userName;
	private String password;
	private MyProgressDialog myProgressDialog;
	private String linkManId;
	private String sessionId;
	private String sessionToken;
	private String exptId;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.disease, null);
		MyApplication myApplication = (MyApplication) this.getActivity().getApplication();
		myApplication.getActivities().add(this.getActivity());
		myProgressDialog = MyProgressDialog.createDialog(this.getActivity());
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		
		// The hosting activity must be started with extras. getExtras() returns null otherwise,
		// and this line throws.
		linkManId = this.getActivity().getIntent().getExtras().getString("linkManId");
		
		
		databaseHelper = new DatabaseHelper(this.getActivity());
		// Any key that is missing reads as an empty string, so a missing session is sent as empty
		// values and is not caught here.
		sharedPreferences = getActivity().getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		
		
		// The dialog stays up until the handler dismisses it in case 1 or case 2.
		myProgressDialog.show();
		
		
			new Thread(getDiseaseHistoryThread).start();
			
			return view;

	}

	// Loads the record list, then the attachments of every record, and posts both to the handler
	private Runnable getDiseaseHistoryThread = new Runnable(){

		@Override
		public void run() {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("linkManId", linkManId);
				// The sign is derived by GetSign.sortString from the map and sessionToken. The map
				// must hold the same business parameters that are posted below, here only
				// linkManId.
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("linkManId", linkManId));
				HttpUtil httpUtil = new HttpUtil();
				String json = httpUtil.doPost("lcp-laop/rest/laop/linkMan/mediRecord?method=getMediRecordList", params);
				
				
				JSONObject listJson = new JSONObject(json);
				
				JSONArray mediRecordArray = new JSONArray();
				// Attachments are fetched only when the list call succeeded and reported records.
				// A missing ret_code or mediRecordListSize key throws, which ends in what 2.
				if("0".equals(listJson.getString("ret_code"))&&!"0".equals(listJson.getString("mediRecordListSize"))){
					
					// Requests run one after another, so N records cost N+1 posts before anything
					// is shown. Entry i of mediRecordArray answers record i, and the handler
					// depends on that order.
					for(int i = 0; i < listJson.getJSONArray("mediRecordList").length(); i++){
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("mediHistId", listJson.getJSONArray("mediRecordList").getJSONObject(i).getString("mediHistId"));
						
						String sign2 = GetSign.sortString(m, sessionToken);
						
						List<NameValuePair> params2 = new ArrayList<NameValuePair>();
						params2.add(new BasicNameValuePair("sign", sign2));
						params2.add(new BasicNameValuePair("sessionId", sessionId));
						params2.add(new BasicNameValuePair("mediHistId", listJson.getJSONArray("mediRecordList").getJSONObject(i).getString("mediHistId")));
						
						String json2 = new HttpUtil().doPost("lcp-laop/rest/laop/linkMan/mediRecord?method=getMediRecordAttach", params2);
						
						JSONObject mediHistJson = new JSONObject(json2);
						
						Log.d("mediHistJson", mediHistJson.toString()+","+mediHistJson.length());
						
						mediRecordArray.put(mediHistJson);
					}
					
				}
				
				// This local variable shadows the field of the same name. Element 0 is the list
				// response and element 1 the attachment responses in record order, which is empty
				// when none were fetched.
				JSONArray array = new JSONArray();
				array.put(listJson);
				array.put(mediRecordArray);
				
				
				Message msg = new Message();
				msg.obj = array;
				msg.what = 1;
				
				handler.sendMessage(msg);
			
			} catch (Exception e) {
				e.printStackTrace();
				
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			
			
			
		}
		
	};
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the user left the screen is dropped: the fragment is detached.
			if (!isAdded()) return;
			switch(msg.what){
			case 1:
				myProgressDialog.dismiss();
				JSONArray array = (JSONArray) msg.obj;
				try {
				JSONObject listJson = array.getJSONObject(0);
				JSONArray mediRecordListArray = array.getJSONArray(1);
				// getGroupDatas and getChildDatas append to groupList and childList. Without clearing
				// first, a second delivery would show every record twice.
				case_history_img_list.clear();
				groupList.clear();
				childList.clear();
				
				// This is the same test the thread used, so mediRecordListArray holds exactly one
				// response per record on this path.
				if("0".equals(listJson.getString("ret_code"))&&!"0".equals(listJson.getString("mediRecordListSize"))){
				
					for (int i = 0; i < listJson.getJSONArray("mediRecordList").length(); i++) {
						JSONObject mediRecordListJson = mediRecordListArray.getJSONObject(i);
						
						mediRecordListJson.put("mediHistId", listJson.getJSONArray("mediRecordList").getJSONObject(i).getString("mediHistId"));
						
						// A record whose attachment call failed or returned none adds no images,
						// but it still gets its group and child rows below.
						if("0".equals(mediRecordListJson.getString("ret_code"))&&!"0".equals(mediRecordListJson.getString("mediAttachSize"))){
							JSONArray attachArray = mediRecordListJson.getJSONArray("mediAttach");

							for (int k = 0 ; k < attachArray.length(); k++) {
								HashMap<String, String> imgMap = new HashMap<String, String>();
							imgMap.put("attachPath", attachArray.getJSONObject(k).getString("attachPath"));
							imgMap.put("attachName", attachArray.getJSONObject(k).getString("attachName"));
								imgMap.put("mediHistId", listJson.getJSONArray("mediRecordList").getJSONObject(i).getString("mediHistId"));
								imgMap.put("linkManId", linkManId);
								case_history_img_list.add(imgMap);
							}

						}
						
						}
						
					// getGroupDatas and getChildDatas fill the field lists and return those same lists,
					// so these assignments keep the same objects.
					groupList = getGroupDatas(listJson.getJSONArray("mediRecordList"));
					childList = getChildDatas(listJson.getJSONArray("mediRecordList"));
					disease_history_list=(ExpandableListView) view.findViewById(R.id.disease_history_list);
					diseaseHistoryListAdapter = new DiseaseHistoryListAdapter(DiseaseHistoryFragment.this.getActivity(), disease_history_list, groupList, childList,case_history_img_list,userName,password);
					disease_history_list.setAdapter(diseaseHistoryListAdapter);
				
				}else if("-6".equals(listJson.getString("ret_code"))){
					Toast.makeText(DiseaseHistoryFragment.this.getActivity(), getResources().getString(R.string.account_time_out), 2000).show();
					// Kept here, so the login screen still opens if the user leaves during the wait.
					final Activity activity = DiseaseHistoryFragment.this.getActivity();
					// The two-second wait runs off the UI thread, so the toast stays visible
					// without freezing the screen before login opens.
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								Intent intent = new Intent(activity,LoginActivity.class);
								activity.startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
					}).start();
				}else if("0".equals(listJson.getString("mediRecordListSize"))){
					// These calls add nothing. Because the lists were cleared above, the adapter
					// gets empty lists and stale rows are not shown.
					getGroupDatas(new JSONArray());
					getChildDatas(new JSONArray());
					disease_history_list=(ExpandableListView) view.findViewById(R.id.disease_history_list);
					diseaseHistoryListAdapter = new DiseaseHistoryListAdapter(DiseaseHistoryFragment.this.getActivity(), disease_history_list, groupList, childList,case_history_img_list,userName,password);
					disease_history_list.setAdapter(diseaseHistoryListAdapter);
					Toast.makeText(DiseaseHistoryFragment.this.getActivity(), getResources().getString(R.string.no_disease_history), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(DiseaseHistoryFragment.this.getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
				myProgressDialog.dismiss();
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(DiseaseHistoryFragment.this.getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Appends one map per record to groupList and returns groupList itself. A record missing
	 * mediName or diagTime throws JSONException, is skipped, and its group row is left out.
	 */
	public List getGroupDatas(JSONArray array){
		
		for(int i = 0; i < array.length(); i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			
			try {
				map.put("disease_group_name", array.getJSONObject(i).getString("mediName"));
				String time = array.getJSONObject(i).getString("diagTime");
				// diagTime arrives as yyyyMMdd
				String diagTime = time.substring(0, 4)+"-"+time.substring(4,6)+"-"+time.substring(6,8);
				// getActivity() needs the fragment to be attached, which the isAdded() check in
				// the handler ensures.
				map.put("disease_group_time", diagTime+this.getActivity().getResources().getString(R.string.diagnosis));
				
				groupList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			
			}
			
		}
		return groupList;
	}
	
	
	/**
	 * Appends one map per record to childList, renaming the server keys to the ones the adapter
	 * reads, and returns childList itself. A record that lacks any of the five keys is skipped.
	 */
	public List getChildDatas(JSONArray array){
	
		for(int i = 0; i < array.length(); i++){
			
			HashMap<String, String> childMap = new HashMap<String, String>();
			
			try {
				childMap.put("mediHistId", array.getJSONObject(i).getString("mediHistId"));
				childMap.put("hospital", array.getJSONObject(i).getString("diagHosp"));
				childMap.put("treatment_status", array.getJSONObject(i).getString("treatMent"));
				childMap.put("case_history", array.getJSONObject(i).getString("mediRecord"));
				childMap.put("treatment_programs", array.getJSONObject(i).getString("treatPlan"));
				
				childList.add(childMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return childList;
	}
	
	
	}
