/*
 * Checks, installs and launches other apps through the application context from ProcessUtils. That
 * context is not an Activity, so each Intent carries FLAG_ACTIVITY_NEW_TASK; without it,
 * startActivity from a non-Activity context throws.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.vrbrowser.utils.b.AppConstants;

import java.io.File;

/**
 * 应用安装、启动与检测
 */
public class AppManager {
    public static boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 requests no extra package details, since only whether the lookup succeeds
            // matters.
            ProcessUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开系统安装界面安装应用目录（AppConstants.APP_DIR_FILE）中的 apk 文件，文件不存在时返回 false
     */
    public static boolean installApp(String fileName) {
        File file = new File(AppConstants.APP_DIR_FILE, fileName);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type tells the system this is an APK, so the package installer handles the
        // Intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProcessUtils.getAppContext().startActivity(intent);
        return true;
    }

    public static void launchApp(String packageName) {
        Context context = ProcessUtils.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and then nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
