package com.baidu.crabsdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK (not served by any registry): a crash is only logged; the
 * activity pause/resume hooks do nothing.
 */
public class CrabSDK {

    public static void uploadCrash(Throwable throwable) {
        Log.e("CrabSDK", "crash", throwable);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
