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
     * 显示内容
     * @param resId
     */
    void setTitle(final String resId);

    /**
     * 内容
     * @param resId
     */
    void setSubtitle(final String resId);

    /**
     * 图标
     * @param bitmap
     */
    void setCover(final Bitmap bitmap, final FeedBean.CameraAngle codeConfig);

    /**
     * 转跳到指定内容页面
     * @param url
     */
    void openDetail(final String url, final Bundle fromFeed);

    /**
     * 显示等待信息
     */
    void showLoading();

    /**
     * 隐藏等待信息
     */
    void hideLoading();

    /**
     * 显示错误
     */
    void showError();

    /**
     * 隐藏错误
     */
    void hideError();

    /**
     * 设置错误消息
     * @param errorMsg
     */
    void setErrorMessage(final String errorMsg);

    /**
     * 获取资源
     * @return
     */
    Resources getResources();
}
