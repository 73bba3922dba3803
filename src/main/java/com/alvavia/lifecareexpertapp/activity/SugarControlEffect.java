/*
 * Shows a patient's measurement summary for a chosen number of recent days, and lets the expert
 * open a screen to send that patient a report. onCreateView reads session values from the login
 * preferences and the patient's id and name from the host activity's intent, binds the views, and
 * fills a spinner with five periods. Each selection calls queryConclusion, which posts a signed
 * request on a new thread. The parsed reply, or a failure, goes to the main-thread handler tagged
 * with a query number. The handler fills the conclusion text, the score and four groups of max,
 * min, average, detect and overtop counts, or shows dashes where data is absent.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be attached to an activity whose intent carries "linkManId" and "patientName"
 * extras, because onCreateView reads both without checking that the extras exist.
 */
@SuppressLint("ValidFragment")
public class SugarControlEffect extends Fragment {
	//全局上下文
	private View view;
	/**
	 * Opened on the "com.alvavia.expert.login" file, the same file WelcomeActivity checks for
	 * "exptId".
	 */
	private SharedPreferences sharedPreferences;
	//头部
    private RelativeLayout back;
    private RelativeLayout title;
	private RelativeLayout sendAdvice;
	private TextView titleText;
	
	private String userName;
	private String password;
	/**
	 * The token is never sent; it only feeds the request signature. sessionId travels in the
	 * request itself.
	 */
	private String sessionToken;
	private String sessionId;
    private String exptId;
	/**
	 * Sent with every query and handed on to SendReportActivity, so both screens address the same
	 * person.
	 */
	private String linkManId;
	
	private Spinner assessment_cycle;
	private String patientName;
	private ArrayAdapter adapter;
	
	/**
	 * Hidden in initTextView when the device language is English.
	 */
	private LinearLayout widget41;
	private TextView g1Max;
	private TextView g1Min;
	private TextView g1Avg;
	private TextView g1DetectCount;
	private TextView g1OvertopCount;
	private TextView g2Max;
	private TextView g2Min;
	private TextView g2Avg;
	private TextView g2DetectCount;
	private TextView g2OvertopCount;
	private TextView g3Max;
	private TextView g3Min;
	private TextView g3Avg;
	private TextView g3DetectCount;
	private TextView g3OvertopCount;
	private TextView hemoglobinMax;
	private TextView hemoglobinMin;
	private TextView hemoglobinAvg;
	private TextView hemoglobinDetectCount;
	private TextView hemoglobinOvertopCount;
	private TextView conclusion;
	private TextView conclusionScore;
	
	/**
	 * Dismissed at the start of every reply the handler accepts, whether success or failure.
	 */
	private MyProgressDialog myProgressDialog;
	// The number of the latest query; only its reply is shown.
	private int queries;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.effect, null);
		
		MyApplication myApplication=(MyApplication) getActivity().getApplication();
        myApplication.getActivities().add(getActivity());
		myProgressDialog = MyProgressDialog.createDialog(getActivity());
		myProgressDialog.setMessage(getResources().getString(R.string.data_loading));
		
		// The order here must match the position checks in onItemSelected: position 0 is 7 days
		// and position 4 is 90 days.
		String [] assessment_cycles = {getResources().getString(R.string.near_7_days),getResources().getString(R.string.near_14_days),getResources().getString(R.string.near_30_days),
				getResources().getString(R.string.near_60_days),getResources().getString(R.string.near_90_days)};
		
		sharedPreferences = getActivity().getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName","");
		password = sharedPreferences.getString("password", "");
		sessionId = sharedPreferences.getString("sessionId", "");
		sessionToken = sharedPreferences.getString("sessionToken", "");
        exptId = sharedPreferences.getString("exptId", "");
		// Throws if the host intent has no extras, so this fragment cannot be opened bare.
		linkManId = getActivity().getIntent().getExtras().getString("linkManId");
		
		assessment_cycle = (Spinner) view.findViewById(R.id.assessment_cycle);
		//TextView分别对应组件
		initTextView();
		
		patientName = getActivity().getIntent().getExtras().getString("patientName");
		
		sendAdvice = (RelativeLayout) view.findViewById(R.id.right_btn);
		back = (RelativeLayout) view.findViewById(R.id.back_btn2);
		title = (RelativeLayout) view.findViewById(R.id.title);
		title.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.title_glob_text2);

		titleText.setText(getResources().getString(R.string.patient)+ patientName);
		ImageView rightImg= (ImageView) sendAdvice.getChildAt(0);
		rightImg.setImageDrawable(getResources().getDrawable(R.drawable.edit_msg3));
		
		adapter = new ArrayAdapter(getActivity(), R.layout.sugar_spinner, assessment_cycles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		assessment_cycle.setAdapter(adapter);
		
		// A Spinner also reports its initial selection after layout, so the 7-day query runs when
		// the screen first appears, without a tap.
		assessment_cycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					queryConclusion("7");
				}else if(position==1){
					queryConclusion("14");
				}else if(position==2){
					queryConclusion("30");
				}else if(position==3){
					queryConclusion("60");
				}else if(position==4){
					queryConclusion("90");
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		sendAdvice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SendReportActivity.class);
				intent.putExtra("patientName", patientName);
				intent.putExtra("linkManId", linkManId);
				startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Must run after view is inflated, because every lookup goes through view.findViewById.
	 */
	public void initTextView(){
		widget41 =  (LinearLayout) view.findViewById(R.id.widget41);
		conclusionScore = (TextView) view.findViewById(R.id.conclusionScore);
		conclusion = (TextView) view.findViewById(R.id.conclusion);
		g1Max = (TextView) view.findViewById(R.id.g1Max);
		g1Min = (TextView) view.findViewById(R.id.g1Min);
		g1Avg = (TextView) view.findViewById(R.id.g1Avg);
		g1DetectCount = (TextView) view.findViewById(R.id.g1DetectCount);
		g1OvertopCount = (TextView) view.findViewById(R.id.g1OvertopCount);
		g2Max = (TextView) view.findViewById(R.id.g2Max);
		g2Min = (TextView) view.findViewById(R.id.g2Min);
		g2Avg = (TextView) view.findViewById(R.id.g2Avg);
		g2DetectCount = (TextView) view.findViewById(R.id.g2DetectCount);
		g2OvertopCount = (TextView) view.findViewById(R.id.g2OvertopCount);
		g3Max = (TextView) view.findViewById(R.id.g3Max);
		g3Min = (TextView) view.findViewById(R.id.g3Min);
		g3Avg = (TextView) view.findViewById(R.id.g3Avg);
		g3DetectCount = (TextView) view.findViewById(R.id.g3DetectCount);
		g3OvertopCount = (TextView) view.findViewById(R.id.g3OvertopCount);
		hemoglobinMax = (TextView) view.findViewById(R.id.hemoglobinMax);
		hemoglobinMin = (TextView) view.findViewById(R.id.hemoglobinMin);
		hemoglobinAvg = (TextView) view.findViewById(R.id.hemoglobinAvg);
		hemoglobinDetectCount = (TextView) view.findViewById(R.id.hemoglobinDetectCount);
		hemoglobinOvertopCount = (TextView) view.findViewById(R.id.hemoglobinOvertopCount);
		
		if(getActivity().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en")){
			widget41.setVisibility(View.GONE);
		}
	}
	
	/**
	 * countDay is one of "7", "14", "30", "60" or "90". Each call starts its own thread, so calls
	 * made in quick succession can have replies that arrive in any order.
	 */
	public void queryConclusion(final String countDay){
		// Runs on the main thread from the spinner listener, and handleMessage reads queries on
		// that same thread. For example, picking 7 and then 30 days gives query numbers 1 and 2,
		// and the reply tagged 1 is then ignored.
		final int query = ++queries;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtil httpUtil = new HttpUtil();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("countDay", countDay);
					params.put("linkManId", linkManId);
					// The signature is built from the same two parameters put in params, plus
					// sessionToken. Changing the posted fields without updating this map makes the
					// two disagree.
					String signStr = GetSign.sortString(params, sessionToken);
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("sign", signStr));
					paramsList.add(new BasicNameValuePair("sessionId", sessionId));
					paramsList.add(new BasicNameValuePair("countDay", countDay));
					paramsList.add(new BasicNameValuePair("linkManId", linkManId));
					
					Log.d("sendTrusteeship", params + "");

					String url = "lcp-laop/rest/laop/linkMan/cureLog?method=queryConclusion";
					// A network failure or a body that is not a JSON object throws here and ends
					// up as message 2, which shows a busy-network toast.
					JSONObject jsonObject = new JSONObject(
							httpUtil.doPost(url, paramsList));
					Message message = new Message();
					message.obj = jsonObject;
					message.what = 1;
					// The query number rides in arg1 so the handler can tell a stale reply from
					// the latest one.
					message.arg1 = query;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					message.arg1 = query;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Created with the fragment on the main thread, so its messages run where the views may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			// A reply is dropped when the user has left the screen (the fragment is detached) or
			// has picked another period since its query.
			if (!isAdded() || msg.arg1 != queries) return;
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					// A reply without ret_code throws JSONException, which is caught below. The
					// dialog is already gone, and the screen keeps its previous values.
					if ("0".equals(jsonObject.getString("ret_code")))
					{
						if(jsonObject.has("conclusionDesc")){
							jsonObject.getString("conclusionDesc");
						}
						if(jsonObject.has("countDay")){
							jsonObject.getString("countDay");
						}
						
						if(jsonObject.has("conclusion")){
							String conclusion1 = jsonObject.getString("conclusion");
							
							// lenth is the length of the text that will be coloured.
							int lenth = 0;
							if(conclusion1!=null){
								lenth = conclusion1.length();
							}
							// 结论文字在前缀之后的位置，两位数天数多占一位
							int start = 0;
							int end = 0;
							// Example: with countDay "30" and a conclusion 4 characters long, the
							// colour spans characters 13 to 17. With "7" it spans 12 to 16. Both
							// offsets are fixed, so they hold only while the text placed before
							// the conclusion keeps its current length.
							if(jsonObject.getString("countDay").equals("7")){
								 start = 12;
								 end = 12 + lenth;
							}else{
								 start = 13;
								 end = 13 + lenth;
							}
							// The text is built as eight spaces, the "recently" string, the day
							// count, the "daye" string, the conclusion, a comma, and
							// conclusionDesc. Both conclusion and conclusionDesc must be present,
							// or getString throws.
							SpannableStringBuilder style=new SpannableStringBuilder("        "
									+getResources().getString(R.string.recently)+jsonObject.getString("countDay")+getActivity().getResources().getString(R.string.daye)
									+jsonObject.getString("conclusion")+","+jsonObject.getString("conclusionDesc"));
							// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would
							// take on the colour and text inserted at its start would not.
							style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.aFB9F6F)),start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								conclusion.setText(style); 
								// This sets the colour of the rest of the text; the span keeps its
								// own colour inside its range.
								conclusion.setTextColor(getResources().getColor(R.color.main_text_init));
						}else{
							// Cleared so that a conclusion from an earlier period does not remain
							// on screen.
							conclusion.setText("");
						}
						
						
						// The score is shown with the "branch" string appended, for example "85"
						// followed by that string.
						if(jsonObject.has("conclusionScore")){
							conclusionScore.setText(jsonObject.getString("conclusionScore")+getResources().getString(R.string.branch));
						}else{
							conclusionScore.setText("");
						}
							
						
						// When a group is present, all five of its fields are required. A missing
						// one throws JSONException, which stops the update partway, so later
						// groups keep their old values.
						if(jsonObject.has("g1")){
							g1Max.setText(jsonObject.getJSONObject("g1").getString("max"));
							g1Min.setText(jsonObject.getJSONObject("g1").getString("min"));
							g1Avg.setText(jsonObject.getJSONObject("g1").getString("avg"));
							g1DetectCount.setText(jsonObject.getJSONObject("g1").getString("detectCount"));
							g1OvertopCount.setText(jsonObject.getJSONObject("g1").getString("overtopCount"));
						}else{
							g1Max.setText("--");
							g1Min.setText("--");
							g1Avg.setText("--");
							g1DetectCount.setText("--");
							g1OvertopCount.setText("--");
						}
						if(jsonObject.has("g2")){
							g2Max.setText(jsonObject.getJSONObject("g2").getString("max"));
							g2Min.setText(jsonObject.getJSONObject("g2").getString("min"));
							g2Avg.setText(jsonObject.getJSONObject("g2").getString("avg"));
							g2DetectCount.setText(jsonObject.getJSONObject("g2").getString("detectCount"));
							g2OvertopCount.setText(jsonObject.getJSONObject("g2").getString("overtopCount"));
						}else{
							g2Max.setText("--");
							g2Min.setText("--");
							g2Avg.setText("--");
							g2DetectCount.setText("--");
							g2OvertopCount.setText("--");
						}
						if(jsonObject.has("g3")){
							g3Max.setText(jsonObject.getJSONObject("g3").getString("max"));
							g3Min.setText(jsonObject.getJSONObject("g3").getString("min"));
							g3Avg.setText(jsonObject.getJSONObject("g3").getString("avg"));
							g3DetectCount.setText(jsonObject.getJSONObject("g3").getString("detectCount"));
							g3OvertopCount.setText(jsonObject.getJSONObject("g3").getString("overtopCount"));
						}else{
							g3Max.setText("--");
							g3Min.setText("--");
							g3Avg.setText("--");
							g3DetectCount.setText("--");
							g3OvertopCount.setText("--");
						}
						
						if(jsonObject.has("hemoglobin")){
							hemoglobinMax.setText(jsonObject.getJSONObject("hemoglobin").getString("max"));
							hemoglobinMin.setText(jsonObject.getJSONObject("hemoglobin").getString("min"));
							hemoglobinAvg.setText(jsonObject.getJSONObject("hemoglobin").getString("avg"));
							hemoglobinDetectCount.setText(jsonObject.getJSONObject("hemoglobin").getString("detectCount"));
							hemoglobinOvertopCount.setText(jsonObject.getJSONObject("hemoglobin").getString("overtopCount"));
						}else{
							hemoglobinMax.setText("--");
							hemoglobinMin.setText("--");
							hemoglobinAvg.setText("--");
							hemoglobinDetectCount.setText("--");
							hemoglobinOvertopCount.setText("--");
						}
						
						// Made visible again because the same TextView is reused by both success
						// and no-data replies.
						conclusion.setVisibility(View.VISIBLE);
						
					} else if ("-79".equals(jsonObject.getString("ret_code"))) {
						// Every figure is reset to dashes so that no data from an earlier period
						// stays visible next to the no_sugarControl message below.
						g1Max.setText("--");
						g1Min.setText("--");
						g1Avg.setText("--");
						g1DetectCount.setText("--");
						g1OvertopCount.setText("--");
						
						g2Max.setText("--");
						g2Min.setText("--");
						g2Avg.setText("--");
						g2DetectCount.setText("--");
						g2OvertopCount.setText("--");
						
						g3Max.setText("--");
						g3Min.setText("--");
						g3Avg.setText("--");
						g3DetectCount.setText("--");
						g3OvertopCount.setText("--");
						
						hemoglobinMax.setText("--");
						hemoglobinMin.setText("--");
						hemoglobinAvg.setText("--");
						hemoglobinDetectCount.setText("--");
						hemoglobinOvertopCount.setText("--");
						
						conclusion.setVisibility(View.VISIBLE);
						conclusion.setText(getResources().getString(R.string.no_sugarControl));
						// The red colour set here persists until a successful reply resets it to
						// main_text_init.
						conclusion.setTextColor(getResources().getColor(R.color.red));
					}else if ("-6".equals(jsonObject.getString("ret_code"))) {
	    				// The Activity is captured up front because the delayed thread needs a
	    				// context even if the fragment detaches during the wait.
	    				Toast.makeText(getActivity(), getResources().getString(R.string.account_time_out), 2000).show();
	    				
	    				// The 2-second wait runs on its own thread so the toast stays visible
	    				// without blocking the main thread. After the wait the login screen opens, also
	    				// when the user has left this screen meanwhile.
	    				final Activity activity = getActivity();
	    				new Thread(new Runnable() {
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
	    			}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Sent by queryConclusion when the request or the parsing failed on its background
			// thread.
			case 2:
				myProgressDialog.dismiss();
					Toast.makeText(getActivity(),getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG).show();
				break;
			case 3:
				myProgressDialog.dismiss();
				Toast.makeText(getActivity(),getResources().getString(R.string.network_is_busy),Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// The base Handler is called for every message, including the ones handled above.
			super.handleMessage(msg);
		}
	};
}
