/*
 * Lets a user enter a phone number under a calling-code zone and request a registration
 * verification code. onCreate takes the zone from the launching intent's extras and wires the
 * buttons; a valid tap shows a progress dialog and starts isMemberThread, which asks the server
 * whether the number is already registered and posts the reply to handler. handler runs on the
 * main thread: for an unregistered number it starts getCaptchaThread, and the captcha reply either
 * opens RegisterActivity with the zone and number or shows a toast for the returned code. Message
 * what values link the steps: 1 membership reply, 2 failure, 3 non-zero ret_code, 4 captcha reply.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * 手机注册时获取验证码的界面及其逻辑
 *
 */
public class GetValidateActivity extends BaseActivity {
    //获取验证码按钮
    private Button getValidate;
    //区号
    private TextView zoneText;
    //电话号码
    private EditText phoneNumber;
    //标题
    private TextView titleText;
    //标题栏返回
    private RelativeLayout back;
    //加载进度框
    private MyProgressDialog myProgressDialog;
    private EditText editZone;
    /**
     * Calling code without the "+", sent as the "zone" parameter and forwarded to
     * RegisterActivity; defaults to 852.
     */
    private String zone = "852";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.found_password_validate2);
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getActivities().add(this);
        myProgressDialog = MyProgressDialog.createDialog(this);
        myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		String zoneNum = getIntent().getExtras().getString("zoneNum");
		String zoneName = getIntent().getExtras().getString("zoneName");
        //初始化布局文件
        getValidate = (Button) findViewById(R.id.f_get_validate);
        zoneText = (TextView) findViewById(R.id.zone_numbers);
        editZone = (EditText) findViewById(R.id.edit_zone);
        phoneNumber = (EditText) findViewById(R.id.f_validate_phones);
        back = (RelativeLayout) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        titleText.setText(getResources().getString(R.string.regist_by_phone));
        editZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only launches the zone picker; this screen sets zone only in onCreate, from the
				// extras.
				Intent i = new Intent(GetValidateActivity.this,ChooseZoneActivity.class);
				startActivity(i);
			}
		});
        //判断当前区号
		if("".equals(zoneName)&&"".equals(zoneNum)){
			zone = "852";
        	zoneText.setText("+"+zone);
    		editZone.setHint(getResources().getString(R.string.hk));
		}else{
			zone = zoneNum;
			zoneText.setText("+"+zone);
			editZone.setHint(zoneName);
        }

        //点击返回键，关闭界面
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击获取验证码,进入下一步
        getValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length checks count the raw text, while the requests send it trimmed. Zone 852
                // needs exactly 8 characters and zone 86 exactly 11, so "1380013800" under 86 is
                // rejected; other zones get only the empty check.
                if ("".equals(phoneNumber.getText().toString())) {
                    Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.edit_phone), Toast.LENGTH_LONG).show();
                } else if ("852".equals(zone) && phoneNumber.getText().toString().length() != 8) {
                    Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                } else if ("86".equals(zone) && phoneNumber.getText().toString().length() != 11) {
                    Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog stays up across both requests and is dismissed by handler.
                    myProgressDialog.show();
                    new Thread(isMemberThread).start();
                }
            }
        });
    }

    /**
     * 判断此电话号码是否已经注册
     */
    private Runnable isMemberThread = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "isMember");
                params.put("mobile", phoneNumber.getText().toString().trim());
                // memberType is sent as the fixed value "1". The reply is parsed as JSON and
                // routed by ret_code: "0" goes to case 1 to read isMember, and any other value
                // goes to case 3.
                params.put("memberType", "1");
                JSONObject jsonobject = new JSONObject(new HttpUtil().doGet("lcp-laop/rest/laop/common/account", params));
                if (!"0".equals(jsonobject.getString("ret_code"))) {
                    Message msg = new Message();
                    msg.obj = jsonobject;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = jsonobject;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }

        }
    };
    /**
     * 获取验证码，发送
     */
    private Runnable getCaptchaThread = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "getCaptcha");
                params.put("mobile", phoneNumber.getText().toString().trim());
                // Unlike the membership check, this request also sends the zone.
                params.put("zone", zone);

                JSONObject jsonObject = new JSONObject(new HttpUtil().doGet("lcp-laop/rest/laop/common/captcha", params));
                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = 4;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }

        }

    };

    /**
     * Created without an explicit Looper during activity construction, so it binds to the main
     * thread and can show toasts and start activities.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // "0" leads on to the captcha request while the dialog keeps showing; "1"
                        // ends the flow with the already-registered toast.
                        if ("0".equals(jsonObject.getString("isMember"))) {
                            new Thread(getCaptchaThread).start();
                        } else {
                            if ("1".equals(jsonObject.getString("isMember"))) {
                                myProgressDialog.dismiss();
                                Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.phone_registed), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    myProgressDialog.dismiss();
                    Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;
                // A non-zero ret_code from the membership check shows the same toast as a failed
                // request.
                case 3:
                    myProgressDialog.dismiss();
                    Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    myProgressDialog.dismiss();
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // ret_code "0" opens RegisterActivity with the zone and trimmed number,
                        // without finishing this screen. Other codes map to toasts: -90 and -91
                        // share wait_one_minute, and unlisted codes fall back to network_is_busy.
                        if ("0".equals(json.getString("ret_code"))) {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.code_sended), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(GetValidateActivity.this, RegisterActivity.class);
                            intent.putExtra("zone", zone);
                            intent.putExtra("mobile", phoneNumber.getText().toString().trim());
                            startActivity(intent);
                            }else if ("-59".equals(json.getString("ret_code"))) {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.code_limit), Toast.LENGTH_LONG).show();
                        } else if ("-90".equals(json.getString("ret_code"))) {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        } else if ("-91".equals(json.getString("ret_code"))) {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.wait_one_minute), Toast.LENGTH_LONG).show();
                        } else if ("-1000".equals(json.getString("ret_code"))) {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.edit_right_phone), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(GetValidateActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs after every case; a what value with no case reaches only this call.
            super.handleMessage(msg);
        }

    };

    /**
     * 弹出消息对话框
     *
     * @param msg 对话框提示内容
     */
    public void showErrorDialog(String msg) {
        // A null positive listener means the button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("消息");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }
}
