/*
 * Sets the app key on StatService and starts page tracking with it.
 */
package com.baidu.vrbrowser.utils.e;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度移动统计：以给定的 app key 开始统计页面
 */
public class BaiduStatistics {
    public static final String PAGE_NAME = "MainActivity";

    private final String appKey;

    public BaiduStatistics(String appKey) {
        this.appKey = appKey;
    }

    /**
     * StatService is called statically, so each init replaces the key that any earlier instance
     * set.
     */
    public void init(Context context, String pageName) {
        StatService.setAppKey(appKey);
        StatService.onPageStart(context, pageName);
    }
}
