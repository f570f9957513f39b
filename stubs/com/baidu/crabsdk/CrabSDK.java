package com.baidu.crabsdk;

import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK (not served by any registry): a crash is only logged.
 */
public class CrabSDK {

    public static void uploadCrash(Throwable throwable) {
        Log.e("CrabSDK", "crash", throwable);
    }
}
