/*
 * Renders one custom message type in the IM SDK's chat list, builds such messages, and sends them
 * either to a patient-app contact or to a fixed tribe conversation. initHandler installs
 * CustomMessageHandler, which maps every message routed to it onto one extra view type. That view
 * shows the myData1 field parsed from the message's JSON content. Outgoing bodies are built the
 * same way, as JSON with myData1 and type set to 1, so the sending and rendering sides stay
 * compatible. The static count is shared by every tribe message and grows by one with each one
 * built.
 */
package com.alvavia.lifecareexpertapp.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.chat.AbstractCustomHandler;
import com.alibaba.mobileim.ui.chat.ChattingHandlerManager;
import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;

/**
 * 自定义消息代码示例
 *
 */
public class CustomMessageSampleHelper {

    /**
     * 注册自定义消息
     */
    public static void initHandler() {
        // Registers a single handler instance; every chat view that uses the manager's custom
        // handler shares it.
        ChattingHandlerManager.getInstance().setChattingCustomMsgHandler(new CustomMessageHandler());
    }

    private static class CustomMessageHandler extends AbstractCustomHandler {
        /**
         * Numbers the custom type directly after the SDK's base view types so that the two never
         * collide. For example, if the base count is 5, this type is 5. ViewType_Count is 1
         * because there is only this one custom type.
         */
        private static final int ViewType_Custom_1 = getBaseViewTypeCount();
        private static final int ViewType_Count = 1;

        @Override
        protected ViewGroup createCustomView(int viewType) {
            // For any other view type, null is returned.
            ViewGroup customViewHolder = null;
            if (viewType == ViewType_Custom_1) {
                customViewHolder = (ViewGroup) View.inflate(mContext, R.layout.aliwx_template_demo_item ,null);
            } 
            return customViewHolder;
        }

        @Override
        protected void handleCustomView(ViewGroup viewHolder, YWMessage msg, int position, int viewType) {
            // In both branches, the text shown is re-read from the JSON content's myData1 field
            // and written back into extraData. Content that is not valid JSON makes parseObject
            // throw, and content without myData1 leaves content null.
            if (viewType == ViewType_Custom_1) {
                String content = "";
                if (msg.getMessageBody().getExtraData() != null) {
                    content = msg.getMessageBody().getContent();
                    //将content转换为JSONObject，并获取myData1字段
                    content = JSON.parseObject(content).getString("myData1");
                    msg.getMessageBody().setExtraData(content);
                } else {
                    content = msg.getMessageBody().getContent();
                    //将content转换为JSONObject，并获取myData1字段
                    content = JSON.parseObject(content).getString("myData1");
                    msg.getMessageBody().setExtraData(content);
                }
                TextView textView = (TextView)viewHolder.findViewById(R.id.custom_text);
                textView.setText(content);
            }
        }

        @Override
        public boolean isCustomViewType(int viewType) {
            if (viewType == ViewType_Custom_1) {
                return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(YWMessage msg) {
            YWMessageBody body = msg.getMessageBody();
            body.getContent();
            // Every message passed here is classified as the single custom type.
            return ViewType_Custom_1;
        }

        @Override
        public int getViewTypeCount() {
            return ViewType_Count;
        }

        @Override
        public void onContentClick(YWMessage message) {
            // Shows the raw JSON content, not the extracted myData1 text, as a long toast.
            Toast.makeText(mContext, message.getMessageBody().getContent(), Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean onContentLongClick(YWMessage message) {
            Toast.makeText(mContext, message.getMessageBody().getContent(), Toast.LENGTH_LONG).show();
            // Returning true marks the long click as handled.
            return true;
        }

    }

    /**
     * 创建自定义消息
     * @return
     */
    public static YWMessage createCustomMessage(String val){
        // Example: val "hi" gives a content JSON with myData1 "hi" and type 1, and the summary
        // "hi" as plain text.
        YWMessageBody body = new YWMessageBody();
        JSONObject dataObject = new JSONObject();
        dataObject.put("myData1", val);
        dataObject.put("type",1);
        body.setContent(dataObject.toJSONString());
        System.out.println("content===="+val);
        body.setSummary(val);
        return YWMessageChannel.createCustomMessage(body);
    }

    // 群自定义消息的计数
    public static int count = 1;

    /**
     * 创建自定义消息(部落消息)
     * @return
     */
    public static YWMessage createTribeCustomMessage(){
        // count is read and then incremented, so the first tribe message carries "群自定义数据data1",
        // the next "…data2", and so on for the life of the process.
        YWMessageBody body = new YWMessageBody();
        JSONObject dataObject = new JSONObject();
        dataObject.put("myData1","群自定义数据data"+count++);
        dataObject.put("type",1);
        body.setContent(dataObject.toJSONString());
        body.setSummary("群消息摘要");
        return YWMessageChannel.createTribeCustomMessage(body);
    }

    /**
     * 发送自定义消息
     */
    public static void sendCustomMessage(String msg,String openIMAccount) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        IYWConversationService conversationService = imKit.getConversationService();
        // The contact is created under the patient app's key, so openIMAccount is resolved as a
        // user of that app. The conversation is reused if it exists or created otherwise.
        IYWContact iwcontact = YWContactFactory.createAPPContact(openIMAccount, HttpUtil.patientAppKey);
        YWConversation conversation = conversationService.getConversationCreater().createConversationIfNotExist(iwcontact);
        // The callback is null, so this method never reports whether the send succeeded.
        conversation.getMessageSender().sendMessage(createCustomMessage(msg), 120L, null);
    }

    /**
     * 发送自定义消息(部落消息)
     */
    public static void sendTribeCustomMessage() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        IYWConversationService conversationService = imKit.getConversationService();
        // 按群id创建群会话
        YWConversation conversation = conversationService.getConversationCreater().createTribeConversation(1900072666L);
        conversation.getMessageSender().sendMessage(createTribeCustomMessage(), 120L, null);
    }
}
