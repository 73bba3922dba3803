package com.alvavia.lifecareexpertapp.helper;

/**
 * IM消息通知设置
 */
public class NotificationInitSampleHelper {

    /**
     * Called before the IM login. The IM kit keeps its default notification settings, so there is
     * nothing to change here.
     */
    public static void init() {
    }
}
