// Stand-in for the OpenIM SDK's conversation list advice base.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;

public abstract class ConversationListAdvice extends BaseAdvice {
}
