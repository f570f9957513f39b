package com.baidu.vrbrowser2d.ui.feeds.view;

import java.util.List;

/**
 * 直播卡片的视图操作
 */
public interface FeedsDataCallback {
    /**
     * 显示直播列表
     * @param items
     */
    void setItems(final List items);

    /**
     * 打开链接
     * @param url
     */
    void openUrl(final String url);

    /**
     * 列表回到首项
     */
    void scrollToTop();
}
