/*
 * Adds spacing around list or grid items. Each item's column comes from its position and the
 * layout manager's span count, and the horizontal space is split between the item's sides so all
 * columns stay equal width. Top and bottom offsets are set by row. includeEdge also puts space at
 * the outer edges; topPadding applies to the first row, and bottomPadding, once enabled, to the
 * last spanCount positions.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.sw.library.utils.Logger2;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int hSpace, vSpace, topPadding, bottomPadding;
    private boolean bottomSpaceEnabled = false;
    private boolean includeEdge = false;

    public SpaceItemDecoration(int hSpace, int vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.topPadding = 0;
        this.bottomPadding = 0;
    }

    public SpaceItemDecoration(int hSpace, int vSpace, int topPadding, int bottomPadding) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    public void enableBottomSpace()
    {
        bottomSpaceEnabled = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = 1;
        if(layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if(layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // orientation = 1 : VERTICAL
            if(orientation == LinearLayoutManager.HORIZONTAL) {
                // A horizontal list puts all items in one row, so each item is its own column and
                // every item gets topPadding.
                spanCount = layoutManager.getItemCount();
            } else {
                spanCount = 1;
            }
        }
        // Requires an adapter on the parent; it gives the total used for the bottom-padding check.
        int totalCount = parent.getAdapter().getItemCount();

        // Example without edges, hSpace 30 and span 3: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, column 2 gets 20 and 0, so each item gives up 20.
        int column = pos % spanCount;
        // Example with edges, same numbers: columns 0, 1 and 2 get left 30, 20, 10 and right 10,
        // 20, 30, so each item gives up 40.
        if (includeEdge) {
            // spacing - column * ((1f / spanCount) * spacing)
            outRect.left = hSpace - hSpace * column / spanCount;
            // (column + 1) * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * hSpace / spanCount;
        } else {
            // column * ((1f / spanCount) * spacing)
            outRect.left = hSpace * column / spanCount;
            // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        }
        // Rows after the first get vSpace above, and the first row gets topPadding instead, which
        // may be 0.
        if (pos >= spanCount) {
            outRect.top = vSpace;
        }
        if(pos < spanCount) {
            outRect.top = topPadding;
        }
        // Bottom padding is applied only after enableBottomSpace, to items among the last
        // spanCount positions.
        if(bottomSpaceEnabled && totalCount - pos <= spanCount) {
            outRect.bottom = bottomPadding;
        }
        Logger2.debug("getItemOffsets", String.format("[%d,%d,%d],(%d,%d,%d,%d)",
                pos, spanCount, totalCount, outRect.left, outRect.top, outRect.right, outRect.bottom));

    }
}
