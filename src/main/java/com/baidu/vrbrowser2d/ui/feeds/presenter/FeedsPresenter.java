/*
 * Connects a FeedsView to the FeedsDataSource from ModelEntry: it asks the source to refresh or
 * page, applies each result to the view by its LoadMethod, and tells listeners when loading
 * starts, when data arrives and when it is displayed. Locked extra feeds sit at fixed positions,
 * so they are removed before the list changes and reinserted after. mLoadingNew and mLoadingMore
 * allow at most one refresh and one page load in flight. setActive only takes effect after
 * onStart; before that the request is remembered, and the INITIAL, ACTIVE and INACTIVE states
 * decide whether activation loads, shows a spinner or resumes visible items.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedsPresenter {
    private static final String TAG = "FeedsPresenter";

    /**
     * INITIAL lasts until the first activation. After that the presenter only moves between ACTIVE
     * and INACTIVE.
     */
    private enum State {
        INITIAL,
        ACTIVE,
        INACTIVE
    }

    /**
     * Distance from the end at which binding a feed triggers paging: with 20 feeds, binding index
     * 17 calls loadMoreFeeds.
     */
    public static final int PRELOAD_OFFSET = 3;

    private final FeedsView mView;

    /**
     * Nested "config" bundle handed to every FeedPresenter.create; it stays null when the
     * constructor gets no config.
     */
    private Bundle mConfig;
    private final FeedsDataSource mDataSource;

    private State mState = State.INITIAL;
    /**
     * mStarted is set between onStart and onStop. While it is false, setActive only stores its
     * argument in mPendingActive, and onStart replays that value.
     */
    private boolean mStarted;
    private boolean mPendingActive;

    private final List<FeedsListener> mListeners = new ArrayList<>();

    public interface FeedsListener {
        void onNewFeedsLoadStart(FeedsPresenter presenter);
        void onNewFeedsLoaded(FeedsPresenter presenter, List<FeedItem> feeds,
                              FeedsDataSource.LoadMethod loadMethod, Bundle extraData, String error);
        void onMoreFeedsLoadStart(FeedsPresenter presenter);
        void onMoreFeedsLoaded(FeedsPresenter presenter, List<FeedItem> feeds,
                               FeedsDataSource.LoadMethod loadMethod, String error);
        void onNewFeedsDisplayed(FeedsPresenter presenter, List<FeedItem> feeds,
                                 FeedsDataSource.LoadMethod loadMethod, Bundle extraData, String error);
        void onMoreFeedsDisplayed(FeedsPresenter presenter, List<FeedItem> feeds,
                                  FeedsDataSource.LoadMethod loadMethod, String error);
    }

    /**
     * Guards that drop a refresh or page request while one of the same kind is still waiting for
     * its result.
     */
    private boolean mLoadingNew;
    private boolean mLoadingMore;

    /**
     * Resource ids for toasts and the refresh banner; a value of 0 turns the matching message off.
     */
    private int mLoadErrorMessageId = R.string.connection_fail_tips;
    private int mNoNewMessageId = 0;
    private int mNoMoreMessageId = 0;
    private int mRefreshMessageId = 0;

    /**
     * Set when a page load comes back empty while the network is connected. It keeps load-more
     * disabled until a REPLACE refresh clears it.
     */
    private boolean mShowingEmpty = false;

    /**
     * Config is optional. When present, its "dataSourceParams" map is pushed into the data source
     * before any load.
     */
    public FeedsPresenter(FeedsView view, Bundle config) {
        mView = view;
        mDataSource = ModelEntry.getInstance().getFeedsDataSource();
        if (config != null) {
            mConfig = config.getBundle("config");
            HashMap<String, Object> params =
                    (HashMap<String, Object>) config.getSerializable("dataSourceParams");
            mDataSource.setParams(params);
        }
    }

    /**
     * mStarted is set first so that the replayed setActive goes through the state switch instead
     * of being stored again.
     */
    public void onStart() {
        mStarted = true;
        setActive(mPendingActive);
    }

    /**
     * Clears both loading flags so that loads are accepted again after the next onStart.
     */
    public void onStop() {
        mDataSource.prepare();
        mLoadingNew = false;
        mLoadingMore = false;
        mStarted = false;
    }

    public void notifyFeedsShown() {
        List<FeedPresenter> items = mView.getVisiblePresenters();
        for (FeedPresenter item : items) {
            item.onShow();
        }
    }

    public void notifyFeedsHidden() {
        List<FeedPresenter> items = mView.getVisiblePresenters();
        for (FeedPresenter item : items) {
            item.onHide();
        }
    }

    /**
     * Uses an exact match, so paging fires only when that one index is bound. With fewer than 3
     * feeds the target is negative and never matches. Rebinding the same index is absorbed by the
     * guards in loadMoreFeeds.
     */
    public void onFeedBound(FeedPresenter feed, int feedIndex) {
        if (mView != null) {
            if (mView.getFeedCount() - PRELOAD_OFFSET == feedIndex) {
                this.loadMoreFeeds(false);
            }
            feed.onExposed(mView.isScrolling());
        }
    }

    public void onFeedRecycled(FeedPresenter feed) {
        feed.onPause();
    }

    /**
     * Ignored while a refresh is pending. Listeners hear of the start before the data source is
     * asked.
     */
    public void loadNewFeeds(final boolean visible) {
        if (!mLoadingNew) {
            TimeLogHelper.getAppLaunch().addSplit(TAG + " loadNewFeeds");
            mLoadingNew = true;

            // 通知开始刷新
            notifyNewFeedsStart();
            System.currentTimeMillis();
            mDataSource.refresh(new FeedsDataSource.ResultCallback() {
                @Override
                public void onResult(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                     boolean locked, List<FeedItem> extraFeeds, Bundle extraData,
                                     String error, final boolean hasCache) {
                    TimeLogHelper.getAppLaunch().addSplit(TAG + " onLoadNewFeeds start");
                    if (mView.isAtTop()) {
                        mView.setFirstPage(false);
                    }

                    // 通知刷新完成
                    notifyNewFeedsLoaded(feeds, loadMethod, extraData, error);

                    // 更新顶部刷新信息
                    if ((FeedsDataSource.LoadMethod.REPLACE == loadMethod ||
                            FeedsDataSource.LoadMethod.PREPEND == loadMethod) &&
                            feeds.size() > 0 && mRefreshMessageId != 0) {
                        mView.showRefreshMessage(mRefreshMessageId, feeds.size());
                    }

                    // 移除原有置顶内容
                    if (FeedsDataSource.LoadMethod.PREPEND == loadMethod ||
                            (FeedsDataSource.LoadMethod.NONE == loadMethod && locked)) {
                        removeLockedFeeds(mDataSource.getExtraFeeds());
                    }

                    // 更新刷新内容
                    if (FeedsDataSource.LoadMethod.REPLACE == loadMethod) {
                        mView.setFeeds(toFeedPresenters(feeds));
                        mView.setLoadMoreEnabled(true);
                        mShowingEmpty = false;
                    } else if (FeedsDataSource.LoadMethod.PREPEND == loadMethod) {
                        mView.prependFeeds(toFeedPresenters(feeds));
                    }

                    // 插入新的置顶内容
                    if (locked) {
                        insertLockedFeeds(extraFeeds);
                    } else if (FeedsDataSource.LoadMethod.REPLACE == loadMethod ||
                            FeedsDataSource.LoadMethod.PREPEND == loadMethod) {
                        insertLockedFeeds(mDataSource.getExtraFeeds());
                    }

                    mView.scrollToTop(false);

                    // 更新底部刷新信息
                    if (visible) {
                        if (error != null) {
                            if (mLoadErrorMessageId != 0) {
                                mView.showToast(mLoadErrorMessageId, false);
                            }
                        } else if (FeedsDataSource.LoadMethod.NONE == loadMethod &&
                                mDataSource.getFeeds().size() != 0 && mNoNewMessageId != 0) {
                            mView.showToast(mNoNewMessageId, false);
                        }
                    }
                    
                    mView.stopRefreshing();

                    notifyNewFeedsDisplayed(feeds, loadMethod, extraData, error);

                    mView.setEmptyViewEnabled(true);
                    // Cleared last, after the view and listeners are updated, so no second refresh
                    // can start in the middle of applying this result.
                    mLoadingNew = false;
                    TimeLogHelper.getAppLaunch().addSplit(TAG + " onLoadNewFeeds end");
                    TimeLogHelper.getAppLaunch().stop();

                    String msg = String.format("Feeds Will Display [FromCache=%d]",
                            hasCache ? 1 : 0);
                    TimeLogHelper.logTimestamp(msg);
                }
            });

            // Posted right after refresh() is called, whatever the result turns out to be.
            EventBus.getDefault().post(new FeedEvent.FeedEmptyEvent());
        }
    }

    public void loadMoreFeeds(final boolean visible) {
        // While empty, the footer is briefly enabled so stopLoadingMore can reset it, then
        // disabled again. isLoadMoreEnabled then returns false, so no request is made.
        if (mShowingEmpty) {
            mView.setLoadMoreEnabled(true);
            mView.stopLoadingMore();
            mView.setLoadMoreEnabled(false);
        }
        if (!mLoadingMore && mView.isLoadMoreEnabled()) {
            mLoadingMore = true;

            // 通知加载更多开始
            notifyMoreFeedsStart();

            System.currentTimeMillis();
            mDataSource.loadMore(new FeedsDataSource.LoadCallback() {
                @Override
                public void onResult(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                     boolean locked, List<FeedItem> extraFeeds, String error) {

                    // 通知加载更多结束
                    notifyMoreFeedsLoaded(feeds, loadMethod, error);

                    // 移除原有置顶内容
                    if (locked) {
                        // Only a locked result removes the old extra feeds here, so that the new
                        // ones can replace them.
                        removeLockedFeeds(mDataSource.getExtraFeeds());
                    }

                    // 更新加载更多内容
                    int originFeedsCount = mView.getFeedCount();
                    if (FeedsDataSource.LoadMethod.APPEND == loadMethod) {
                        mView.addFeeds(toFeedPresenters(feeds));
                    }

                    // 插入新的置顶内容
                    if (locked) {
                        insertLockedFeeds(extraFeeds);
                    } else if (FeedsDataSource.LoadMethod.APPEND == loadMethod) {
                        insertLockedFeedsAfter(originFeedsCount, mDataSource.getExtraFeeds());
                    }

                    // 更新底部刷新信息
                    if (visible) {
                        if (error != null) {
                            if (mLoadErrorMessageId != 0) {
                                mView.showToast(mLoadErrorMessageId, false);
                            }
                        } else if (FeedsDataSource.LoadMethod.NONE == loadMethod &&
                                mDataSource.getFeeds().size() != 0 && mNoMoreMessageId != 0) {
                            mView.showToast(mNoMoreMessageId, false);
                        }
                    }

                    mView.stopLoadingMore();

                    // An empty page with a connected network ends paging. When offline it stays
                    // enabled so a later bind can try again.
                    if ((feeds == null || feeds.isEmpty()) && NetworkUtils.isNetworkConnected()) {
                        mView.setLoadMoreEnabled(false);
                        mShowingEmpty = true;
                    }

                    notifyMoreFeedsDisplayed(feeds, loadMethod, error);

                    // Cleared only after every view update and listener call for this page.
                    mLoadingMore = false;
                }
            });
        }
    }

    public FeedsDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Activation from INITIAL loads at once if the source has preloaded data; otherwise it only
     * shows the spinner. Deactivating in INITIAL, or repeating the current state, does nothing.
     * Reactivation from INACTIVE resumes the visible items and shows the spinner only if the
     * source holds no feeds.
     */
    public void setActive(boolean active) {
        if (!mStarted) {
            mPendingActive = active;
        } else {
            switch (mState) {
                case INITIAL:
                    if (active) {
                        if (mDataSource.hasPreloaded()) {
                            loadNewFeeds(true);
                        } else {
                            mView.startRefreshing();
                        }
                        mState = State.ACTIVE;
                        Logger2.info(TAG, "FeedsPresenter activate");
                    }
                    break;
                case ACTIVE:
                    if (!active) {
                        stopFeedItems();
                        mState = State.INACTIVE;
                        Logger2.info(TAG, "FeedsPresenter inactivate");
                    }
                    break;
                case INACTIVE:
                    if (active) {
                        boolean hasFeeds = !mDataSource.getFeeds().isEmpty();
                        if (!hasFeeds) {
                            mView.startRefreshing();
                        }
                        startFeedItems();
                        mState = State.ACTIVE;
                        Logger2.info(TAG, "FeedsPresenter activate");
                    }
                    break;
            }
        }

    }

    public void notifyFeedsDestroyed() {
        List<FeedPresenter> items = mView.getVisiblePresenters();
        for (FeedPresenter item : items) {
            item.onDestroy();
        }
    }

    /**
     * Both resume and pause pass through to visible items only while ACTIVE.
     */
    public void onFeedsResume() {
        if (mState == State.ACTIVE) {
            List<FeedPresenter> items = mView.getVisiblePresenters();
            for (FeedPresenter item: items) {
                item.onRefresh();
            }
        }
    }

    public void onFeedsPause() {
        if (mState == State.ACTIVE) {
            List<FeedPresenter> items = mView.getVisiblePresenters();
            for (FeedPresenter item: items) {
                item.onReset();
            }
        }
    }

    /**
     * Removes the given feed from both the view and the data source, so the two stay in step.
     */
    public void addFeed(FeedPresenter feedPresenter) {
        mView.removeFeed(feedPresenter);
        mDataSource.removeFeed(feedPresenter.getFeed());
    }

    /**
     * Prepends the same items to the view and the data source so their order matches.
     */
    public void addFeeds(List<FeedItem> feedItems) {
        List<FeedPresenter> feedPresenters = toFeedPresenters(feedItems);
        mView.prependFeeds(feedPresenters);
        mDataSource.prependFeeds(feedItems);
    }

    public void clearFeeds() {
        mView.clearFeeds();
        mDataSource.reset();
    }

    public void setLoadErrorMessage(int loadErrorMessageId) {
        mLoadErrorMessageId = loadErrorMessageId;
    }

    public void setNoNewMessage(int loadNoNewMessageId) {
        mNoNewMessageId = loadNoNewMessageId;
    }

    public void setNoMoreMessage(int loadNoMoreMessageId) {
        mNoMoreMessageId = loadNoMoreMessageId;
    }

    public void setRefreshMessage(int feedRefreshMessageId) {
        mRefreshMessageId = feedRefreshMessageId;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        mView.setRefreshEnabled(refreshEnabled);
    }

    public void showInitialLoading() {
        mView.scrollToTop(false);
        mView.startRefreshing();
    }

    public void showLoadingMore() {
        mView.startLoadingMore();
    }

    public void hideLoadingMore() {
        mView.stopLoadingMore();
    }

    public void hideLoading() {
        mView.stopLoadingMore();
    }

    public boolean isFeedsViewTop() {
        return mView.isAtTop();
    }

    public boolean isFeedsViewBottom() {
        return mView.isAtBottom();
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mView.setLoadMoreEnabled(loadMoreEnabled);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mView.setScrollEnabled(scrollEnabled);
    }

    public void scrollToTop(boolean smooth) {
        mView.scrollToTop(true);
    }

    public void addListener(FeedsListener l) {
        mListeners.add(l);
    }

    public void removeListener(FeedsListener l) {
        mListeners.remove(l);
    }

    public List<FeedItem> getFeeds() {
        return mDataSource.getFeeds();
    }

    /**
     * Returns null for null input. Each item gets a new presenter built with mConfig.
     */
    private List<FeedPresenter> toFeedPresenters(List<FeedItem> items) {
        List<FeedPresenter> presenters = null;
        if (items != null) {
            presenters = new ArrayList<>();
            for (FeedItem feedItem : items) {
                FeedPresenter feedsPresenter = FeedPresenter.create(feedItem, mConfig);
                presenters.add(feedsPresenter);
            }
        }
        return presenters;
    }

    /**
     * Listeners are called in registration order. They must not add or remove listeners inside a
     * callback, because the ArrayList is iterated directly.
     */
    private void notifyNewFeedsStart() {
        for (FeedsListener l: mListeners) {
            l.onNewFeedsLoadStart(this);
        }
    }

    private void notifyNewFeedsLoaded(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                      Bundle extraData, String error) {
        for (FeedsListener l: mListeners) {
            l.onNewFeedsLoaded(this, feeds, loadMethod, extraData, error);
        }
    }

    private void notifyNewFeedsDisplayed(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                        Bundle extraData, String error) {
        for (FeedsListener l: mListeners) {
            l.onNewFeedsDisplayed(this, feeds, loadMethod, extraData, error);
        }
    }

    private void notifyMoreFeedsStart() {
        for (FeedsListener l: mListeners) {
            l.onMoreFeedsLoadStart(this);
        }
    }

    private void notifyMoreFeedsLoaded(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                       String error) {
        for (FeedsListener l: mListeners) {
            l.onMoreFeedsLoaded(this, feeds, loadMethod, error);
        }
    }

    private void notifyMoreFeedsDisplayed(List<FeedItem> feeds, FeedsDataSource.LoadMethod loadMethod,
                                        String error) {
        for (FeedsListener l: mListeners) {
            l.onMoreFeedsDisplayed(this, feeds, loadMethod, error);
        }
    }

    private void startFeedItems() {
        List<FeedPresenter> items = mView.getVisiblePresenters();
        for (FeedPresenter item: items) {
            item.onResume();
        }
    }

    private void stopFeedItems() {
        List<FeedPresenter> items = mView.getVisiblePresenters();
        for (FeedPresenter item: items) {
            item.onStop();
        }
    }

    /**
     * Walks backwards and relies on the list being in ascending lock-position order. With
     * positions 2 and 5, removing 5 first keeps 2 valid, whereas removing 2 first would shift the
     * other feed to 4.
     */
    private void removeLockedFeeds(List<FeedItem> feeds) {
        if (feeds != null) {
            for (int i = feeds.size() - 1; i >= 0; i--) {
                FeedItem extraFeed = feeds.get(i);
                mView.removeFeedAt(extraFeed.getLockPosition());
            }
        }
    }

    /**
     * Positions are taken in ascending order, and each insert grows the count. With 10 feeds and
     * positions 3, 8 and 15, it inserts at 3 (11 feeds) and at 8 (12 feeds), then stops at 15
     * because every later position is larger.
     */
    private void insertLockedFeeds(List<FeedItem> feeds) {
        if (feeds != null) {
            for (FeedItem extraFeed : feeds) {
                int pos = extraFeed.getLockPosition();
                if (pos <= mView.getFeedCount()) {
                    FeedPresenter feedPresenter = FeedPresenter.create(extraFeed, mConfig);
                    mView.insertFeed(pos, feedPresenter);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Skips positions at or below the count before the append, since those were placed with
     * earlier pages. With 10 feeds growing to 20 and positions 3, 12 and 25, only 12 is inserted.
     */
    private void insertLockedFeedsAfter(int position, List<FeedItem> feeds) {
        if (feeds != null) {
            for (FeedItem extraFeed : feeds) {
                int pos = extraFeed.getLockPosition();
                if (pos > position) {
                    if (pos <= mView.getFeedCount()) {
                        FeedPresenter feedPresenter = FeedPresenter.create(extraFeed, mConfig);
                        mView.insertFeed(pos, feedPresenter);
                    } else {
                        break;
                    }
                }
            }
        }
    }

}
