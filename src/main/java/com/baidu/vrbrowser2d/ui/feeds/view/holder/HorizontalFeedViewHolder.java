/*
 * Shows a horizontally scrolling strip of feed items inside a pull-left-to-refresh layout. Clicks,
 * exposures and pull gestures go to a HorizontalFeedPresenter, read from the base presenter field
 * through casts. onStart sizes the row and records itemWidth, which the adapter applies to each
 * item as it attaches. onStop plays a short scroll nudge out and back. Offline pulls and clicks
 * show a connection toast instead of reaching the presenter.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.vrbrowser.common.bean.feed.HorizontalFeed;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.HorizontalFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.UrlOpener;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class HorizontalFeedViewHolder extends BaseFeedViewHolder implements UrlOpener {
    private RecyclerView recyclerView;
    private final HorizontalItemAdapter adapter = new HorizontalItemAdapter();
    /**
     * Pixel spacing used only by onStart's width calculation. The item decoration takes its own
     * spacing from a dimension resource.
     */
    private final float itemSpacing = ConvertUtils.dpToPx(8.0F);

    /**
     * Stays 0 until onStart runs, so any item attached before then is given a width of 0.
     */
    private int itemWidth = 0;
    /**
     * Running total of pixels that the nudge in onStop has scrolled, so each frame scrolls only by
     * the difference.
     */
    private int scrollOffset = 0;

    private PullLeftToRefreshLayout refreshLayout;

    @InjectConstructor
    public HorizontalFeedViewHolder(View view) {
        super(view);

        initViews();
    }

    private void initViews(){
        recyclerView = (RecyclerView) d(R.id.item_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(p().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(p().getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        itemDecoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        refreshLayout = (PullLeftToRefreshLayout) d(R.id.pull_left);
        refreshLayout.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull past the end while offline shows the toast. Otherwise onTopicClick is
                // called, or nothing happens without a presenter.
                if (!NetworkUtils.isNetworkConnected()) {
                    showConnectionError();
                } else if (presenter != null) {
                    ((HorizontalFeedPresenter) presenter).onTopicClick();
                }
            }
        });

        refreshLayout.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(boolean scroll) {
                // While the refresh layout reports a scroll, the list asks its parents not to
                // intercept touches. It drops that request when the scroll ends.
                recyclerView.requestDisallowInterceptTouchEvent(scroll);
            }

            @Override
            public void onRelease() {
                if (presenter != null) {
                    ((HorizontalFeedPresenter) presenter).onHeaderClick();
                }
            }
        });
    }

    @Override
    public void showList(List list) {
        if (adapter != null) {
            adapter.h().clear();
            adapter.b(list);
        }
    }

    @Override
    public void setRefreshEnabled(Boolean isEnable) {
        if (refreshLayout != null) {
            refreshLayout.setEnable(isEnable);
        }
    }

    // overrides for UrlOpener
    @Override
    public void openUrlWithExtras(String url, Bundle params) {
        Context context = p().getContext();
        NavigateRouter.navigate(context, url, params);
    }

    @Override
    public void openUrl(String url) {
        Context context = p().getContext();
        NavigateRouter.navigate(context, url);
    }

    @Override
    public void onStart() {
        // four items per screen width, separated by five spacings
        DisplayMetrics dm = p().getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // With a 1080 px screen and 24 px spacing, itemWidth = (1080 - 120) / 4 = 240. The height
        // set on p() below is then 240 * 3 / 4 = 180.
        itemWidth = (int)((screenWidth - itemSpacing * 5) / 4);
        int height = itemWidth * 3 / 4;

        ViewGroup.LayoutParams lp = p().getLayoutParams();
        lp.height = height;
        p().setLayoutParams(lp);

        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onStop() {
        // Reset so that the first frame scrolls by the animated value itself, measured from the
        // current position.
        scrollOffset = 0;
        ValueAnimator vvPulse = ValueAnimator.ofInt(0, 130);
        vvPulse.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator vvRecover = ValueAnimator.ofInt(130, 0);
        vvRecover.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(vvPulse, vvRecover);
        // On an AnimatorSet this duration applies to each child. The nudge therefore takes 500 ms
        // out and 500 ms back, after a 300 ms start delay.
        animatorSet.setDuration(500);

        vvPulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int realOffset = (Integer)animation.getAnimatedValue();
                // Only the change since the last frame is scrolled. Values 0, 40 and 90 give
                // scrolls of 0, 40 and 50 px, leaving scrollOffset at 90.
                int nScroll = realOffset - scrollOffset;
                recyclerView.scrollBy(nScroll, 0);
                scrollOffset += nScroll;
            }
        });

        vvRecover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int realOffset = (Integer)animation.getAnimatedValue();
                // The recover pass continues from where the pulse left scrollOffset (130). Its
                // negative deltas therefore request the same 130 px back.
                int nScroll = realOffset - scrollOffset;
                recyclerView.scrollBy(nScroll, 0);
                scrollOffset += nScroll;
            }
        });

        animatorSet.setStartDelay(300);
        animatorSet.start();
    }

    public void showConnectionError() {
        Context context = p().getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds HorizontalFeedItem beans into the feed_horizontal_item layout and forces each item's
     * width as it attaches.
     */
    private class HorizontalItemAdapter extends c_2<HorizontalFeed.HorizontalFeedItem> {
        HorizontalItemAdapter(){
            super(R.layout.feed_horizontal_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Exposure is reported on every attach, with the position at that moment. An item
            // scrolled out of view and back is therefore reported again.
            final HorizontalFeed.HorizontalFeedItem bean = (HorizontalFeed.HorizontalFeedItem) h().get(holder.getAdapterPosition());
            if (presenter != null) {
                ((HorizontalFeedPresenter)presenter).onItemExposed(holder.getAdapterPosition(), bean);
            }

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = itemWidth;
            holder.itemView.setLayoutParams(lp);
        }

        @Override
        protected void a(final e_2 baseViewHolder, final HorizontalFeed.HorizontalFeedItem bean) {
            NetworkImageView itemImage = (NetworkImageView)baseViewHolder.d(R.id.item_image);
            RequestManager.getInstance().displayNetworkImage(bean.getThumbnail(), itemImage, R.drawable.horizontal_default, R.drawable.horizontal_default);
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no presenter the click does nothing. The adapter position is read at
                    // click time rather than captured at bind time.
                    if (presenter != null) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            showConnectionError();
                        } else {
                            ((HorizontalFeedPresenter) presenter).onItemClick(baseViewHolder.getAdapterPosition(), bean);
                        }
                    }
                }
            });

            TextView tvTitle = (TextView)baseViewHolder.d(R.id.item_title);
            // Blank or whitespace-only titles are hidden with INVISIBLE, so the item keeps its
            // layout height. The other branch restores visibility because item views are reused.
            if (TextUtil.isNullOrEmptyWithTrim(bean.getTitle())) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(bean.getTitle());
            }
        }
    }
}
