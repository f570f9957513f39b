/*
 * Shared base for the messengers: a connected flag and a lock object used by subclasses, isReady
 * defaulting to true, and a helper that wraps a Bundle in a pooled Message under a given what
 * code.
 */
package com.baidu.vrbrowser.service.messenger;

import android.os.Bundle;
import android.os.Message;

public abstract class BaseMessenger implements IMessenger {

    private static final String TAG = "BaseMessenger";

    /**
     * Subclasses read and write this under lock.
     */
    protected boolean connected = false;
    protected Object lock;

    public BaseMessenger() {
        lock = new Object();
    }

    /**
     * 是否准备好
     */
    @Override
    public boolean isReady() {

        return true;
    }

    protected Message createMessage(Bundle data, int what) {
        // Message.obtain reuses pooled instances. Subclasses send what 0 from client to service
        // and what 1 back.
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        return msg;
    }

}
