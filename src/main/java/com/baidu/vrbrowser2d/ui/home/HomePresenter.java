/*
 * Links the home view to the feeds presenter. The constructor registers itself with the view, and
 * loadFeeds asks the view to show feeds; the view then supplies the FeedsPresenter through
 * setFeedsPresenter. The pause, resume, destroy, shown and hidden calls forward to that feeds
 * presenter and do nothing until it is set. openSearch opens SearchActivity only if the view is
 * added and the network is connected; otherwise it shows a toast.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for home page ui and logic. "home" page includes head and list
 */
public class HomePresenter implements MineContract.MinePresenterContract {

    private static final String TAG = "HomePresenter";

    private final MineContract.MineViewContract view;
    private FeedsPresenter feedsPresenter;


    public HomePresenter(@NonNull MineContract.MineViewContract homeView) {
        this.view = homeView;
        // Once the constructor returns, the view already holds this presenter, which HomeFragment
        // needs before its view is created.
        view.setPresenter(this);
    }

    @Override
    public void startRequest() {
        Logger2.debug(TAG, "start to request data from network");
    }

    @Override
    public void loadFeeds() {
        view.showFeeds();
    }

    @Override
    public void setFeedsPresenter(FeedsPresenter presenter) {
        // Kept so the later lifecycle calls have a target. A later call replaces the earlier
        // presenter.
        this.feedsPresenter = presenter;
        // 刷新到新内容时在列表顶部提示条数
        presenter.setRefreshMessage(R.string.home_feed_refresh_message);
    }

    @Override
    public void onFeedsShown() {
        // Before setFeedsPresenter has run, this method and the other forwarding methods do
        // nothing.
        if (feedsPresenter != null) {
            feedsPresenter.setActive(true);
        }
    }

    @Override
    public void onFeedsHidden() {
        if (feedsPresenter != null) {
            feedsPresenter.setActive(false);
        }
    }

    @Override
    public void destroyFeeds() {
        if (feedsPresenter != null) {
            feedsPresenter.notifyFeedsDestroyed();
        }
    }

    @Override
    public void pauseFeeds() {
        if (feedsPresenter != null) {
            feedsPresenter.onFeedsPause();
        }
    }

    @Override
    public void resumeFeeds() {
        if (feedsPresenter != null) {
            feedsPresenter.onFeedsResume();
        }
    }

    /**
     * Open search page.
     */
    @Override
    public void openSearch() {
        launchSearchActivity();
        // The statistic event is posted even when canOpenSearch refuses and no activity opens.
        EventBus.getDefault().post(new SearchStatisticEvent.SearchTabEvent(SearchStatisticEvent
                .TabType.TabType_Home));
    }

    @Override
    public void refreshFeeds() {
        // This method requires setFeedsPresenter to have run first, because it does not check for
        // null.
        feedsPresenter.showInitialLoading();
    }

    /**
     * Launches the search activity if search can be opened.
     */
    private void launchSearchActivity() {
        if (canOpenSearch()) {
            Bundle bundle = new Bundle();
            // The value 1 under "searchFrom" is passed to SearchActivity in the bundle.
            bundle.putInt("searchFrom", 1);
            view.openActivity(SearchActivity.class, bundle);
        }
    }

    private boolean canOpenSearch() {
        boolean bRes = false;
        // Returns false while the fragment is not added, so no activity is started from a detached
        // view.
        if (view != null && view.isFragmentAdded()) {
            final Context context = BaseApplication.getAppContext();

            // When offline, shows a short toast instead and leaves the result false.
            if (NetworkUtils.isNetworkDisconnected()) {
                Preconditions.checkNotNull(context);
                CustomToast.makeText(context, R.string
                        .connection_fail_tips, Toast.LENGTH_SHORT).show();
            } else {
                bRes = true;
            }
        }
        return bRes;
    }
}
