/*
 * Shows live-stream items in a horizontal list inside a pull-left-to-refresh layout. Item clicks,
 * exposures and pull gestures go to a LiveFeedPresenter, read from the base presenter field by
 * cast. Items arrive through setItems. Each bound item shows a thumbnail, the host name and a
 * watch count shortened for large numbers. Offline clicks and pulls show a connection toast
 * instead of reaching the presenter.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.vrbrowser.common.bean.feed.LiveFeed;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.LiveFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsDataCallback;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class LiveFeedViewHolder extends BaseFeedViewHolder implements FeedsDataCallback {
    private RecyclerView recyclerView;
    private final LiveItemAdapter adapter = new LiveItemAdapter();

    @InjectConstructor
    public LiveFeedViewHolder(View view) {
        super(view);

       initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) d(R.id.live_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(p().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(p().getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        itemDecoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        PullLeftToRefreshLayout mPullLeft = (PullLeftToRefreshLayout) d(R.id.pull_left);
        mPullLeft.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling past the list end while offline shows the toast. Online it calls
                // onTopicClick, and releasing the pull calls onHeaderClick.
                if (!NetworkUtils.isNetworkConnected()) {
                    showConnectionError();
                } else if (presenter != null) {
                    ((LiveFeedPresenter) presenter).onTopicClick();
                }
            }
        });

        mPullLeft.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(boolean scroll) {
                // Keeps the list's parents from intercepting touches while the refresh layout
                // reports a scroll in progress.
                recyclerView.requestDisallowInterceptTouchEvent(scroll);
            }

            @Override
            public void onRelease() {
                if (presenter != null) {
                    ((LiveFeedPresenter) presenter).onHeaderClick();
                }
            }
        });
    }

    @Override
    public void setItems(List items) {
        // The items are passed straight to the adapter's b_(), whereas the horizontal feed clears
        // h() and then calls b().
        adapter.b_(items);
    }

    @Override
    public void openUrl(String url) {
        Context context = p().getContext();
        NavigateRouter.navigate(context, url);
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void showConnectionError() {
        Context context = p().getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    private class LiveItemAdapter extends c_2<LiveFeed.LiveFeedItem>{
        public LiveItemAdapter(){
            super(R.layout.feed_live_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Exposure is reported with the current adapter position on every attach, so an item
            // scrolled back into view is reported again. Unlike the horizontal feed, no width is
            // forced here.
            final LiveFeed.LiveFeedItem bean = (LiveFeed.LiveFeedItem) h().get(holder.getAdapterPosition());
            if (presenter != null) {
                ((LiveFeedPresenter)presenter).onItemExposed(holder.getAdapterPosition(), bean);
            }
        }

        @Override
        protected void a(final e_2 baseViewHolder, final LiveFeed.LiveFeedItem bean) {
            NetworkImageView itemImage = (NetworkImageView)baseViewHolder.d(R.id.item_image);
            RequestManager.getInstance().displayNetworkImage(bean.getThumbnail(), itemImage, R.drawable.live_default_bg, R.drawable.live_default_bg);
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens. With no presenter nothing
                    // happens, and when offline the toast replaces onItemClick.
                    if (presenter != null) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            showConnectionError();
                        } else {
                            ((LiveFeedPresenter) presenter).onItemClick(baseViewHolder.getAdapterPosition(), bean);
                        }
                    }
                }
            });

            TextView tvWatchingNumber = (TextView)baseViewHolder.d(R.id.watching_number);
            String watchStr;
            // Counts of 10000 or more are shown in units of 万 with two significant digits, or as a
            // whole number of 万 once that reaches 100. For
            // example, 12345 becomes 1.2345, shown as "1.2万", and 56789 becomes "5.7万".
            if (bean.getWatchCount() >= 10000) {
                // Float division keeps the fraction: 123456 gives 12.3456, which %.2g rounds to
                // two significant digits as 12.
                float watchCount = bean.getWatchCount() / 10000f;
                // At the 99.5 cutoff, two significant digits would round up to 100, which %g
                // prints in scientific notation. From there %.0f prints whole units, so 995000
                // shows as 100万 and 1234567 as 123万.
                watchStr = watchCount >= 99.5f ? String.format("%.0f万", watchCount) : String.format("%.2g万", watchCount);
            } else {
                // Below 10000 the exact count is shown, so 9999 stays 9999.
                watchStr = Integer.toString(bean.getWatchCount());
            }
            tvWatchingNumber.setText(watchStr);

            TextView tvActorName = (TextView)baseViewHolder.d(R.id.actor_name);
            tvActorName.setText(bean.getHostName());
        }
    }
}
