// Stand-in for the OpenIM SDK's advice binder: the app binds advice classes to IM screens, which do not exist here.
package com.alibaba.mobileim.aop;

public class AdviceBinder {
    public static void blindAdvice(PointCutEnum pointCut, Class<? extends BaseAdvice> adviceClass) {
    }
}
