/*
 * Makes the first child of the first child grow taller as the user pulls down while the scroll
 * view is at its top, then springs it back on release. The first onMeasure caches the container,
 * the zoomed view and its layout height. onTouchEvent turns the downward pull into a negative
 * value for setT, which adds that amount to the cached height, and an ObjectAnimator later drives
 * setT back toward 0. onScrollChanged keeps the scroll offset that decides whether a pull is
 * allowed.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/***
 * 可下拉放大的ScrollView，第一个子ViewGroup将会被放大
 * 直接使用
 */
public class PullToZoomScrollView extends ScrollView {
    /**
     * Set after the first onMeasure; the cached views and height are never refreshed after that.
     */
    private boolean initialized;
    // 被缩放的子ViewGroup
    private ViewGroup zoomView;
    // ScrollView的第一个孩子ViewGroup，即zoomView的父布局
    private LinearLayout contentLayout;

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 去掉ScrollView的拉伸效果
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // viewgroup的原始高度
    private int originalHeight;
    // ScrollView内容竖直方向上的偏移量
    private int scrollY = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            // The layout requires child 0 to be a LinearLayout whose own child 0 is a ViewGroup;
            // otherwise these casts throw.
            contentLayout = (LinearLayout) getChildAt(0);
            zoomView = (ViewGroup) contentLayout.getChildAt(0);
            originalHeight = zoomView.getLayoutParams().height;
            initialized = true;
        }
    }

    private boolean isTouchDown;
    private boolean isPulledDown;
    private float downY = 0;
    private float pullDistance = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // 只有下拉才放大
                if (scrollY <= 0) {
                    // The reference point is taken at the first move seen at the top, not at
                    // ACTION_DOWN, so the pull is measured from where the top was reached.
                    if (!isTouchDown) {
                        downY = ev.getY();
                        isTouchDown = true;
                    }
                    pullDistance = ev.getY() - downY;
                    if (pullDistance > 0) {
                        isPulledDown = true;
                        // 根据下拉距离改变比例
                        setT(((int) -pullDistance) / 4);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPulledDown) {
                    startResetAnimation();
                    isPulledDown = false;
                }
                isTouchDown = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Public because ObjectAnimator finds the property "t" through this setter; values of 0 or
     * more only scroll to the top and leave the height alone.
     */
    public void setT(int t) {
        // 移动到顶部，防止上下拉
        scrollTo(0, 0);
        if (t < 0) {
            // 拉伸效果
            zoomView.getLayoutParams().height = originalHeight - t;
            // 刷新界面
            zoomView.requestLayout();
        }
    }

    private ObjectAnimator resetAnimator;

    private void startResetAnimation() {
        // A new reset is not started while one is still running.
        if (resetAnimator == null || !resetAnimator.isRunning()) {
            // 通过setT回弹
            resetAnimator = ObjectAnimator.ofInt(this, "t", ((int) -pullDistance) / 4, 0);
            resetAnimator.setDuration(150);
            resetAnimator.start();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Kept for onTouchEvent, which only zooms when this is 0 or less.
        scrollY = t;
    }
}
