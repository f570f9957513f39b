/*
 * Defines the push notification service's operations on top of Lifecycle: starting and stopping
 * delivery, clearing the app badge, passing on the clicked message, and holding the router that
 * handles a message's uri and content.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.content.Context;

import com.baidu.sw.library.base.Lifecycle;

public interface PushNotificationService extends Lifecycle {


    void start();

    void stop();

    void clearBadgeNum();

    /**
     * Passing clear as true takes the item, so a second call returns null.
     */
    ClickedMsgItem getCurrentClickedBVRPNItem(boolean clear);

    void setCurrentClickedBVRPNItem(ClickedMsgItem clickedItem);

    void setNotificationRouter(NotificationRouter currentActivity);

    NotificationRouter getNotificationRouter();


    /**
     * Carries a clicked message's id, content and uri between the code that sets it and the code
     * that reads it.
     */
    class ClickedMsgItem {
        public ClickedMsgItem(String id, String content, String uri) {
            this.id = id;
            this.content = content;
            this.uri = uri;
        }
        public String id;  // 该消息的Id
        public String content;
        public String uri;
    }

    /**
     * 用于路由通知消息的uri和内容
     */
    public abstract static class NotificationRouter {
        /**
         * Receives the context, the message uri and its content.
         */
        public abstract void route(Context context, String uri, String content);
    }
}
