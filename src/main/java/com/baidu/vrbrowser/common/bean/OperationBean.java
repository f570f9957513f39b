/*
 * Describes one operation slot through an id, a router target, a display style and time, and path,
 * scheme and extension strings. These are the same fields as ConfigBean.DetailConfig minus url,
 * but here the id is spelled opId rather than opid. The class only stores values; it validates
 * none of them.
 */
package com.baidu.vrbrowser.common.bean;

public class OperationBean {
    /*运营内容ID*/
    private int opId;

    /*路由目标*/
    private String routerUri;

    /**
     * This is a plain int that defaults to 0, and nothing here gives it a unit.
     */
    private int showTime;

    /*运营位展示样式*/
    private int showStyle;

    /**
     * These three strings stay null until they are set.
     */
    private String path;
    private String extensionField;
    private String scheme;

    public int getOpId() {
        return opId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public String getScheme() {
        return scheme;
    }

    public String getExtensionField() {
        return extensionField;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getRouterUri() {
        return routerUri;
    }

    public void setOpId(int opId) {
        this.opId = opId;
    }

    public void setRouterUri(String routerUri) {
        this.routerUri = routerUri;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setExtensionField(String extensionField) {
        this.extensionField = extensionField;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
