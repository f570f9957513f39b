/*
 * Filters android.util.Log calls by a process-wide minimum level, which setLogLevel sets. A
 * message is written only when its level is at or above that stored level. The default of -1 is
 * below LOG_LEVEL_V, so everything is logged until a higher level is set. Any level of 5 or more
 * silences every wrapper. log() routes a numeric level to the matching wrapper.
 */
package com.baidu.vr.vrplayer3d;

import android.util.Log;

class LogUtils {
    public static final int LOG_LEVEL_V = 0;
    public static final int LOG_LEVEL_D = 1;
    public static final int LOG_LEVEL_I = 2;
    public static final int LOG_LEVEL_W = 3;
    public static final int LOG_LEVEL_E = 4;

    /**
     * Static, so one setLogLevel call affects every caller in the process.
     */
    private static int logLevel = -1;

    static void setLogLevel(int level) {
        logLevel = level;
    }

    static void v(String tag, String message) {
        if (logLevel <= LOG_LEVEL_V)
            Log.v(tag, message);
    }

    static void v(String tag, String message, Throwable tr) {
        if (logLevel <= LOG_LEVEL_V)
            Log.v(tag, message, tr);
    }

    static void d(String tag, String message) {
        if (logLevel <= LOG_LEVEL_D)
            Log.d(tag, message);
    }

    static void d(String tag, String message, Throwable tr) {
        if (logLevel <= LOG_LEVEL_D)
            Log.d(tag, message, tr);
    }

    static void i(String tag, String message) {
        if (logLevel <= LOG_LEVEL_I)
            Log.i(tag, message);
    }

    static void i(String tag, String message, Throwable tr) {
        if (logLevel <= LOG_LEVEL_I)
            Log.i(tag, message, tr);
    }

    static void w(String tag, String message) {
        if (logLevel <= LOG_LEVEL_W)
            Log.w(tag, message);
    }

    static void w(String tag, String message, Throwable tr) {
        if (logLevel <= LOG_LEVEL_W)
            Log.w(tag, message, tr);
    }

    static void e(String tag, String message) {
        if (logLevel <= LOG_LEVEL_E)
            Log.e(tag, message);
    }

    static void e(String tag, String message, Throwable tr) {
        if (logLevel <= LOG_LEVEL_E)
            Log.e(tag, message, tr);
    }

    /**
     * For example, log(2, tag, msg) goes to i() and is written only when logLevel is 2 or lower.
     * Levels outside 0 to 4 match no branch and are dropped silently.
     */
    public static void log(int level, String tag, String message) {
        if (level == LOG_LEVEL_V)
            v(tag, message);
        else if (level == LOG_LEVEL_D)
            d(tag, message);
        else if (level == LOG_LEVEL_I)
            i(tag, message);
        else if (level == LOG_LEVEL_W)
            w(tag, message);
        else if (level == LOG_LEVEL_E)
            e(tag, message);
    }
}
