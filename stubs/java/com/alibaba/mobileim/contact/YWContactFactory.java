// Stand-in for the OpenIM SDK's contact factory: a contact named by user id and app key.
package com.alibaba.mobileim.contact;

public class YWContactFactory {
    public static IYWContact createAPPContact(final String userId, final String appKey) {
        return new IYWContact() {
            @Override
            public String getAppKey() {
                return appKey;
            }

            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getAvatarPath() {
                return null;
            }

            @Override
            public String getShowName() {
                return userId;
            }
        };
    }
}
