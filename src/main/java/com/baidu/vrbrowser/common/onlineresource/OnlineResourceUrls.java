/*
 * Relative endpoint paths for the online resource API, all built on the versioned base path. The
 * paths ending in "=" or "/" expect the caller to append a value such as a page type, a model name
 * or a keyword.
 */
package com.baidu.vrbrowser.common.onlineresource;

public interface OnlineResourceUrls {
    String API_BASE = "api/v1/";

    //APP
    String APP_LIST = API_BASE + "app";

    //视频
    String MOVIE_LIST = API_BASE + "movie";
    String MOVIE_RECOMMEND = MOVIE_LIST + "/" + "recommend";
    /**
     * The clientPageType value is appended directly after the "=".
     */
    String MOVIE_LIST_BY_PAGE_TYPE = MOVIE_LIST + "?clientPageType=";
    String MOVIE_COUNT = MOVIE_LIST + "/" + "count" + "?clientPageType=";

    //搜索
    String SEARCH_FUZZY = API_BASE + "query/fuzzy?clientPageType=SEARCH";
    String HOT_WORDS = API_BASE + "query/hot_words";

    //配置
    String HMD_DETAILS = API_BASE + "hmd/details?version=0"; // HMD信息
    String PHONE_MODEL = API_BASE + "phone?model="; // 机型
    String FEED_DETAIL = API_BASE + "feed/feed_detail/";
    String SEARCH_FUZZY_KEYWORD = API_BASE + "query/fuzzy?clientPageType=SEARCH&kw=";
    String FEED_LIST = API_BASE + "feed/feed_list";
}
