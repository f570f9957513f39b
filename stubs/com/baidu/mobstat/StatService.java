package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mobile statistics SDK's entry point (not served by any registry). Nothing is
 * sent: the app key, the sending strategy and the pages started (a resumed activity starts a page
 * under its class name) are kept where a run can read them.
 */
public class StatService {
    public static String appKey;
    public static int logSenderDelay;
    public static SendStrategyEnum sendStrategy;
    public static int sendInterval;
    public static boolean onlyWifi;
    public static final List<String> pages = new ArrayList<String>();

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setLogSenderDelayed(int seconds) {
        logSenderDelay = seconds;
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
        sendStrategy = strategy;
        sendInterval = interval;
        onlyWifi = wifiOnly;
    }

    public static void onPageStart(Context context, String pageName) {
        pages.add(pageName);
    }

    public static void onResume(Context context) {
        pages.add(context.getClass().getName());
    }

    public static void onPause(Context context) {
    }
}
