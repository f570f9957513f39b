/*
 * Keeps app-wide state in static fields set up in onCreate: the instance as the global Context,
 * the launch and last-active times, and a count of started activities that lifecycle callbacks
 * keep and isForeground reads. The cuid comes from SystemUtils on the first request and is then
 * cached; getEncodedCuid builds on it. The static getters that use the instance, getAppContext and
 * getAppId, need onCreate to have run first.
 */
package com.baidu.sw.library.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.sw.library.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 应用基类：全局 Context、cuid、渠道号（supply id，即 app id）、前后台状态、启动和活跃时间
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static String cuid;
    private static long launchTime;
    private static long lastActiveTime;
    /**
     * 已 start 未 stop 的 Activity 数
     */
    private static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        launchTime = System.currentTimeMillis();
        startedActivities = 0;
        // Last-active starts at the launch time and changes only through setLastActiveTime.
        lastActiveTime = launchTime;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Raised here and lowered in onActivityStopped, so the count is the number of
                // activities between start and stop; the callbacks run on the main thread.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls fetch the cuid only once; if SystemUtils returns
     * null, the fetch runs again on the next call.
     */
    public static synchronized String getCuid() {
        if (cuid == null) {
            cuid = SystemUtils.getCuid();
        }
        return cuid;
    }

    /**
     * URL 编码后的 cuid，用于拼接请求参数
     */
    public static String getEncodedCuid() {
        try {
            // Encodes the cuid for a query string, so "a b/c" becomes "a+b%2Fc"; the catch returns
            // the raw cuid, although UTF-8 is always available in Java.
            return URLEncoder.encode(getCuid(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return getCuid();
        }
    }

    /**
     * 渠道号，小于 10000 表示调试包
     */
    public static int getAppId() {
        return SystemUtils.getSupplyId(getAppContext());
    }

    public static boolean isForeground() {
        // True while at least one activity is started and not yet stopped.
        return startedActivities > 0;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    public static void setLastActiveTime(long time) {
        lastActiveTime = time;
    }
}
