package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provides DividerItemDecoration，could be used with {@link DividerDelegate} to exclude something
 * you don't need
 *
 * <p>e.g:</p>
 *
 * <p>If you want exclude a view which id is R.id.except_view, you could use {@link DividerDelegate}
 * like this:</p>
 * <pre>
 * recyclerView.addItemDecoration(new DividerItemDecoration(context,
 *      DividerItemDecoration.VERTICAL, R.drawable.divider, new DividerDelegate() {
 *          {@literal @}Override
 *          public boolean shouldDrawDivider(View view, RecyclerView parent) {
 *              View target = view.findViewById(R.id.except_view);
 *              if(target != null){
 *                  return false;
 *              }
 *              return true;
 *          }
 *      }));
 * </pre>
 *
 * <p>Without a {@link DividerDelegate} a divider is drawn for every item.
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;
    private final DividerDelegate delegate;
    private int orientation;

    /**
     * Reads the divider as the first entry of ATTRS from the context's theme
     *
     * @param orientation VERTICAL or HORIZONTAL
     * @param delegate    Delegate could help to know what you need
     *                    {@link DividerItemDecoration}
     * @see DividerDelegate
     */
    public DividerItemDecoration(Context context, int orientation, DividerDelegate delegate) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
        this.delegate = delegate;
    }

    /**
     * You could set a divider
     *
     * @param orientation VERTICAL or HORIZONTAL
     * @param drawableRes A divider resource
     * @param delegate    Delegate could help to know what you need
     *                    {@link DividerItemDecoration}
     * @see DividerDelegate
     */
    public DividerItemDecoration(Context context, int orientation, int drawableRes, DividerDelegate delegate) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        setOrientation(orientation);
        this.delegate = delegate;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (delegate != null && !delegate.shouldDrawDivider(child, parent)) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                child.getLayoutParams();
            // divider is drawn above the child
            final int bottom = child.getTop() +
                Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (delegate != null && !delegate.shouldDrawDivider(child, parent)) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean shouldDrawDivider = true;
        if (delegate != null) {
            shouldDrawDivider = delegate.shouldDrawDivider(view, parent);
        }
        if (orientation == VERTICAL) {
            outRect.set(0, shouldDrawDivider ? divider.getIntrinsicHeight() : 0, 0, 0);
        } else {
            outRect.set(0, 0, shouldDrawDivider ? divider.getIntrinsicWidth() : 0, 0);
        }
    }

    public interface DividerDelegate {

        /**
         * Judge does a divider should be drawn.
         *
         * @return true - should be drawn, false - should not be drawn
         */
        boolean shouldDrawDivider(View view, RecyclerView parent);
    }

}
