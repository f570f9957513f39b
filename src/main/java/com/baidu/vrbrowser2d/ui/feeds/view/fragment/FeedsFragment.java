/*
 * Hosts the feed list: a SwipeToLoadLayout wraps a RecyclerView backed by a FeedAdapter, and a
 * FeedsPresenter made in onCreate drives the loading. The fragment is the presenter's FeedsView,
 * so the presenter calls back in to change the list, toggle refresh and load-more, scroll, and
 * show messages. Pull gestures, scroll state changes and child attach and detach events go the
 * other way, into the presenter. Header, footer and empty-view setters act on the adapter, which
 * exists from construction. Padding and divider are read only in onCreateView, so they must be set
 * before it runs.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedAdapter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsView;
import com.baidu.vrbrowser2d.ui.feeds.view.holder.BaseFeedViewHolder;
import com.baidu.vrbrowser2d.ui.views.DividerItemDecoration;
import com.baidu.vrbrowser2d.ui.views.SwipeLayout;
import com.baidu.vrbrowser2d.ui.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds页面
 */
public class FeedsFragment extends Fragment implements RecyclerView.OnChildAttachStateChangeListener, FeedsView {
    /**
     * Called at the end of onCreate, after the presenter exists, so the listener can already use
     * getPresenter.
     */
    public interface CreateListener {
        void onFragmentCreated(final FeedsFragment fragment);
    }

    public interface ActivityCreatedListener {
        void onActivityCreated2(final FeedsFragment fragment);
    }

    /**
     * Notified at the end of every scrollToTop call, smooth or not.
     */
    public interface ScrollToTopListener {
        void onScrollToTop();
    }

    /**
     * How long the refresh message stays up before hideMessageRunnable hides it.
     */
    private static final int MESSAGE_DURATION_MS = 2000;

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Built with a null list in the constructor, so the header, footer and empty-view setters can
     * reach it before any view exists.
     */
    private final FeedAdapter feedAdapter;

    /**
     * True from onCreate until onDestroy.
     */
    private boolean created;
    private CreateListener createListener;
    private ActivityCreatedListener activityCreatedListener;
    private ScrollToTopListener scrollToTopListener;
    private FeedsPresenter feedsPresenter;

    /**
     * Drawable for list dividers; 0 turns dividers off. It is read only in onCreateView.
     */
    private int dividerRes;

    /**
     * Set by the scroll listener: true from a drag or settle until the list goes idle.
     */
    private boolean scrolling;

    /**
     * Kept in step with the adapter's headers and footers so that getHeader, getFooter and the
     * counts can index them.
     */
    private final List<View> headerViews;
    private final List<View> footerViews;

    /**
     * Applied only in onCreateView, so a later setPadding call changes nothing until the view is
     * built again.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Holds the empty view only while emptyViewEnabled is false. While it is true, the view is
     * given to feedAdapter.g and read back through feedAdapter.s(), and this field is null.
     */
    private View emptyView;
    private boolean emptyViewEnabled;

    /**
     * Made in onCreateView and used to post the delayed hide of the refresh message.
     */
    private Handler handler;
    private Runnable hideMessageRunnable;

    public FeedsFragment() {
        headerViews = new ArrayList<>();
        footerViews = new ArrayList<>();
        feedAdapter = new FeedAdapter(null);
        // Dividers are on by default; setDividerRes(0) before onCreateView turns them off.
        dividerRes = R.drawable.divider_feed;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeLogHelper.getAppLaunch().addSplit("FeedsFragment onCreate");
        // The presenter gets this fragment as its FeedsView, together with the fragment arguments.
        feedsPresenter = new FeedsPresenter(FeedsFragment.this, getArguments());
        created = true;
        if(null != createListener) {
            createListener.onFragmentCreated(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        TimeLogHelper.getAppLaunch().addSplit("FeedsFragment onCreateView");
        // An inflation failure is printed and swallowed, which leaves rootView null; nothing below
        // is set up then, and null is returned.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_feeds, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler is made even when inflation failed, because onDestroyView uses it either
        // way.
        handler = new Handler();
        if(null != rootView) {
            CoordinatorLayout recyclerViewContainer = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
            if(0 != dividerRes) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, dividerRes, new DividerItemDecoration.DividerDelegate() {
                    @Override
                    public boolean shouldDrawDivider(View view, RecyclerView parent) {
                        // A divider is drawn by default and skipped only between two adjacent
                        // NORMAL feeds. pos and index must both be positive, so the first feed and
                        // rows outside the list keep it. With k() = 1, pos 3 gives index 2 and
                        // compares feeds 1 and 2.
                        boolean ret = true;
                        final int pos = parent.getChildAdapterPosition(view);
                        final int index = pos - feedAdapter.k();
                        if(pos > 0 && index > 0 && index < feedAdapter.h().size()) {
                            final FeedItem lastFeed = feedAdapter.h().get(index - 1).getFeed();
                            final FeedItem curFeed = feedAdapter.h().get(index).getFeed();
                            if(FeedType.NORMAL == lastFeed.geteType() && FeedType.NORMAL == curFeed.geteType()) {
                                ret = false;
                            }else {
                                ret = true;
                            }
                        }
                        return ret;
                    }
                }));
            }
            // Uses the values from setPadding calls made before this point.
            recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(feedAdapter);
            // Attach and detach events reach the two listener methods at the end of this class,
            // which forward them to the presenter.
            recyclerView.addOnChildAttachStateChangeListener(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // IDLE reports the feeds as shown and DRAGGING reports them as hidden.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE: {
                            scrolling = false;
                            feedsPresenter.notifyFeedsShown();
                            break;
                        }
                        case RecyclerView.SCROLL_STATE_DRAGGING: {
                            scrolling = true;
                            feedsPresenter.notifyFeedsHidden();
                            break;
                        }
                        // A settle after a drag is already marked as scrolling, so the hidden
                        // notice goes out here only when settling starts without a drag, as in a
                        // smooth scroll.
                        case RecyclerView.SCROLL_STATE_SETTLING: {
                            if(!scrolling) {
                                scrolling = true;
                                feedsPresenter.notifyFeedsHidden();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            // Both pull-down refresh and pull-up load-more call the presenter with true.
            swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
            swipeLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TimeLogHelper.getAppLaunch().addSplit("FeedsFragment onRefresh");
                    feedsPresenter.loadNewFeeds(true);
                }
            });
            swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    feedsPresenter.loadMoreFeeds(true);
                }
            });

            // The no-network layout is used only if no empty view was given before this point,
            // whether stored in the field or held by the adapter.
            if(null == getEmptyView()) {
                // 设置为没有网络页面
                showNoNetworkView((ViewGroup) rootView);
            }
            // The presenter starts only when the view was built; onDestroyView stops it.
            feedsPresenter.onStart();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TimeLogHelper.getAppLaunch().addSplit("FeedsFragment onActivityCreated");
        if(null != activityCreatedListener) {
            activityCreatedListener.onActivityCreated2(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending message hide is cancelled so that it cannot run against the destroyed view.
        handler.removeCallbacks(hideMessageRunnable);
        feedsPresenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        created = false;
    }

    /**
     * 设置Feed列表
     * @param feeds
     */
    @Override
    public void setFeeds(List<FeedPresenter> feeds) {
        feedAdapter.replaceData(feeds);
    }

    /**
     * 前端插入Feed列表
     * @param feeds
     */
    public void prependFeeds(List<FeedPresenter> feeds) {
        feedAdapter.prependData(feeds);
    }

    /**
     * 尾部追加Feed列表
     * @param feeds
     */
    @Override
    public void addFeeds(List<FeedPresenter> feeds) {
        feedAdapter.appendData(feeds);
    }

    /**
     * 在指定位置插入Feed
     * @param position
     * @param feed
     */
    @Override
    public void insertFeed(int position, FeedPresenter feed) {
        feedAdapter.a(position, feed);
    }

    /**
     * 删除指定Feed
     * @param feed
     */
    @Override
    public void removeFeed(FeedPresenter feed) {
        // The adapter position of the holder's p() is looked up in the RecyclerView, and k() is
        // subtracted to get a list index. removeFeedAt ignores that index if it falls outside the
        // list.
        final BaseFeedViewHolder viewHolder = (BaseFeedViewHolder) feed.getView();
        final int adapterPosition = recyclerView.getChildAdapterPosition(viewHolder.p());
        removeFeedAt(adapterPosition - feedAdapter.k());
    }

    /**
     * 删除指定位置的Feed
     *
     * @param position
     */
    @Override
    public void removeFeedAt(int position) {
        // Indexes outside the list, including negative ones, are ignored.
        if (position >= 0 && position < feedAdapter.h().size()) {
            feedAdapter.e(position);
        }
    }

    /**
     * 移除所有的Feed对象
     */
    @Override
    public void clearFeeds() {
        feedAdapter.b_(new ArrayList<FeedPresenter>());
    }

    /**
     * 获取Feed的数目
     */
    @Override
    public int getFeedCount() {
        return feedAdapter.h().size();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Returns an adapter position that is not offset by k(), unlike indexOfFeed.
        final LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public List<FeedPresenter> getVisiblePresenters() {
        final List<FeedPresenter> feedPresenters = new ArrayList<FeedPresenter>();
        final LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();

        final int firstPosition = llm.findFirstVisibleItemPosition();
        final int lastPosition = llm.findLastVisibleItemPosition();
        // Both ends are inclusive, and rows without a BaseFeedViewHolder are skipped. With no
        // items both positions are -1, the single lookup finds no holder, and the list comes back
        // empty.
        for(int i = firstPosition; i <= lastPosition; i++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if(viewHolder instanceof BaseFeedViewHolder) {
                feedPresenters.add(((BaseFeedViewHolder) viewHolder).getPresenter());
            }
        }
        return feedPresenters;
    }

    @Override
    public boolean isAtFirstPage() {
        // With k() at 0 or below this is always false; otherwise it is true only when adapter
        // position 0 is the first visible row.
        if(feedAdapter.k() <= 0) {
            return false;
        }
        final LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
        final int firstPosition = llm.findFirstVisibleItemPosition();
        return (firstPosition == 0);
    }

    /**
     * 查找指定FeedItem的位置
     *
     * @param feed
     */
    @Override
    public int indexOfFeed(FeedPresenter feed) {
        final BaseFeedViewHolder viewHolder = (BaseFeedViewHolder) feed.getView();
        // -1 from getAdapterPosition means the holder has no position and passes through
        // unchanged; other values are shifted by k() to a list index.
        final int index = viewHolder.getAdapterPosition();
        return (-1 == index) ? -1 : index - feedAdapter.k();
    }

    /**
     * 开始刷新
     */
    @Override
    public void startRefreshing() {
        TimeLogHelper.getAppLaunch().addSplit("FeedsFragment startHeaderRefreshing");
        // Posting defers the change to the UI thread's queue. stopRefreshing, the load-more
        // methods and the two enable setters do the same. So the is* getters below, which read
        // swipeLayout directly, can return the old state until the post has run.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                TimeLogHelper.getAppLaunch().addSplit("FeedsFragment setRefreshing");
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 停止刷新
     */
    @Override
    public void stopRefreshing() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 开始载入更多数据
     */
    @Override
    public void startLoadingMore() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadingMore(true);
            }
        });
    }

    /**
     * 停止载入数据
     */
    @Override
    public void stopLoadingMore() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public boolean isRefreshing() {
        return swipeLayout.a();
    }

    @Override
    public boolean isLoadingMore() {
        return swipeLayout.b();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return swipeLayout.c();
    }

    @Override
    public boolean isRefreshEnabled() {
        return swipeLayout.d();
    }

    @Override
    public void setRefreshEnabled(final boolean enabled) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshEnabled(enabled);
            }
        });
    }

    @Override
    public void setLoadMoreEnabled(final boolean enabled) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadMoreEnabled(enabled);
            }
        });
    }

    /**
     * Moves the empty view so that only one place holds it. Enabling passes the stored view to
     * feedAdapter.g and clears the field. Disabling takes feedAdapter.s() back into the field and
     * passes null to g.
     */
    @Override
    public void setEmptyViewEnabled(final boolean enabled) {
        emptyViewEnabled = enabled;
        if(enabled) {
            if(null != emptyView) {
                feedAdapter.g(emptyView);
                emptyView = null;
            }
        }else if(null != feedAdapter.s()) {
            emptyView = feedAdapter.s();
            feedAdapter.g(null);
        }
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    public FeedsPresenter getPresenter() {
        return feedsPresenter;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreateListener(final CreateListener l) {
        createListener = l;
    }

    public void setActivityCreatedListener(final ActivityCreatedListener l) {
        activityCreatedListener = l;
    }

    /**
     * 设置隔行界限图的资源信息
     * @param resId
     */
    public void setDividerRes(final int resId) {
        dividerRes = resId;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Goes to the adapter only while enabled; otherwise it waits in the field until
     * setEmptyViewEnabled(true).
     */
    public void setEmptyView(final View emptyView) {
        if(emptyViewEnabled) {
            feedAdapter.g(emptyView);
        }else {
            this.emptyView = emptyView;
        }
    }

    public View getEmptyView() {
        return emptyViewEnabled ? feedAdapter.s() : emptyView;
    }

    public void addHeader(final View header) {
        // The local list and the adapter are updated together; getHeader and getHeaderCount read
        // only the local list.
        headerViews.add(header);
        feedAdapter.b(header);
    }

    public void addHeaderAt(final View header, final int index) {
        // The same index is applied to the local list and to the adapter.
        headerViews.add(index, header);
        feedAdapter.a(header, index);
    }

    public void addFooter(final View footer) {
        footerViews.add(footer);
        feedAdapter.c(footer);
    }

    public void addFooterAt(final View footer, final int index) {
        footerViews.add(index, footer);
        feedAdapter.b(footer, index);
    }

    public void removeHeader(final View header) {
        // View does not override equals, so this removes by identity.
        headerViews.remove(header);
        feedAdapter.d(header);
    }

    public void removeFooter(final View footer) {
        footerViews.remove(footer);
        feedAdapter.e(footer);
    }

    public void clearHeaders() {
        headerViews.clear();
        feedAdapter.p();
    }

    public void clearFooters() {
        footerViews.clear();
        feedAdapter.q();
    }

    /**
     * index counts only headers added through this class; ArrayList.get throws for an index
     * outside 0 to getHeaderCount() - 1.
     */
    public View getHeader(final int index) {
        return headerViews.get(index);
    }

    public View getFooter(final int index) {
        return footerViews.get(index);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public void setScrollToTopListener(final ScrollToTopListener l) {
        scrollToTopListener = l;
    }

    @Override
    public void scrollToTop(final boolean smooth) {
        if(smooth) {
            final LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
            final int firstPosition = llm.findFirstVisibleItemPosition();
            // When more than 10 rows are above the top, it first jumps to row 10 so the animation
            // covers few rows. For example, a first visible row of 50 jumps to 10 and then
            // animates to 0.
            if(firstPosition > 10) {
                recyclerView.scrollToPosition(10);
                //回收原有的Feed，释放资源
                final int lastPosition = llm.findLastVisibleItemPosition();
                // scrollToPosition takes effect at the next layout, so lastPosition still
                // describes the old range. Rows from max(firstPosition, 12) up to it are reported
                // as recycled: first 50 and last 55 report 50 to 55, and first 11 and last 14
                // report 12 to 14.
                for(int i = (firstPosition > 12) ? firstPosition : 12; i <= lastPosition; i++) {
                    final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if(viewHolder instanceof BaseFeedViewHolder) {
                        feedsPresenter.onFeedRecycled(((BaseFeedViewHolder) viewHolder).getPresenter());
                    }
                }
            }
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
        // The listener runs as soon as the scroll starts, not when it ends.
        if(null != scrollToTopListener) {
            scrollToTopListener.onScrollToTop();
        }
    }

    /**
     * feedRect receives the visible part of the feed's p() in global coordinates, and feedOffset
     * receives that view's global origin. If the visible top is below the fragment's top, the list
     * scrolls by the gap. Otherwise the feed's top is clipped: with offset y 100 and visible top
     * 200, scrollBy(0, -100) brings the hidden part into view.
     */
    @Override
    public void scrollToFeed(FeedPresenter feed) {
        final Rect feedRect = new Rect();
        final Point feedOffset = new Point();
        final BaseFeedViewHolder viewHolder = (BaseFeedViewHolder)(feed.getView());
        viewHolder.p().getGlobalVisibleRect(feedRect, feedOffset);
        final Rect fragmentRect = new Rect();
        getView().getGlobalVisibleRect(fragmentRect);
        if(feedRect.top > fragmentRect.top) {
            recyclerView.scrollBy(0, feedRect.top - fragmentRect.top);
        }else {
            recyclerView.scrollBy(0, feedOffset.y - feedRect.top);
        }
    }

    @Override
    public void showToast(int strId, final boolean longDuration) {
        // getString needs the fragment attached to an activity, so nothing is shown before that or
        // after it.
        if(isAdded()) {
            // 1 and 0 are the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
            final int duration = longDuration ? 1 : 0;
            Context context = getActivity();
            if (context != null) {
                Toast.makeText(context, getString(strId), duration).show();
            }
        }
    }

    @Override
    public void showRefreshMessage(final int strId, final int refreshCount) {
        final View fragmentView = getView();
        if(null != fragmentView) {
            final View vContainer = fragmentView.findViewById(R.id.feed_top_msg_container);
            // Cancelling the pending hide restarts the 2000 ms timer on each call: two calls 1 s
            // apart keep the message up until 2 s after the second.
            if (hideMessageRunnable != null) {
                handler.removeCallbacks(hideMessageRunnable);
            }
            // The runnable is built on every call and captures the current vContainer, so the
            // hide acts on the view that is shown now.
            hideMessageRunnable = new Runnable() {
                public void run() {
                    final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_out);
                    vContainer.startAnimation(animation);
                    vContainer.setVisibility(View.INVISIBLE);
                }
            };
            vContainer.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_in);
            vContainer.startAnimation(animation);
            // refreshCount is the format argument for the strId string.
            String strMessage = getString(strId, refreshCount);
            final TextView textView = (TextView) fragmentView.findViewById(R.id.feed_top_msg_text);
            textView.setText(strMessage);

            handler.postDelayed(hideMessageRunnable, MESSAGE_DURATION_MS);
        }
    }

    @Override
    public boolean isAtTop() {
        // The layout must use SwipeLayout for swipeToLoadLayout, or this cast and the one in
        // setFirstPage throw.
        return ((SwipeLayout)swipeLayout).isAtTop();
    }

    @Override
    public boolean isAtBottom() {
        // Direction 1 means downward, so this is also true when the list is too short to scroll at
        // all.
        return !recyclerView.canScrollVertically(1);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        ((WrapContentLinearLayoutManager)recyclerView.getLayoutManager()).setScrollEnabled(enabled);
    }

    @Override
    public void setFirstPage(boolean isFirst) {
        ((SwipeLayout)swipeLayout).setFirst(isFirst);
    }

    /**
     * The view is inflated with root only for its layout params, then routed through setEmptyView
     * so the enabled flag decides where it goes.
     */
    private void showNoNetworkView(final ViewGroup root) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View emptyView = layoutInflater.inflate(R.layout.view_no_network, root, false);
        setEmptyView(emptyView);
    }

    /**
     * Item和window绑定时触发
     * @param view
     */
    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Only feed holders are reported, and their adapter position is not offset by k().
        final RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if(viewHolder instanceof BaseFeedViewHolder) {
            feedsPresenter.onFeedBound(((BaseFeedViewHolder)viewHolder).getPresenter(), viewHolder.getAdapterPosition());
        }
    }

    /**
     * Item和window解绑时触发
     * @param view
     */
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        final RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if(viewHolder instanceof BaseFeedViewHolder) {
            // Detaching is reported with the same presenter call that scrollToTop uses for rows it
            // skips.
            feedsPresenter.onFeedRecycled(((BaseFeedViewHolder)viewHolder).getPresenter());
        }
    }
}
