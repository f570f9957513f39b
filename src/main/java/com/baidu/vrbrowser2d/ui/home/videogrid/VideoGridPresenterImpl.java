/*
 * Supplies the video grid's data and click handling on top of CommonGridPresenter. createModel
 * builds a paged cache model for the VR page's "推荐" list, using the view's page size.
 * onVideoDetail turns a clicked VideoDetailBean into a detail Bundle for the view. Which event it
 * reports depends on the inherited subIdFrom and subFrom fields.
 */
package com.baidu.vrbrowser2d.ui.home.videogrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class VideoGridPresenterImpl extends CommonGridPresenter implements VideoGridContract.VideoGridPresenter {
    private final VideoGridContract.VideoGridView view5;

    public VideoGridPresenterImpl(@NonNull VideoGridContract.VideoGridView videoGridView) {
        super(videoGridView);
        view5 = videoGridView;
        // Registers with the view at construction, which is how VideoGridActivity gets its
        // presenter.
        view5.setPresenter(this);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onVideoDetail(VideoDetailBean videoDetailBean) {
        // A click while offline only shows the error toast; no bundle is built and nothing is
        // reported.
        if (!NetworkUtils.isNetworkConnected()) {
            view5.showConnectionError();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailBean.getId());
            bundle.putInt("sortId",videoDetailBean.getSortId());
            // pageFrom is 2 here. The detail activity also gets videoIdList, which
            // VideoGridActivity.openPlayer adds.
            bundle.putInt("pageFrom",2);
            bundle.putString("videoName", videoDetailBean.getName());
            view5.openPlayer(bundle);
            // The player is opened before the event is posted. A subIdFrom other than -1 reports a
            // topic event with the subject name and id; -1 reports a type event under the fixed
            // label.
            if (subIdFrom != -1) {
                //上报专题
                EventBus.getDefault().post(new MiscEvent.TopicEvent(videoDetailBean.getName(), videoDetailBean.getId(), subIdFrom, subFrom));

            }
            else {
                //上报类型
                EventBus.getDefault().post(
                        new MiscEvent.TypeTitleVideoEvent(
                                "全景"
                                , videoDetailBean.getName(), videoDetailBean.getId()));
            }
        }
    }

    @Override
    public void perform() {
    }

    @Override
    protected BaseDataModel createModel() {
        // The URL is built for kVRPage with the "推荐" category and an empty last argument.
        String requestUrl = CommonModelEntry.getInstance().getVideoListConfig()
                .getPageRequestUrl(VideoListConfig.PageType.kVRPage, "推荐", "");

        PagedCacheModel model = new PagedCacheModel(requestUrl,
                new TypeToken<ApiResponse<VideoDetailBean>>() {
                }, VideoDetailBean.class, null);
        // The page size comes from the view, so the model requests pages sized for the grid.
        model.setPageSize(view5.getPageSize());
        return model;
    }
}
