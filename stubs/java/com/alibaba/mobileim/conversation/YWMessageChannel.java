// Stand-in for the OpenIM SDK's message factory: custom messages for one-to-one and tribe conversations.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {
    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new YWMessage(body);
    }

    public static YWMessage createTribeCustomMessage(YWMessageBody body) {
        return new YWMessage(body);
    }
}
