/*
 * Wraps a RecyclerView in a swipe-to-refresh layout inflated into this frame. It routes refresh
 * gestures, bottom-of-list scrolls and load-more triggers to an optional data loader. Callers
 * supply the adapter, layout manager and loader, and the adapter must be set before any show
 * method or enableLoadMore, which use it directly. The failure, offline, empty and load-more views
 * are inflated on first need and then reused. Changes to the refresh indicator are posted to the
 * refresh layout's queue instead of being applied immediately.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.b.a.a.a.d.g_2;
import com.baidu.vrbrowser2d.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecyclerFrameLayout extends FrameLayout {

    /**
     * Null until setAdapter is called, and every show method dereferences it.
     */
    protected com.b.a.a.a.c_2 adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SwipeToLoadLayout refreshLayout;
    protected View loadMoreView;
    protected View loadMoreFailView;
    protected View failView;//连接失败
    protected View offlineView;//资源下架
    protected View emptyView;//没有数据
    protected OnItemClickListener itemClickListener;
    protected LayoutInflater inflater;
    /**
     * Null-checked at each use, so gestures before setDataLoader do nothing.
     */
    protected RecyclerContract.DataLoader dataLoader;

    /**
     * A class with empty defaults, so callers override only the events they need.
     */
    public static class OnItemClickListener {
        public void onItemClick(View view, int position){}

        public void onItemLongClick(View view, int position){}

        public void onItemChildClick(View view, int position){}

        public void onItemChildLongClick(View view, int position){}
    }

    public RecyclerFrameLayout(Context context) {
        super(context);
        init();
    }

    public RecyclerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the match-parent params are given explicitly when it is
        // added.
        refreshLayout = (SwipeToLoadLayout) inflater.inflate(R.layout.recyclerview_framelayout, null, false);
        addView(refreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.swipe_target);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the start through the loader.
                if(dataLoader != null)
                    dataLoader.loadData();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(com.b.a.a.a.c_2 adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
        // Each call adds another touch listener, and earlier ones stay registered.
        recyclerView.addOnItemTouchListener(new g_2() {
            @Override
            public void a_(com.b.a.a.a.c_2 baseQuickAdapter, View view, int i) {
                // All four callbacks forward the view and position unchanged, and only when an
                // item listener is set.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, i);
            }

            @Override
            public void b(com.b.a.a.a.c_2 baseQuickAdapter, View view, int i) {
                if (itemClickListener != null)
                    itemClickListener.onItemLongClick(view, i );
            }

            @Override
            public void c(com.b.a.a.a.c_2 baseQuickAdapter, View view, int i) {
                if (itemClickListener != null)
                    itemClickListener.onItemChildClick(view, i);
            }

            @Override
            public void d(com.b.a.a.a.c_2 baseQuickAdapter, View view, int i) {
                if (itemClickListener != null)
                    itemClickListener.onItemChildLongClick(view, i);
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(this.layoutManager);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type; it registers no plain
     * click on this view.
     */
    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setDataLoader(RecyclerContract.DataLoader dataLoader)
    {
        this.dataLoader = dataLoader;
    }

    public void showNetworkFail()
    {
        if (failView == null)
            failView = inflater.inflate(R.layout.recycler_network_fail, null);
        adapter.g(failView);
        adapter.notifyDataSetChanged();
    }

    public void setDataEmptyView(View emptyView)
    {
        this.emptyView = emptyView;
    }

    public void showEmpty() {
        // Within this package, callers reach this only after checking that emptyView is set.
        adapter.g(emptyView);
        adapter.notifyDataSetChanged();
    }


    public void showOffline()
    {
        if (offlineView == null)
            offlineView = inflater.inflate(R.layout.resource_offline_activity,
                    (ViewGroup) findViewById(R.id.fl_content), false);
        adapter.g(offlineView);
        adapter.notifyDataSetChanged();
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        refreshLayout.setRefreshEnabled(refreshEnabled);
    }

    // 上拉加载更多
    public void enableLoadMore(int pageSize) {
        // Setting the page size and this listener lets the adapter ask the loader for the next
        // page.
        adapter.d(pageSize);
        adapter.a(new com.b.a.a.a.c_2.b_2() {
            @Override
            public void a() {
                if(dataLoader != null)
                    dataLoader.loadMore();
            }
        });
        if (loadMoreView == null)
        {
            loadMoreView = inflater.inflate(R.layout.common_loadmore, null);
            // A null check covers layouts without this view, and the catch absorbs a drawable of
            // another type.
            GifImageView loading_more = (GifImageView) loadMoreView.findViewById(R.id.loading_more);
            if(loading_more != null) {
                try {
                    GifDrawable loadingDrawable = (GifDrawable) loading_more.getDrawable();
                    if(loadingDrawable != null)
                        loadingDrawable.a(0);
                }catch(Exception e){}
            }
        }
        adapter.a(loadMoreView);

        if (loadMoreFailView == null) {
            loadMoreFailView = inflater.inflate(R.layout.common_loadmore_fail, null);
        }
        adapter.f(loadMoreFailView);
    }


    public void bindScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // False when the list cannot scroll further down, so coming to rest at the
                    // bottom triggers loadMore. The presenter's loadingMore guard drops repeats
                    // from this and the adapter trigger.
                    boolean recyclerviewIsScrolling = ViewCompat.canScrollVertically(recyclerView, 1);
                    if (!recyclerviewIsScrolling) {
                        if(dataLoader != null)
                            dataLoader.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void showRefreshing() {
        // Posted, so it runs from the refresh layout's message queue after work already queued
        // there.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void refreshData() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The indicator is shown and the load started in the same posted task;
                // onDataLoaded later hides it through hideRefreshing.
                refreshLayout.setRefreshing(true);
                if(dataLoader != null)
                    dataLoader.loadData();
            }
        });
    }

    public void hideRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
