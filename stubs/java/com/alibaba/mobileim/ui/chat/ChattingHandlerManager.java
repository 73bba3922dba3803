// Stand-in for the OpenIM SDK's chat handler registry: keeps the app's custom-message handler.
package com.alibaba.mobileim.ui.chat;

public class ChattingHandlerManager {
    private static final ChattingHandlerManager instance = new ChattingHandlerManager();
    private AbstractCustomHandler customMsgHandler;

    public static ChattingHandlerManager getInstance() {
        return instance;
    }

    public void setChattingCustomMsgHandler(AbstractCustomHandler handler) {
        this.customMsgHandler = handler;
    }

    public AbstractCustomHandler getChattingCustomMsgHandler() {
        return customMsgHandler;
    }
}
