// Stand-in for the OpenIM SDK's UI advice base: an app subclass customises one IM screen.
package com.alibaba.mobileim.aop;

public abstract class BaseAdvice {
}
