/*
 * Delivers events inside the same process by posting them straight to the default EventBus. The
 * connected flag is toggled by init and release, but isConnected reports true regardless.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;

import com.baidu.vrbrowser.service.event.UnityEvent;

import org.greenrobot.eventbus.EventBus;

public class LocalMessenger extends BaseMessenger {

    @Override
    public boolean init(Context context) {
        if (!connected) {
            connected = true;
        }

        return connected;
    }

    @Override
    public void release() {
        if (connected) {
            connected = false;
        }
    }

    @Override
    public boolean isConnected() {
        // Returns true even before init or after release.
        return true;
    }

    @Override
    public void send2(UnityEvent event) {
        EventBus.getDefault().post(event);
    }
}
