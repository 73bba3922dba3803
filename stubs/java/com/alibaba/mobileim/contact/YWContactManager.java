// Stand-in for the OpenIM SDK's contact manager: takes the app's profile callback; there are no IM screens to ask it.
package com.alibaba.mobileim.contact;

public class YWContactManager {
    public void setContactProfileCallback(IYWContactProfileCallback callback) {
    }
}
