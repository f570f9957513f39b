/*
 * Contract for a source of feed items: it loads, refreshes and pages a list held in memory, lets
 * callers edit that list, and reports each fetch through a callback with the new batch, how it was
 * applied and any updated extra list.
 */
package com.baidu.vrbrowser.appmodel.model.feeds;

import android.os.Bundle;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;

import java.util.List;
import java.util.Map;

public interface FeedsDataSource extends Lifecycle {

    /**
     * How a fetched batch was applied to the held list; NONE means the list was left as it was.
     */
    enum LoadMethod {
        NONE,
        REPLACE,
        PREPEND,
        APPEND
    }

    boolean hasPreloaded();

    void load();

    void prepare();

    void refresh(ResultCallback callback);

    void loadMore(LoadCallback callback);

    List<FeedItem> getFeeds();

    void replaceFeeds(List<FeedItem> feeds);

    void prependFeeds(List<FeedItem> feeds);

    void appendFeeds(List<FeedItem> feeds);

    void removeFeed(FeedItem feedItem);

    void reset();

    void setParams(Map<String, ?> params);

    List<FeedItem> getExtraFeeds();

    interface LoadCallback {

        void onResult(List<FeedItem> feeds, LoadMethod loadMethod,
                      boolean extraUpdated, List<FeedItem> extraFeeds, String errorMsg);
    }

    interface ResultCallback {

        void onResult(List<FeedItem> feeds, LoadMethod loadMethod,
                      boolean extraUpdated, List<FeedItem> extraFeeds,
                      Bundle extData, String errorMsg, boolean immediate);
    }

    class FeedsUpdatedEvent {
    }
}
