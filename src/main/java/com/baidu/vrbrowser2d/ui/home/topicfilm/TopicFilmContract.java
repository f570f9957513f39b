/*
 * Defines the two roles of the topic film screen. The presenter loads a topic by id and decides
 * what to show; the view renders films, the title, error or offline placeholders and opens
 * details. Each side holds the other: the view receives its presenter through the BaseView setter,
 * and the presenter gets its view in its constructor.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.List;

/**
 * TopicFilmPresenter's perform comes from Action; TopicFilmPresenterImpl uses it to call initView
 * and to report the source.
 */
public interface TopicFilmContract {
    /**
     * 数据显示类接口
     */
    interface TopicFilmView extends BaseView<TopicFilmPresenter> {
        /**
         * 初始化UI控件
         */
        void initView();

        /**
         * 显示影片列表
         */
        void showVideos(List videos);

        /**
         * 显示网络错误占位图
         */
        void showNetworkError();

        /**
         * 显示专题标题
         */
        void showTitle(String title);

        /**
         * 显示资源下线提示
         */
        void showOffline();

        /**
         * 打开影片详情页面
         */
        void openVideoPreview(Bundle bundle);
    }

    /**
     * 数据加载类接口
     */
    interface TopicFilmPresenter extends Action {
        /**
         * 设置跳转来源
         */
        void setFrom(int from);

        /**
         * 点击影片
         */
        void onItemClick(int pos, VideoDetailBean bean);

        /**
         * 加载专题影片列表
         */
        void loadTopic(String url);

        /**
         * 释放数据加载类资源
         */
        void destroy();
    }
}
