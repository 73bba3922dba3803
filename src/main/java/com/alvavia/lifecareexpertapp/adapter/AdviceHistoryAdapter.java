/*
 * Shows a list of advice records, one row per map in the list, with the time, the content, the
 * patient name and up to three attachment thumbnails. getView reads the "attach" value as a JSON
 * array of objects and loads each "attachPath" into an image slot with Picasso. A tap on a
 * thumbnail opens a MyPicDialog for that row and slot. The dialog reads the same row map again
 * through the shared list, so the list must not shrink while a dialog may still open.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.activity.SendReportActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.ToDBCUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceHistoryAdapter extends BaseAdapter{
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private Context context;
	private LayoutInflater inflater;
	private DatabaseHelper databaseHelper;
	/**
	 * Scratch field that each getView call replaces with the paths of the row being built, so it
	 * only ever holds the paths of the last row rendered.
	 */
	private List<String> pathlist;
	private SendReportActivity.GridAdapter adapter;
	/**
	 * Holds the last dialog opened from any thumbnail; each tap builds a new one and overwrites
	 * it.
	 */
	private MyPicDialog myPicDialog;

	public AdviceHistoryAdapter(Context context,
			List<HashMap<String, String>> list) {
		databaseHelper=new DatabaseHelper(context);
		this.context=context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map, so callers of getItem get an
		// Integer and must look up the map in the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// Inflates a new row on every call and ignores the recycled view, so nothing from an
		// earlier row carries over.
		view=inflater.inflate(R.layout.advice_item, null);
		TextView advice_histroy_time=(TextView) view.findViewById(R.id.advice_histroy_time);
		TextView advice_histroy_content=(TextView) view.findViewById(R.id.advice_history_content);
		TextView advice_histroy_name=(TextView) view.findViewById(R.id.advice_histroy_name);
		LinearLayout history_bottom=(LinearLayout) view.findViewById(R.id.history_bottom);
		ImageView pic_1 = (ImageView) view.findViewById(R.id.pic_1);
		ImageView pic_2 = (ImageView) view.findViewById(R.id.pic_2);
		ImageView pic_3 = (ImageView) view.findViewById(R.id.pic_3);
		advice_histroy_time.setText(list.get(position).get("adviceTime"));
		if(list.get(position).get("content")!=null&&list.get(position).get("content")!=""){
			ToDBCUtil toDBCUtil=new ToDBCUtil();
			advice_histroy_content.setText(toDBCUtil.ToDBC(list.get(position).get("content")));
		}else{
			advice_histroy_content.setText("");
		}
		String patientName = list.get(position).get("patientName");
		advice_histroy_name.setText(patientName);
		String attach=list.get(position).get("attach");
		// A missing or empty attach hides the whole thumbnail strip.
		if(attach==null||attach.isEmpty()){
			history_bottom.setVisibility(View.GONE);
		}else{
			history_bottom.setVisibility(View.VISIBLE);
			//0.拿到list (json串)
			pathlist = new ArrayList<String>();
			// Parsing stops at the first malformed element, so the paths read before it are kept
			// and still shown; getString also throws if an element lacks attachName.
			try {
				JSONArray myJsonArray = new JSONArray(attach);
				for (int i = 0; i < myJsonArray.length(); i++) {
						JSONObject myjObject = myJsonArray
						.getJSONObject(i);
						String attachName = myjObject.getString("attachName");
						String attachPath = myjObject.getString("attachPath");
						pathlist.add(attachPath);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// An attach that parses to no paths, such as "[]" or invalid JSON, also hides the
			// strip.
			if (pathlist!=null&&pathlist.size()!=0) {
				System.out.println("pathlist.get(0)=="+pathlist.get(0));
				// Only counts 1 to 3 match a branch, so four or more paths load no thumbnail while
				// the strip stays visible; unmatched slots keep the image the layout gives them.
				if(pathlist.size()==1){
					Picasso.with(context).load(pathlist.get(0)).placeholder(R.drawable.empty_photo).into(pic_1);
				}else if(pathlist.size()==2){
					Picasso.with(context).load(pathlist.get(0)).placeholder(R.drawable.empty_photo).into(pic_1);
					Picasso.with(context).load(pathlist.get(1)).placeholder(R.drawable.empty_photo).into(pic_2);
				}else if(pathlist.size()==3){
					Picasso.with(context).load(pathlist.get(0)).placeholder(R.drawable.empty_photo).into(pic_1);
					Picasso.with(context).load(pathlist.get(1)).placeholder(R.drawable.empty_photo).into(pic_2);
					Picasso.with(context).load(pathlist.get(2)).placeholder(R.drawable.empty_photo).into(pic_3);
				}
			} else {
				history_bottom.setVisibility(View.GONE);
			}
		}
		// Each listener captures this row's position and passes a 1-based slot; the dialog parses
		// the attachments again itself instead of using pathlist.
		pic_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myPicDialog=new MyPicDialog(context);
				myPicDialog.setPositions(position, 1);
				myPicDialog.show();
			}
		});
		pic_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myPicDialog=new MyPicDialog(context);
				myPicDialog.setPositions(position, 2);
				myPicDialog.show();
			}
		});
		pic_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myPicDialog=new MyPicDialog(context);
				myPicDialog.setPositions(position, 3);
				myPicDialog.show();
			}
		});
		return view;
	}
	/**
	 * Downloads and decodes an image on the calling thread, so it cannot run on Android's main
	 * thread. It returns null when the connection or read throws IOException or when BitmapFactory
	 * cannot decode the stream.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Shows one attachment of one row at full size. setPositions must be called before show(),
	 * because onCreate uses listpos and pos to pick the image.
	 */
	public class MyPicDialog extends ProgressDialog{

		public MyPicDialog(Context context) {
			super(context);
			// This field shadows the adapter's context, and onCreate passes it to Picasso.
			this.context = context;
		}
		private Context context;
		private ImageView list_item_label;
		private ArrayList<String> pathlist2;
		private int listpos;
		private int pos;
		public void setPositions(int listpos, int pos){
			this.listpos=listpos;
			this.pos=pos;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mypic_progressdialog);
			list_item_label = (ImageView) findViewById(R.id.list_item_label);
			// onCreate runs when show() is first called, so listpos must still index a valid row
			// of the adapter's list at that point.
			String attach=list.get(listpos).get("attach");
			pathlist2= new ArrayList<String>();
			try {
				// Uses the same parsing rules as getView, so slot n here matches thumbnail n in
				// the row.
				JSONArray myJsonArray = new JSONArray(attach);
				for (int i = 0; i < myJsonArray.length(); i++) {
					JSONObject myjObject = myJsonArray
							.getJSONObject(i);
					String attachName = myjObject.getString("attachName");
					String attachPath = myjObject.getString("attachPath");
					pathlist2.add(attachPath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// pos 1, 2 or 3 selects path index 0, 1 or 2; any other pos, or a pos beyond the number of
			// parsed paths (an empty slot), leaves the layout image.
			if(pos==1&&pathlist2.size()>=1){
				Picasso.with(context).load(pathlist2.get(0)).placeholder(R.drawable.empty_photo).into(list_item_label);
			}else if(pos==2&&pathlist2.size()>=2){
				Picasso.with(context).load(pathlist2.get(1)).placeholder(R.drawable.empty_photo).into(list_item_label);
			}else if(pos==3&&pathlist2.size()>=3){
				Picasso.with(context).load(pathlist2.get(2)).placeholder(R.drawable.empty_photo).into(list_item_label);
			}
		}
}
}
