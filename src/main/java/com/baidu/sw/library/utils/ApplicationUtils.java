/*
 * Reads the app's own package data and works out how the current launch relates to earlier ones.
 * Package and application info are looked up by the application context's package name, and the
 * getters return null or 0 when a lookup fails. The two run-state methods compare a version stored
 * in preferences with the current one and save the current version when it differs. They cache the
 * outcome in static fields, so only the first call in a process touches preferences.
 */
package com.baidu.sw.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;

public class ApplicationUtils {

  public static PackageInfo getPackageInfo(Context context) {
    PackageInfo pi = null;

    PackageManager pm = context.getPackageManager();
    try {
      // The package name always comes from the application context; the argument only supplies the
      // PackageManager. A lookup failure is printed and yields null.
      pi = pm.getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return pi;
  }

  /**
   * 获取AndroidManifest.xml里的application
   */
  public static ApplicationInfo getApplicationInfo(Context context) {
    ApplicationInfo applicationInfo = null;
    PackageManager pm = context.getPackageManager();
    try {
      // GET_META_DATA is needed, otherwise metaData on the result stays null.
      applicationInfo =
          pm.getApplicationInfo(BaseApplication.getAppContext().getPackageName(),
              PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return applicationInfo;
  }

  public static String getVersionName(Context context) {
    PackageInfo pi = getPackageInfo(context);
    return null != pi ? pi.versionName : null;
  }

  public static int getVersionCode(Context context) {
    PackageInfo pi = getPackageInfo(context);
    return null != pi ? pi.versionCode : 0;
  }

  public static Bundle getMetaData(Context context) {
    Bundle meta = null;
    ApplicationInfo applicationInfo = getApplicationInfo(context);
    if (null != applicationInfo) {
      meta = applicationInfo.metaData;
    }
    return meta;
  }

  /**
   * Returns null if the application info, its metaData bundle, or a String under the key is
   * missing.
   */
  public static String getMetaDataString(Context context, String key) {
    String value = null;
    ApplicationInfo applicationInfo = getApplicationInfo(context);
    if (null != applicationInfo) {
      Bundle meta = applicationInfo.metaData;
      if (null != meta) {
        value = meta.getString(key);
      }
      return value;
    }
    return value;
  }

  public enum AppRunState {
    kAppRunStateUnknow,
    kAppRunStateFirstRunNewInstall,
    kAppRunStateFirstRunUpdate,
    kAppRunStateNotFirstRun;

    /**
     * Maps each state to a digit string from "0" to "3" in declaration order; a null argument
     * throws from the switch rather than returning the empty default.
     */
    public static String toString(AppRunState appRunState) {
      String state = "";
      switch (appRunState) {
        case kAppRunStateUnknow:
          state = "0";
          break;

        case kAppRunStateFirstRunNewInstall:
          state = "1";
          break;

        case kAppRunStateFirstRunUpdate:
          state = "2";
          break;

        case kAppRunStateNotFirstRun:
          state = "3";
          break;

        default:
          break;
      }
      return state;
    }
  }

  public static final String STORAGE_LOCAL = "本机存储";
  public static final String STORAGE_EXTERNAL = "外置存储";
  public static final String LAST_STORAGE_KEY = "LastStorage";
  public static final String LAST_OPEN_VERSION_KEY = "LastOpenVersion";
  public static final String LAST_OPEN_VERSION_CODE_KEY = "LastOpenVersionCode";

  public static final String SOFT_ID_KEY = "soft_id";
  public static final String SUPPLY_ID_KEY = "supply_id";
  public static final String CHANNEL_KEY = "BaiduMobAd_CHANNEL";
  public static final String FIRST_START_AFTER_UPDATE_KEY = "first_start_after_update";

  /**
   * Per-process caches: once either leaves kAppRunStateUnknow, its method never reads preferences
   * again. Name-based and code-based states use separate keys and are decided independently.
   */
  public static AppRunState appRunStateByVersionName = AppRunState.kAppRunStateUnknow;
  public static AppRunState appRunStateByVersionCode = AppRunState.kAppRunStateUnknow;

  public static AppRunState getAppRunStateByVersionName(Context context) {
    if (appRunStateByVersionName == AppRunState.kAppRunStateUnknow) {
      PreferenceHelper settings = PreferenceHelper.getInstance();
      String lastVer = settings.getString(LAST_OPEN_VERSION_KEY);
      String curVer = getVersionName(context);

      // Only an empty stored name counts as a fresh install; the current name is saved so the next
      // process sees a repeat run.
      if (lastVer.isEmpty()) {
        appRunStateByVersionName = AppRunState.kAppRunStateFirstRunNewInstall; // 首次启动
        PreferenceHelper.getInstance().putString(LAST_OPEN_VERSION_KEY, curVer);
      } else {
        // Example: stored 1.2 with current 1.3 gives FirstRunUpdate and stores 1.3; a later
        // process then reads 1.3 and gets NotFirstRun.
        if (lastVer.equals(curVer)) {
          appRunStateByVersionName = AppRunState.kAppRunStateNotFirstRun; // 已经启动过
        } else {
          appRunStateByVersionName = AppRunState.kAppRunStateFirstRunUpdate; // 升级后首次启动
          PreferenceHelper.getInstance().putString(LAST_OPEN_VERSION_KEY, curVer);
        }
      }
    }
    return appRunStateByVersionName;
  }

  public static AppRunState getAppRunStateByVersionCode(Context context) {
    if (appRunStateByVersionCode == AppRunState.kAppRunStateUnknow) {
      PreferenceHelper settings = PreferenceHelper.getInstance();
      int lastVer = settings.getIntOrDefault(LAST_OPEN_VERSION_CODE_KEY, -1);
      int curVer = getVersionCode(context);

      // -1 means no code was ever stored. Example: nothing stored gives FirstRunNewInstall and
      // saves 57; the next process reads 57 and gets NotFirstRun; after an upgrade to 58 it gets
      // FirstRunUpdate and saves 58.
      if (lastVer == -1) {
        appRunStateByVersionCode = AppRunState.kAppRunStateFirstRunNewInstall; // 首次启动
        PreferenceHelper.getInstance().putInt(LAST_OPEN_VERSION_CODE_KEY, curVer);
      } else {
        if (lastVer == curVer) {
          appRunStateByVersionCode = AppRunState.kAppRunStateNotFirstRun; // 已经启动过
        } else {
          appRunStateByVersionCode = AppRunState.kAppRunStateFirstRunUpdate; // 升级后首次启动
          PreferenceHelper.getInstance().putInt(LAST_OPEN_VERSION_CODE_KEY, curVer);
        }
      }
    }
    return appRunStateByVersionCode;
  }
}
