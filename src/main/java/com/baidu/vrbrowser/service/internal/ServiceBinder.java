/*
 * Client side of the messenger link. bind asks the system to bind MessengerService with
 * BIND_AUTO_CREATE. The connection stores a Messenger wrapping the returned binder once the system
 * connects, and clears it on disconnect. bound only records that the bind request was accepted.
 * isConnected and getMessenger read the volatile messenger, so they reflect the live link. An
 * optional ServiceConnectionCallback is told of each connect and disconnect.
 */
package com.baidu.vrbrowser.service.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.baidu.vrbrowser.service.messenger.ServiceConnectionCallback;

/**
 * 客户端一侧：绑定主进程的 MessengerService，连上后持有它的 Messenger
 */
public class ServiceBinder {
    private ServiceConnectionCallback callback;
    private Context context;
    private boolean bound = false;
    private volatile Messenger messenger;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
            if (callback != null) {
                callback.onConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
            if (callback != null) {
                callback.onDisconnected(name);
            }
        }
    };

    public void setConnectionCallback(ServiceConnectionCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean bind(Context context) {
        // The application context ties the binding to the process rather than to one Activity that
        // may be destroyed; the given context is used only when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        bound = this.context.bindService(new Intent(this.context, MessengerService.class),
                connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    public synchronized void unbind() {
        if (bound) {
            bound = false;
            // messenger is cleared here because unbindService does not call onServiceDisconnected.
            messenger = null;
            context.unbindService(connection);
        }
    }

    /**
     * 未绑定时重新绑定；返回是否处于绑定状态
     */
    public synchronized boolean ensureBound() {
        // Example: after unbind, bound is false but context is kept, so this binds again; before
        // any bind, context is null and false is returned.
        return bound || (context != null && bind(context));
    }

    public boolean isConnected() {
        return messenger != null;
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
