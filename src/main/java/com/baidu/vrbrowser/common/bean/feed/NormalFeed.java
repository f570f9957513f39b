/*
 * Basic card carrying a title, link, thumbnail, label, from code and resource identifiers, all
 * read through getters with no setters.
 */
package com.baidu.vrbrowser.common.bean.feed;

/**
 * 普通卡片（type 1）
 */
public class NormalFeed extends FeedItem {
    private String title;
    private String url;
    private String thumbnail;
    /**
     * A free-form String; nothing here limits which values it may hold.
     */
    private String label;
    private int from;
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

    public String getLabel() {
        return label;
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
}
