/*
 * Bookmark row object stored and loaded by BookMarkInfoDao. Every field, including type and order,
 * is a reference type, so each one may be null, and the DAO then writes SQL NULL for it; this
 * differs from AppStoreInfo, whose status and size can never be null.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

/**
 * 书签（字段名即与 Unity 交换的 JSON 键）
 */
public class BookMarkInfo {

    private Long id;
    /**
     * Short rather than short, so an unset type stays null instead of defaulting to 0.
     */
    private Short type;
    private String name;
    private String uri;
    private String iconUrl;
    private String iconPath;
    /**
     * Also nullable, and limited to the short range of -32768 to 32767.
     */
    private Short order;
    private java.util.Date date;
    private String extra;

    public BookMarkInfo() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public BookMarkInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the table's column order, which lets readEntity build the object in one
     * call.
     */
    public BookMarkInfo(Long id, Short type, String name, String uri, String iconUrl, String iconPath, Short order, java.util.Date date, String extra) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.uri = uri;
        this.iconUrl = iconUrl;
        this.iconPath = iconPath;
        this.order = order;
        this.date = date;
        this.extra = extra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Short getOrder() {
        return order;
    }

    public void setOrder(Short order) {
        this.order = order;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
