/*
 * Bound service that passes each incoming Message to every registered MessageCallback. The
 * callback list and the connected flag are static, so callbacks can be added before the service
 * exists, and every instance shares them. Messages are handled on a HandlerThread started in
 * onCreate and quit in onDestroy. Callbacks therefore run off the main thread, one message at a
 * time, in registration order.
 */
package com.baidu.vrbrowser.service.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.baidu.vrbrowser.service.messenger.MessageCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主进程的通信服务：Unity 进程绑定后拿到它的 Messenger，发来的消息交给登记的回调
 * （UnityResponseMessenger）。有客户端绑定时 isConnected 为 true。
 */
public class MessengerService extends Service {
    /**
     * CopyOnWriteArrayList lets callbacks be added or removed from any thread while handleMessage
     * iterates over a snapshot, with no ConcurrentModificationException.
     */
    private static final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private static volatile boolean connected = false;

    private HandlerThread handlerThread;
    private Messenger messenger;

    public static void addCallback(MessageCallback callback) {
        // A callback that is already registered is not added again, so a message is not delivered
        // twice to the same callback object.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("MessengerService");
        handlerThread.start();
        messenger = new Messenger(new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                for (MessageCallback callback : callbacks) {
                    callback.handleMessage(msg);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        connected = true;
        // Clients wrap this binder in their own Messenger; each Message they send arrives at the
        // Handler created in onCreate.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        return false;
    }

    @Override
    public void onDestroy() {
        connected = false;
        handlerThread.quit();
        super.onDestroy();
    }
}
