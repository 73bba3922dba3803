/*
 * Screen that requests a password-reset verification code for the phone number saved at login.
 * onCreate reads the zone code and zone name from the launching intent, shows them and wires the
 * buttons. Tapping the request button runs local checks on the entered number and the stored
 * userName, then starts getCaptchaThread on a background thread. That thread calls the captcha
 * endpoint and posts the parsed reply, or a failure, to handler. On the UI thread, handler
 * dismisses the progress dialog and either opens ResetPasswordActivity with the zone and phone or
 * shows a toast chosen by the returned code.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class RegetValidateActivity extends BaseActivity {

    private RelativeLayout back;
    private Button regetValidate;

    //地区选择zone
    private String zone = "852";
    private TextView zoneText;
    private EditText editZone;
    private EditText phoneNumber;
    //头部标题
    private TextView titleText;

    private MyProgressDialog myProgressDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Number saved under userName in the login preferences, or "" when nothing is stored; the
     * request button refuses to proceed while it is empty and also requires the typed number to
     * match it.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_found_password_validate2);
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getActivities().add(this);

        sharedPreferences = getSharedPreferences("com.alvavia.expert.login", MODE_PRIVATE);
        userName = sharedPreferences.getString("userName", "");
        myProgressDialog = MyProgressDialog.createDialog(this);
        myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        String zoneNum = getIntent().getExtras().getString("zoneNum");
        String zoneName = getIntent().getExtras().getString("zoneName");

        zoneText = (TextView)findViewById(R.id.reget_zone_numbers);
        editZone = (EditText)findViewById(R.id.reget_edit_zone);
        // 再次选择地区
        editZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegetValidateActivity.this,RechooseZoneActivity.class);
                // Opens the zone picker without finishing this screen or asking for a result, so
                // zone is set only in onCreate from the intent extras.
                startActivity(intent);
            }
        });

        // 根据地区显示
        if("".equals(zoneName) && "".equals(zoneNum)) {
            zone = "852";
            zoneText.setText("+"+zone);
            editZone.setHint(getResources().getString(R.string.hk));

        } else {
            zone = zoneNum;
            zoneText.setText("+"+zone);
            editZone.setHint(zoneName);
        }

        phoneNumber = (EditText)findViewById(R.id.r_f_validate_phones);
        regetValidate = (Button)findViewById(R.id.r_f_get_validate);

        back =(RelativeLayout)findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        titleText.setText(getResources().getString(R.string.reset_password));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegetValidateActivity.this.finish();
            }
        });

        regetValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failing one shows its toast and stops. For
                // example, zone 86 with a 10-character number stops at the length check, while an
                // 11-character number equal to userName reaches the request.
                if("".equals(phoneNumber.getText().toString().trim())) {
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.edit_phone), Toast.LENGTH_LONG).show();
                } else if("".equals(userName)) {
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.no_bind_phone), Toast.LENGTH_LONG).show();
                } else if("852".equals(zone) && phoneNumber.getText().toString().length() !=8) {
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.is_not_your_phone), Toast.LENGTH_LONG).show();
                } else if("86".equals(zone) && phoneNumber.getText().toString().length() !=11) {
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.is_not_your_phone), Toast.LENGTH_LONG).show();
                } else if(userName!=null && !userName.equals(phoneNumber.getText().toString().trim())) {
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.is_not_your_phone), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog stays up until handler receives message 1 or 2 from
                    // getCaptchaThread.
                    myProgressDialog.show();
                    new Thread(getCaptchaThread).start();
                }
            }
        });
    }

    //上传获取验证码
    private Runnable getCaptchaThread = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread and reads phoneNumber and zone directly; any exception,
            // including an unparseable reply, is posted as message 2 so the dialog is dismissed.
            try {
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> params=new HashMap<String, String>();
                params.put("method","getCaptcha");
                params.put("mobile",phoneNumber.getText().toString().trim());

                params.put("zone",zone);
                String json = httpUtil.doGet("lcp-laop/rest/laop/common/captcha", params);
                JSONObject jb = new JSONObject(json);
                // what = 1 carries the parsed reply in obj, and handler reads ret_code from it.
                Message msg = new Message();
                msg.obj = jb;
                msg.what = 1;
                handler.sendMessage(msg);
            }catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper and handleMessage runs on the UI thread, where toasts and
     * startActivity are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    myProgressDialog.dismiss();
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // Only ret_code "0" moves on, passing the same zone and trimmed phone that
                        // were sent; this screen is not finished, so Back from the reset screen
                        // returns here. Codes -90 and -91 share one message, and any unlisted code
                        // shows network_is_busy.
                        if ("0".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.code_sended), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(RegetValidateActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("zone",zone);
                            intent.putExtra("phone",phoneNumber.getText().toString().trim());
                            RegetValidateActivity.this.startActivity(intent);
                        }else if ("-59".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.code_limit), Toast.LENGTH_LONG).show();
                        }else if ("-90".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        }else if ("-91".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        }else if ("-1000".equals(json.getString("ret_code"))){
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply without ret_code lands here: the dialog is already dismissed,
                        // but no toast is shown.
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    myProgressDialog.dismiss();
                    Toast.makeText(RegetValidateActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
