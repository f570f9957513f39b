/*
 * Film grid presenter that registers itself with the view on construction and supplies a paged
 * model for the film index, sized to the view's page size. It also handles item taps. A tap with
 * no network shows the connection error. Otherwise it builds the player bundle, asks the view to
 * open the player, and posts one event on the EventBus, chosen by whether a source topic id was
 * recorded.
 */
package com.baidu.vrbrowser2d.ui.home.filmgrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class FilmGridPresenterImpl extends CommonGridPresenter implements FilmGridContract.FilmGridPresenter {

    private final FilmGridContract.FilmGridView filmGridView;

    public FilmGridPresenterImpl(@NonNull FilmGridContract.FilmGridView view) {
        super(view);
        filmGridView = view;
        // setPresenter leads to bindPresenter, which calls loadTopic and then createModel at once;
        // filmGridView must therefore be assigned first, and the view must be fully created before
        // this constructor runs.
        filmGridView.setPresenter(this);
    }

    @Override
    public void perform() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onVideoDetail(VideoDetailBean videoDetailBean) {
        if (!NetworkUtils.isNetworkConnected()) {
            filmGridView.showConnectionError();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailBean.getId());
            bundle.putInt("pageFrom", 3);
            bundle.putInt("sortId", videoDetailBean.getSortId());
            bundle.putString("videoName", videoDetailBean.getName());

            filmGridView.openPlayer(bundle);

            // subIdFrom stays -1 when no topic id came in the intent. A recorded id posts a topic
            // event with the subject; otherwise a type-title event is posted under the fixed title
            // with the sort id.
            if (subIdFrom != -1) {
                EventBus.getDefault().post(new MiscEvent.TopicEvent(videoDetailBean.getName(), videoDetailBean.getId(), subIdFrom, subFrom));
            } else {
                EventBus.getDefault().post(new MiscEvent.TypeTitleSortEvent("影视大片", videoDetailBean.getName(), videoDetailBean.getId(), videoDetailBean.getSortId()));
            }
        }
    }

    @Override
    protected BaseDataModel createModel() {
        final PagedCacheModel model = new PagedCacheModel(
                ApiConfig.indexDpUrl, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }, VideoDetailBean.class, null
        );
        // With three columns, the page size is 18.
        model.setPageSize(filmGridView.getPageSize());
        return model;
    }
}
