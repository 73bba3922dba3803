/*
 * Collects a new phone number for rebinding, checks its length for the chosen dialling zone, then
 * makes two server calls in turn before opening RebindPhoneActivity. A button tap validates the
 * input, shows the progress dialog and starts isMemberThread in the background. Its reply reaches
 * the handler on the main thread, which starts getCaptchaThread only when the number is not yet a
 * member. The captcha reply then decides whether to move on. The zone field, fixed in onCreate
 * from the zoneNum and zoneName extras, is shared by the validation, the captcha request and the
 * next screen.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RebindPhoneValidateActivity extends BaseActivity {
	private EditText editNewPhoneNum;
	private EditText editZone;
	private String oldPhone;
	/**
	 * Dialling code without a plus sign; assigned only in onCreate and read by the click listener,
	 * getCaptchaThread and the handler.
	 */
	private String zone;
	private RelativeLayout back;
	private TextView titleText;
	private TextView zoneText;
	private Button get_validate;
	/**
	 * Shown before the first request and dismissed only inside the handler, so it stays up across
	 * both chained requests.
	 */
	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebind_phone_validate);
		MyApplication myApplication = (MyApplication) this.getApplication();
		myApplication.getActivities().add(this);
		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(getResources()
				.getString(R.string.data_loading));
		// getExtras() must return a bundle, so every caller has to supply extras;
		// RebindPhoneVerificationActivity passes both as empty strings to get the default.
		String zoneNum = getIntent().getExtras().getString("zoneNum");
		String zoneName = getIntent().getExtras().getString("zoneName");
		editNewPhoneNum = (EditText) findViewById(R.id.r_bind_phone);
		editZone = (EditText) findViewById(R.id.r_edit_zone);
		zoneText = (TextView) findViewById(R.id.r_zone_numbers);
		get_validate = (Button) findViewById(R.id.bind_phone_get_validate);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.rebind_phone));
		// No zone chosen yet: default to Hong Kong
		if ("".equals(zoneName) && "".equals(zoneNum)) {
			zone = "852";
			zoneText.setText("+"+zone);
			editZone.setHint(getResources().getString(R.string.hk));
		} else {
			zone = zoneNum;
			zoneText.setText("+"+zone);
			editZone.setHint(zoneName);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Opens the picker with plain startActivity; because zone is set only in onCreate, this
		// instance keeps its zone after the picker opens.
		editZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebindPhoneValidateActivity.this,
						ChooseZoneActivity2.class);
				startActivity(intent);
			}
		});
		get_validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(editNewPhoneNum.getText().toString().trim())) {
					Toast.makeText(
							RebindPhoneValidateActivity.this,
							getResources().getString(R.string.edit_bind_phone),
							Toast.LENGTH_LONG).show();
				} else {
					// Length is measured on the untrimmed text: zone "852" needs exactly 8
					// characters, "86" exactly 11, and any other zone skips the length check.
					if ("852".equals(zone)
							&& (editNewPhoneNum.getText().toString().length() != 8)) {
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(R.string.edit_right_phone),
								Toast.LENGTH_LONG).show();
					} else if ("86".equals(zone)
							&& (editNewPhoneNum.getText().toString().length() != 11)) {
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(R.string.edit_right_phone),
								Toast.LENGTH_LONG).show();
					} else {
						myProgressDialog.show();
						new Thread(isMemberThread).start();
					}
				}
			}
		});
	}

	/**
	 * Runs off the main thread and reads the EditText from there. It asks the account endpoint
	 * whether the trimmed number is already registered, with memberType "1". A non-zero ret_code
	 * becomes message 2, the same busy-network toast as a parse failure. A zero ret_code passes
	 * the JSON on as message 3.
	 */
	private Runnable isMemberThread = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "isMember");
				map.put("mobile", editNewPhoneNum.getText().toString()
						.trim());
				map.put("memberType", "1");
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject = new JSONObject(httpUtil.doGet(
						"lcp-laop/rest/laop/common/account", map));
				if (!"0".equals(jsonObject.getString("ret_code"))) {
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// No obj is attached because case 2 never reads it.
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Started only from handler case 3, once the number is known not to be a member. It catches
	 * every Exception, so any failure still reaches case 2 and closes the dialog.
	 */
	private Runnable getCaptchaThread = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "getCaptcha");
				map.put("mobile", editNewPhoneNum.getText().toString()
						.trim());
				map.put("zone", zone);
				HttpUtil httpUtil = new HttpUtil();
				JSONObject jsonObject = new JSONObject(httpUtil.doGet(
						"lcp-laop/rest/laop/common/captcha", map));
				Message msg = new Message();
				msg.obj = jsonObject;
				// Sent as message 1 whatever ret_code says; the handler interprets the code.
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

	// 1: captcha result, 2: network error, 3: membership check result
	private Handler handler = new Handler() {
		// Runs on the main thread, since the no-argument Handler binds to the looper of the thread
		// that builds the activity.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myProgressDialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// ret_code "0" moves on to RebindPhoneActivity with the trimmed number and the
					// zone, "-59" shows the code-limit message, and any other code reports a busy
					// network.
					if ("0".equals(json.getString("ret_code"))) {
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(
										R.string.code_sended), Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(
								RebindPhoneValidateActivity.this,
								RebindPhoneActivity.class);
						intent.putExtra("mobile", editNewPhoneNum
								.getText().toString().trim());
						intent.putExtra("zone", zone);
						startActivity(intent);
					} else if ("-59".equals(json.getString("ret_code"))) {
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(
										R.string.code_limit), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(
										R.string.network_is_busy),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(RebindPhoneValidateActivity.this,
						getResources().getString(R.string.network_is_busy),
						Toast.LENGTH_LONG).show();
				break;
			// On isMember "0" the dialog stays up because the captcha request continues under it;
			// case 1 or 2 dismisses it afterwards.
			case 3:
				JSONObject json3 = (JSONObject) msg.obj;
				try {
					if ("0".equals(json3.getString("isMember"))) {
						new Thread(getCaptchaThread).start();
					} else if ("1".equals(json3.getString("isMember"))) {
						myProgressDialog.dismiss();
						Toast.makeText(
								RebindPhoneValidateActivity.this,
								getResources().getString(
										R.string.phone_has_been_binded),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
