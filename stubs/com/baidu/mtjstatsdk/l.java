package com.baidu.mtjstatsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the mobile statistics SDK (the maker's, obfuscated, not served): events and
 * settings are only logged.
 */
public class l {
    private static final String TAG = "mtjstatsdk";

    /**
     * An event with its label.
     */
    public static void a(Context context, String eventId, String label, String appKey) {
        Log.i(TAG, "event " + eventId + "=" + label);
    }

    /**
     * Debug mode of the SDK.
     */
    public static void a(boolean debug, String appKey) {
        Log.i(TAG, "debug " + debug);
    }

    /**
     * The app's channel.
     */
    public static void a(Context context, String channel, boolean withPrefix, String appKey) {
        Log.i(TAG, "channel " + channel);
    }

    /**
     * The app's version.
     */
    public static void a(String version, String appKey) {
        Log.i(TAG, "version " + version);
    }
}
