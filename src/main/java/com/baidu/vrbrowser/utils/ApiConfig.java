/*
 * Builds the list API URLs into static fields from one base address, which is the test server or
 * the supply-based URL. The fields are null until initApiUrls runs, and each later call overwrites
 * all of them.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.vrbrowser.utils.b.AppConstants;

/**
 * 首页宫格、品牌专区等列表接口地址，按服务器环境生成
 */
public class ApiConfig {
    public static String movieListUrl;
    public static String indexQjUrl;
    public static String indexDpUrl;
    public static String indexZbUrl;
    public static String brandTypeUrl;
    public static String mainBrandUrl;
    public static String feedDetailUrl;

    /**
     * isTest 为 true 时用测试服务器，否则按 supply id 选择
     */
    public static void initApiUrls(boolean isTest) {
        // Each URL is the base address plus "api/v1/" plus its own path.
        String api = (isTest ? AppConstants.TEST_BASE_URL : SupplyHelper.getApiBaseUrl()) + "api/v1/";
        movieListUrl = api + "movie?clientPageType=BRAND_LIST";
        indexQjUrl = api + "movie?clientPageType=IDX_QJ";
        indexDpUrl = api + "movie?clientPageType=IDX_DP";
        indexZbUrl = api + "movie?clientPageType=IDX_ZB";
        // brandTypeUrl and mainBrandUrl end in "brandType=", so callers append the brand type
        // value.
        brandTypeUrl = api + "movie?clientPageType=BRAND&brandType=";
        mainBrandUrl = api + "movie?clientPageType=MAIN_BRAND&brandType=";
        feedDetailUrl = api + "feed/feed_detail/";
    }
}
