package com.baidu.speech;

import android.os.Build;

import com.baidu.voicerecognition.android.DeviceIdUtil;

/**
 * Default session values sent to the decoder server: sample rate, app, platform, user id and
 * SDK version.
 */
public class Policy {
    static final String SDK_VERSION = "2.1.20";

    public static int sample(EventContext context) {
        return 16000;
    }

    /**
     * The app's id from the manifest meta-data, or its package name when there is none.
     */
    public static String app(EventContext context) {
        String appId = DeviceIdUtil.getAppId(context);
        return appId != null ? appId : context.getPackageName();
    }

    public static String pfm(EventContext context) {
        return "Android&" + Build.VERSION.RELEASE + "&" + Build.MODEL;
    }

    public static String uid(EventContext context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    public static String ver(EventContext context) {
        return SDK_VERSION;
    }
}
