/*
 * Renders a topic header card: a top image, title and description above a horizontal RecyclerView
 * of topic items, wrapped in a PullLeftToRefreshLayout. The presenter, cast to TopicFeedPresenter,
 * fills the card through the FeedsDialogView methods and gets user actions back. A top-image tap
 * calls onTopicClick, a pull-left refresh calls onHeaderClick, a pull release calls onFooterClick,
 * an item tap calls onItemClick, and each item view attached to the window calls reportItemShow.
 * Taps and the refresh check connectivity and show a toast when offline. startScrollAnimation
 * scrolls the list 130 px forward and back, and scrollOffset tracks that scroll.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.baidu.vrbrowser.common.bean.feed.TopicFeed;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.TopicFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsDialogView;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class TopicHeaderViewHolder extends BaseFeedViewHolder implements FeedsDialogView {
    private NetworkImageView topImage;
    private TextView topTitle;
    private TextView topDescribe;
    private RecyclerView topicList;
    /**
     * Created with the holder and never replaced; setTopics refills this same instance.
     */
    private final TopicAdapter topicAdapter = new TopicAdapter();
    /**
     * Scroll already requested by the running startScrollAnimation, in pixels. Each update scrolls
     * only the difference from the animated value.
     */
    private int scrollOffset = 0;

    @InjectConstructor
    public TopicHeaderViewHolder(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        topImage = d(R.id.top_image);
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkConnected()){
                    // Offline, the tap shows a toast and never reaches the presenter.
                    TopicHeaderViewHolder.this.showConnectionError();
                } else if(TopicHeaderViewHolder.this.presenter != null){
                    ((TopicFeedPresenter)TopicHeaderViewHolder.this.presenter).onTopicClick();
                }
            }
        });
        topTitle = d(R.id.top_title);
        topDescribe = d(R.id.top_describe);
        topicList = d(R.id.topic_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(p().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicList.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration decoration = new SpaceItemDecoration(p()
                .getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        decoration.setIncludeEdge(true);
        topicList.addItemDecoration(decoration);
        topicList.setAdapter(topicAdapter);
        PullLeftToRefreshLayout mPullLeft = d(R.id.pull_left);
        mPullLeft.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!NetworkUtils.isNetworkConnected()){
                    TopicHeaderViewHolder.this.showConnectionError();
                } else if (TopicHeaderViewHolder.this.presenter != null){
                    ((TopicFeedPresenter)TopicHeaderViewHolder.this.presenter).onHeaderClick();
                }
            }
        });
        mPullLeft.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(boolean onPullState) {
                // topicList gets the pull state through requestDisallowInterceptTouchEvent. As a
                // ViewGroup, it forwards this flag up its parent chain, so during a pull its
                // ancestors do not intercept the gesture.
                topicList.requestDisallowInterceptTouchEvent(onPullState);
            }
            @Override
            public void onRelease() {
                // Unlike the tap and refresh paths, a release reaches the presenter without a
                // network check.
                if (TopicHeaderViewHolder.this.presenter != null){
                    ((TopicFeedPresenter)TopicHeaderViewHolder.this.presenter).onFooterClick();
                }
            }
        });
    }

    @Override
    public void loadTopImage(String url) {
        // The URL is passed on unchecked; only a missing view skips the load.
        if (topImage != null){
            RequestManager.getInstance().displayNetworkImage(url, topImage,
                    R.drawable.normal_feed_default, R.drawable.normal_feed_default);
        }
    }

    @Override
    public void setTopTitle(String title) {
        // A null or empty title leaves the previous text in place.
        if (topTitle != null && !TextUtils.isEmpty(title)){
            topTitle.setText(title);
        }
    }

    @Override
    public void setTopDescribe(String describe) {
        // A null or empty description hides the view with GONE, so it takes no space.
        if (topDescribe != null && !TextUtils.isEmpty(describe)){
            topDescribe.setVisibility(View.VISIBLE);
            topDescribe.setText(describe);
        } else {
            topDescribe.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTopics(List list) {
        if (topicAdapter != null){
            topicAdapter.h().clear();
            topicAdapter.b(list);
        }
    }

    @Override
    public void openTopic(String topicUrl) {
        NavigateRouter.navigate(p().getContext(),topicUrl);
    }

    @Override
    public void openUrl(String reportUrl , Bundle bundle) {
        NavigateRouter.navigate(p().getContext(),reportUrl, bundle);
    }

    @Override
    public void startScrollAnimation() {
        // Reset so that each run computes its deltas from zero again.
        scrollOffset = 0;
        // Two animators run back to back: 0 → 130 with ease-in-out, then 130 → 0 with
        // deceleration. AnimatorSet.setDuration gives each of them 500 ms, so after the 300 ms
        // start delay the whole motion lasts about one second.
        ValueAnimator valueAnimator1 = ValueAnimator.ofInt(0, 130);
        valueAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator valueAnimator2 = ValueAnimator.ofInt(130, 0);
        valueAnimator2.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(valueAnimator1, valueAnimator2);
        animatorSet.setDuration(500);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Example: with scrollOffset 40 and an animated value of 55, the list scrolls 15
                // px and scrollOffset becomes 55.
                int nScroll = value - scrollOffset;
                topicList.scrollBy(nScroll, 0);
                scrollOffset += nScroll;
            }
        });
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Values fall here, so deltas are negative and the requested scroll returns to
                // where the first animator began.
                int nScroll = value - scrollOffset;
                topicList.scrollBy(nScroll, 0);
                scrollOffset += nScroll;
            }
        });
        animatorSet.setStartDelay(300);
        animatorSet.start();
    }

    @Override
    public void resetLayout() {
        DisplayMetrics dm = p().getContext().getResources().getDisplayMetrics();
        int parentWidth = dm.widthPixels;
        // 总宽高比200/360
        int itemHeight = parentWidth * 200 / 360;
        // For a 1080 px wide screen the card height becomes 1080 × 200 / 360 = 600 px. The list is
        // then scrolled back to its first item.
        ViewGroup.LayoutParams layoutParams = p().getLayoutParams();
        layoutParams.height = itemHeight;
        p().setLayoutParams(layoutParams);
        topicList.scrollToPosition(0);
    }

    /**
     * Also called from the header listeners and from the item tap listener inside TopicAdapter.
     */
    public void showConnectionError() {
        Context context = p().getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips,Toast.LENGTH_SHORT).show();
    }


    /**
     * An inner, non-static class, so it reads the holder's presenter and calls
     * showConnectionError. It is built with the feed_topic_item layout and null.
     */
    private class TopicAdapter extends c_2<TopicFeed.TopicItem> {
        TopicAdapter() {
            super(R.layout.feed_topic_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Runs on every attach, so an item scrolled out of view and back in is reported again
            // with its current adapter position.
            final TopicFeed.TopicItem bean = h().get(holder.getAdapterPosition());
            if (presenter != null){
                ((TopicFeedPresenter)presenter).reportItemShow(holder.getAdapterPosition(), bean);
            }
        }

        @Override
        protected void a(final e_2 baseViewHolder, final TopicFeed.TopicItem bean) {
            NetworkImageView itemImage = baseViewHolder.d(R.id.item_image);
            RequestManager.getInstance().displayNetworkImage(bean.getThumbnail(), itemImage,
                    R.drawable.topic_default, R.drawable.topic_default);
            // A new listener is set on each bind. The position is read when the tap happens, but
            // bean is the item captured at bind time.
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter is checked before connectivity here, so without a presenter
                    // not even the offline toast appears.
                    if (presenter != null){
                        if(!NetworkUtils.isNetworkConnected()){
                            TopicHeaderViewHolder.this.showConnectionError();
                        } else {
                            ((TopicFeedPresenter)presenter).onItemClick(baseViewHolder.getAdapterPosition(), bean);
                        }

                    }
                }
            });
            TextView tvTitle = baseViewHolder.d(R.id.item_title);
            // A null, empty or whitespace-only title hides the text with INVISIBLE, keeping its
            // space. Otherwise the view is made visible again, because a recycled holder may still
            // be INVISIBLE from an earlier item.
            if (TextUtil.isNullOrEmptyWithTrim(bean.getTitle())) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(bean.getTitle());
            }
        }
    }
}
