/*
 * Holds one app's details as read from the app API, plus three fields of local download state:
 * status, file size and downloaded size. Only those three fields have setters. getAppJson
 * serialises the whole bean through Gson, local state included. Gson writes enums by constant
 * name, so in that text the status appears as, for example, "kSInstalled".
 */
package com.baidu.vrbrowser.common.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 应用详情（api/v1/app）。appStatus、fileSize、downloadedSize 为本地下载状态，随 getAppJson() 存入数据库。
 */
public class AppDetailBean {

    /**
     * 序号即存入数据库的状态值：0 默认，2 下载完成，3 已安装，1/4/5/6 为进行中的下载
     */
    public enum AppStatus {
        kSDefault,
        kSDownloading,
        kSDownloadComplete,
        kSInstalled,
        kSPause,
        kSWaiting,
        kSError,
    }

    private int id;
    private String name;
    private String category;
    private String version;
    private String desc;
    private String fullDesc;
    private String score;
    private String icon;
    private String pkgName;
    private String vendor;
    private String downloadUrl;
    private int remarks;
    private int downloadCount;
    private long fileSize;
    private long downloadedSize;
    private List<String> thumbnailS;
    private List<String> thumbnailB;
    /**
     * Starts as kSDefault, and Gson keeps that value when parsed JSON has no appStatus, since Gson
     * sets only the fields present.
     */
    private AppStatus appStatus = AppStatus.kSDefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullDesc() {
        return fullDesc;
    }

    public String getScore() {
        return score;
    }

    public String getIcon() {
        return icon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getRemarks() {
        return remarks;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * The file size and downloaded size can be set locally, unlike the API fields above.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public List<String> getThumbnailS() {
        return thumbnailS;
    }

    public List<String> getThumbnailB() {
        return thumbnailB;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    public String getAppJson() {
        // Builds a new Gson on each call; every field, both lists and the status included, goes
        // into the text, and null fields are left out.
        return new Gson().toJson(this);
    }
}
