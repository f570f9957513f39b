/*
 * Connects a RecyclerFrameLayout to a data loader as that loader's view. setDataLoader stores the
 * loader through the parent and registers this view with it. Results then arrive in onDataLoaded
 * and onLoadMoreLoaded, which update the list or a state view first and then forward the same
 * arguments to an optional outside listener.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.sw.library.utils.Logger2;

import java.util.List;

public class BaseRecyclerViewFrameLayoutMVPView extends RecyclerFrameLayout
        implements RecyclerContract.DataView{

    protected OnDataLoaderListener listener = null;

    public interface OnDataLoaderListener {
        void onDataLoaded(String error, List data);
        void onLoadMoreLoaded(String error, List data);
    }

    public void setOnDataLoaderLister(OnDataLoaderListener listener) {
        this.listener = listener;
    }

    public BaseRecyclerViewFrameLayoutMVPView(Context context) {
        super(context);
    }

    public BaseRecyclerViewFrameLayoutMVPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerViewFrameLayoutMVPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        super.setDataLoader(dataLoader);
        // Must follow the super call, which is what assigns this.dataLoader.
        this.dataLoader.attachView(this);
    }

    public void release()
    {
        if (dataLoader != null)
            dataLoader.release();
    }

    @Override
    public void onDataLoaded(String error, List data) {
        // The refresh indicator is hidden on every result, whether it succeeded or failed.
        hideRefreshing();
        if (error == null && data != null) {
            // An empty list with no empty view set goes to the adapter like any other list.
            if (data.isEmpty() && emptyView != null) {
                showEmpty();
            } else {
                adapter.b_(data);
            }
        } else if(error != null && error.equals("-1")) {
            showOffline();
        } else {
            showNetworkFail();
        }
        if (null != listener) {
            listener.onDataLoaded(error, data);
        }
    }

    // 上滑加载更多
    @Override
    public void onLoadMoreLoaded(String error, List data) {
        // A failed load-more is only logged, and the list stays unchanged.
        if (error == null && data != null) {
            if (data.isEmpty()) {
                adapter.a();
            } else {
                adapter.b(data);
            }
        } else {
            Logger2.debug("BaseRecyclerViewFrameLayoutMVPView",
                    "onLoadMoreResult failed, error is:" + error);
        }
        if (null != listener) {
            listener.onLoadMoreLoaded(error, data);
        }
    }


}
