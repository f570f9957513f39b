/*
 * Holds the two strings parsed from a share code; with no setters or constructor arguments, both
 * stay null until written through reflection.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * 分享口令解析结果：资源码和资源地址
 */
public class ShareResourceBean {
    private String resourceCode;
    private String resourceUrl;

    public String getResourceCode() {
        return resourceCode;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
