/*
 * Wraps the list that is its first inflated child and watches every touch that passes through
 * dispatchTouchEvent. It records where a gesture started and last moved, and on release checks for
 * an upward drag longer than the touch slop while the last item is visible. When that holds and no
 * load is running, it sets the loading flag and calls the listener. The caller must clear the flag
 * with setLoading(false) when the load ends, or no further load starts.
 */
package com.baidu.sw.library.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 包住布局里的一个列表（第一个子 View）；列表到底后上拉即开始加载更多。
 */
public abstract class AbsLoadMoreView<T extends AbsListView> extends FrameLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    protected T absListView;
    protected boolean isLoading;
    protected float downY;
    protected float lastY;
    private OnLoadMoreListener onLoadMoreListener;
    private final int touchSlop;

    public AbsLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setAdapter relies on this cast, so the first child must be a T.
        absListView = (T) getChildAt(0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        absListView.setAdapter(adapter);
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the drag distance right even while the list scrolls
                // under the finger.
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A finger moving up makes downY - lastY positive; for example, a touch down at
                // 900 and last move at 850 gives 50, which triggers when it is above the slop. The
                // flag is set before the callback so a repeated release does not load twice.
                if (!isLoading && onLoadMoreListener != null && downY - lastY > touchSlop && isAtBottom()) {
                    setLoading(true);
                    onLoadMoreListener.onLoadMore();
                }
                break;
            default:
                break;
        }
        // Every event is passed on, so the list still scrolls and receives clicks.
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtBottom() {
        ListAdapter adapter = absListView.getAdapter();
        // Bottom means the last adapter position is on screen; with 20 items, the last visible
        // position must be 19.
        return adapter != null && absListView.getLastVisiblePosition() == adapter.getCount() - 1;
    }
}
