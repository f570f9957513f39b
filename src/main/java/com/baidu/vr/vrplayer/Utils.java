/*
 * Reads the SDK version name and code from the host app's manifest meta data. getMetaData asks
 * getApplicationInfo for the package info, and each step yields null on failure, so the public
 * getters fall back to null or 0 instead of throwing.
 */
package com.baidu.vr.vrplayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Utils工具类，主要获取meta data信息
 */
public class Utils {

    /**
     * 利用PackageManager,获取meta data中配置的版本名称
     */
    public static String getVersionName(Context appContext) {
        Bundle bundle = getMetaData(appContext);
        String version = null;
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent.
            version = bundle.getString("vrplayer2dSdkVersionName");
        }
        return version;
    }
    
    /**
     * 利用PackageManager,获取meta data中配置的版本号
     */
    public static int getVersionCode(Context appContext) {
        Bundle bundle = getMetaData(appContext);
        int versionCode = 0;
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent or holds another type.
            versionCode = bundle.getInt("vrplayer2dSdkVersionCode");
        }
        return versionCode;
    }

    private static ApplicationInfo getApplicationInfo(Context appContext) {
        final PackageManager pm = appContext.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            // GET_META_DATA is required: without it metaData is not filled in.
            applicationInfo = pm.getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is logged and swallowed, so callers just see null.
            e.printStackTrace();
            LogUtils.e("DallaVioPlayer", "PackageManager.NameNotFoundException : " + e.toString());
        }
        return applicationInfo;
    }

    private static Bundle getMetaData(Context appContext) {
        Bundle bundle = null;
        ApplicationInfo applicationInfo = getApplicationInfo(appContext);
        if (applicationInfo != null) {
            // metaData itself may be null when the manifest declares no meta-data entries.
            bundle = applicationInfo.metaData;
        }
        return bundle;
    }
}
