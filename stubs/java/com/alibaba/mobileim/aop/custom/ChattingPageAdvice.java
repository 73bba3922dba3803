// Stand-in for the OpenIM SDK's chat screen advice base.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;

public abstract class ChattingPageAdvice extends BaseAdvice {
}
