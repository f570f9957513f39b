/*
 * Groups device helpers: identifiers from CooperService, ListView height measurement, crash upload
 * through CrabSDK, screen-state checks, and window and status bar metrics. It also keeps supply id
 * and channel values in preferences. cacheSupplyAndChannel copies them from manifest meta-data on
 * the first run after an install or update. getSupplyId and getChannel read preferences first and
 * fall back to meta-data, and supplyId is additionally held in a static field they share.
 */
package com.baidu.sw.library.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.CooperService;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;

import java.lang.reflect.Field;

public class SystemUtils {

  public static String getCuid() {
    // 获取cuid
    CooperService cooperService = new CooperService();
    return cooperService.getCUID(BaseApplication.getAppContext(), true);
  }

  /**
   * 获取mac地址
   *
   * @return mac地址信息
   */
  public static String getMacId() {
    CooperService cooperService = new CooperService();
    return cooperService.getMacID(BaseApplication.getAppContext());
  }

  /**
   * 获取设备号
   *
   * @param telephonyManager
   * @return 设备号
   */
  public static String getDeviceId(TelephonyManager telephonyManager) {
    CooperService cooperService = new CooperService();
    return cooperService.getDeviceId(telephonyManager, BaseApplication.getAppContext());
  }

  /**
   * 重新计算ListVew高度
   *
   * @param listView
   */
  public static void setListViewHeight(ListView listView) {
    // 获取listView的adapter
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }
    // Each item is built fresh from the adapter with no recycled view and measured against the
    // list's current width, so the list should already be laid out.
    int totalHeight = 0;
    int width = listView.getWidth();
    int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
    // The height spec of 0 is UNSPECIFIED, so each item reports its full natural height.
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
      // listAdapter.getCount()返回数据项的数目
      View listItem = listAdapter.getView(i, null, listView);
      // 计算子项View的宽高
      listItem.measure(itemWidthSpec, 0);
      // 统计所有子项的总高度
      totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Dividers sit only between items: 3 items of 100 px with a 2 px divider give 300 + 2 * 2 =
    // 304.
    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
    // listView.getDividerHeight()获取子项间分隔符占用的高度
    // params.height最后得到整个ListView完整显示需要的高度
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  public static void uploadException(Throwable throwable) {
    if (throwable != null) {
      // A null throwable is ignored entirely; otherwise its message is logged at info level before
      // the upload.
      Logger2.info("uploadExceptToCrab", throwable.getMessage());
      // 上传
      CrabSDK.uploadCrash(throwable);
    }
  }

  public static boolean isScreenOn(Context context) {
    int version = Build.VERSION.SDK_INT;
    boolean screenOn = false;
    // Every display is checked, and any display not in STATE_OFF counts as on, dozing included;
    // older versions ask PowerManager instead.
    if (version >= 20) { // 20 => android 4.4W
      DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      for (Display display : dm.getDisplays()) {
        if (display.getState() != Display.STATE_OFF) {
          screenOn = true;
        }
      }
    } else {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // noinspection deprecation
      screenOn = pm.isScreenOn();
    }

    return screenOn;
  }

  /**
   * 获取可见区域顶点
   */
  public static int getVisibleTop(Activity activity) {
    Rect r = new Rect();
    // 测量屏幕
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    return r.top;
  }

  /**
   * Get the status bar height
   *
   * @param activity Activity
   * @return the status bar height
   */
  public static int getStatusBarHeight(Activity activity) {
    // Reads the resource id of the framework's status_bar_height dimension by reflection, then
    // resolves it to pixels with the activity's resources. Every failure, including a null
    // activity, returns -1.
    try {
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      if (clazz == null) {
        return -1;
      }
      Object obj = clazz.newInstance();
      if (clazz.getField("status_bar_height") == null
          || clazz.getField("status_bar_height").get(obj) == null) {
        return -1;
      }
      Field field = clazz.getField("status_bar_height");
      int x = Integer.parseInt(field.get(obj).toString());
      if (activity == null || activity.getResources() == null) {
        return -1;
      }
      return activity.getResources().getDimensionPixelSize(x);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  public static void cacheSupplyAndChannel(Context context) {
    // The flag is read and then cleared at once, so it suppresses meta-data caching for this one
    // call only.
    boolean firstStartAfterUpdate =
        PreferenceHelper.getInstance().getBooleanOrDefault(
            ApplicationUtils.FIRST_START_AFTER_UPDATE_KEY, false);
    if (firstStartAfterUpdate) {
      PreferenceHelper.getInstance().putBoolean(ApplicationUtils.FIRST_START_AFTER_UPDATE_KEY,
          false);
    }

    ApplicationUtils.AppRunState appRunState =
        ApplicationUtils.getAppRunStateByVersionCode(context);
    // Meta-data is copied to preferences only on the first run after an install or upgrade, judged
    // by version code, and only when the flag was not set.
    if (appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate
        || appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall) {
      if (!firstStartAfterUpdate) {
        Bundle bundle = ApplicationUtils.getMetaData(context);
        if (bundle != null) {
          supplyId = bundle.getInt(ApplicationUtils.SUPPLY_ID_KEY);
          // Only supply ids of 10000 or more are persisted. Any smaller value, including the 0
          // getInt returns for a missing key, still sets the static cache, which getSupplyId then
          // returns without further lookups.
          if (supplyId >= 10000) {
            PreferenceHelper.getInstance().putInt(ApplicationUtils.SUPPLY_ID_KEY, supplyId);
          }

          String channelValue = bundle.getString(ApplicationUtils.CHANNEL_KEY);
          if (channelValue != null && !channelValue.isEmpty()) {
            PreferenceHelper.getInstance().putString(ApplicationUtils.CHANNEL_KEY, channelValue);
          }
        }
      }
    }
  }

  /**
   * Process-wide cache shared with cacheSupplyAndChannel; -1 means unresolved, and any value of 0
   * or more stops further lookups.
   */
  static int supplyId = -1;

  public static int getSupplyId(Context context) {
    // Lookup order is cache, then preferences (-1 if absent), then meta-data. Example: a meta-data
    // value of 12345 is cached and stored, while 500 is returned for this process but not stored.
    if (SystemUtils.supplyId < 0) {
      SystemUtils.supplyId =
          PreferenceHelper.getInstance().getIntOrDefault(ApplicationUtils.SUPPLY_ID_KEY, -1);
      if (SystemUtils.supplyId < 0) {
        Bundle bundle = ApplicationUtils.getMetaData(context);
        if (bundle != null) {
          supplyId = bundle.getInt(ApplicationUtils.SUPPLY_ID_KEY);
          if (supplyId >= 10000) {
            PreferenceHelper.getInstance().putInt(ApplicationUtils.SUPPLY_ID_KEY, supplyId);
          }
        }
      }
    }
    Logger2.debug("Utility", "getSupplyID " + SystemUtils.supplyId);
    return SystemUtils.supplyId;
  }

  public static String getChannel(Application application) {
    String value =
        PreferenceHelper.getInstance().getString(ApplicationUtils.CHANNEL_KEY);
    // An empty stored channel triggers the manifest lookup; a non-empty result is stored, but null
    // is returned when the manifest has none.
    if (value.isEmpty()) {
      value = ApplicationUtils.getMetaDataString(application, ApplicationUtils.CHANNEL_KEY);
      if (value != null && !value.isEmpty()) {
        PreferenceHelper.getInstance().putString(ApplicationUtils.CHANNEL_KEY, value);
      }
      Logger2.debug("Utility", "getChannel new");
    }
    {
      Logger2.debug("Utility", "getChannel " + value);
    }
    return value;
  }
}
