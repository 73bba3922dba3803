// Stand-in for the OpenIM SDK's conversation factory: one conversation per contact or tribe.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.HashMap;
import java.util.Map;

public class YWConversationCreater {
    private final Map<String, YWConversation> conversations = new HashMap<String, YWConversation>();

    public synchronized YWConversation createConversationIfNotExist(IYWContact contact) {
        return get(contact.getAppKey() + ":" + contact.getUserId());
    }

    public synchronized YWConversation createTribeConversation(long tribeId) {
        return get("tribe:" + tribeId);
    }

    private YWConversation get(String id) {
        YWConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new YWConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }
}
