/*
 * Keeps one process-wide IM kit. getInstance returns the single helper created at class load,
 * initSDK_Sample builds the kit for APP_KEY from the Application, and login_Sample signs a user in
 * through that kit's login service. initSDK_Sample must run first: before it getIMKit returns null
 * and login_Sample throws a NullPointerException.
 */
package com.alvavia.lifecareexpertapp.helper;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 初始化IM SDK并持有IM kit，供登录、会话和聊天界面使用
 */
public class LoginSampleHelper {

    /** This expert app's own IM app key; patients are reached under HttpUtil.patientAppKey. */
    public static final String APP_KEY = "lifecareexpertapp";

    private static LoginSampleHelper sInstance = new LoginSampleHelper();

    private YWIMKit mIMKit;

    public static LoginSampleHelper getInstance() {
        return sInstance;
    }

    /**
     * 初始化SDK，在Application的onCreate中调用
     */
    public void initSDK_Sample(Application application) {
        mIMKit = YWAPI.getIMKitInstance(application, APP_KEY);
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * 登录IM，结果通过callback返回
     */
    public void login_Sample(String userId, String password, IWxCallback callback) {
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        mIMKit.getLoginService().login(loginParam, callback);
    }
}
