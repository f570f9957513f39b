/*
 * Hosts the home screen: it inflates the layout, pads it below the status bar, sends search-bar
 * clicks and lifecycle events to the attached presenter, and embeds a feeds fragment when asked. A
 * presenter must be attached through setPresenter or attachPresenter before onCreateView runs,
 * because onCreateView calls loadFeeds on it without a null check. For HomePresenter, loadFeeds
 * calls back showFeeds. showFeeds reuses a FeedsFragment already in the child container or adds a
 * new one, and either way hands that fragment's presenter back to the home presenter. Timing
 * splits are logged at several lifecycle steps.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.fragment.FeedsFragment;

/**
 * Home head UI. Includes:
 * 1. Feeds UI
 */
public class HomeFragment extends BaseFragment implements MineContract.MineViewContract {
    private final static String TAG = "HomeFragment";

    /**
     * Set through setPresenter or attachPresenter (HomePresenter's constructor does this).
     * onCreateView and the search click use it directly, so it must be attached before the view is
     * created.
     */
    public MineContract.MinePresenterContract presenter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeLogHelper.getDefault().addSplit("HomeFragment onCreate");
        // The fragment instance is kept when the activity is recreated, so the presenter stored in
        // the field is still there afterwards.
        setRetainInstance(true);
    }
    /**
     * Inflates the home layout and starts loading the feeds.
     * @return rootview
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        Logger2.debug(TAG, String.format("onCreateView!"));
        TimeLogHelper.getDefault().addSplit("HomeFragment onCreateView");
        View root = inflater.inflate(R.layout.main_home_frag, container, false);

        // Set status bar padding
        int statusBarHeight = SystemUtils.getStatusBarHeight(getActivity());
        // Only the top padding is set, so content starts below the status bar; the other sides are
        // reset to zero.
        root.setPadding(0, statusBarHeight, 0, 0);

        // Click to start search.
        FrameLayout mCollapsingAppBarSearchBar = (FrameLayout) root.findViewById(R.id.collapsingappbar_searchbar);
        mCollapsingAppBarSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preconditions.checkNotNull(presenter);
                presenter.openSearch();
            }
        });
        // For HomePresenter this leads to showFeeds, which places the feeds list in R.id.container
        // through the child fragment manager.
        presenter.loadFeeds();

        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        TimeLogHelper.getDefault().addSplit("HomeFragment onStart");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks let the fragment pause or be destroyed even if no presenter was ever
        // attached.
        if (null != presenter) {
            presenter.destroyFeeds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != presenter) {
            presenter.pauseFeeds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TimeLogHelper.getDefault().addSplit("HomeFragment onResume");
        Preconditions.checkNotNull(presenter);
        if (null != presenter) {
            presenter.resumeFeeds();
        }
    }


    @Override
    public void setPresenter(@NonNull Object prensenter) {
        // The cast throws ClassCastException for any object that is not a MinePresenterContract.
        attachPresenter((MineContract.MinePresenterContract) prensenter);
    }

    public void attachPresenter(@NonNull MineContract.MinePresenterContract presenter) {
        Preconditions.checkNotNull(presenter);
        Logger2.debug(TAG, String.format("setPresenter, presenter:%s!", presenter.toString()));
        this.presenter = presenter;
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public void showFeeds() {
        FragmentManager fm = getChildFragmentManager();
        // With a retained instance or restored state, a FeedsFragment may already be in the
        // container. Reusing it avoids adding a second one.
        FeedsFragment feedsFragment = (FeedsFragment) fm.findFragmentById(R.id.container);
        if (feedsFragment == null) {
            feedsFragment = new FeedsFragment();
            fm.beginTransaction().add(R.id.container, feedsFragment).commit();
            // A new fragment has no presenter yet, and commit only schedules the transaction.
            // Wiring therefore waits for the creation callback, and the listener is set before the
            // fragment can be created.
            feedsFragment.setCreateListener(new FeedsFragment.CreateListener() {
                @Override
                public void onFragmentCreated(FeedsFragment fragment) {
                    presenter.setFeedsPresenter(fragment.getPresenter());
                }
            });
        } else {
            presenter.setFeedsPresenter(feedsFragment.getPresenter());
        }
    }

}
