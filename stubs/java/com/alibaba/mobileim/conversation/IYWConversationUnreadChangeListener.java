// Stand-in for the OpenIM SDK's unread-count listener.
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}
