// Stand-in for the OpenIM SDK's IM core: holds the contact manager.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.YWContactManager;

public class YWIMCore {
    private final YWContactManager contactManager = new YWContactManager();

    public YWContactManager getContactManager() {
        return contactManager;
    }
}
