// Stand-in for the OpenIM SDK's contact interface.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getAppKey();

    String getUserId();

    String getAvatarPath();

    String getShowName();
}
