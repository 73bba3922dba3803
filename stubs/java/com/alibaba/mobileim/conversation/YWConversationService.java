// Stand-in for the OpenIM SDK's conversation service: with no IM server no message arrives, so nothing is unread.
package com.alibaba.mobileim.conversation;

public class YWConversationService implements IYWConversationService {
    private final YWConversationCreater creater = new YWConversationCreater();

    @Override
    public int getAllUnreadCount() {
        return 0;
    }

    @Override
    public YWConversationCreater getConversationCreater() {
        return creater;
    }
}
