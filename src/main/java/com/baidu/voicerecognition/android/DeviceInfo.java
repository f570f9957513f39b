/*
 * Builds a client id string of the device id, a '|', and the app id reversed, using "0" when no
 * app id is available.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.text.TextUtils;

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static String getClientId(Context context) {
        String deviceID = getDeviceInfo(context);
        String appID = DeviceIdUtil.getAppId(context);
        if (TextUtils.isEmpty(appID)) {
            appID = "0";
        }
        StringBuffer sb = new StringBuffer(appID);
        // Example: app id "123" becomes "321".
        appID = sb.reverse().toString();
        String randomStr = deviceID + "|" + appID;
        return randomStr;
    }

    private static String getDeviceInfo(Context context) {
        String deviceID = DeviceIdUtil.getDeviceId(context);
        return deviceID;
    }
}
