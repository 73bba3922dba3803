// Stand-in for the OpenIM SDK's contact manager: keeps the app's profile callback for the IM screens to ask.
package com.alibaba.mobileim.contact;

public class YWContactManager {
    private IYWContactProfileCallback profileCallback;

    public void setContactProfileCallback(IYWContactProfileCallback callback) {
        this.profileCallback = callback;
    }

    public IYWContactProfileCallback getContactProfileCallback() {
        return profileCallback;
    }
}
