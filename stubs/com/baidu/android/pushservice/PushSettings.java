package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the push SDK's settings (the maker's SDK, not served by any registry): the debug
 * flag is only kept.
 */
public class PushSettings {
    public static boolean debugMode;

    public static void enableDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }
}
