/*
 * Describes one video or game item, with a nested record for each quality variant of its media.
 * Most fields have only getters; name, title, type, url and isStoragePhone also have setters, so
 * callers can change those after the object is filled. Lists, strings and extra stay null when
 * nothing sets them, ints default to 0 and booleans to false.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * 视频/游戏详情（api/v1/movie）。ft 为各清晰度的播放地址；isStoragePhone 为本地缓存位置。
 */
public class VideoDetailBean {

    /**
     * 一种清晰度：type 为 "SUPER"/"HIGH"/"LOW"
     */
    public static class MovieFormatBean {
        private int id;
        /**
         * Refers to the parent item; nothing here checks that it matches the outer object's id.
         */
        private int movieId;
        private String type;
        private String playUrl;
        private String fullUrl;
        /**
         * A long, so values past Integer.MAX_VALUE (2,147,483,647) still fit.
         */
        private long fileSize;
        private String fileHash;
        private int width;
        private int height;
        private int rate;

        public int getId() {
            return id;
        }

        public int getMovieId() {
            return movieId;
        }

        public String getType() {
            return type;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getFullUrl() {
            return fullUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getFileHash() {
            return fileHash;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRate() {
            return rate;
        }
    }

    private int id;
    private String name;
    private String title;
    private String desc;
    private String fullDesc;
    private String type;
    private String category;
    private String url;
    private String brandType;
    /**
     * Held as a String rather than a number, so callers must parse it and handle null before doing
     * any arithmetic.
     */
    private String score;
    private int videoFrom;
    private String pageType;
    private String shareLink;
    private String shareText;
    /**
     * The getters for tag and the two thumbnail lists return the stored list itself, so a change
     * made by a caller also shows up in this object.
     */
    private List<String> tag;
    private List<String> smallThumbnails;
    private List<String> bigThumbnails;
    private int remarks;
    private int duration;
    private int resourceType;
    private int playCount;
    private int sortId;
    private int videoCount;
    private int videoCountTotal;
    private int supportDownload;
    private boolean ifNew;
    /**
     * Typed Object, so its runtime type depends on whatever filled it; callers must check it with
     * instanceof before casting.
     */
    private Object extra;
    private boolean isStoragePhone;
    private List<MovieFormatBean> ft;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullDesc() {
        return fullDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBrandType() {
        return brandType;
    }

    public String getScore() {
        return score;
    }

    public int getVideoFrom() {
        return videoFrom;
    }

    public String getPageType() {
        return pageType;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareText() {
        return shareText;
    }

    public List<String> getTag() {
        return tag;
    }

    public List<String> getSmallThumbnails() {
        return smallThumbnails;
    }

    public List<String> getBigThumbnails() {
        return bigThumbnails;
    }

    public int getRemarks() {
        return remarks;
    }

    public int getDuration() {
        return duration;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSortId() {
        return sortId;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getVideoCountTotal() {
        return videoCountTotal;
    }

    public int getSupportDownload() {
        return supportDownload;
    }

    /**
     * Boolean getters here use the get prefix rather than is, which keeps each accessor name tied
     * to its field name.
     */
    public boolean getIfNew() {
        return ifNew;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean getIsStoragePhone() {
        return isStoragePhone;
    }

    /**
     * One of only five setters in the outer class, letting callers mark the local storage place
     * after the object is built.
     */
    public void setIsStoragePhone(boolean isStoragePhone) {
        this.isStoragePhone = isStoragePhone;
    }

    /**
     * Returns the stored variant list or null when none was set, so callers must null-check it
     * before iterating.
     */
    public List<MovieFormatBean> getFt() {
        return ft;
    }
}
