/*
 * Watches horizontal finger movement during touch interception and tells a listener when its
 * direction flips. Every interception decision is still left to NestedScrollView. ACTION_DOWN
 * fixes an anchor x, each ACTION_MOVE compares against it, and setScrollUp calls back only when
 * the state changes.
 */
package com.baidu.sw.library.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {

    private float downX;
    private float startX;
    private float moveX;
    /**
     * Starts false and is not reset on ACTION_DOWN, so a first rightward gesture fires nothing and
     * the state carries over between gestures.
     */
    private boolean scrollUp = false;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                // Measured from the down point, not the previous move: down at 200 then a move to
                // 150 gives -50 and true, 210 gives +10 and false, and 200 changes nothing.
                float offsetX = moveX - downX;
                if (offsetX < 0) {
                    setScrollUp(true);
                } else if (offsetX > 0) {
                    setScrollUp(false);
                }
                break;
            default:
                 return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    private void setScrollUp(boolean scrollUp) {
        if (this.scrollUp != scrollUp) {
            this.scrollUp = scrollUp;
            if(scrollListener != null) {
                scrollListener.onScrollUpChanged(scrollUp);
            }
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollUpChanged(boolean scrollUp);
    }

    /**
     * Null by default, in which case direction changes are tracked but not reported.
     */
    OnScrollListener scrollListener;

}
