// Stand-in for the OpenIM SDK's conversation service interface.
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {
    int getAllUnreadCount();

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    YWConversationCreater getConversationCreater();
}
