/*
 * Sits between a cached data model and any number of list views. loadData asks the attached model
 * to load with this object as listener, and the model callbacks are passed to every registered
 * view that is still reachable. Views are held weakly, so registering does not keep them alive;
 * cleared references are skipped but stay in the list. attachModel must run before loadData or
 * loadMore.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.download.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DataLoaderPresenter extends ModelListener implements RecyclerContract.DataLoader{

    protected BaseDataModel model;
    private boolean loading = false;
    private boolean loadingMore = false;

    protected List<WeakReference<RecyclerContract.DataView>> views =
            new ArrayList<WeakReference<RecyclerContract.DataView>>();

    @Override
    public void attachView(RecyclerContract.DataView view) {
        views.add(new WeakReference<RecyclerContract.DataView>(view));
    }

    @Override
    public void attachModel(BaseDataModel model) {
        this.model = model;
    }

    @Override
    public void loadData() {
        // Guard: a second loadData before onLoaded arrives is ignored, so one request is in flight
        // at a time.
        if(loading) return;
        loading = true;
        model.load(this);
    }

    @Override
    public void loadMore() {
        if(loadingMore) return;
        loadingMore = true;
        model.setOnLoadedListener(this);
    }

    @Override
    public void release() {
        // Cancels requests tagged with this object; the model and the views stay attached.
        RequestManager.cancelRequests(this);
    }

    @Override
    public void onLoaded(BaseDataModel model, String error, List data) {
        // The flag is cleared before notifying, so a view may start a new load from within its
        // callback.
        loading = false;
        for(WeakReference<RecyclerContract.DataView> view: views) {
            if (view.get() != null) {
                view.get().onDataLoaded(error, data);
            }
        }
    }

    @Override
    public void onError(BaseDataModel model, String error, List data) {
        // Clears the load-more guard, then hands the model's result to each view's load-more
        // handler.
        loadingMore = false;
        for(WeakReference<RecyclerContract.DataView> view: views) {
            if(view.get() != null) {
                view.get().onLoadMoreLoaded(error, data);
            }
        }
    }
}
