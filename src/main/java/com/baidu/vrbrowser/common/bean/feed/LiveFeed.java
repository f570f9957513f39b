/*
 * Live card with the same fields as HorizontalFeed, but its list holds LiveFeedItem, which
 * inherits every HorizontalFeed.HorizontalFeedItem getter and adds hostName and watchCount.
 */
package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * 直播卡片（type 99）
 */
public class LiveFeed extends FeedItem {
    private String title;
    private String url;
    private int from;
    private String resourceId;
    private int resourceType;
    /**
     * Each element can be handled as a HorizontalFeedItem, but the list type itself is not a
     * List<HorizontalFeedItem>, and LiveFeed does not extend HorizontalFeed.
     */
    private List<LiveFeedItem> list;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getFrom() {
        return from;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public List<LiveFeedItem> getList() {
        return list;
    }

    /**
     * 直播卡片中的一项：横滑卡片的一项加上主播名和观看数
     */
    public static class LiveFeedItem extends HorizontalFeed.HorizontalFeedItem {
        private String hostName;
        /**
         * An int, so counts top out at 2,147,483,647.
         */
        private int watchCount;

        public String getHostName() {
            return hostName;
        }

        public int getWatchCount() {
            return watchCount;
        }
    }
}
