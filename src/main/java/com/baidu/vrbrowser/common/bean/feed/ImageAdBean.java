/*
 * One banner image: a numeric id, title, link, thumbnail and a resourceId/resourceType pair, all
 * exposed through getters only.
 */
package com.baidu.vrbrowser.common.bean.feed;

/**
 * 轮播图中的一张
 */
public class ImageAdBean {
    /**
     * An int, whereas resourceId is a String; they are separate identifiers.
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
