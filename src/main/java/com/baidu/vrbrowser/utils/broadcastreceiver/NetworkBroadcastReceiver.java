/*
 * Posts a NetworkChangedEvent on the default EventBus when a broadcast arrives and the network
 * type reported by NetworkUtils differs from the last one seen.
 */
package com.baidu.vrbrowser.utils.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static so the last type outlasts any one receiver instance; starting at -222 makes the first
     * broadcast post, unless NetworkUtils returns that same value.
     */
    private static int lastNetworkType = -222;

    @Override
    public void onReceive(Context context, Intent intent) {
        int newType = NetworkUtils.getNetworkType();
        Logger2.debug("NetworkBroadcastReceiver", "onReceive network change" +  String.valueOf(newType));
        if (newType != lastNetworkType) {
            lastNetworkType = newType;
            EventBus.getDefault().post(new NetworkChangedEvent());
        }
    }
}
