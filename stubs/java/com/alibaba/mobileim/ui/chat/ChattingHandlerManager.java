// Stand-in for the OpenIM SDK's chat handler registry: takes the app's custom-message handler; no chat screen uses it here.
package com.alibaba.mobileim.ui.chat;

public class ChattingHandlerManager {
    private static final ChattingHandlerManager instance = new ChattingHandlerManager();

    public static ChattingHandlerManager getInstance() {
        return instance;
    }

    public void setChattingCustomMsgHandler(AbstractCustomHandler handler) {
    }
}
