package com.alvavia.lifecareexpertapp.helper;

import com.alibaba.mobileim.aop.custom.ChattingPageAdvice;

/**
 * 聊天界面的自定义，由CustomUISampleHelper绑定到聊天界面
 */
public class ChattingCustomAdviceSample extends ChattingPageAdvice {
}
