// Stand-in for the Umeng push SDK: one agent per process that keeps the message handler, the tags and a device token.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.proguard.aD;
import com.umeng.message.tag.TagManager;

import org.json.JSONException;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public boolean addAlias(String alias, String type) throws aD.e, JSONException {
        // Only checks for nulls; the real SDK sends the alias to the Umeng server.
        return alias != null && type != null;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** The handler the push service hands incoming messages to. */
    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void enable() {
        getRegistrationId();
    }

    public void onAppStart() {
    }

    public boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }

    /** The device token, made once and kept in the app's preferences. */
    public synchronized String getRegistrationId() {
        // The real SDK gets this token from the Umeng server on registration; here it is made
        // locally, so isRegistered is always true.
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", "");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).commit();
        }
        return token;
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
