/*
 * Shows the game list as a pull-to-refresh grid that asks for another page when scrolled to the
 * bottom, and opens a game on tap. It is the view half of GameContract. A presenter must be bound
 * before onViewCreated, which then wires the listeners and requests the first page; the presenter
 * answers each load, success or error, with updateList. The grid shows the list returned by
 * presenter.getGames(), fetched on the first updateList. A failure layout replaces the grid when
 * there is neither network nor a cached list.
 */
package com.baidu.vrbrowser2d.ui.game;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class GameFragment extends BaseFragment implements AdapterView.OnItemClickListener, GameContract.View2 {
    private static String TAG = GameFragment.class.getSimpleName();
    private GameContract.Presenter presenter;
    private GridView gridView;
    private SwipeToLoadLayout swipeLayout;
    private GameListAdapter adapter;
    private LinearLayout networkFailView;
    /**
     * Set when a load-more request is sent and cleared in updateList, so a second idle-at-bottom
     * scroll event cannot send a duplicate request while one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Null until the first updateList. After that it is the same list object the presenter returns
     * from getGames, so clear and addAll calls on the presenter's side change what the adapter
     * shows without this field being reassigned.
     */
    private List games = null;

    @Override
    public void setPresenter(GameContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the bound presenter, games and
        // loadingMore survive activity recreation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.game_tab_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is wired unless a presenter was bound first; without one the grid has no
        // listeners and no load is requested.
        if (presenter != null) {
            presenter.perform();
            gridView = (GridView) view.findViewById(R.id.swipe_target);
            gridView.setOnItemClickListener(this);
            setupAdapter();
            swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {//刷新, no loadmore
                    Logger2.debug(TAG, "refresh video");
                    if (presenter != null) {
                        presenter.loadGames(RequestConfig.createRefresh());
                    }
                }
            });
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//判断滚动停止
                        // Direction 1 asks whether the grid can still scroll down, so false means
                        // the last row is visible. The start offset is the count already held; for
                        // example, after a first page of 20 the next request starts at 20.
                        if (!ViewCompat.canScrollVertically(view, 1) && !loadingMore && games != null) {
                            Logger2.debug(TAG, "loadingmore video");
                            loadingMore = true;
                            presenter.loadMore(games.size());
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().hasCache();
            networkFailView = (LinearLayout) view.findViewById(R.id.recycler_network_fail);
            // The failure layout is shown only when the network is down and no cached list exists.
            // If either is available, the first load goes out with the default request config.
            if (!NetworkUtils.isNetworkConnected() && !existCache) {
                networkFailView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            } else {
                networkFailView.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                presenter.loadGames(RequestConfig.createDefault());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While offline a tap only shows a toast; the presenter is asked to open the game only
        // when connected.
        if (!NetworkUtils.isNetworkConnected()) {
            showConnectFailTip();
        } else {
            VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);
            if (presenter != null) {
                presenter.openGame(position, videoDetailData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.perform();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.saveCache();
        }
    }

    public void bindPresenter(GameContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void setupAdapter() {
        // Requires an attached host and a non-null list. Otherwise no adapter is made, and because
        // adapter stays null the next updateList tries again.
        if (getHost() != null && games != null) {
            adapter = new GameListAdapter(getActivity(), games, R.layout.game_list_item);
            if (gridView != null) {
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void updateList() {
        // Called after every load, success or failure, so this is where the load-more guard is
        // released and the refresh spinner is stopped.
        loadingMore = false;
        if (!NetworkUtils.isNetworkConnected()) {
            Context context = getActivity();
            if (context != null) {
                Toast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            }
        }
        // The adapter is built on the first update, once the presenter has a list to share; later
        // updates only notify it.
        if (adapter == null) {
            if (games == null) {
                games = presenter.getGames();
            }
            setupAdapter();
        }

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showConnectFailTip() {
        CustomToast.makeText(getContext(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError(boolean bShow) {
        if (bShow) {
            // networkFailView is assigned in onViewCreated, so this must not be called before the
            // view exists.
            networkFailView.setVisibility(View.VISIBLE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }
        } else {
            networkFailView.setVisibility(View.GONE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Context getContext()
    {
        // Returns the hosting activity, which the presenter uses as the navigation context; it is
        // null while the fragment is detached.
        return getActivity();
    }

    private class GameListAdapter extends CommonAdapter<VideoDetailBean> {
        GameListAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(final ViewHolder baseViewHolder, VideoDetailBean bean) {
            NetworkImageView image = (NetworkImageView) baseViewHolder.findView(R.id.image);
            // The first big thumbnail is used as the cover; a null or empty thumbnail list falls
            // back to the default image resource.
            if (bean.getBigThumbnails() != null && bean.getBigThumbnails().size() > 0) {
                RequestManager.getInstance().displayImage(
                        bean.getBigThumbnails().get(0),
                        image, R.mipmap.normal_feed_default,
                        R.mipmap.normal_feed_default);
            } else {
                image.setImageResource(R.mipmap.normal_feed_default);
            }

            TextView title = (TextView) baseViewHolder.findView(R.id.title);
            title.setText(bean.getName());

            // 动态调整封面图片展示的高度
            ViewGroup.LayoutParams params = image.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int wScreen = dm.widthPixels;
            // The cover height is 200/360 of the screen width; for example, a 1080 px wide screen
            // gives 1080 * 200 / 360 = 600 px, with integer division truncating any remainder.
            params.height = wScreen * 200 / 360;
            image.setLayoutParams(params);
        }
    }
}
