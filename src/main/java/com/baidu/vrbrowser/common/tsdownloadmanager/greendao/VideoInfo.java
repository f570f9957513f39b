/*
 * Plain data holder for one video download record, holding a nullable Long key, a status code, a
 * JSON string, a downloaded size, an ftType code and a Date, with getters and setters for each.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import java.util.Date;

/**
 * <pre>
 * 视频下载信息表
 * </pre>
 */
public class VideoInfo {

    private Long id;
    private short status;
    private String json;
    private long downloadedSize;
    private short ftType;
    /**
     * Held by reference; getDate returns this same object, so changing it changes the entity.
     */
    private java.util.Date date;

    public VideoInfo() {
    }

    public VideoInfo(Long id) {
        this.id = id;
    }

    /**
     * Sets all six fields in the order they are declared.
     */
    public VideoInfo(Long id, short status, String json, long downloadedSize, short ftType, java.util.Date date) {
        this.id = id;
        this.status = status;
        this.json = json;
        this.downloadedSize = downloadedSize;
        this.ftType = ftType;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Status is a short code; the values it takes are not defined in this class.
     */
    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public short getFtType() {
        return ftType;
    }

    public void setFtType(short ftType) {
        this.ftType = ftType;
    }

    public java.util.Date getDate() {
        return date;
    }

    /**
     * Accepts null; this class does no checking.
     */
    public void setDate(java.util.Date date) {
        this.date = date;
    }
}
