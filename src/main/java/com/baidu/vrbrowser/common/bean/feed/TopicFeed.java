/*
 * Topic card with its own title, description, link and thumbnail, plus a list of TopicItem
 * entries. The card and each item both hold a resourceId/resourceType pair, and everything is read
 * through getters only.
 */
package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * 专题卡片（type 3）
 */
public class TopicFeed extends FeedItem {
    private String title;
    private String desc;
    private String url;
    private String thumbnail;
    private int from;
    private String resourceId;
    private int resourceType;
    private List<TopicItem> list;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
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
     * Returns the stored list itself, or null when none was set; callers must check it before
     * iterating.
     */
    public List<TopicItem> getList() {
        return list;
    }

    /**
     * 专题中的一项
     */
    public static class TopicItem {
        /**
         * TopicItem has exactly the same fields as ImageAdBean, but the two classes are unrelated,
         * so one cannot be passed where the other is expected.
         */
        private int id;
        private String title;
        private String url;
        private String thumbnail;
        private String resourceId;
        private int resourceType;

        public int getId() {
            return id;
        }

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
