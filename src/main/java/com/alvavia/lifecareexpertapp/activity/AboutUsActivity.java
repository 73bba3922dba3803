/*
 * Shows the installed app version and lets the user check for updates. onCreate reads the version
 * name from the PackageManager and wires the back button and the check button. The check button
 * drives the Umeng update agent, whose status callback shows a dialog or a toast. A separate
 * Runnable fetches the latest version from the server on a worker thread and posts the JSON to
 * handler. On the main thread, handler compares that version with the installed one and offers a
 * download dialog that starts UpdateService. handler reads version and myProgressDialog, so both
 * must be set in onCreate before any message arrives.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.VersionUpdateAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.service.UpdateService;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity{
	private RelativeLayout back;
	private TextView titleText;
	private TextView versionView;
	private Button checkUpdateBtn;
	private String version;
	private MyApplication myApplication;
	private MyProgressDialog myProgressDialog;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Does a blocking HTTP GET, so it must run off the main thread. It never touches views itself
	 * and sends the parsed JSON to handler instead: what=1 when ret_code is "0", what=3 for any
	 * other code, and what=2 with no payload when the request or JSON parsing throws.
	 */
	private Runnable getVersionThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("method","getLastVersion");
				paramsMap.put("modelType","ANDRIOD_EXPERT");
				
				String url = "lcp-laop/rest/laop/common/version";
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject = new JSONObject(httpUtil.doGet(url, paramsMap));
				
				if(!"0".equals(jsonObject.getString("ret_code"))){
					Message message = new Message();
					message.obj = jsonObject;
					message.what = 3;
					handler.sendMessage(message);
				}else{
					Message message = new Message();
					message.obj = jsonObject;
					message.what = 1;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread. A what=3
	 * message falls through to default and shows nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1:
				JSONObject jsonObject = (JSONObject)msg.obj;
				// Dismissed before any field is read, so the progress dialog closes even when a
				// JSONException aborts the checks below.
				myProgressDialog.dismiss();
				try {
					if("0".equals(jsonObject.getString("ret_code"))){
						// The dialog appears only when the server returns at least one version and
						// its version string differs from the installed versionName. Any
						// difference counts, not only a newer one: installed "1.2" with server
						// "1.3" shows the dialog, while "1.2" against "1.2" shows the last_version
						// toast.
						if(!"0".equals(jsonObject.getString("lastVersionListSize") )){
							if(!version.equals(jsonObject.getJSONObject("lastVersion").getString("version"))){
								
								AlertDialog.Builder builder = new AlertDialog.Builder(AboutUsActivity.this);
								builder.setTitle("" + jsonObject.getJSONObject("lastVersion").getString("title"));
								
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View layout = inflater.inflate(R.layout.version_update, null);
								
								final ListView updateContentList = (ListView) layout.findViewById(R.id.version_update_content);
								// Each ';'-separated part of verDesc becomes one row in the list,
								// so "fix A;fix B" shows two rows.
								String[] contentArray = jsonObject.getJSONObject("lastVersion").getString("verDesc").split(";");
								updateContentList.setAdapter(new VersionUpdateAdapter(AboutUsActivity.this, contentArray));
								
								

								builder.setView(layout);
								
								final String apkUrl= jsonObject.getJSONObject("lastVersion").getString("verUrl");
								
								builder.setPositiveButton(getResources().getString(R.string.load_now), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(AboutUsActivity.this,UpdateService.class);
										// Clearing the stored credentials before the download
										// starts means the user must log in again after
										// installing. commit writes them synchronously.
										sharedPreferences.edit().putString("userName", "").putString("password", "")
										.putString("sessionId", "").putString("exptId", "")
										.putString("sessionToken", "").commit();
										intent.putExtra("apkUrl", apkUrl);
										startService(intent);
									}
								});
								
								// A null listener means "later" only closes the dialog.
								builder.setNegativeButton(getResources().getString(R.string.load_later), null);
								builder.create().show();
							}else{
								Toast.makeText(AboutUsActivity.this, getResources().getString(R.string.last_version),Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(AboutUsActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		myApplication= (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		versionView = (TextView) findViewById(R.id.version);
		checkUpdateBtn = (Button) findViewById(R.id.check_update_btn);
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// versionName is kept for the comparison in handler as well as for display.
			version = packInfo.versionName;
			versionView.setText(getResources().getString(R.string.version_text)+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.about_us));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		checkUpdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Allows the check on any network and turns off the agent's own popup, so the
				// listener below decides what the user sees. Status values other than 0 to 3 are
				// ignored.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(AboutUsActivity.this, "没有更新",Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(AboutUsActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(AboutUsActivity.this, "超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.update(AboutUsActivity.this);
			}
		});
	}
}
