// Stand-in for the OpenIM SDK's UI pointcuts: the screens an app may customise.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_POINTCUT,
    CONVERSATION_FRAGMENT_POINTCUT
}
