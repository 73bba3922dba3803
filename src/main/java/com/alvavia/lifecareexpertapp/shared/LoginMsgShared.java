package com.alvavia.lifecareexpertapp.shared;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息保存
 */
public class LoginMsgShared {
	public static final String LOGIN_MSG_SET = "com.alvavia.expert.login";
	/**
	 * 登录后，对登陆信息进行保存
	 * @param context
	 * @param userName
	 * @param password
	 * @param sessionId
	 * @param sessionToken
	 * @param exptId
	 */
	public static void setLoginMsg(Context context,String userName,String password,String sessionId,String sessionToken,String exptId) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_MSG_SET,Activity.MODE_PRIVATE);
		settings.edit().putString("userName", userName)
		.putString("password", password)
		.putString("sessionId", sessionId)
		.putString("sessionToken", sessionToken)
		.putString("exptId",exptId)
		.commit();

	}
}
