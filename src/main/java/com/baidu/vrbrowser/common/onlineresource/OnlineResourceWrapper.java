/*
 * Guards access to OnlineResourceCache so that callers can use it between open and close without
 * null checks. Every method returns false, null or -1, or does nothing, when the wrapper is not
 * open. App and game calls pass straight through. Category calls first turn the page type and
 * category into a page key and a category key through the video list config of CommonModelEntry,
 * and return the same default when either key is null or empty.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.List;

public class OnlineResourceWrapper {
    private OnlineResourceCache cache;

    public OnlineResourceWrapper() {
    }

    /**
     * Creates a fresh cache and runs initCaches on it; all other methods work only after this.
     */
    public void open() {
        cache = new OnlineResourceCache();
        cache.initCaches();
    }

    /**
     * Releasing the cache and nulling the field makes later calls return their defaults, and a
     * second close does nothing.
     */
    public void close() {
        if (cache != null) {
            cache.releaseCaches();
            cache = null;
        }
    }

    public boolean hasAppCache() {
        if (cache == null) {
            return false;
        }
        return cache.hasAppCache();
    }

    public boolean clearAppList() {
        if (cache == null) {
            return false;
        }
        return cache.clearAppList();
    }

    public List<AppDetailBean> getAppList(int start, int limit) {
        if (cache == null) {
            return null;
        }
        return cache.getAppList(start, limit);
    }

    /**
     * Forwards to saveAppList, so the return value is whatever that call reports.
     */
    public boolean updateAppList(int start, int limit, List<AppDetailBean> newAppList) {
        if (cache == null) {
            return false;
        }
        return cache.saveAppList(start, limit, newAppList);
    }

    public boolean hasGameCache() {
        if (cache == null) {
            return false;
        }
        return cache.hasGameCache();
    }

    public boolean clearGameList() {
        if (cache == null) {
            return false;
        }
        return cache.clearGameList();
    }

    public List<VideoDetailBean> getGameList(int start, int limit) {
        if (cache == null) {
            return null;
        }
        return cache.getGameList(start, limit);
    }

    public boolean updateGameList(int start, int limit, List<VideoDetailBean> newGameList) {
        if (cache == null) {
            return false;
        }
        return cache.saveGameList(start, limit, newGameList);
    }

    public boolean hasCategoryList(String pageType, String category) {
        if (cache == null) {
            return false;
        }
        boolean result = false;
        String pageKey = CommonModelEntry.getInstance().getVideoListConfig().getPageKey(pageType);
        String pageId = CommonModelEntry.getInstance().getVideoListConfig().getCategoryKey(pageType, category);
        // When either resolved key is null or empty, the cache is not consulted and the result
        // stays false.
        if ((pageKey != null && !pageKey.isEmpty()) && (pageId != null && !pageId.isEmpty())) {
            result = cache.hasVideoList(pageKey, pageId);
        }
        return result;
    }

    public List<VideoDetailBean> getCategoryList(String pageType, String category, int start, int limit) {
        if (cache == null) {
            return null;
        }
        List<VideoDetailBean> result = null;
        String pageKey = CommonModelEntry.getInstance().getVideoListConfig().getPageKey(pageType);
        String pageId = CommonModelEntry.getInstance().getVideoListConfig().getCategoryKey(pageType, category);
        if ((pageKey != null && !pageKey.isEmpty()) && (pageId != null && !pageId.isEmpty())) {
            result = cache.getVideoList(pageKey, pageId, start, limit);
        }
        return result;
    }

    public boolean updateCategoryList(String pageType, String category, int start, int limit, List<VideoDetailBean> videoList) {
        if (cache == null) {
            return false;
        }
        boolean result = false;
        String pageKey = CommonModelEntry.getInstance().getVideoListConfig().getPageKey(pageType);
        String pageId = CommonModelEntry.getInstance().getVideoListConfig().getCategoryKey(pageType, category);
        if ((pageKey != null && !pageKey.isEmpty()) && (pageId != null && !pageId.isEmpty())) {
            result = cache.saveVideoList(pageKey, pageId, start, limit, videoList);
        }
        return result;
    }

    /**
     * -1 covers both a closed wrapper and an unresolved key, so callers cannot tell these apart
     * from the count alone.
     */
    public int getCategoryCount(String pageType, String category) {
        if (cache == null) {
            return -1;
        }
        int result = -1;
        String pageKey = CommonModelEntry.getInstance().getVideoListConfig().getPageKey(pageType);
        String pageId = CommonModelEntry.getInstance().getVideoListConfig().getCategoryKey(pageType, category);
        if ((pageKey != null && !pageKey.isEmpty()) && (pageId != null && !pageId.isEmpty())) {
            result = cache.getVideoCount(pageKey, pageId);
        }
        return result;
    }

    public boolean removeCategory(String pageType, String category) {
        if (cache == null) {
            return false;
        }
        boolean result = false;
        String pageKey = CommonModelEntry.getInstance().getVideoListConfig().getPageKey(pageType);
        String pageId = CommonModelEntry.getInstance().getVideoListConfig().getCategoryKey(pageType, category);
        if ((pageKey != null && !pageKey.isEmpty()) && (pageId != null && !pageId.isEmpty())) {
            result = cache.clearVideoList(pageKey, pageId);
        }
        return result;
    }

    /**
     * Does nothing when closed; otherwise passes both arguments unchanged to flushCache.
     */
    public void saveWithSource(OnlineResourceManager.CacheType cacheType, OnlineResourceManager.SaveSource saveSource) {
        if (cache != null) {
            cache.flushCache(cacheType, saveSource);
        }
    }
}
