/*
 * Shows a list of FeedPresenter objects in a RecyclerView through the base class c_2. Each
 * presenter's FeedType picks a view type, a layout and a BaseFeedViewHolder. On bind the presenter
 * goes into the holder, and on recycle it is taken out again. The replace, prepend and append
 * methods change f and report the changed range, offset by k().
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.holder.BaseFeedViewHolder;

import java.util.List;

/**
 * Feeds adapter.
 */
public class FeedAdapter extends c_2<FeedPresenter> {
    /**
     * Added to a FeedType ordinal so feed view types never clash with other values the base class
     * returns; b subtracts it again.
     */
    private static final int VIEW_TYPE_OFFSET = 4096;

    /**
     * Indexed by FeedType ordinal, so its order must follow the FeedType declaration order and
     * each type needs an entry here.
     */
    private static final int[] LAYOUT_IDS = new int[] {
        R.layout.item_feed_normal,
        R.layout.item_feed_banner,
        R.layout.feed_topic,
        R.layout.feed_horizontal,
        R.layout.feed_live,
        R.layout.item_feed_panorama,
    };

    public FeedAdapter(final List<FeedPresenter> feeds) {
        super(feeds);
    }

    /**
     * 替换Feed列表信息
     * @param feeds
     */
    public void replaceData(final List<FeedPresenter> feeds) {
        // The old size is read before f is swapped, so the removal notice covers the old rows and
        // the insertion notice covers the new ones.
        final int oldCount = f.size();
        this.f = feeds;
        notifyItemRangeRemoved(k(), oldCount);
        notifyItemRangeInserted(k(), feeds.size());
    }

    /**
     * 在前端插入Feed列表
     * @param feeds
     */
    public void prependData(final List<FeedPresenter> feeds) {
        // New feeds go to the front, so the inserted range starts at k() and every old feed moves
        // down by feeds.size().
        this.f.addAll(0, feeds);
        notifyItemRangeInserted(k(), feeds.size());
    }

    /**
     * 在尾部追加Feed列表
     * @param feeds
     */
    public void appendData(final List<FeedPresenter> feeds) {
        final int oldCount = this.f.size();
        this.f.addAll(feeds);
        // The range starts after the old feeds: with k() = 1 and 5 old feeds, 3 new feeds are
        // reported at positions 6 to 8.
        notifyItemRangeInserted(k() + oldCount, feeds.size());
    }

    /**
     * 获取Feed View Type
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Only a 0 from the base class is replaced by a feed type; any other value is returned
        // unchanged.
        if(0 == viewType) {
            // With k() = 1, position 3 reads f.get(2).
            FeedPresenter presenter = f.get(position - k());
            viewType = presenter.getFeedType().ordinal() + VIEW_TYPE_OFFSET;
        }
        return viewType;
    }

    @Override
    protected void a(final e_2 baseViewHolder, final FeedPresenter feedPresenter) {
        // The position comes from the holder's layout position on each bind, before the holder
        // gets the presenter and onShow runs.
        feedPresenter.setPosition(baseViewHolder.getLayoutPosition());
        ((BaseFeedViewHolder)baseViewHolder).setPresenter(feedPresenter);
        ((BaseFeedViewHolder)baseViewHolder).onShow();
    }

    @Override
    protected e_2 b(final ViewGroup parent, final int viewType) {
        // Reverses getItemViewType: viewType 4097 gives typeIndex 1, which selects LAYOUT_IDS[1]
        // and FeedType.values()[1].
        final int typeIndex = viewType - VIEW_TYPE_OFFSET;
        final View feedView = a(LAYOUT_IDS[typeIndex], parent);
        final FeedType feedType = FeedType.values()[typeIndex];
        final BaseFeedViewHolder viewHolder = BaseFeedViewHolder.create(feedView, feedType);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // onHide runs before the presenter is cleared, so the holder still has it at that point.
        if(holder instanceof BaseFeedViewHolder) {
            ((BaseFeedViewHolder)holder).onHide();
            ((BaseFeedViewHolder)holder).setPresenter(null);
        }
    }
}
