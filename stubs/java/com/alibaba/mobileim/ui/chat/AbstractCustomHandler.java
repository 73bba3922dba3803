// Stand-in for the OpenIM SDK's custom chat-message handler base: the chat list asks it for the views of custom messages.
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.YWMessage;

public abstract class AbstractCustomHandler {
    /** The stand-in chat list has no built-in view types, so custom types start at 0. */
    private static final int BASE_VIEW_TYPE_COUNT = 0;

    protected Context mContext;

    public static int getBaseViewTypeCount() {
        return BASE_VIEW_TYPE_COUNT;
    }

    protected abstract ViewGroup createCustomView(int viewType);

    protected abstract void handleCustomView(ViewGroup viewHolder, YWMessage msg, int position, int viewType);

    public abstract boolean isCustomViewType(int viewType);

    public abstract int getItemViewType(YWMessage msg);

    public abstract int getViewTypeCount();

    public abstract void onContentClick(YWMessage message);

    public abstract boolean onContentLongClick(YWMessage message);
}
