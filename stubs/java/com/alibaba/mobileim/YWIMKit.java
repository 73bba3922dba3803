// Stand-in for the OpenIM SDK's IM kit: login, conversations, contacts and the chat screen intent, with no IM server behind them.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationService;

public class YWIMKit {
    /** Action of the chat screen intent; its extras name the target user and that user's app key. */
    public static final String ACTION_CHATTING = "com.alibaba.mobileim.action.CHATTING";
    public static final String EXTRA_USER_ID = "extraUserId";
    public static final String EXTRA_APP_KEY = "extraAppKey";

    private final Context context;
    private final YWLoginService loginService = new YWLoginService();
    private final IYWConversationService conversationService = new YWConversationService();
    private final YWIMCore imCore = new YWIMCore();

    YWIMKit(Context context) {
        this.context = context;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        Intent intent = new Intent(ACTION_CHATTING);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        return intent;
    }
}
