/*
 * The pull moves the views at once, with no scroll animation and only one layout style, whereas
 * the library animates the offset and offers several swipe styles; the footer also never hears the
 * pull here, only the header does.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for SwipeToLoadLayout (com.github.Aspsine, served only by JitPack); the obfuscated
 * a()..d() are isRefreshing, isLoadingMore, isLoadMoreEnabled and isRefreshEnabled. Its children
 * are found by the ids swipe_refresh_header, swipe_target and swipe_load_more_footer. Pulling the
 * target down at its top past the header's height (or up at its bottom past the footer's) starts
 * a refresh (or a load more); so does setRefreshing(true) (setLoadingMore(true)). A refresh needs
 * a header and a load more a footer, as in the library. The header (a g_2) hears each step.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private View header;
    private View target;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private float downY;
    private int offset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.swipe_refresh_header);
        target = findViewById(R.id.swipe_target);
        footer = findViewById(R.id.swipe_load_more_footer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == target
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
    }

    /**
     * The target fills the layout moved by the pull offset; the header sits just above it and the
     * footer just below.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        if (target != null) {
            target.layout(left, top, right, bottom);
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), right, top);
        }
        if (footer != null) {
            footer.layout(left, bottom, right, bottom + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore
                && target != null) {
            float dy = ev.getY() - downY;
            return (dy > touchSlop && refreshEnabled && header != null && !target.canScrollVertically(-1))
                    || (dy < -touchSlop && loadMoreEnabled && footer != null && !target.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pull = (int) ((ev.getY() - downY) / 2);
                offset = pull > 0 && header != null ? pull : (pull < 0 && footer != null ? pull : 0);
                if (offset > 0 && header instanceof g_2) {
                    ((g_2) header).a(offset, false, false);
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the header's height jumps straight to refreshing, and a shorter
                // one drops the offset to zero at once instead of scrolling back.
                if (offset > 0 && offset >= header.getMeasuredHeight()) {
                    if (header instanceof g_2) {
                        ((g_2) header).c();
                    }
                    setRefreshing(true);
                } else if (offset < 0 && -offset >= footer.getMeasuredHeight()) {
                    setLoadingMore(true);
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * true starts a refresh: the header shows and the listener's onRefresh runs. false ends it.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshEnabled || header == null || refreshing == this.refreshing || loadingMore) {
            return;
        }
        this.refreshing = refreshing;
        g_2 trigger = header instanceof g_2 ? (g_2) header : null;
        if (refreshing) {
            // The offset jumps to the full header height and onRefresh runs at once, without the
            // library's scroll to the refresh position first.
            offset = header.getMeasuredHeight();
            if (trigger != null) {
                trigger.b();
                trigger.a();
            }
            requestLayout();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            if (trigger != null) {
                trigger.d();
            }
            reset();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (!loadMoreEnabled || footer == null || loadingMore == this.loadingMore || refreshing) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            offset = -footer.getMeasuredHeight();
            requestLayout();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            reset();
        }
    }

    private void reset() {
        offset = 0;
        if (header instanceof g_2) {
            ((g_2) header).e();
        }
        requestLayout();
    }

    public boolean a() {
        return refreshing;
    }

    public boolean b() {
        return loadingMore;
    }

    public boolean c() {
        return loadMoreEnabled;
    }

    public boolean d() {
        return refreshEnabled;
    }
}
