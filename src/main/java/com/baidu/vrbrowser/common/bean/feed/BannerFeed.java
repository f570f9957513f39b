/*
 * Banner card holding a from code and the list of images it rotates through; both are exposed
 * through getters only.
 */
package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * 轮播图卡片（type 4）
 */
public class BannerFeed extends FeedItem {
    private int from;
    private List<ImageAdBean> list;

    public int getFrom() {
        return from;
    }

    public List<ImageAdBean> getList() {
        return list;
    }
}
