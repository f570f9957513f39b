/*
 * Both additions hook standard LayoutManager callbacks: canScrollVertically gates vertical
 * scrolling, and onLayoutChildren wraps the normal layout pass.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.sw.library.utils.Logger2;

/**
 * 数据在布局过程中被替换时，RecyclerView 会抛出 IndexOutOfBoundsException；此处记录后忽略该次布局
 * 纵向滚动可由 setScrollEnabled 关闭
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Also requires vertical orientation, so a horizontal manager never scrolls vertically,
        // whatever the flag says.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the message is logged; this pass ends unfinished, and the next layout request
            // lays out again.
            Logger2.error("WrapContentLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
