/*
 * Saves a signed-in user's name, an MD5 digest of the password, the session id, the session token
 * and exptId into one private SharedPreferences file, all in a single edit.
 */
package com.alvavia.lifecareexpertapp.shared;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvavia.lifecareexpertapp.utils.MD5Util;

/**
 * 登录信息保存
 */
public class LoginMsgShared {
	public static final String LOGIN_MSG_SET = "com.alvavia.expert.login";
	/**
	 * 登录后，对登陆信息进行保存
	 * @param context
	 * @param userName
	 * @param password 明文，只保存其MD5
	 * @param sessionId
	 * @param sessionToken
	 * @param exptId
	 */
	public static void setLoginMsg(Context context,String userName,String password,String sessionId,String sessionToken,String exptId) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_MSG_SET,Activity.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread and overwrites any earlier values
		// under the same keys; the plaintext password itself is never written.
		settings.edit().putString("userName", userName)
		.putString("password", MD5Util.md5(password))
		.putString("sessionId", sessionId)
		.putString("sessionToken", sessionToken)
		.putString("exptId",exptId)
		.commit();

	}
}
