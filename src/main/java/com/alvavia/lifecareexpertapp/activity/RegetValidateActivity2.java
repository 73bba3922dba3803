/*
 * Password-reset screen that first confirms the entered number belongs to a registered account and
 * then requests a verification code for it. onCreate fills the zone from the intent extras and
 * wires the buttons. After local length checks, isMemberThread queries the account endpoint on a
 * background thread and posts the reply to handler. Message 3 with isMember "1" starts
 * getCaptchaThread, whose reply returns as message 1 and, on success, opens ResetPasswordActivity;
 * message 2 reports failures from either thread. The progress dialog stays open across both
 * requests until one of these outcomes dismisses it.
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

public class RegetValidateActivity2 extends BaseActivity {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_found_password_validate3);
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getActivities().add(this);
        myProgressDialog = MyProgressDialog.createDialog(this);
        myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        String zoneNum = getIntent().getExtras().getString("zoneNum");
        String zoneName = getIntent().getExtras().getString("zoneName");

        zoneText = (TextView)findViewById(R.id.reget_zone_numbers3);
        editZone = (EditText)findViewById(R.id.reget_edit_zone3);

        // 再次选择地区
        editZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegetValidateActivity2.this,RechooseZoneActivity2.class);
                // Opens the zone picker without finishing this screen or asking for a result, so
                // zone is only ever set in onCreate.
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

        phoneNumber = (EditText)findViewById(R.id.r_f_validate_phones3);
        regetValidate = (Button)findViewById(R.id.r_f_get_validate3);
        back =(RelativeLayout)findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        titleText.setText(getResources().getString(R.string.reset_password));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegetValidateActivity2.this.finish();
            }
        });

        regetValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the input format is checked locally: the number must be non-empty, with 8
                // characters for zone 852 and 11 for zone 86; any other zone accepts any non-empty
                // length. No stored login number is consulted, because registration is checked by
                // the server request instead.
                if("".equals(phoneNumber.getText().toString().trim())) {
                    Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.edit_phone), Toast.LENGTH_LONG).show();
                }else if("852".equals(zone) && phoneNumber.getText().toString().length() !=8) {
                    Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                }else if("86".equals(zone) && phoneNumber.getText().toString().length() !=11) {
                    Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                }else {
                    myProgressDialog.show();
                    // Starts the membership check rather than the captcha request; the captcha
                    // request follows only from handler case 3.
                    new Thread(isMemberThread).start();
                }


            }
        });

    }

    //上传获取验证码
    private Runnable getCaptchaThread = new Runnable() {
        @Override
        public void run() {
            // Started only from handler case 3 once membership is confirmed; any exception is
            // posted as message 2 so the still-open dialog is dismissed.
            try {
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> params=new HashMap<String, String>();
                params.put("method","getCaptcha");
                params.put("mobile",phoneNumber.getText().toString().trim());

                params.put("zone",zone);
                String json = httpUtil.doGet("lcp-laop/rest/laop/common/captcha", params);
                JSONObject jb = new JSONObject(json);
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

    //判断是否注册
    private Runnable isMemberThread =new Runnable() {
        @Override
        public void run() {
            // Sends memberType "1" on every check. A ret_code other than "0" becomes message 2
            // (network_is_busy), "0" becomes message 3 carrying the reply, and a JSONException
            // from parsing or a missing ret_code is also posted as message 2.
            try{
                HttpUtil httpUtil = new HttpUtil();
                Map<String,String> params = new HashMap<String, String>();
                params.put("method","isMember");
                params.put("mobile",phoneNumber.getText().toString().trim());
                params.put("memberType","1");
                String json = httpUtil.doGet("lcp-laop/rest/laop/common/account",params);
                JSONObject jsonObject = new JSONObject(json);
                if(!"0".equals(jsonObject.getString("ret_code"))) {
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }catch (JSONException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what=2;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Created while the activity is being constructed with the no-argument constructor, so it is
     * bound to the main looper and every case runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    myProgressDialog.dismiss();
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // Reached only after membership was confirmed. "0" passes the sent zone
                        // and trimmed phone to ResetPasswordActivity without finishing this
                        // screen; -90 and -91 share one message, and unlisted codes show
                        // network_is_busy.
                        if ("0".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.code_sended), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(RegetValidateActivity2.this, ResetPasswordActivity.class);
                            intent.putExtra("zone",zone);
                            intent.putExtra("phone",phoneNumber.getText().toString().trim());
                            RegetValidateActivity2.this.startActivity(intent);
                        }else if ("-59".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.code_limit), Toast.LENGTH_LONG).show();
                        }else if ("-90".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        }else if ("-91".equals(json.getString("ret_code"))) {
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        }else if ("-1000".equals(json.getString("ret_code"))){
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    myProgressDialog.dismiss();
                    Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Case 3 comes from a successful membership reply. isMember "0" dismisses the
                    // dialog and reports the number as unregistered. "1" keeps the dialog open
                    // because getCaptchaThread's reply, handled in case 1, dismisses it. Example:
                    // isMember "1", then a captcha ret_code of "0", opens ResetPasswordActivity.
                    JSONObject json1 = (JSONObject) msg.obj;
                    try {
                        if("0".equals(json1.getString("isMember"))) {
                            myProgressDialog.dismiss();
                            Toast.makeText(RegetValidateActivity2.this, getResources().getString(R.string.phone_not_regist), Toast.LENGTH_LONG).show();
                        }else if("1".equals(json1.getString("isMember"))) {
                            new Thread(getCaptchaThread).start();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

}
