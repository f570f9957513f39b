/*
 * Holds channel and push values as shared mutable statics that start as empty strings, and reads
 * one meta-data string for a key through ApplicationUtils.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;

import com.baidu.sw.library.utils.ApplicationUtils;

/**
 * 渠道号、推送通道 id 和推送日志
 */
public class ChannelConfig {
    public static String channel = "";
    public static String channelId = "";
    public static String pushLog = "";

    public static String getMetaValue(Context context, String key) {
        return ApplicationUtils.getMetaDataString(context, key);
    }
}
