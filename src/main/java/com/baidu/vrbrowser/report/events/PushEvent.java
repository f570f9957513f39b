/*
 * Push event payloads. The notification event keeps its six values in final fields set once by its
 * constructor, and it declares int constants for process mode and user type. The URL and message
 * types use plain mutable fields, and the two message types share one shape.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Push statistical event.
 */
public class PushEvent {
    /**
     * 消息推送相关的上报.
     */
    public static class PushNotificationEvent {
        /**
         * 进程模式.
         */
        public static final int PROCESS_MODE_FOREGROUND = 1;
        /**
         * Process mode values are 1 for foreground and 2 for background. The numbering starts at
         * 1, so 0 is not one of the named modes.
         */
        public static final int PROCESS_MODE_BACKGROUND = 2;

        /**
         * 用户类型.
         */
        public static final int USER_TYPE_NORMAL = 1;
        /**
         * User type values are 1 for normal and 2 for VIP, again starting at 1.
         */
        public static final int USER_TYPE_VIP = 2;
        public PushNotificationEvent(int processMode, String notificationContent, String notificationUrl, String processName, String userType, int pushSource) {
            this.processMode = processMode;
            this.notificationContent = notificationContent;
            this.notificationUrl = notificationUrl;
            this.processName = processName;
            this.userType = userType;
            this.pushSource = pushSource;
        }

        /**
         * All six fields are final, so they are fixed after construction and the event cannot be
         * retargeted. Any object a String points to is unaffected by this.
         */
        public final int processMode;
        public final String notificationContent;
        public final String notificationUrl;
        public final String processName;
        public final String userType;
        public final int pushSource;
    }

    public static class PushUrlEvent {
        public PushUrlEvent(String url) {
            this.url = url;
        }
        public String url;
    }

    public static class MessageEvent {
        public MessageEvent(String msgContent, String msgId) {
            this.msgContent = msgContent;
            this.msgId = msgId;
        }
        public String msgContent;
        public String msgId;
    }

    /**
     * Same fields and constructor as MessageEvent; only the class marks a message reply.
     */
    public static class MessageReplyEvent {
        public MessageReplyEvent(String msgContent, String msgId) {
            this.msgContent = msgContent;
            this.msgId = msgId;
        }
        public String msgContent;
        public String msgId;
    }
}
