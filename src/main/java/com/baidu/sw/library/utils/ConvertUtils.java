/*
 * Conversion helpers: copies a Bundle into a JSONObject, scales between dp and pixels using the
 * application's display density, and converts inches to meters.
 */
package com.baidu.sw.library.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.sw.library.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转换工具类
 */
public class ConvertUtils {
  public static JSONObject bundleToJson(Bundle bundle) {
    JSONObject convert = new JSONObject();
    for (String key : bundle.keySet()) {
      try {
        Object value = bundle.get(key);
        // Any JSONException discards the whole result and returns null rather than a partial
        // object.
        convert.put(key, value);
      } catch (JSONException e) {
        convert = null;
        break;
      }
    }

    return convert;
  }

  // dp单位转换为像素
  public static float dpToPx(float dp) {
    Resources r = BaseApplication.getAppContext().getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
    // densityDpi / 160 is the scale factor: at 480 dpi, 10 dp gives 10 * 3 = 30 px. The float
    // literal keeps the division from truncating, and pxToDp divides by the same factor.
    float px = dp * (metrics.densityDpi / 160F);
    return px;
  }

  // 像素单位转换为dp
  public static float pxToDp(float px) {
    Resources r = BaseApplication.getAppContext().getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
    float dp = px / (metrics.densityDpi / 160F);
    return dp;
  }

  // 英寸到米的转换
  public static double inchToMeter(double inch) {
    return inch / 39.37;
  }
}
