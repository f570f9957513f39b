/*
 * Declares the view and presenter interfaces for the home page. The presenter covers starting
 * requests, loading and refreshing feeds, feed lifecycle events and opening search, and it
 * receives the feed presenter through setFeedsPresenter.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.os.Bundle;

import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;

/**
 * 首页（精选）的 MVP 契约：HomeFragment 为 View，HomePresenter 为 Presenter
 */
public interface MineContract {

    interface MineViewContract extends BaseView<Object> {
        boolean isFragmentAdded();

        void showFeeds();

        void openActivity(Class<?> cls, Bundle extras);
    }

    interface MinePresenterContract {
        void startRequest();

        void loadFeeds();

        void setFeedsPresenter(FeedsPresenter presenter);

        void onFeedsShown();

        void onFeedsHidden();

        void destroyFeeds();

        void pauseFeeds();

        void resumeFeeds();

        void openSearch();

        void refreshFeeds();
    }
}
