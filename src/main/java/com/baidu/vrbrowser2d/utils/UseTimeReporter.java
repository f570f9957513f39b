/*
 * Stores elapsed-time figures in preferences so they can be sent as usage events later if the
 * process ends without a normal report. recordUseTime turns four start timestamps into whole
 * seconds and stores them with a fragment id and the time of recording. clearUseTime resets all
 * six keys. reportExceptionalExit reads the values back, clears them, and posts an event for each
 * positive duration.
 */
package com.baidu.vrbrowser2d.utils;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.UsageTimeEvent;

import org.greenrobot.eventbus.EventBus;

public class UseTimeReporter {

    private static String TAG = UseTimeReporter.class.toString();

    // KEY
    private static String KEY_PROCESS_USE_TIME = "REPORT_PROCESS_USE_TIME";
    private static String KEY_PROCESS_LIVE_TIME = "REPORT_PROCESS_LIVE_TIME";
    private static String KEY_APP_USE_TIME = "REPORT_APP_USE_TIME";
    private static String KEY_PAGE_USE_TIME = "REPORT_PAGE_USE_TIME";
    private static String KEY_USE_TIME_RECORD_TIME = "REPORT_USE_TIME_RECORD_TIME";
    private static String KEY_FRAGMENT_ID = "REPORT_FRAGMENT_ID";

    /**
     * Times are in milliseconds; if either the page start or the app start is zero or negative,
     * nothing is stored, leaving earlier values in place. The process start values are not
     * checked.
     */
    public static void recordUseTime(long pageStart,
                                     long appStart,
                                     long processUseStart,
                                     long processLiveStart,
                                     int FragmentId) {

        if (pageStart <= 0 || appStart <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long pageUseTime = now - pageStart;
        long appUseTime = now - appStart;
        long processUseTime = now - processUseStart;
        long processLiveTime = now - processLiveStart;
        Logger2.debug(TAG, "record use time: page use time:" + (pageUseTime / 1000) + " appUseTime:" + (appUseTime / 1000));

        // Division truncates to whole seconds before the int cast, so 1999 ms is stored as 1 and
        // 90000 ms as 90.
        PreferenceHelper.getInstance().putInt(KEY_APP_USE_TIME, (int)(appUseTime / 1000));
        PreferenceHelper.getInstance().putInt(KEY_PAGE_USE_TIME, (int)(pageUseTime / 1000));
        PreferenceHelper.getInstance().putInt(KEY_FRAGMENT_ID, FragmentId);
        PreferenceHelper.getInstance().putLong(KEY_USE_TIME_RECORD_TIME, now);

        PreferenceHelper.getInstance().putInt(KEY_PROCESS_USE_TIME, (int)(processUseTime / 1000));
        PreferenceHelper.getInstance().putInt(KEY_PROCESS_LIVE_TIME, (int)(processLiveTime / 1000));
    }

    public static void clearUseTime() {
        Logger2.debug(TAG, "clear record use time.");

        PreferenceHelper.getInstance().putInt(KEY_APP_USE_TIME, 0);
        PreferenceHelper.getInstance().putInt(KEY_PAGE_USE_TIME, 0);
        // -1 marks that no fragment has been recorded, and a zero record time marks that no record
        // exists.
        PreferenceHelper.getInstance().putInt(KEY_FRAGMENT_ID, -1);
        PreferenceHelper.getInstance().putLong(KEY_USE_TIME_RECORD_TIME, 0L);

        PreferenceHelper.getInstance().putInt(KEY_PROCESS_USE_TIME, 0);
        PreferenceHelper.getInstance().putInt(KEY_PROCESS_LIVE_TIME, 0);
    }

    public static void reportExceptionalExit() {
        int processLiveTime = PreferenceHelper.getInstance().getInt(KEY_PROCESS_LIVE_TIME);
        int processUseTime = PreferenceHelper.getInstance().getInt(KEY_PROCESS_USE_TIME);
        int pageUseTime = PreferenceHelper.getInstance().getInt(KEY_PAGE_USE_TIME);
        int appUseTime = PreferenceHelper.getInstance().getInt(KEY_APP_USE_TIME);
        long recordTime = PreferenceHelper.getInstance().getLong(KEY_USE_TIME_RECORD_TIME);
        int fragmentId = PreferenceHelper.getInstance().getInt(KEY_FRAGMENT_ID);
        // Cleared before anything is posted, so a later call finds zeros and does not report the
        // same values again.
        clearUseTime();
        long now = System.currentTimeMillis();
        // A record time later than now, as after the clock moves back, skips reporting. Cleared
        // values pass this check but post nothing, because each event below requires a positive
        // duration.
        if (now > recordTime) {
            Logger2.debug(TAG, "report exceptional exit use time: app use time:" + appUseTime + " processLiveSeconds:" +
                                processLiveTime + " processUseSeconds:" + processUseTime + " pageUseTime:" + pageUseTime  +
                                " fragmentId:" + fragmentId);
            if (processLiveTime > 0) {
                EventBus.getDefault().post(new UsageTimeEvent.ProcessLiveTimeEvent(processLiveTime, 3));
            }
            if (processUseTime > 0) {
                EventBus.getDefault().post(new UsageTimeEvent.ProcessUsingTimeEvent(processUseTime, 3));
            }

            if (appUseTime > 0) {
                EventBus.getDefault().post(new UsageTimeEvent.TotalUsageEvent(appUseTime, 3));
            }
            if (pageUseTime > 0) {
                // The page event also carries the fragment id saved with the record.
                EventBus.getDefault().post(new UsageTimeEvent.PageUsageEvent(fragmentId, pageUseTime, 4));
            }
        } else {
            Logger2.debug(TAG, "try to report exceptional exit use time, but time not match!");
        }
    }
}
