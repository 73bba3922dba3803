// Stand-in for the OpenIM SDK's message sender: there is no IM server, so a message is only reported as sent.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {
    public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
        // timeoutSeconds is ignored and onSuccess runs at once on the calling thread.
        if (callback != null) {
            callback.onSuccess(message);
        }
    }
}
