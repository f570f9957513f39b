/*
 * Holds a feed's title and its list of video details, exposed through getters only.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * 专题详情（feed/feed_detail/{id}）：标题和视频列表
 */
public class FeedDetailBean {
    private String title;
    private List<VideoDetailBean> detailList;

    public String getTitle() {
        return title;
    }

    public List<VideoDetailBean> getDetailList() {
        return detailList;
    }
}
