// Stand-in for the OpenIM SDK's advice binder: records which advice class customises each IM screen.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<? extends BaseAdvice>> advices =
            new EnumMap<PointCutEnum, Class<? extends BaseAdvice>>(PointCutEnum.class);

    public static synchronized void blindAdvice(PointCutEnum pointCut, Class<? extends BaseAdvice> adviceClass) {
        advices.put(pointCut, adviceClass);
    }

    public static synchronized Class<? extends BaseAdvice> getAdvice(PointCutEnum pointCut) {
        return advices.get(pointCut);
    }
}
