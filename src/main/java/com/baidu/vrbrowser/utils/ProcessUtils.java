/*
 * Sorts this app's processes by name. A name equal to the package is the main process, package
 * plus ":unity" is the Unity process, and any other name is unknown. Every query fetches
 * ActivityManager's running-process list again and treats an unavailable list as empty.
 * getCurrentProcessName finds this process by pid and falls back to the application's default
 * process name if the pid is not listed.
 */
package com.baidu.vrbrowser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.baidu.sw.library.base.BaseApplication;

import java.util.List;

/**
 * 进程相关工具：主进程名即包名，Unity 进程名以 ":unity" 结尾
 */
public class ProcessUtils {
    private static final String UNITY_PROCESS_SUFFIX = ":unity";

    public enum ProcessType {
        kProcessTypeUnknow,
        kProcessTypeMain,
        kProcessTypeUnity,
    }

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    public static Context getApplicationContext() {
        return getAppContext();
    }

    public static String getCurrentProcessName() {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // If this pid is not in the list, ApplicationInfo.processName is used, so this process is
        // then classified as the application's default process.
        return getAppContext().getApplicationInfo().processName;
    }

    public static ProcessType getCurrentProcessType() {
        return typeOf(getCurrentProcessName());
    }

    public static boolean isProcessTypeRunning(ProcessType type) {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses()) {
            if (typeOf(info.processName) == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnityProcessForeground() {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses()) {
            if (typeOf(info.processName) == ProcessType.kProcessTypeUnity) {
                // Only the first Unity entry is checked, and its importance must equal
                // IMPORTANCE_FOREGROUND exactly, so visible or foreground-service levels count as
                // not in the foreground.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private static ProcessType typeOf(String processName) {
        String packageName = getAppContext().getPackageName();
        if (packageName.equals(processName)) {
            return ProcessType.kProcessTypeMain;
        }
        if ((packageName + UNITY_PROCESS_SUFFIX).equals(processName)) {
            return ProcessType.kProcessTypeUnity;
        }
        return ProcessType.kProcessTypeUnknow;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses() {
        // Both getSystemService and getRunningAppProcesses may return null; either case becomes an
        // empty list, so callers can loop without null checks.
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        return list == null ? java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : list;
    }
}
