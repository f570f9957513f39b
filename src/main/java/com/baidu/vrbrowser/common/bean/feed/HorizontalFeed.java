/*
 * Horizontally scrolling card: it has its own title, link and resource identifiers, plus a list of
 * HorizontalFeedItem entries that carry the same kind of identifiers for each tile. No setters are
 * declared on either class.
 */
package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * 横滑卡片（type 2）
 */
public class HorizontalFeed extends FeedItem {
    private String title;
    private String url;
    private int from;
    private String resourceId;
    private int resourceType;
    private List<HorizontalFeedItem> list;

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

    /**
     * Returns the stored list itself, or null when it was never set; a caller that edits it
     * changes this card.
     */
    public List<HorizontalFeedItem> getList() {
        return list;
    }

    /**
     * 横滑卡片中的一项
     */
    public static class HorizontalFeedItem {
        /**
         * The class is public, static and non-final, which lets LiveFeed.LiveFeedItem extend it
         * and inherit all five getters.
         */
        private String title;
        private String url;
        private String thumbnail;
        private String resourceId;
        private int resourceType;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getResourceId() {
            return resourceId;
        }

        public int getResourceType() {
            return resourceType;
        }
    }
}
