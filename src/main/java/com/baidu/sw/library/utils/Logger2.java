/*
 * Thin gate over android.util.Log: each level's calls pass through only while that level's flag is
 * set. All flags start true, and setLevel recomputes them together from one threshold.
 */
package com.baidu.sw.library.utils;

import android.util.Log;

public class Logger2 {

  /**
   * Static flags shared by every caller in the process, so one setLevel call changes all logging
   * at once.
   */
  private static boolean verboseEnabled = true; // verbose
  private static boolean debugEnabled = true; // debug
  private static boolean infoEnabled = true; // info
  private static boolean warnEnabled = true; // warn
  private static boolean errorEnabled = true; // error

  /**
   * Levels at or above the threshold stay on: 0 or any negative value enables all five, 2 keeps
   * info, warn and error, and 5 or more turns everything off.
   */
  public static void setLevel(int level) {
    verboseEnabled = level <= 0;
    debugEnabled = level <= 1;
    infoEnabled = level <= 2;
    warnEnabled = level <= 3;
    errorEnabled = level <= 4;
  }

  public static void verbose(String tag, String msg) {
    if (verboseEnabled) {
      Log.v(tag, msg);
    }
  }

  public static void verbose(String tag, String msg, Throwable tr) {
    if (verboseEnabled) {
      Log.v(tag, msg, tr);
    }
  }

  public static void debug(String tag, String msg) {
    if (debugEnabled) {
      Log.d(tag, msg);
    }
  }

  public static void debug(String tag, String msg, Throwable tr) {
    if (debugEnabled) {
      Log.d(tag, msg, tr);
    }
  }

  public static void info(String tag, String msg) {
    if (infoEnabled) {
      Log.i(tag, msg);
    }
  }

  public static void info(String tag, String msg, Throwable tr) {
    if (infoEnabled) {
      Log.i(tag, msg, tr);
    }
  }

  public static void warn(String tag, String msg, Throwable tr) {
    if (warnEnabled) {
      Log.w(tag, msg, tr);
    }
  }

  public static void warn(String tag, String msg) {
    if (warnEnabled) {
      Log.w(tag, msg);
    }
  }

  /**
   * Logs the exception with no message text.
   */
  public static void warn(String tag, Throwable tr) {
    if (warnEnabled) {
      Log.w(tag, tr);
    }
  }

  public static void error(String tag, String msg, Throwable tr) {
    if (Logger2.errorEnabled) {
      Log.e(tag, msg, tr);
    }
  }

  public static void error(String tag, String msg) {
    if (Logger2.errorEnabled) {
      Log.e(tag, msg);
    }
  }
}
