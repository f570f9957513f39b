/*
 * Holds the push notification settings as plain public fields with defaults, plus nested types for
 * the forbidden display windows and the idle-day reminders. The enums only supply the int codes
 * that these fields store, so the fields are compared as ints rather than as enum constants.
 * ForbiddenShowTime.matchCurrentTime decides whether the present moment falls inside one
 * configured daily window.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BVRPushNotificationConfigModel {

    /**
     * The int value, not the constant, is what enable_update_remind stores: 0 means off and 1
     * means on.
     */
    public enum EBVRPushNotificationUpateReminder{
        EBVR_PUSH_NOTIFICATION_UPATE_REMINDER_CLOSE(0),
        EBVR_PUSH_NOTIFICATION_UPATE_REMINDER_OPEN(1);

        private final int value;

        EBVRPushNotificationUpateReminder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EBVRPushNotificationConfigTiming{
        EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_FOREGROUND_ONLY(1),
        EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_BACKGROUND_ONLY(2),
        EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_BOTH(3);

        private final int value;

        EBVRPushNotificationConfigTiming(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EBVRPushNotificationConfigPriority{
        EBVR_PUSH_NOTIFICATION_CONFIG_PRIORITY_FIFO(1),
        EBVR_PUSH_NOTIFICATION_CONFIG_PRIORITY_FILO(2);

        private final int value;

        EBVRPushNotificationConfigPriority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Package-private constructor: code in other packages cannot create instances directly.
     */
    BVRPushNotificationConfigModel(){}

    // 配置推送消息的执行策略，默认：FIFO
    public int action_priority = EBVRPushNotificationConfigPriority.EBVR_PUSH_NOTIFICATION_CONFIG_PRIORITY_FIFO.getValue();

    public int archive = 1;

    // 定义是否提醒图标修改的信息
    public int enable_update_remind = EBVRPushNotificationUpateReminder.EBVR_PUSH_NOTIFICATION_UPATE_REMINDER_OPEN.getValue();

    // 两次推送消息之间的最小间隔时间
    public long msg_action_interval = 10;

    // 推送的投放时机：1 前台，2 后台，3 前后台 都可以
    public int msg_action_timing = EBVRPushNotificationConfigTiming.EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_BOTH.getValue();

    // 两次图标修改之间的最小间隔时间
    public long icon_action_interval = 30;

    // 两次推送消息图标角标更新之间的最小间隔时间
    public int unread_badge_interval = 360;

    // 设置推送图标的默认链接
    public String new_icon_url = null;

    // 定义闲置日提醒信息的格式
    public String default_inactive_reminder_format = null;

    // 配置禁止展示推送消息的时间
    public List<ForbiddenShowTime> forbidden_show_time = null;

    // 定义闲置日提醒的配置信息
    public List<InactiveReminderConfig> inactive_reminder_config = null;


    /**
     * One daily window in which push messages must not be shown; start and end are times of day
     * that must parse as HH:mm:ss once today's date is put in front of them.
     */
    public static class ForbiddenShowTime {

        // 返回当前时间是否在不可展示推送消息时间区间范围内
        boolean matchCurrentTime() {

            Date curDate = new Date();
            Date startTime = null;
            Date endTime = null;

            // Both bounds are pinned to today's date, so the same window applies again every day.
            SimpleDateFormat curSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String curDateString = curSimpleDateFormat.format(curDate);

            SimpleDateFormat fullSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTimeText = String.format("%s %s", curDateString, start);
            String endTimeText = String.format("%s %s", curDateString, end);

            try {
                 startTime = fullSimpleDateFormat.parse(startTimeText);
                 endTime = fullSimpleDateFormat.parse(endTimeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A parse failure leaves a bound null, and the window then counts as not forbidden.
            if (startTime == null || endTime == null) {
                return false;
            }

            // An end earlier than the start means the window wraps past midnight. For 22:00:00 to
            // 06:00:00, at 23:30 the first test holds and at 05:00 the second holds, while at
            // 12:00 neither does, so noon is the time that is allowed.
            if (endTime.compareTo(startTime) < 0) {
                return curDate.compareTo(startTime) >= 0 || curDate.compareTo(endTime) <= 0;
            }

            // An ordinary window, inclusive at both ends to the second: for 12:00:00 to 14:00:00,
            // 13:00 matches while 14:00:01 does not.
            if (curDate.compareTo(startTime) < 0 || curDate.compareTo(endTime) > 0) {
                return false;
            }

            return true;
        }


        private String start;
        private String end;
    }

    public static class InactiveReminderConfig {
        int day_count;
        String remind_string;
    }
}
