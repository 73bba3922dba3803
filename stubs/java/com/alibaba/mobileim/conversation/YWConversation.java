// Stand-in for the OpenIM SDK's conversation: gives the sender for its messages.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final YWMessageSender sender = new YWMessageSender();

    public YWMessageSender getMessageSender() {
        return sender;
    }
}
