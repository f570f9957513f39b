package com.baidu.vrbrowser2d.ui.feeds.view;

import java.util.List;

/**
 * Feeds data callback.
 */
public interface FeedsDataCallback {
    /**
     * On load start.
     */
    void onLoadStart();

    /**
     * On load error.
     * @param errCode
     */
    void onLoadError(final String errCode);

    /**
     * On data loaded.
     * @param feedPresenters
     */
    void onDataLoaded(final List feedPresenters);
}
