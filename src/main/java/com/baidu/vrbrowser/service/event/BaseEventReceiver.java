/*
 * Links the default EventBus to the messenger. Subscribers register on the default bus. post looks
 * up ServiceManager's current IMessenger on every call, so a later connect or disconnect takes
 * effect at once.
 */
package com.baidu.vrbrowser.service.event;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.messenger.IMessenger;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件接收器基类：在默认 EventBus 上订阅收到的事件，post 经 ServiceManager 当前的通信器
 * 把事件发给对方（本地模式下即回到本进程的 EventBus）
 */
public class BaseEventReceiver {
    private static final String TAG = "BaseEventReceiver";

    public void registerSubscriber(Object subscriber) {
        // Checking isRegistered first makes a repeat registration a no-op; EventBus throws for a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterSubscriber(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * 未建立通信时丢弃并记录日志
     */
    public void post(UnityEvent event) {
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger == null) {
            Logger2.error(TAG, "[UnityTrace] no messenger, dropped: " + event);
            return;
        }
        messenger.send2(event);
    }
}
