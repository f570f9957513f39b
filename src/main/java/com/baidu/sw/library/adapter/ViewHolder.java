/*
 * Row holder that inflates a layout once, stores itself as the root view's tag, and caches child
 * views by id so recycled rows skip repeated lookups. get either builds a holder for a new row or
 * recovers it from a recycled view's tag, updating its position each time.
 */
package com.baidu.sw.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * 列表控件 ViewHolder
 *
 */
public class ViewHolder {
    private final HashMap<Integer, View> views = new HashMap<Integer, View>();
    private final View rootView;
    private int position;

    /**
     * The position argument is not stored here; get sets it after construction.
     */
    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        views.clear();
        // attachToRoot is false: the parent only supplies layout params, and the list adds the
        // view itself.
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag is what get reads back when the root view is recycled.
        rootView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Expects convertView to have been made by this class for the same layout, so that its
            // tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        return viewHolder;
    }

    /**
     * holder缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A null lookup result is stored too, but it misses again on the next call, so absent ids
        // are searched each time.
        View v = views.get(viewId);
        if (null == v) {
            v = rootView.findViewById(viewId);
            views.put(viewId, v);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (T) v;
    }

    public View getRootView() {
        return rootView;
    }

    public int getPosition() {
        return position;
    }

}
