// Stand-in for the OpenIM SDK's contact profile callback: the app supplies names, avatars and the profile screen.
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactProfileCallback {
    Intent onShowProfileActivity(String userId);

    IYWContact onFetchContactInfo(String userId);
}
