package com.baidu.mobstat;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.sw.library.utils.DigestUtils;

/**
 * Stand-in for the mobile statistics SDK's device-id service (not served by any registry).
 * The ids come from the device's ANDROID_ID and Wi-Fi MAC address.
 */
public class CooperService {

    public String getCUID(Context context, boolean encrypted) {
        return DigestUtils.digest(androidId(context)).toUpperCase() + "|0";
    }

    public String getMacID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public String getDeviceId(TelephonyManager telephonyManager, Context context) {
        return androidId(context);
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
