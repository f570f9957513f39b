/*
 * Turns a leftward drag past the end of its single content child into a "load more" gesture. Touch
 * handling decides when to take over the drag, then slides the content left by a damped amount. A
 * side view pinned to the right edge follows the content and switches its text and arrow once the
 * pull passes a threshold. On release, one shared animator slides everything back; if the side
 * view was showing the release text, the refresh listener is called and further touches are
 * ignored until that animation ends. The load-more view, animator and arrow animations are only
 * built after the constructor, in a posted task.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;

/**
 * A FrameLayout which is capable of dealing with pull-left things
 */
public class PullLeftToRefreshLayout extends FrameLayout {

    /**
     * Duration in milliseconds of each 180 degree arrow flip.
     */
    private final static int rotateDuration = 200;
    private final static long resetDuration = 500;
    /**
     * The finger distance is capped at maxPullWidth times this factor and then divided by it, so
     * the content moves less than the finger.
     */
    private final static float dragFactor = 1.2f;
    private final static Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Static, so it is shared by every instance and the most recently constructed layout sets it
     * for all. It is compared with an offset that has already been divided by dragFactor twice.
     */
    private static float widthToRefresh;
    private static final int rotateAngle = 180;

    /**
     * Child 0: the view that is moved with setTranslationX while the user drags.
     */
    private View contentView;

    private ImageView arrowImageView;

    private TextView moreTextView;
    /**
     * Right-aligned side view holding the text and arrow; it is added as a second child after
     * construction.
     */
    private View loadMoreView;

    /**
     * downX is recorded on ACTION_DOWN, moveX on the intercepted move that starts the drag, and
     * lastX on each move in onTouchEvent; the pull distance is moveX minus lastX.
     */
    private float lastX;
    private float moveX;
    private float downX;

    private float maxPullWidth;
    private float minPullWidth;

    /**
     * Set on a release that triggers onRefresh and cleared only when the reset animation ends;
     * while it is true, touch handling defers to FrameLayout and interception returns true.
     */
    private boolean isRefreshing = false;
    //默认状态是非滚动状态，即：手指没有在屏幕上
    private boolean scrollState = false;//true:滚动，false：非滚动状态

    /**
     * One animator serves every release; its start value is reset to the current offset each time
     * before it starts.
     */
    private ValueAnimator resetAnimator;
    private RotateAnimation rotateDownAnimation;
    private RotateAnimation rotateUpAnimation;

    OnScrollListener scrollListener;
    OnRefreshListener refreshListener;
    /**
     * Negative right margin, so the side view starts partly past the right edge and is pulled into
     * sight by a negative translation.
     */
    private int rightMargin;

    /**
     * Static like widthToRefresh: the strings from the latest constructed instance are used by all
     * of them.
     */
    private static String scanMoreText;
    private static String releaseScanMoreText;
    private Boolean enabled = true;

    /**
     * With factor 10 the curve is 1 - (1 - t)^20, which is nearly 1 except near t = 0, so it damps
     * only the smallest offsets.
     */
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(10);

    public PullLeftToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Releases shorter than this still animate back, but they can never trigger a refresh.
        minPullWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
                context.getResources().getDisplayMetrics());
        rightMargin = -getResources().getDimensionPixelSize(R.dimen.dp_26);
        scanMoreText = getResources().getString(R.string.left_scan_more);
        releaseScanMoreText = getResources().getString(R.string.left_release_scan_more);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullLeftToRefreshLayout);

        maxPullWidth = ta.getDimension(R.styleable.PullLeftToRefreshLayout_maxPullWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f,
                context.getResources().getDisplayMetrics()));
        widthToRefresh = ta.getDimension(R.styleable.PullLeftToRefreshLayout_widthToRefresh,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43f,
                context.getResources().getDisplayMetrics()));

        ta.recycle();

        // Children inflated from XML are not yet attached while the constructor runs, so child 0,
        // the side view and the animations are set up in a posted task; until it runs,
        // loadMoreView and resetAnimator are null.
        post(new Runnable() {
            @Override
            public void run() {
                contentView = getChildAt(0);
                addLoadMoreView();
                initResetAnimator();
                initRotateAnimations();
            }
        });
    }

    private void addLoadMoreView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, rightMargin, 0);

        // Inflated without attaching, so it can be added through addViewSuper with the custom
        // layout params.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_load_more, this, false);
        loadMoreView.setLayoutParams(params);
        moreTextView = (TextView) loadMoreView.findViewById(R.id.tvMoreText);
        arrowImageView = (ImageView) loadMoreView.findViewById(R.id.ivRefreshArrow);
        // Goes around the one-child check in addView, so the side view can become the second
        // child.
        addViewSuper(loadMoreView);
    }

    private void initRotateAnimations() {
        // Rotates about the arrow's centre; setFillAfter keeps the arrow at its end angle until
        // clearAnimation is called.
        rotateUpAnimation = new RotateAnimation(0, rotateAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(linearInterpolator);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(rotateAngle, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(linearInterpolator);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    private void initResetAnimator() {
        if (null != contentView) {
            // The start value maxPullWidth is only a placeholder; each release calls
            // setFloatValues with the real offset before start().
            resetAnimator = ValueAnimator.ofFloat(maxPullWidth, 0);
            resetAnimator.addListener(new ResetAnimatorListener());
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    //距离小于最小拉动距离时进行减速移动
                    if (val <= minPullWidth) {
                        // Example with minPullWidth = 60: val 30 gives t = 0.5 and a factor of
                        // about 1, so the value stays 30; val 3 gives t = 0.05 and 1 - 0.95^20 ≈
                        // 0.64, so the value becomes about 1.9.
                        val *= decelerateInterpolator.getInterpolation(val / minPullWidth);
                    }
                    if (contentView != null) {
                        contentView.setTranslationX(-val);
                    }
                    // release = true keeps updatePullOffset from flipping the arrow back down
                    // while the content slides home.
                    updatePullOffset(val, true);
                }
            });
            resetAnimator.setDuration(resetDuration);
        }
    }

    private void addViewSuper(@NonNull View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload is guarded; a second child added this way throws, and
        // the accepted child becomes contentView.
        if (getChildCount() >= 1) {
            throw new RuntimeException("you can only attach one child");
        }
        contentView = child;
        super.addView(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts as true, so while a refresh is running every event is intercepted without being
        // passed to FrameLayout.
        boolean res = true;
        if (!isRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    lastX = downX;
                    // Each new gesture resets the state to not scrolling, which notifies the
                    // listener only if a drag was active.
                    setScrollState(false);
                    res = super.onInterceptTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = ev.getX();
                    // Takes over once the finger is more than 3 px left of the down point and the
                    // content can no longer scroll right; otherwise control falls through to the
                    // default case.
                    if (moveX - downX < -3f && !canScrollRight()) {
                        setScrollState(true);
                        res = true;
                        break;
                    }
                default:
                    res = super.onInterceptTouchEvent(ev);
                    break;
            }
        }
        return res;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = true;
        if(!enabled){
            res = super.onTouchEvent(event);
        }else if (isRefreshing) {
            res = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    lastX = event.getX();
                    // Positive while the finger is left of where the drag was intercepted; the
                    // steps below clamp it to 0..maxPullWidth*dragFactor.
                    float dx = moveX - lastX;

                    //拉动距离
                    dx = Math.min(maxPullWidth * dragFactor, dx);

                    dx = Math.max(0, dx);

                    if (null != contentView) {
                        if (dx <= 0)
                            break;
                        // Example with maxPullWidth = 140: a 12 px pull becomes 10, t ≈ 0.071, and
                        // the factor 1 - 0.929^20 ≈ 0.77 gives an offset of about 7.7; an 84 px
                        // pull becomes 70 and moves the content by about 70.
                        dx /= dragFactor;
                        float offsetx = dx * decelerateInterpolator.getInterpolation(dx / maxPullWidth);
                        contentView.setTranslationX(-offsetx);
                        updatePullOffset(offsetx, false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (null != contentView) {
                        // The current offset is read back from the content view, so release works
                        // from whatever the last move applied.
                        final float childDx = Math.abs(contentView.getTranslationX());
                        if (childDx >= minPullWidth) {
                            // Both branches animate back from the current offset; only a long
                            // enough pull whose text already shows the release prompt marks
                            // refreshing and calls onRefresh.
                            resetAnimator.setFloatValues(childDx, 0);
                            resetAnimator.start();
                            if (isReadyToRefresh()) {
                                isRefreshing = true;
                                if (null != refreshListener)
                                    refreshListener.onRefresh();
                            }
                        } else {
                            resetAnimator.setFloatValues(childDx, 0);
                            resetAnimator.start();
                        }
                        // Ends the scroll state before onRelease, so listeners see the state
                        // change first.
                        setScrollState(false);
                        if (null != scrollListener) {
                            scrollListener.onRelease();
                        }
                    }
                    break;
                default:
                    // ACTION_DOWN and other actions go to FrameLayout's own handling.
                    res = super.onTouchEvent(event);
                    break;
            }
        }
        return res;
    }

    private boolean canScrollRight() {
        if (contentView == null)
            return false;
        // Direction 1 asks whether the content can still scroll to show more on its right; only
        // when it cannot does a left drag become a pull.
        return ViewCompat.canScrollHorizontally(contentView, 1);
    }

    private void updatePullOffset(float offsetx, boolean release) {
        // Second division by dragFactor: an offset of 60 becomes 50, and that is what is compared
        // with widthToRefresh.
        offsetx /= dragFactor;
        if (offsetx < widthToRefresh) {
            // Below the threshold the side view slides in with the content; at or past it the side
            // view stays where it was and only its text and arrow change.
            loadMoreView.setTranslationX(-offsetx);
            // The arrow turns only when the text actually changes, so repeated moves on the same
            // side of the threshold do not restart the animation.
            if (!release && updateMoreText(scanMoreText)) {
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateDownAnimation);
            }
        } else {
            if (updateMoreText(releaseScanMoreText)) {
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
            }
        }
    }

    //更新更多文本显示信息
    private boolean updateMoreText(String text) {
        // Returns true only when the text was replaced, which is what triggers the arrow flips.
        if (text.equals(moreTextView.getText().toString())) {
            return false;
        } else {
            moreTextView.setText(text);
            return true;
        }
    }

    private boolean isReadyToRefresh() {
        // The refresh decision comes from the text shown, which is the release text only after a
        // drag has crossed widthToRefresh.
        return releaseScanMoreText.equals(moreTextView.getText().toString());
    }

    private void setScrollState(boolean scrollState) {
        // The listener hears only real transitions, not repeated calls with the same value.
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState;
            if (null != scrollListener) {
                scrollListener.onScrollStateChanged(scrollState);
            }
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    private class ResetAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            //do nothing
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Restores the prompt and arrow and ends the refreshing state, so a refresh blocks
            // touches for exactly the reset animation's duration.
            moreTextView.setText(scanMoreText);
            arrowImageView.clearAnimation();
            isRefreshing = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            //do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //do nothing
        }
    }

    public interface OnScrollListener {
        void onScrollStateChanged(boolean scrollState);

        void onRelease();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 是否允许左滑加载更多
     */
    public void setEnable(Boolean enable){
        // Read only by onTouchEvent; interception still follows its own rules when this is false.
        this.enabled = enable;
    }

}
