// Stand-in for the OpenIM SDK's conversation service: with no IM server no message arrives, so nothing is unread.
package com.alibaba.mobileim.conversation;

public class YWConversationService implements IYWConversationService {
    private final YWConversationCreater creater = new YWConversationCreater();

    @Override
    public int getAllUnreadCount() {
        return 0;
    }

    /** Unread counts never change here, so a listener is never called. */
    @Override
    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
    }

    @Override
    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
    }

    @Override
    public YWConversationCreater getConversationCreater() {
        return creater;
    }
}
