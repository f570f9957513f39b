/*
 * Static entry points for host apps: they forward the debug flag and app key to Reporter and
 * return the SDK version that Utils reads from manifest meta data.
 */
package com.baidu.vr.vrplayer;

import android.content.Context;

import com.baidu.vr.vrbase.report.Reporter;

public class VrPlayerSDK {

    @SuppressWarnings("static-access")
    public static void setDebug(boolean debug) {
        Reporter.setMode(debug);
    }

    /**
     * 获取当前SDK版本号
     * 
     * @return SDK版本号
     */
    public static int getVersionCode(Context appContext) {
        // Gives 0 when the meta data has no version code.
        return Utils.getVersionCode(appContext);
    }

    /**
     * 获取当前SDK版本名
     * 
     * @return SDK版本名
     */
    public static String getVersionName(Context appContext) {
        return Utils.getVersionName(appContext);
    }

    /**
     * 设置用户appkey
     */
    public static void setAppKey(String key) {
        Reporter.setAppKey(key);
    }
}
