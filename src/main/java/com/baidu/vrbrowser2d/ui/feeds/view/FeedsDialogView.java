package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * 专题卡片的视图操作：头图、标题、描述和横向专题列表
 */
public interface FeedsDialogView {
    /**
     * 加载头图
     * @param url
     */
    void loadTopImage(String url);

    /**
     * Display title.
     * @param title 标题
     */
    void setTopTitle(String title);

    /**
     * 显示描述
     * @param describe
     */
    void setTopDescribe(String describe);

    /**
     * 显示专题列表
     * @param list
     */
    void setTopics(List list);

    /**
     * 打开专题链接
     * @param topicUrl
     */
    void openTopic(String topicUrl);

    /**
     * 带参数打开链接
     * @param url
     * @param bundle
     */
    void openUrl(String url, Bundle bundle);

    /**
     * 列表左右轻推一次，提示可以滑动
     */
    void startScrollAnimation();

    /**
     * 按屏幕宽度重设卡片高度，列表回到首项
     */
    void resetLayout();
}
