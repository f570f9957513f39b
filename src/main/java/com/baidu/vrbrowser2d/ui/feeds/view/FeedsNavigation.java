package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

/**
 * 普通图片卡片的视图操作
 */
public interface FeedsNavigation {
    /**
     * 加载封面图
     * @param url
     */
    void loadThumbnail(final String url);

    /**
     * 显示标题
     * @param title
     */
    void setTitle(final String title);

    /**
     * 显示标签
     * @param label
     */
    void setLabel(final String label);

    /**
     * 按屏幕宽度调整封面高度
     */
    void adjustImageHeight();

    /**
     * 提示网络连接失败
     */
    void showConnectionError();

    /**
     * Open Feed with extras.
     * @param url
     * @param extras
     */
    void openUrlWithExtras(final String url, final Bundle extras);
}
