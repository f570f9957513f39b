package com.baidu.vrbrowser2d.ui.feeds.view;

import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;

import java.util.List;

/**
 * Feeds UI.
 */
public interface FeedsView {
    /**
     * 设置Feed列表
     * @param feeds
     */
    void setFeeds(final List<FeedPresenter> feeds);

    /**
     * 前端插入Feed列表
     * @param feeds
     */
    void prependFeeds(final List<FeedPresenter> feeds);

    /**
     * 尾部追加Feed列表
     * @param feeds
     */
    void addFeeds(final List<FeedPresenter> feeds);

    /**
     * 在指定位置插入Feed
     * @param feed
     */
    void insertFeed(int position, final FeedPresenter feed);

    /**
     * 删除指定Feed
     * @param feed
     */
    void removeFeed(final FeedPresenter feed);

    /**
     * 删除指定位置的Feed
     * @param position
     */
    void removeFeedAt(final int position);

    /**
     * 移除所有的Feed对象
     */
    void clearFeeds();

    /**
     * 获取Feed的数目
     */
    int getFeedCount();

    /**
     * 获取可见区域内第一个Feed的位置
     * @return
     */
    int getFirstVisiblePosition();

    /**
     * 获取可见区域的Feed信息
     * @return
     */
    List<FeedPresenter> getVisiblePresenters();

    /**
     * 判断是否在首页
     * @return
     */
    boolean isAtFirstPage();

    /**
     * 查找指定Feed的位置
     * @param feed
     * @return
     */
    int indexOfFeed(FeedPresenter feed);

    /**
     * 开始刷新
     */
    void startRefreshing();

    /**
     * 停止刷新
     */
    void stopRefreshing();

    /**
     * 开始载入更多数据
     */
    void startLoadingMore();

    /**
     * 停止载入数据
     */
    void stopLoadingMore();

    /**
     * 是否在刷新中
     * @return
     */
    boolean isRefreshing();

    /**
     * 是否在载入更多数据
     * @return
     */
    boolean isLoadingMore();

    /**
     * 是否开启更多数据的载入
     * @return
     */
    boolean isLoadMoreEnabled();

    /**
     * 是否开启刷新功能
     * @return
     */
    boolean isRefreshEnabled();

    /**
     * 设置是否开启刷新
     * @param enabled
     */
    void setRefreshEnabled(boolean enabled);

    /**
     * 设置是否开启载入更多数据
     * @param enabled
     */
    void setLoadMoreEnabled(boolean enabled);

    /**
     * 设置EmptyView是否起效
     * @param enabled
     */
    void setEmptyViewEnabled(boolean enabled);

    /**
     * 是否在处于滚动状态
     * @return
     */
    boolean isScrolling();

    /**
     * 滚动到顶部
     * @param smooth
     */
    void scrollToTop(boolean smooth);

    /**
     * 将指定的Feed区域移动到屏幕里
     * @param feed
     */
    void scrollToFeed(final FeedPresenter feed);

    /**
     * 显示指定的提示
     * @param strId
     */
    void showToast(final int strId, final boolean longDuration);

    /**
     * 显示对应刷新信息的提示
     * @param strId
     * @param refreshCount
     */
    void showRefreshMessage(int strId, final int refreshCount);

    /**
     * 判断是否在页面处于顶部
     * @return
     */
    boolean isAtTop();

    /**
     * 判断列表是否已滚动到底部
     * @return
     */
    boolean isAtBottom();

    /**
     * 设置列表是否可以滚动
     * @param enabled
     */
    void setScrollEnabled(boolean enabled);

    /**
     * 设置是否在首页
     * @param isFirst
     */
    void setFirstPage(final boolean isFirst);

}
