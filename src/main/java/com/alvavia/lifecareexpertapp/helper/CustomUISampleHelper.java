/*
 * Binds two advice classes to the IM SDK's chatting-fragment and conversation-list pointcuts, so
 * that their customisations apply to those two screens when initCustomUI runs.
 */
package com.alvavia.lifecareexpertapp.helper;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 *	自定义界面
 *
 */
public class CustomUISampleHelper {

	/**
	 * 自定义两个界面
	 * 通过
	 * ChattingCustomAdviceSample，ConversationListCustomAdviceSample来扩展
	 * SDK中聊天界面和会话列表界面的ui
	 */
	public static void initCustomUI() {
		AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, ChattingCustomAdviceSample.class);
		AdviceBinder.blindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT, ConversationListCustomAdviceSample.class);
	}
}
