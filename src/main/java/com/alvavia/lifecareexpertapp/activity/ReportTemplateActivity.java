/*
 * Shows the logged-in user's report templates from the local "template" table. On first use it
 * seeds ten rows from the "templateData" preferences, and it lets the user open, add, delete and
 * reorder rows. The list of row maps in the `list` field is shared by the adapter, the delete
 * dialog and the result handler, and those three change it. Backup and restore run as background
 * Runnables that post to the `handler` field: what 1 carries the download result, 2 a failure and
 * 3 the upload result. onResume re-reads the table and rebinds a fresh adapter, so rows added or
 * edited on other screens appear on return.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.DragListView;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two header states: browse mode (lay_template_tittle1 with add and backup buttons)
 * and edit mode (lay_template_tittle3 with sort, plus delete or move icons per row).
 */
public class ReportTemplateActivity extends BaseActivity {

	/**
	 * Views whose visibility is swapped between browse mode and edit mode by the click handlers in
	 * onCreate.
	 */
	private TextView tv_insert,tv_finished,tv_sort,my_template_text,report_template_text,tv_backups,template_cancel;
	
	private RelativeLayout back_btn, back_btn2,lay_progress_bar;
	private DragListView advice_list;
	private DragListView mShowAll;

	private EditListAdapter adapter;
	private EditListAdapter mSelectAdapter;
	/**
	 * Patient fields are read from the launch extras and forwarded unchanged to the detail, add
	 * and send screens; title2 and content2 hold edited text read from extras in getView.
	 */
	private String linkManId, patientSex, patientAge, patientName, patientPhone, patientStat, bindingTime, content2, title2;
	// 床号patientStat
	private String patientImgUrl;
	private String itemPosition;
	private String sessionId, sessionToken, exptId,userName;
	private Context context;
	private int start=1;
	private LinearLayout lay_template_tittle1,lay_template_tittle2,lay_template_tittle3;
	private MyProgressDialog myProgressDialog;
	private MyTemplateProgressDialog backupProgressDialog;
	private deleteProgressDialog delProgressDialog;
	private Handler mHandler;
	private SharedPreferences sharedPreferences;
	/**
	 * Live template rows, each a map with title, content, seq and userName. The adapter is built
	 * on this same object, so in-place edits by either side are seen by both; onResume and the
	 * handler replace the reference.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> orderlist = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	//数据库操作
	private DatabaseHelper databaseHelper;
	private String nextReportTime;
	private String password;
	/**
	 * JSON form of the user's table rows; re-read before each upload so it matches what the table
	 * holds at that moment.
	 */
	JSONArray templateList=new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order in onCreate: read the patient extras and login preferences, load or seed the
		// table, create the dialogs, find the views, set browse mode, then attach listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_template_activity);

		//将该界面放入到堆栈中，以后关闭方便
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		
		//将数据库添加进来
		databaseHelper=new DatabaseHelper(ReportTemplateActivity.this);

		// 患者信息
		linkManId = getIntent().getExtras().getString("linkManId");//病人的id
		// The launch intent must carry extras: getExtras() returns null otherwise and these calls
		// throw.
		patientSex = getIntent().getExtras().getString("patientSex");//病人的性别
		patientAge = getIntent().getExtras().getString("patientAge");//病人的年龄
		patientName = getIntent().getExtras().getString("patientName");//病人的姓名
		patientStat = getIntent().getExtras().getString("patientStat");//病人的床号
		bindingTime = getIntent().getExtras().getString("bindingTime");//绑定时间
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");//病人头像的url
		patientPhone = getIntent().getExtras().getString("patientPhone");
		
		System.out.println("itemPosition--"+itemPosition);

		// 获得用户信息
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				Context.MODE_PRIVATE);
		// Missing login keys give "". userName scopes the table rows, while sessionId,
		// sessionToken and exptId are used to sign and send the server requests.
		userName=sharedPreferences.getString("userName", "");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		
		//从数据库里面提取数据到list列表里面
		list=databaseHelper.selectAllTemplate("template",userName);
		System.out.println("list---:"+list);
		//获得SharedPreferences里面的标题和内容
		SharedPreferences settings=getSharedPreferences("templateData", Context.MODE_PRIVATE);
		// Titles and contents pair by number, tittle1 with content1 up to 10; a missing key yields
		// a single space, so a seeded row is never null.
		String tittle1=settings.getString("tittle1", " ");
		String tittle2=settings.getString("tittle2", " ");
		String tittle3=settings.getString("tittle3", " ");
		String tittle4=settings.getString("tittle4", " ");
		String tittle5=settings.getString("tittle5", " ");
		String tittle6=settings.getString("tittle6", " ");
		String tittle7=settings.getString("tittle7", " ");
		String tittle8=settings.getString("tittle8", " ");
		String tittle9=settings.getString("tittle9", " ");
		String tittle10=settings.getString("tittle10", " ");
		String content1=settings.getString("content1", " ");
		String content2=settings.getString("content2", " ");
		String content3=settings.getString("content3", " ");
		String content4=settings.getString("content4", " ");
		String content5=settings.getString("content5", " ");
		String content6=settings.getString("content6", " ");
		String content7=settings.getString("content7", " ");
		String content8=settings.getString("content8", " ");
		String content9=settings.getString("content9", " ");
		String content10=settings.getString("content10", " ");
		//判断如果列表大小为0即说明数据库里面没有数据的话，这是第1次使用，则界面显示默认的模板数据
		if(list.size()==0){
			//SharedPreferences里面的第1个对应的模板名字
			HashMap<String, String> map1=new HashMap<String, String>();
			// Seeded seqs run "0" to "9", matching each row's list index, the same numbering that
			// getNewList and the delete dialog restore.
			map1.put("title", tittle1);
			map1.put("content", content1);
			map1.put("seq","0");
			map1.put("userName", userName);
			list.add(map1);
			//SharedPreferences里面的第2个对应的模板名字，下标2一次类推
			HashMap<String, String> map2=new HashMap<String, String>();
			map2.put("title", tittle2);
			map2.put("content", content2);
			map2.put("seq", "1");
			map2.put("userName", userName);
			list.add(map2);
			
			HashMap<String, String> map3=new HashMap<String, String>();
			map3.put("title", tittle3);
			map3.put("content", content3);
			map3.put("seq", "2");
			map3.put("userName", userName);
			list.add(map3);
			
			HashMap<String, String> map4=new HashMap<String, String>();
			map4.put("title", tittle4);
			map4.put("content", content4);
			map4.put("seq", "3");
			map4.put("userName", userName);
			list.add(map4);
			
			HashMap<String, String> map5=new HashMap<String, String>();
			map5.put("title", tittle5);
			map5.put("content", content5);
			map5.put("seq", "4");
			map5.put("userName", userName);
			list.add(map5);
			
			HashMap<String, String> map6=new HashMap<String, String>();
			map6.put("title", tittle6);
			map6.put("content", content6);
			map6.put("seq", "5");
			map6.put("userName", userName);
			list.add(map6);
			
			HashMap<String, String> map7=new HashMap<String, String>();
			map7.put("title", tittle7);
			map7.put("content", content7);
			map7.put("seq", "6");
			map7.put("userName", userName);
			list.add(map7);
			
			HashMap<String, String> map8=new HashMap<String, String>();
			map8.put("title", tittle8);
			map8.put("content", content8);
			map8.put("seq", "7");
			map8.put("userName", userName);
			list.add(map8);
			
			HashMap<String, String> map9=new HashMap<String, String>();
			map9.put("title", tittle9);
			map9.put("content", content9);
			map9.put("seq", "8");
			map9.put("userName", userName);
			list.add(map9);
			
			HashMap<String, String> map10=new HashMap<String, String>();
			map10.put("title", tittle10);
			map10.put("content", content10);
			map10.put("seq", "9");
			map10.put("userName", userName);
			list.add(map10);
			
			// Persisting the defaults makes the next selectAllTemplate return ten rows, so seeding
			// runs only while the user's table is empty.
			databaseHelper.insertNewReportTemplate("template",list);
		}
		//将数据库中的数据转化为json数据，准备用于上传服务器
		templateList=databaseHelper.selectJSONTemplate("template", userName);
		// 初始化弹窗
		myProgressDialog = MyProgressDialog.createDialog(this);
		// Both dialogs run their onCreate, and so inflate their layouts and set their listeners,
		// on first show(), not here.
		backupProgressDialog=new MyTemplateProgressDialog(this);
		// 自定义删除dialog
		delProgressDialog=new deleteProgressDialog(ReportTemplateActivity.this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

		mHandler = new Handler();

		lay_template_tittle1 = (LinearLayout) findViewById(R.id.lay_template_tittle1);
		lay_template_tittle2 = (LinearLayout) findViewById(R.id.lay_template_tittle2);
		lay_template_tittle3 = (LinearLayout) findViewById(R.id.lay_template_tittle3);
		lay_progress_bar=(RelativeLayout)findViewById(R.id.lay_progress_bar);
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		back_btn2 = (RelativeLayout) findViewById(R.id.back_btn2);
		
		tv_insert=(TextView)findViewById(R.id.tv_insert);
		tv_sort=(TextView)findViewById(R.id.tv_sort);
		tv_finished=(TextView)findViewById(R.id.tv_finished);
		report_template_text=(TextView)findViewById(R.id.report_template_text);
		my_template_text=(TextView)findViewById(R.id.my_template_text);
		tv_backups=(TextView)findViewById(R.id.tv_backups);
		template_cancel=(TextView)findViewById(R.id.template_cancel);
		

		// Initial browse mode: header 1 with the report text, backup and add buttons; sort hidden
		// and back_btn in use.
		lay_template_tittle1.setVisibility(View.VISIBLE);

		lay_template_tittle3.setVisibility(View.GONE);
		back_btn.setVisibility(View.VISIBLE);
		back_btn2.setVisibility(View.GONE);
		
		my_template_text.setVisibility(View.GONE);
		report_template_text.setVisibility(View.VISIBLE);
		tv_backups.setVisibility(View.VISIBLE);
		tv_insert.setVisibility(View.VISIBLE);
		tv_sort.setVisibility(View.GONE);

		advice_list = (DragListView) findViewById(R.id.template_listview);
		adapter=new EditListAdapter(ReportTemplateActivity.this,list);
		adapter.updateData(list);
		advice_list.setAdapter(mSelectAdapter);
		
		
		//实现完成功能
		lay_template_tittle3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to browse mode by swapping the headers and re-showing backup and add.
				lay_template_tittle1.setVisibility(View.VISIBLE);
				
				lay_template_tittle3.setVisibility(View.GONE);
				tv_backups.setVisibility(View.VISIBLE);
				tv_insert.setVisibility(View.VISIBLE);
			}
		});
		
		//取消按钮功能
		template_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters edit mode with delete icons on and move icons off; setIsShow sets both
				// adapter flags in one redraw.
				lay_template_tittle1.setVisibility(View.GONE);
				
				lay_template_tittle3.setVisibility(View.VISIBLE);
				my_template_text.setVisibility(View.VISIBLE);
				tv_sort.setVisibility(View.VISIBLE);
				
				back_btn.setVisibility(View.VISIBLE);
				back_btn2.setVisibility(View.GONE);
				
				//显示删除，隐藏移动
				isShowDelete=true;
				isShowMove=false;
				adapter.setIsShow(isShowDelete, isShowMove);
			}
		});
		
		
		//完成功能
		tv_finished.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same effect as template_cancel: edit mode with delete icons shown and move icons
				// hidden.
				lay_template_tittle1.setVisibility(View.GONE);
				
				lay_template_tittle3.setVisibility(View.VISIBLE);
				my_template_text.setVisibility(View.VISIBLE);
				tv_sort.setVisibility(View.VISIBLE);
				
				back_btn.setVisibility(View.VISIBLE);
				back_btn2.setVisibility(View.GONE);
				
				
				//显示删除，隐藏移动
				isShowDelete=true;
				isShowMove=false;
				adapter.setIsShow(isShowDelete, isShowMove);
				
			}
		});
		//上下移动功能
		tv_sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sorting swaps in back_btn2; each tap flips move mode, and getView lets move
				// icons win over delete icons when both flags are on.
				back_btn.setVisibility(View.GONE);
				back_btn2.setVisibility(View.VISIBLE);
				
				if(isShowMove){
					isShowMove=false;
				}else {
					isShowMove=true;
				}
				adapter.setIsShowMove(isShowMove);
			}
		});
		
		//实现取消功能
		lay_template_tittle3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves edit mode: restores browse-mode views and hides the delete icons; the
				// move flag is left as it is.
				lay_template_tittle1.setVisibility(View.VISIBLE);
				lay_template_tittle3.setVisibility(View.GONE);
				
				report_template_text.setVisibility(View.VISIBLE);
				tv_insert.setVisibility(View.VISIBLE);
				tv_backups.setVisibility(View.VISIBLE);
				tv_sort.setVisibility(View.GONE);
				
				//隐藏删除功能
				isShowDelete=false;
				adapter.setIsShowDelete(isShowDelete);
			}
		});
		//进入模板详情界面
		advice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Title and content are taken from the row's own text views, so the detail screen
				// gets exactly the text shown; seq comes from the list entry at the same index.
				TextView title=(TextView)view.findViewById(R.id.report_template_tittle);
				TextView content=(TextView)view.findViewById(R.id.report_template_content);
				String titles=title.getText().toString();
				String contents=content.getText().toString();
				//获取list对应position的seq
				String seq=list.get(position).get("seq");
					// 传递数据
					Intent intent = new Intent(ReportTemplateActivity.this,
							ReportTemplateDetailActivity.class);
					intent.putExtra("patientName", patientName);
					intent.putExtra("patientImgUrl", patientImgUrl);
					intent.putExtra("patientSex", patientSex);
					intent.putExtra("patientAge", patientAge);
					intent.putExtra("bindingTime", bindingTime);
					intent.putExtra("linkManId", linkManId);
					intent.putExtra("patientPhone", patientPhone);
					intent.putExtra("patientStat", patientStat);

					intent.putExtra("title", titles);
					intent.putExtra("content", contents);
					//跳转到详情界面，position位置进行传递，是为了更改完之后返回到模板界面的时候能找到更改项
					intent.putExtra("itemPosition", String.valueOf(position));
					intent.putExtra("seq", seq);
					startActivity(intent);
			}
		});
		
		//长按更多功能
		advice_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Long press shows the edit header and toggles delete icons; returning true
				// consumes the event, so the item click does not also fire.
				lay_template_tittle1.setVisibility(View.GONE);
				lay_template_tittle3.setVisibility(View.VISIBLE);

				report_template_text.setVisibility(View.GONE);
				tv_insert.setVisibility(View.GONE);
				tv_backups.setVisibility(View.GONE);
				my_template_text.setVisibility(View.VISIBLE);
				tv_sort.setVisibility(View.VISIBLE);
				
				
				if(isShowDelete){
					isShowDelete=false;
				} else {
					isShowDelete=true;
				}
				adapter.setIsShowDelete(isShowDelete);
				
				return true;
			}
		});
		
		//顶端跳转到新增模板界面
		tv_insert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// 传递数据
					Intent intent = new Intent(ReportTemplateActivity.this,
							AddReportTemplateActivity.class);

					// Only the patient extras are passed; the new template is picked up from the
					// table by onResume on return.
					intent.putExtra("patientName", patientName);
					intent.putExtra("patientImgUrl", patientImgUrl);
					intent.putExtra("patientSex", patientSex);
					intent.putExtra("patientAge", patientAge);
					intent.putExtra("bindingTime", bindingTime);
					intent.putExtra("linkManId", linkManId);
					intent.putExtra("patientPhone", patientPhone);
					intent.putExtra("patientStat", patientStat);

					startActivity(intent);
			}
		});
		
		//弹出加相关操作备份选择框
		tv_backups.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Opens the backup/restore chooser; the upload and download threads are
					// started from its buttons.
					backupProgressDialog.show();
			}
		});
		
		lay_template_tittle1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// 传递数据
					Intent intent = new Intent(ReportTemplateActivity.this,
							SendReportActivity.class);
					// Sends to the report screen with the patient extras; hiddenAdviceBtn is
					// passed as the string "false".
					intent.putExtra("patientName", patientName);
					intent.putExtra("patientImgUrl", patientImgUrl);
					intent.putExtra("patientSex", patientSex);
					intent.putExtra("patientAge", patientAge);
					intent.putExtra("bindingTime", bindingTime);
					intent.putExtra("linkManId", linkManId);
					intent.putExtra("patientPhone", patientPhone);
					intent.putExtra("hiddenAdviceBtn", "false");
					intent.putExtra("patientStat", patientStat);

					startActivity(intent);
			}
		});
		
		}


	/**
	 * 给模板的列表添加数据。
	 */
	public List getData1(JSONArray array) {
		// Appends one row per array element to the `list` field and returns that same list, so
		// callers clear it first to avoid duplicates. An element missing title, content or seq
		// throws JSONException and is skipped. For example, three elements with the second lacking
		// "seq" add two rows, and an empty array leaves `list` unchanged.
		HashMap<String, String> data2;
		for (int i = 0; i < array.length(); i++) {
			data2 = new HashMap<String, String>();
			try {
					data2.put("title", array.getJSONObject(i)
							.getString("title"));
					data2.put("content", array.getJSONObject(i).getString(
							"content"));
					data2.put("seq", array.getJSONObject(i)
							.getString("seq"));
					data2.put("userName", userName);
					list.add(data2);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	@Override
	protected void onResume() {
		//让适配器重新绑定ListView
		list=databaseHelper.selectAllTemplate("template",userName);
		// The new adapter starts with both icon flags false, so rows come back without delete or
		// move icons while the activity's own flags keep their values.
		adapter=new EditListAdapter(ReportTemplateActivity.this,list);
		advice_list.setAdapter(adapter);
		System.out.println("onResume的list"+list.size());
		
		
		
		super.onResume();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取模板列表
	private Runnable getReportTemplateThread = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread. It signs exptId with sessionToken and posts it; a parsed
			// reply is sent as what 1. Any exception, including a reply that is not JSON, is sent
			// as what 2, so the handler still dismisses the progress dialog.
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("exptId", exptId);
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				HttpUtil httpUtil=new HttpUtil();
				String str=httpUtil.doPost("lcp-laop/rest/laop/expert/suggest?method=getAdviceTemplate", params);
				JSONObject jsonObject = new JSONObject(str);
				Message msg = new Message();
				msg.obj = jsonObject;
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
	//判断是否显示删除
	private boolean isShowDelete=false;
	//判断是否显示往上往下2种移动
	private boolean isShowMove=false;
	/**
	 * 模板列表的适配器
	 */
	public class EditListAdapter extends BaseAdapter {

		/**
		 * Renders the shared row list and keeps its own icon flags, which shadow the activity's
		 * fields of the same names and change only through the setters.
		 */
		private Context mContext;
		private LayoutInflater inflater;
		private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private String oldSeq,newSeq;
		private boolean isShowDelete;
		private boolean isShowMove;

		public EditListAdapter(Context context,
				List<HashMap<String, String>> list) {
			this.mContext = context;
			// Keeps the caller's list object itself, so up, down, remove and insert reorder the
			// activity's list too.
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		//是否显示删除和移动
		public void setIsShow(boolean isShowDelete,boolean isShowMove){
			this.isShowDelete=isShowDelete;
			this.isShowMove=isShowMove;
			notifyDataSetChanged();
		}
		//是否显示删除
		public void setIsShowDelete(boolean isShowDelete){
			this.isShowDelete=isShowDelete;
			notifyDataSetChanged();
		}
		//是否显示移动
		public void setIsShowMove(boolean isShowMove){
			this.isShowMove=isShowMove;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an id changes when rows are moved or deleted.
			return position;
		}

		public  class ViewHolder {
			public TextView template_tittle;
			public TextView template_content;
			public ImageView iv_del;
			public ImageView iv_move;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Standard holder pattern: views are looked up once per inflated row and reused
			// through the tag on recycled rows.
			ViewHolder mHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.template_item, null);
				mHolder = new ViewHolder();
				// 成员变量的初始化
				mHolder.template_tittle = (TextView) convertView
						.findViewById(R.id.report_template_tittle);
				mHolder.template_content = (TextView) convertView
						.findViewById(R.id.report_template_content);
				mHolder.iv_del=(ImageView)convertView.findViewById(R.id.iv_del);
				mHolder.iv_move=(ImageView)convertView.findViewById(R.id.iv_move);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

				// When the intent has "itemPosition", the row at that position is written to the
				// database by its seq when first drawn; the extra is then dropped, so later drawings
				// leave whichever row is there alone. A non-numeric value makes parseInt throw.
				title2 = getIntent().getExtras().getString("title");
				content2 = getIntent().getExtras().getString("content");
				itemPosition = getIntent().getExtras().getString(
						"itemPosition");
				if(itemPosition!=null){
					//将position转化为int类型
					int iposition= Integer.parseInt(itemPosition);
					if(iposition==position){
						String seq=list.get(position).get("seq");
						
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("title", title2);
						map.put("content", content2);
						//根据seq更新数据，要更新的列，要更新的柄值
						databaseHelper.updateAdvice("template",seq,map);
						// Updating the in-memory entry as well lets the row show the new text
						// without reloading from the table.
						list.get(position).put("title", title2);
						list.get(position).put("content", content2);
						getIntent().removeExtra("itemPosition");
					}
					mHolder.template_tittle.setText(list.get(position).get(
							"title"));
					mHolder.template_content.setText(list.get(position).get(
							"content"));
				}else {
					
					mHolder.template_tittle.setText(list.get(position).get(
							"title"));
					mHolder.template_content.setText(list.get(position).get(
							"content"));
				}
				
				// Delete is applied first, then move; with both flags true the second block hides
				// the delete icon and only the move icon shows.
				if(isShowDelete){
					mHolder.iv_del.setVisibility(View.VISIBLE);
					mHolder.iv_move.setVisibility(View.GONE);
				} else {
					mHolder.iv_del.setVisibility(View.GONE);
				}
				
				if(isShowMove){
					mHolder.iv_move.setVisibility(View.VISIBLE);
					mHolder.iv_del.setVisibility(View.GONE);
				} else {
					mHolder.iv_move.setVisibility(View.GONE);
				}
				
				//删除，点击删除按钮，弹出删除dialog
				mHolder.iv_del.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							// The listener is reset on every bind so a recycled row deletes its
							// current position; delposition is read only when OK is tapped, so
							// setting it after show() is in time.
							delProgressDialog.show();
							delProgressDialog.delposition(position);
					}
				});

			return convertView;
		}
		
		// 上移
		public void up(int position) {
			// Swaps with the row above, e.g. rows A,B,C with up(2) become A,C,B; the top row does
			// not move. Only memory changes; getNewList persists the order.
			if (position == 0) {
			} else {
				HashMap<String, String> codeUpData = list.get(position);
				HashMap<String, String> codeDownData = list.get(position - 1);
				list.set(position, codeDownData);
				
				list.set(position - 1, codeUpData);
			
				notifyDataSetChanged();// 数据集变化后,通知adapter
			}
		}
		

		// 下移
		public void down(int position) {
			// Swaps with the row below, e.g. down(0) on A,B,C gives B,A,C; the last row does not
			// move.
			if (position == list.size() - 1) {
			} else {
				HashMap<String, String> codeDownData = list.get(position);
				HashMap<String, String> codeUpData = list.get(position + 1);
				list.set(position, codeUpData);
				
				list.set(position + 1, codeDownData);
				notifyDataSetChanged();
			}
		}
		
		//删除item
		public void deleteItem(int position){
			// An index past the last row is ignored; the table is not touched here.
			if (position <= list.size() - 1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}
		
		public void deleteAll(){
			// Clears the shared list object, so the activity's list empties as well; the table is
			// not changed.
			list.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * 如果数据发生变化，需要调用此方法进行更新。
		 */
		public void updateData(List<HashMap<String, String>> codeData){
			 // Rebinds to another list object; later in-place edits no longer reach the previous
			 // one.
			 this.list = codeData;
			 notifyDataSetChanged();
		}
		
		//用于侧拉
		public void remove(HashMap<String, String> item){
			// List.remove(Object) matches by HashMap equality, so it removes the first row with
			// equal title, content, seq and userName.
			oldSeq=item.get("seq");
			list.remove(item);
			notifyDataSetChanged();
		}

		public void insert(HashMap<String, String> item, int index){
			newSeq=item.get("seq");
			System.out.println("index="+index);
			// Inserting at index shifts that row and the rows after it down by one; seqs stay
			// stale until getNewList renumbers them.
			list.add(index, item);
			notifyDataSetChanged();
		}
		 
		//侧拉后将列表重新更新数据
		//重新建立一个list，按列表位置给seq重新赋值，再存入数据库
		public void getNewList(){
			// Renumbers by current order, in the list and in the table. For example, dragging the
			// third row of seqs 0,1,2 to the top gives the order 2,0,1, which becomes seqs 0,1,2.
			List<HashMap<String,String>> newslist=new ArrayList<HashMap<String,String>>();
			for(int i=0;i<list.size();i++){
				//卡片的标题
				HashMap<String, String> seqmap=new HashMap<String, String>();
				seqmap.put("title", list.get(i).get("title"));
				seqmap.put("content", list.get(i).get("content"));
				//按列表的大小存储
				seqmap.put("seq", String.valueOf(i));
				// Writing the new seq into the live entry keeps the seq that onItemClick reads
				// from list.get(position) in step with the table.
				list.get(i).put("seq", String.valueOf(i));
				seqmap.put("userName", userName);
				//将seqmap加入到newslist
				newslist.add(seqmap);
			}
			//更新数据库中数据
			databaseHelper.insertAllReportTemplate("template",newslist);
			newslist.clear();
		}
	}
	
	//模板备份、还原界面
	private class MyTemplateProgressDialog extends ProgressDialog {
		/**
		 * Backup/restore chooser; its buttons start the upload or download Runnable and close the
		 * chooser while the request runs.
		 */
		private TextView progress_cancle,data_up,data_down,data_down_time;

		public MyTemplateProgressDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.mytemplate_progressdialog);
			data_up=(TextView)findViewById(R.id.data_up);
			data_down=(TextView)findViewById(R.id.data_down);
			data_down_time=(TextView)findViewById(R.id.data_down_time);
			progress_cancle = (TextView) findViewById(R.id.progress_cancle);
			
			//显示还原时间
			SharedPreferences settings=getSharedPreferences("downTime", Context.MODE_PRIVATE);
			// The date is written by the restore handler as yyyy-MM-dd; before any restore the
			// default " " is shown. This runs on first show only, so a restore made later in the
			// same dialog's life is not reflected here.
			String name=settings.getString("downTime", " ");
			data_down_time.setText(getResources().getString(R.string.new_backup_time)+name);
			
			data_up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The loading dialog opened here is dismissed by the handler on what 2 or 3.
					myProgressDialog.show();
					new Thread(addReportTemplateThread).start();
					backupProgressDialog.cancel();
				}
			});
			
			
			data_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The loading dialog opened here is dismissed by the handler on what 1 or 2.
					myProgressDialog.show();
					//请求服务器数据
					new Thread(getReportTemplateThread).start();
					backupProgressDialog.cancel();
				}
			});
			
			
			progress_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						backupProgressDialog.cancel();
				}
			});
		}
	}
	
	//删除提醒框
	private class deleteProgressDialog extends ProgressDialog{
		/**
		 * Confirmation for deleting one row; position defaults to 0 until delposition sets it from
		 * the tapped row.
		 */
		private TextView progress_dcancle,progress_dok;
		private int position=0;

		public deleteProgressDialog(Context context) {
			super(context);
		}
		//获取点击的position
		public void delposition(int position){
			this.position=position;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.delete_progressdialog);
			progress_dcancle=(TextView)findViewById(R.id.progress_dcancle);
			progress_dok=(TextView)findViewById(R.id.progress_dok);
			progress_dcancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						delProgressDialog.cancel();
				}
			});
			progress_dok.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// `list` is the activity's field, which the current adapter shares, so the
					// removal shows up in both before the table is updated.
					list.remove(position);
							//删除点击的数据
							databaseHelper.deleteTemplate("template",position);
							//重新获取数据库更新后的数据
							list2=databaseHelper.selectAllTemplate("template", userName);
							//重新取得列表的位置，给列表重新赋值
							List<HashMap<String,String>> wdlist=new ArrayList<HashMap<String,String>>();
							// Gives the remaining rows seqs 0 to n-1, in the list too, and rewrites the table. For
							// example, deleting index 1 from seqs 0,1,2,3 leaves 0,2,3, which
							// becomes 0,1,2.
							for(int i=0;i<list.size();i++){
								//卡片的标题
								HashMap<String, String> seqmap=new HashMap<String, String>();
								seqmap.put("title", list.get(i).get("title"));
								seqmap.put("content", list.get(i).get("content"));
								seqmap.put("seq", String.valueOf(i));
								list.get(i).put("seq", String.valueOf(i));
								seqmap.put("userName", userName);
								//将seqmap加入到wdlist
								wdlist.add(seqmap);
							}
							//更新数据库中数据
							databaseHelper.insertAllReportTemplate("template",wdlist);
							wdlist.clear();
							// A new adapter is bound with delete mode re-enabled so the user can
							// keep deleting without toggling again.
							adapter=new EditListAdapter(ReportTemplateActivity.this,list);
							advice_list.setAdapter(adapter);
							isShowDelete=true;
							adapter.setIsShowDelete(isShowDelete);
							delProgressDialog.cancel();
				}
			});
		}
	}


	/**
	 * 处理模板下载、上传请求的结果
	 */
	private Handler handler = new Handler() {
		// Created on the main thread, so these UI updates run there while the requests run on
		// worker threads.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			//服务器返回adviceTemplate数组
			case 1: {
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// getString returns an array value as its text, so an empty string here means
					// the server sent no templates.
					if ("0".equals(json.getString("ret_code"))
							&& !"".equals(json.getString("adviceTemplate"))) {
						// Cleared first because getData1 appends into this same list.
						list.clear();
						//模板信息赋值
						list = getData1(json.getJSONArray("adviceTemplate"));
						System.out.println("云端数据json"
								+ json);
						System.out.println("云端数据list"
								+ list);
						//将返回的列表数据添加进数据库
						databaseHelper.insertAllReportTemplate("template",list);
						adapter=new EditListAdapter(ReportTemplateActivity.this,list);
						advice_list.setAdapter(adapter);
						
						// The restore date is stored per day in the "downTime" preferences and
						// read by the chooser dialog.
						Date date = new Date();
				
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				     
				        String time = sdf.format(date); 
						
						SharedPreferences settings = getSharedPreferences("downTime",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("downTime", time);
						//提交数据存入到xml文件中
						editor.commit();
						Toast.makeText(ReportTemplateActivity.this,
								getResources().getString(R.string.restore_success), Toast.LENGTH_LONG)
								.show();
					} else if ("-6".equals(json.getString("ret_code"))) {
						// Session expired: a toast is shown, then a background thread waits 2000
						// ms before opening the login screen.
						Toast.makeText(ReportTemplateActivity.this,
								getResources().getString(R.string.account_time_out), 2000)
								.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(
											ReportTemplateActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("0".equals(json.getString("ret_code"))
							&& "".equals(json.getString("adviceTemplate"))) {
						// 服务器上没有模板，保留当前列表
						list = getData1(new JSONArray());
						// An empty array adds nothing, so the returned list is the one already
						// shown.
						adapter=new EditListAdapter(ReportTemplateActivity.this,list);
						advice_list.setAdapter(adapter);
					} else {
						Toast.makeText(ReportTemplateActivity.this,
								getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// A reply without ret_code ends here with no toast; the progress dialog was
					// already dismissed at the top of this case.
					e.printStackTrace();
				}
				break;
			}
			case 2: {
				myProgressDialog.dismiss();
				Toast.makeText(ReportTemplateActivity.this,
						getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			}
			case 3: {
				myProgressDialog.dismiss();
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Only success is announced; any other ret_code from the upload shows nothing.
					if ("0".equals(obj.getString("ret_code"))) {
						Toast.makeText(ReportTemplateActivity.this,
								getResources().getString(R.string.upload_success), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Uploads the user's whole template table as one JSON string with the request signature; the
	 * reply is sent as what 3, and any exception as what 2.
	 */
	private Runnable addReportTemplateThread = new Runnable() {
		@Override
		public void run() {
			try {
				//将数据库数据转换为json数据提交
				HashMap<String, String> map = new HashMap<String, String>();
				// Reads the table again, as deletes and moves on this screen have left it. The same
				// string is both signed and posted, so the two must stay equal.
				templateList=databaseHelper.selectJSONTemplate("template", userName);
				String jsonlist=templateList.toString();
				System.out.println("jsonlist:"+jsonlist);
				map.put("exptId", exptId);
				//数组类型的需要自定义转换字符串添加字符串
				map.put("templateJson", jsonlist);
				String sign = GetSign.sortString(map, sessionToken);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				// Sent with the same exptId and templateJson values that went into the signature.
				params.add(new BasicNameValuePair("templateJson", jsonlist));
				HttpUtil httpUtil=new HttpUtil();
				String str=httpUtil.doPost("lcp-laop/rest/laop/expert/suggest?method=adviceTemplateAdd", params);
				JSONObject jsonObject = new JSONObject(str);
				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
}
