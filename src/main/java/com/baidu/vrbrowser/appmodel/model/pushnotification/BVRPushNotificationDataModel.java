/*
 * Describes push notification payloads: a PushNotificationItem pairs an id with a PushAction. The
 * action's type selects which string keys its kvpairs map must hold, and its optional
 * PushTimeControl limits when it may appear. The three checks on an item build on one another:
 * canShow calls isValid, which calls isLegal, so an item that can be shown is also well-formed and
 * unexpired. PushAction's getters read the same key constants that isLegal checks.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import java.util.List;
import java.util.Map;

public class BVRPushNotificationDataModel {

    public enum EBVRPushNotificationActionType {
        EBVRPNAT_MSG_PUSH(1),
        EBVRPNAT_ICON_MODIFICATION(2);
        private final int value;
        EBVRPushNotificationActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EBVRPushNotificatonActionSource {
        EBVRPNAT_CONTENT_PLATFORM_AUTO(1),
        EBVRPNAT_OPERATION_PLATFORM_AUTO(2),
        EBVRPNAT_MANUAL(3),
        EBVRPNAT_APP_CONFIG_AUTO_GENERATE(4);
        private final int value;
        EBVRPushNotificatonActionSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Keys of PushAction.kvpairs; both isLegal and the getters below rely on them.
     */
    public static String BVRPNsKey_msgtitle = "msgtitle";
    public static String BVRPNsKey_msgcontent = "msgcontent";
    public static String BVRPNsKey_msguri = "msguri";
    public static String BVRNsKey_listtitle = "listtitle";
    public static String BVRNsKey_badgenum = "badgenum";
    public static String BVRNsKey_newicon = "newicon";


    public static class PushMessage {
        public String msgId;
        public String softId;
        public String msg;
    }

    public static class PushNotificationList {
        public List<PushMessage> msgList;
        public String lastFetchTimestamp;
    }

    public static class PushNotificationItem {
        public String id;
        public PushAction action;

        /**
         * Requires kvpairs to be non-null whenever type is 1 or 2. A message push needs title,
         * content and uri all present. An icon change needs a badge number or a new icon, and
         * either one is enough. Any other type code is rejected.
         */
        public boolean isLegal() {
            if (id == null || action == null) {
                return false;
            }

            if (action.type == EBVRPushNotificationActionType.EBVRPNAT_MSG_PUSH.getValue()) {
                return action.kvpairs.containsKey(BVRPNsKey_msgtitle)
                    && action.kvpairs.containsKey(BVRPNsKey_msgcontent)
                    && action.kvpairs.containsKey(BVRPNsKey_msguri);
            } else if (action.type == EBVRPushNotificationActionType.EBVRPNAT_ICON_MODIFICATION.getValue()) {
                return  action.kvpairs.containsKey(BVRNsKey_badgenum)
                        || action.kvpairs.containsKey(BVRNsKey_newicon);
            }

            return false;
        }

        public boolean isValid() {
            boolean ret = isLegal();
            if (!ret) {
                return ret;
            }

            // Times are epoch seconds, which matches the division by 1000, and zero means no
            // expiry. With expiretime 1000, a current time of 1000 is still valid and 1001 is not.
            if (action.timecontrol != null && action.timecontrol.expiretime != 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime > action.timecontrol.expiretime)
                    return false;
            }

            return true;
        }

        public boolean canShow() {
            boolean ret = isValid();
            if (!ret)
                return ret;

            // A zero showtime allows showing at once. Otherwise the item waits until the current
            // second reaches showtime: showtime 500 blocks at 499 and allows at 500.
            if (action.timecontrol != null && action.timecontrol.showtime != 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime < action.timecontrol.showtime) {
                    return false;
                }
            }

            return true;
        }
    }

    public static class PushAction {
        public int source;
        public int type;
        public PushTimeControl timecontrol;
        public Map<String, String> kvpairs;

        public String getMsgTitle() {
            return kvpairs.get(BVRPNsKey_msgtitle);
        }

        public String getMsgContent() {
            return kvpairs.get(BVRPNsKey_msgcontent);
        }

        public String getMsgUri() {
            return kvpairs.get(BVRPNsKey_msguri);
        }

        public String getListTitle() {
            return kvpairs.get(BVRNsKey_listtitle);
        }

        public int getBadgeNum() {
            String badgeNumText = kvpairs.get(BVRNsKey_badgenum);
            // A missing badge entry gives 0; text that is not an integer makes parseInt throw
            // NumberFormatException.
            return badgeNumText != null ? Integer.parseInt(badgeNumText) : 0;
        }

        public String getIconImage() {
            return kvpairs.get(BVRNsKey_newicon);
        }

    }

    public static class PushTimeControl {
        public long showtime;
        public long expiretime;
    }
}
