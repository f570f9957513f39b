/*
 * Declares the two roles in list loading: a loader that takes a model and views, and a view that
 * receives full-load and load-more results as an error string and data.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;

import java.util.List;

public interface RecyclerContract {

    interface DataView {

        void onDataLoaded(String result, List data);

        void onLoadMoreLoaded(String result, List data);
    }

    interface DataLoader {
        void loadData();
        void attachModel(BaseDataModel model);
        void attachView(RecyclerContract.DataView view);
        void loadMore();
        void release();
    }

}
