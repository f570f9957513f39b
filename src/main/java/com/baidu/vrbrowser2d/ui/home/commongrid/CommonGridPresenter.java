/*
 * Base presenter that picks a data source for a topic and gives the view a new data loader for it.
 * loadTopic attaches either the subclass's createModel result (for a blank id) or a paged cache
 * model on the feed detail URL for that id, then passes the loader to the view and starts the
 * first load. setSubjectFrom records the source subject for subclasses to read.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.support.annotation.NonNull;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.ApiPagedCacheModel;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser2d.ui.views.recyclerview.DataLoaderPresenter;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class CommonGridPresenter implements CommonGridContract.Presenter {

    protected String subFrom;
    /**
     * -1 means no source subject id was recorded, and FilmGridPresenterImpl branches on this
     * value.
     */
    protected int subIdFrom = -1;
    protected CommonGridContract.View2 view;
    protected RecyclerContract.DataLoader dataLoader;

    public CommonGridPresenter(@NonNull CommonGridContract.View2 view) {
        this.view = view;
    }

    @Override
    public void perform() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onVideoDetail(VideoDetailBean videoDetailBean) {
    }

    @Override
    public void loadTopic(String topic_id) {
        // A new loader is made on every call, and the view receives that new one through
        // setDataLoader.
        dataLoader = createDataLoader();
        if (TextUtil.isNullOrEmptyWithTrim(topic_id)) {
            BaseDataModel dataModel = createModel();
            dataLoader.attachModel(dataModel);
        } else {
            // For an id of 42, the URL is feedDetailUrl followed by "42".
            String url = ApiConfig.feedDetailUrl + topic_id;
            BaseDataModel dataModel = new ApiPagedCacheModel(url,
                    new TypeToken<List<VideoDetailBean>>() {
                    }, VideoDetailBean.class, null
            );
            dataLoader.attachModel(dataModel);
        }
        // The view gets the loader before loadData, so its load listener is in place before
        // loading starts.
        view.setDataLoader(dataLoader);
        dataLoader.loadData();
    }

    @Override
    public void setSubjectFrom(String subFrom, int subIdFrom) {
        this.subFrom = subFrom;
        this.subIdFrom = subIdFrom;
    }

    protected RecyclerContract.DataLoader createDataLoader() {
        return new DataLoaderPresenter();
    }

    /**
     * Returns null here; subclasses override it to supply the model used when no topic id is
     * given.
     */
    protected BaseDataModel createModel() {
        return null;
    }
}
