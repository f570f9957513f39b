/*
 * Contract for measuring and clearing the app's data and cache folders. Sizes come back as
 * formatted text, either directly or through SizeCallback and SizeTextCallback; init and unInit
 * come from Lifecycle.
 */
package com.baidu.vrbrowser.common.cachesize;

import com.baidu.sw.library.base.Lifecycle;

/**
 * 缓存管理
 */
public interface CacheSizeManager extends Lifecycle {
    public String getCacheSizeText();
    public void clearAppData(SizeCallback mCallback);

    public void requestAppDataSizeText(SizeTextCallback mCallback);

    public String getAppDataSizeText();
    public void clearCache(SizeCallback mCallback);

    /**
     * 缓存大小回调
     */
    public interface SizeCallback {
        public void onSizeCalculated(long size, String sizeText);
    }

    /**
     * 缓存大小文本回调
     */
    public interface SizeTextCallback {
        public void onResult(String sizeText);
    }
}
