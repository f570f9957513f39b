/*
 * Extends SwipeToLoadLayout with a top-of-list check on the child whose id is swipe_target, and a
 * first flag that callers set.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser2d.R;

/**
 * Feed 列表的下拉刷新布局：可判断列表是否在顶部，并记录当前是否仍是首屏数据
 */
public class SwipeLayout extends SwipeToLoadLayout {
    private boolean first = true;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 列表已滚动到最顶部（不能再向上滚动）
     */
    public boolean isAtTop() {
        View target = findViewById(R.id.swipe_target);
        // A missing target counts as at top; canScrollVertically with -1 asks whether the view can
        // still scroll up.
        return target == null || !ViewCompat.canScrollVertically(target, -1);
    }

    /**
     * 标记列表是否仍停留在首屏数据（刷新结果到达且列表在顶部时清除）
     */
    public void setFirst(boolean first) {
        this.first = first;
    }
}
