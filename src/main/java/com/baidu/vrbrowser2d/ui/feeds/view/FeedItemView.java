package com.baidu.vrbrowser2d.ui.feeds.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.FeedBean;

/**
 * Feed规划图的内容
 */
public interface FeedItemView {
    /**
     * 卡片绑定到窗口
     */
    void onAttach();

    /**
     * 卡片离开窗口
     */
    void onDetach();

    /**
     * 加载封面图
     * @param url
     */
    void loadThumbnail(final String url);

    /**
     * 显示内容
     * @param title
     */
    void setTitle(final String title);

    /**
     * 标签
     * @param label
     */
    void setLabel(final String label);

    /**
     * 按屏幕宽度调整图片尺寸
     */
    void adjustImageSize();

    /**
     * 显示全景图
     * @param bitmap
     */
    void showVrImage(final Bitmap bitmap, final FeedBean.CameraAngle cameraAngle);

    /**
     * 获取资源
     * @return
     */
    Resources getResources2();

    /**
     * 显示错误
     */
    void showConnectionError();

    /**
     * 转跳到指定内容页面
     * @param url
     */
    void navigateToUrl(final String url, final Bundle fromFeed);

    /**
     * 开始渲染
     */
    void activate();

    /**
     * 停止渲染
     */
    void deactivate();
}
