/*
 * Row object for one app-store download record, stored and loaded by AppStoreInfoDao, which moves
 * every field through these getters and setters. The full constructor takes its values in the
 * table's column order.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

/**
 * 应用商店下载记录：status 为 AppDetailBean.AppStatus 序号，json 为 AppDetailBean.getAppJson()
 */
public class AppStoreInfo {

    /**
     * A boxed Long so that null can mean not yet inserted; the DAO then leaves the key unbound and
     * writes the new row id back through setId.
     */
    private Long id;
    private short status;
    private String json;
    private long downloadedSize;
    /**
     * May be null; the DAO stores it as epoch milliseconds.
     */
    private java.util.Date date;

    public AppStoreInfo() {
    }

    /**
     * Leaves status and downloadedSize at 0, and json and date null.
     */
    public AppStoreInfo(Long id) {
        this.id = id;
    }

    public AppStoreInfo(Long id, short status, String json, long downloadedSize, java.util.Date date) {
        this.id = id;
        this.status = status;
        this.json = json;
        this.downloadedSize = downloadedSize;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }
}
