/*
 * Sends named method calls with one string argument to a Unity object through
 * UnityPlayer.UnitySendMessage. Calls made on the Android main thread are handed to a shared
 * single-thread executor, while calls from any other thread are sent directly on that thread.
 */
package com.baidu.bbs.unityplugin;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnityMessenger {

    private static String sChannelName;
    private static final int UNITY_MESSENGER_THREAD_SIZE = 1;
    /**
     * Static: constructing another messenger replaces the channel for every instance; all share one executor.
     */
    private static ExecutorService executorService;

    public UnityMessenger(String channelName) {
        //name must match name in unity c# code.
        sChannelName = channelName;
        // Created by the first instance and reused by all later ones; one thread keeps main-thread
        // messages in submission order.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(UNITY_MESSENGER_THREAD_SIZE);
        }
    }

    public void sendMessage(final String methodName, final String message) {
        assert sChannelName != null;

        // Messages posted from the main thread wait on the executor, so they may arrive after
        // later ones sent directly from other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executorService.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(sChannelName, methodName, message);
                        }
                    }
            );
        } else {
            UnityPlayer.UnitySendMessage(sChannelName, methodName, message);
        }
    }
}
