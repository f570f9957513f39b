/*
 * Answers connectivity questions by getting the ConnectivityManager from the application context
 * and reading its active network on every call, with nothing cached between calls.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.sw.library.base.BaseApplication;

public class NetworkUtils {
    /**
     * 测试网络是否连接
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager conManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // When there is no active network, as with no connection at all, the result is not
        // connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * 测试当前是否处于wifi连接状态
     */
    public static boolean isWifi() {
        final ConnectivityManager conManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // Checks only the type of the active network and not whether it reports isConnected, and
        // isMobile below works the same way.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 测试当前是否处于移动连接状态
     */
    public static boolean isMobile() {
        final ConnectivityManager conManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 获取网络类型 (ConnectivityManager: TYPE_MOBILE, TYPE_WIFI)
     */
    public static int getNetworkType() {
        final ConnectivityManager conManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // -1 means there is no active network; any other value is a ConnectivityManager TYPE_
        // constant such as TYPE_WIFI.
        return networkInfo == null ? -1 : networkInfo.getType();
    }

    /**
     * 测试网络当前是否未连接
     */
    public static boolean isNetworkDisconnected() {
        return !isNetworkConnected();
    }

}
