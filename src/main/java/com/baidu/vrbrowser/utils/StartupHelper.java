/*
 * Tracks app launches in shared preferences: the date of the last launch, a count of launches that
 * day and the time of the very first launch. checkDailyFirstStartup must run before
 * recordDailyStartupCount in each launch. It sets the static dailyFirstStartup flag that the
 * counter reads, then overwrites the stored date with today. Dates are formatted in the device's
 * default time zone, so a day means a local calendar day.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartupHelper {

    private static final String TAG = "StartupHelper";
    /**
     * Starts true, so if checkDailyFirstStartup has not run in this process,
     * recordDailyStartupCount resets the stored count to 1.
     */
    private static boolean dailyFirstStartup = true;

    public static void checkDailyFirstStartup() {
        String savedDate = PreferenceHelper.getInstance().getStringOrDefault(PreferenceKeys.DAILY_STARTUP_TIME, "");
        Logger2.debug(TAG, "isDailyFirstStartup savedDate = " + savedDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strCurDate = sdf.format(new Date());

        // Any stored date other than today's, or none at all, marks the first launch of the day.
        // The stored date is then replaced, so later launches today see a match.
        if (savedDate.equals("") || !strCurDate.equals(savedDate)) {
            dailyFirstStartup = true;
        } else {
            dailyFirstStartup = false;
        }

        PreferenceHelper.getInstance().putString(PreferenceKeys.DAILY_STARTUP_TIME, strCurDate);
     }

    public static boolean isDailyFirstStartup() {
        return dailyFirstStartup;
    }

    //Read the recorded first startup time
    public static String getFirstStartTime() {
        String strTime = PreferenceHelper.getInstance().getStringOrDefault(PreferenceKeys.FIRST_STARTUP_TIME, "");
        Logger2.debug(TAG, "getFirstStartTime:" + strTime);
        return strTime;
    }

    /**
     * Writes the current date and time only when nothing is stored yet, so repeated calls keep the
     * time of the first launch.
     */
    public static void recordFirstStartTime() {
        String strTime = PreferenceHelper.getInstance().getString(PreferenceKeys.FIRST_STARTUP_TIME);
        if (strTime.isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.DATE_TIME_PATTERN);
            java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
            strTime = formatter.format(curDate);
            PreferenceHelper.getInstance().putString(PreferenceKeys.FIRST_STARTUP_TIME, strTime);
        }
    }

    //Record the number of daily launch
    public static void recordDailyStartupCount() {
        // Example: the first launch of a day stores 1; the next launch that day reads 1 and stores
        // 2.
        int dailyStartupCount = 1;

        if (isDailyFirstStartup()) {
            //this is daily first startup, reset count to 1
            Logger2.debug(TAG, "app is DailyFirstStartup dailyStartupCount:" + dailyStartupCount);
        } else {
            //not Daily First Statup, The daily startup times to add one.
            dailyStartupCount = PreferenceHelper.getInstance().getInt(PreferenceKeys.DAILY_STARTUP_COUNT);
            dailyStartupCount += 1;
            Logger2.debug(TAG, "app is not DailyFirstStartup dailyStartupCount:" + dailyStartupCount);
        }
        PreferenceHelper.getInstance().putInt(PreferenceKeys.DAILY_STARTUP_COUNT, dailyStartupCount);

    }

    public static int getDailyStartupCount() {
        int dailyStartupCount = PreferenceHelper.getInstance().getInt(PreferenceKeys.DAILY_STARTUP_COUNT);
        Logger2.debug(TAG, "getDailyStartupCount:" + dailyStartupCount);
        return dailyStartupCount;
    }

}
