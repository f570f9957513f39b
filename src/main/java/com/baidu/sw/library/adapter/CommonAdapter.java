/*
 * Base list adapter that inflates one layout per row through ViewHolder and hands each row's
 * holder and item to the subclass's convert. The list is held by reference, so changes made to it
 * are read on the next getCount or getView.
 */
package com.baidu.sw.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用adapter
 *
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    protected LayoutInflater inflater;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int mLayoutId) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = mDatas;
        this.layoutId = mLayoutId;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId, position);
        // convert runs for both new and recycled rows, so it must set every view state it relies
        // on.
        convert(viewHolder, datas.get(position));
        return viewHolder.getRootView();
    }

    public abstract void convert(ViewHolder viewHolder, T item);

}
