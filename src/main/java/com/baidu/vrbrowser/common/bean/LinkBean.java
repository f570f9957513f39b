/*
 * Holds one site entry with an id, a name, icon and site URLs, a site type, a UA value and a
 * hoverable flag, all exposed through getters only.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * 网址导航/搜索结果中的站点
 */
public class LinkBean {
    private int id;
    private String name;
    private String iconUrl;
    private String siteUrl;
    private String siteType;
    private String UA;
    /**
     * Stays false unless set when the bean is filled.
     */
    private boolean hoverable;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getUA() {
        return UA;
    }

    public boolean isHoverable() {
        return hoverable;
    }
}
