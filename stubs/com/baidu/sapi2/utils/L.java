package com.baidu.sapi2.utils;

import android.util.Log;

/**
 * Stand-in for the sign-in SDK's log helper: errors go to the Android log.
 */
public class L {

    public static void e(Throwable throwable) {
        Log.e("sapi2", "error", throwable);
    }
}
