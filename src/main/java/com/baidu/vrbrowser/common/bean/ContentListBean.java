/*
 * Groups three lists of content by kind: links, apps and videos.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

public class ContentListBean {

    /**
     * The getters return these list fields themselves, so a caller that changes a returned list
     * changes this bean too.
     */
    List<LinkBean> link;

    List<AppDetailBean> app;

    List<VideoDetailBean> movie;

    public List<AppDetailBean> getApp() {
        return app;
    }

    public List<LinkBean> getLink() {
        return link;
    }

    public List<VideoDetailBean> getMovie() {
        return movie;
    }

    public void setApp(List<AppDetailBean> app) {
        this.app = app;
    }

    public void setLink(List<LinkBean> link) {
        this.link = link;
    }

    public void setMovie(List<VideoDetailBean> movie) {
        this.movie = movie;
    }
}
