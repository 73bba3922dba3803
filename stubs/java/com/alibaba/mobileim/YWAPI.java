// Stand-in for the OpenIM SDK entry point: hands out one IM kit per app key for the process.
package com.alibaba.mobileim;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

    public static synchronized YWIMKit getIMKitInstance(Context context, String appKey) {
        YWIMKit kit = kits.get(appKey);
        if (kit == null) {
            kit = new YWIMKit(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            kits.put(appKey, kit);
        }
        return kit;
    }
}
