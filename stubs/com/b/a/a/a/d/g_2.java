package com.b.a.a.a.d;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.b.a.a.a.c_2;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's SimpleClickListener (served only by JitPack): an
 * item touch listener that turns a tap on a data row into a_(adapter, view, position) and a long
 * press into b(...), position counted from the first data row. c/d (child views) would need child
 * ids registered on the holder, which no caller does.
 */
public abstract class g_2 implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void a_(c_2 adapter, View view, int position);

    public abstract void b(c_2 adapter, View view, int position);

    public abstract void c(c_2 adapter, View view, int position);

    public abstract void d(c_2 adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return deliver(e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    deliver(e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private boolean deliver(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(recyclerView.getAdapter() instanceof c_2)) {
            return false;
        }
        c_2 adapter = (c_2) recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int viewType = holder.getItemViewType();
        if (viewType == c_2.HEADER_VIEW || viewType == c_2.FOOTER_VIEW || viewType == c_2.LOADING_VIEW
                || viewType == c_2.EMPTY_VIEW) {
            return false;
        }
        int position = holder.getLayoutPosition() - adapter.k();
        if (longPress) {
            b(adapter, child, position);
        } else {
            a_(adapter, child, position);
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
