/*
 * Client end that runs outside the main process. init starts a HandlerThread, wraps a
 * ResponseHandler in a Messenger as the reply channel and binds through ServiceBinder. Once
 * connected it sends a what-0 handshake carrying its pid and replyTo, and the service answers with
 * a what-1 confirmation that stores the main pid. Later what-1 messages become response events on
 * the EventBus, and send2 turns request events into what-0 messages. Bind failures and connection
 * changes are posted as UnityConnectEvent.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.service.event.UnityConnectEvent;
import com.baidu.vrbrowser.service.event.UnityEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.internal.ServiceBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * 客户端通信
 */
public class UnityRequestMessenger extends BaseMessenger {

    private static final String TAG = "UnityRequestMessenger";

    private ServiceBinder serviceBinder;
    private Messenger messenger;
    private HandlerThread handlerThread;
    /**
     * Stays -1 until the service's confirmation arrives.
     */
    private int mainProcessId = -1;
    private ServiceConnectionCallback connection = new ServiceConnectionCallback() {

        @Override
        public void onConnected(ComponentName className, IBinder iBinder) {

            Logger2.debug(TAG, "[UnityTrace][unityclient] connected.");

            // what 0 plus the unityclient_connected key is what the service's callback treats as a
            // handshake rather than a request.
            Message msg = Message.obtain(null, 0);
            Bundle data = new Bundle();
            data.putBoolean("unityclient_connected", true);
            data.putInt("processid", android.os.Process.myPid());
            msg.setData(data);
            // Gives the service a channel back to this process's ResponseHandler; without it the
            // service cannot reply.
            msg.replyTo = messenger;
            try {

                serviceBinder.getMessenger().send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Posted after the send attempt, even if the send threw RemoteException and was only
            // printed.
            postConnectEvent(UnityConnectEvent.Reason.kMainServiceConnected);

        }

        @Override
        public void onDisconnected(ComponentName className) {

            Logger2.debug(TAG, "[UnityTrace][unityclient] disconnected.");

            super.onDisconnected(className);

            // Skips the event once release() has cleared connected.
            if (connected) {
                postConnectEvent(UnityConnectEvent.Reason.kMainServiceDisconnected);
            }

        }
    };

    @Override
    public boolean init(Context context) {

        synchronized (lock) {
            // connected means the bind was accepted, so repeat init calls return at once.
            if (connected) {
                return true;
            }

            Logger2.debug(TAG, "[UnityTrace][unityclient] init.");

            // HandlerThread.getLooper waits until the thread's looper exists, so the reply
            // Messenger gets a live looper and replies are handled off the main thread.
            handlerThread = new HandlerThread("UnityRequestMessenger");
            handlerThread.start();
            messenger = new Messenger(new ResponseHandler(handlerThread.getLooper()));

            serviceBinder = new ServiceBinder();
            serviceBinder.setConnectionCallback(connection);
            boolean sucess = serviceBinder.bind(context);
            // On bind failure the thread and reply Messenger are dropped and a bind-failed event
            // is posted; connected then mirrors the bind result.
            if (!sucess) {
                handlerThread.quit();
                handlerThread = null;
                messenger = null;
                postConnectEvent(UnityConnectEvent.Reason.kMainServiceBindFailed);
            }
            connected = sucess;
            return connected;
        }

    }

    @Override
    public void release() {

        synchronized (lock) {

            // Clears connected first, so a disconnect callback that arrives during teardown posts
            // nothing.
            if (connected) {
                Logger2.debug(TAG, "[UnityTrace][unityclient] unint.");
                connected = false;

                serviceBinder.unbind();
                serviceBinder.setConnectionCallback(null);
                serviceBinder = null;
                messenger = null;
                handlerThread.quit();
                handlerThread = null;
            }

        }

    }


    @Override
    public boolean isReady() {
        super.isReady();
        synchronized (lock)
        {
            if (serviceBinder == null) {
                return false;
            }
            // Asks the binder to make sure it is bound. Every failed check posts another
            // bind-failed event, and ServiceManager.isConnected lands here.
            boolean sucess = serviceBinder.ensureBound();
            if (!sucess) {
                postConnectEvent(UnityConnectEvent.Reason.kMainServiceBindFailed);
            }
            return sucess;
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            // Reflects the binder's own connection state, not the connected flag set by init.
            return serviceBinder != null && serviceBinder.isConnected();
        }
    }

    @Override
    public void send2(UnityEvent event) {
        try {
            if (event == null) {
                Logger2.error(TAG, "[UnityTrace][unityclient][send] event is null.");
                return;
            }

            // Events sent while unconnected are logged and dropped, not queued.
            if (!isConnected()) {
                Logger2.error(TAG, String.format("[UnityTrace][unityclient][send] connecte failed. data=%s", event.toString()));
                return;
            }

            Bundle bundle = UnityRequestEvent.toBundle(event);
            if (bundle == null) {
                Logger2.error(TAG, "[UnityTrace][unityclient][send] bundle is null.");
                return;
            }

            synchronized (lock) {
                // Uses what 0, the same as the handshake; the service tells them apart only by the
                // handshake key.
                serviceBinder.getMessenger().send(super.createMessage(bundle, 0));
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void postConnectEvent(UnityConnectEvent.Reason reson) {
        UnityConnectEvent event = new UnityConnectEvent();
        event.reason = reson;
        EventBus.getDefault().post(event);
    }

    /**
     * Runs on handlerThread's looper, so all replies from the service are handled there one at a
     * time.
     */
    private class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled here; other codes go to the default Handler behaviour.
            switch (msg.what) {
                case 1: {
                    Bundle data = msg.getData();

                    // 判断是否是响应主服务连接成功确认
                    if (data.containsKey("unityclient_connected_confirm")) {
                        synchronized (lock) {
                            Logger2.debug(TAG, "[UnityTrace][unityclient] received mainservice connected confirm.");
                            mainProcessId = data.getInt("processid");
                            // The confirmation is consumed here and never reaches the EventBus.
                            return;

                        }
                    }

                    // 分发事件

                    UnityEvent events = UnityResponseEvent.obtainResponse(data);
                    // Any other what-1 payload becomes a response event for local subscribers.
                    EventBus.getDefault().post(events);
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
