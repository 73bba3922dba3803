// Stand-in for the OpenIM SDK's account tools: with no IM server there are no cross-app keys to prepare.
package com.alibaba.mobileim.utility;

import java.util.List;

public class AccountInfoTools {
    public static void prepareTargetKeys(List<String> keys) {
    }
}
