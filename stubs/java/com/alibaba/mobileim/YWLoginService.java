// Stand-in for the OpenIM SDK's login service: with no IM server, an account with a user id and password logs in; results come on the main thread.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

class YWLoginService implements IYWLoginService {
    @Override
    public void login(final YWLoginParam param, final IWxCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // The password is not checked against any account, unlike the real SDK, whose
                // login fails for a wrong password.
                if (param == null || isEmpty(param.userId) || isEmpty(param.password)) {
                    if (callback != null) callback.onError(-1, "empty account or password");
                    return;
                }
                if (callback != null) callback.onSuccess(param.userId);
            }
        });
    }

    @Override
    public void logout(final IWxCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
