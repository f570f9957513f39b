/*
 * Service end in the main process. init registers a MessageCallback with MessengerService. A
 * what-0 message carrying the handshake key records the client's pid and replyTo, gets a what-1
 * confirmation, and posts a local UnityConnectedRequest. Other what-0 messages become request
 * events on the EventBus, and send2 sends response events back through the saved replyTo with what
 * 1.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.service.event.UnityEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.internal.MessengerService;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务端通信
 */
public class UnityResponseMessenger extends BaseMessenger {

    private static final String TAG = "UnityResponseMessenger";

    /**
     * Null until the first handshake; each new handshake replaces it, so replies go to the latest
     * client.
     */
    private Messenger replyMessenger;
    private int unityProcessId = -1;
    private final MessageCallback callback = new MessageCallback() {

        @Override
        public void handleMessage(Message msg) {

            // Messages with any code other than 0 are dropped silently.
            switch (msg.what) {
                case 0: {
                    Bundle data = msg.getData();
                    // 是否是连接客户端连接事件
                    if (data.containsKey("unityclient_connected")) {
                        synchronized (lock) {
                            Logger2.debug(TAG, "[UnityTrace][mainservice] received unityclient connected.");
                            unityProcessId = data.getInt("processid");
                            // Must be stored before sendConfirmation, which sends through it.
                            replyMessenger = msg.replyTo;
                            sendConfirmation();
                            return;
                        }
                    }


                    // 分发事件
                    UnityEvent events = UnityRequestEvent.obtainRequest(data);
                    EventBus.getDefault().post(events);
                }
                break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean init(Context context) {

        synchronized (lock) {
            if (connected) {
                return true;
            }

            MessengerService.addCallback(callback);
            // No binding happens on this side; connection state comes from MessengerService
            // instead.
            connected = true;

            return connected;
        }
    }

    @Override
    public void release() {

        synchronized (lock) {

            if (connected) {

                connected = false;
                MessengerService.removeCallback(callback);
            }
        }
    }

    @Override
    public boolean isConnected() {

        synchronized (lock) {

            // Tracks the service's state, not the connected flag.
            return MessengerService.isConnected();

        }
    }


    @Override
    public void send2(UnityEvent event) {
        try {
            if (event == null) {
                Logger2.error(TAG, "[UnityTrace][mainservice][send] event is null.");
                return;
            }

            if (!isConnected()) {
                Logger2.error(TAG, String.format("[UnityTrace][mainservice][send] connecte failed. data=%s", event.toString()));
                return;
            }

            Bundle data = UnityResponseEvent.toBundle(event);
            if (data == null) {
                Logger2.error(TAG, "[UnityTrace][mainservice][send] bundle is null.");
                return;
            }

            synchronized (lock) {
                // what 1 matches the client's ResponseHandler case.
                replyMessenger.send(createMessage(data, 1));
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendConfirmation() {
        Bundle data = new Bundle();
        data.putBoolean("unityclient_connected_confirm", true);
        data.putInt("processid", android.os.Process.myPid());

        try {
            synchronized (lock) {
                // Sent under lock so it cannot interleave with a handshake that replaces
                // replyMessenger.
                replyMessenger.send(createMessage(data, 1));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Posted even if sending the confirmation threw, which tells local code a client has
        // attached.
        EventBus.getDefault().post(new UnityRequestEvent.UnityConnectedRequest());
    }

}
