package com.alvavia.lifecareexpertapp.helper;

import com.alibaba.mobileim.aop.custom.ConversationListAdvice;

/**
 * 会话列表界面的自定义，由CustomUISampleHelper绑定到会话列表界面
 */
public class ConversationListCustomAdviceSample extends ConversationListAdvice {
}
