/*
 * Drives the brand-type grid: it supplies a paged data model and turns a selected brand into a
 * navigation request. The constructor registers this presenter with its view; the view then calls
 * back for model page size, detail navigation and title updates. Title changes go out as EventBus
 * events instead of direct calls.
 */
package com.baidu.vrbrowser2d.ui.brandzone.brandtype;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.VideoTitleEvents;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class BrandTypePresenter extends CommonGridPresenter implements BrandTypeContract.Presenter {

    /**
     * Kept with the narrower brand-type view type, because openPlayer and getPageSize are called
     * on it here.
     */
    private final BrandTypeContract.View2 view3;

    public BrandTypePresenter(@NonNull BrandTypeContract.View2 brandTypeView) {
        super(brandTypeView);
        view3 = brandTypeView;
        // Without this call the activity has no presenter, since it keeps no reference of its own
        // to the one it constructs.
        view3.setPresenter(this);
    }

    @Override
    public void perform() {
    }

    @Override
    public void onDetach() {
        // Posts an empty-title event; the activity calls this right after creating the presenter.
        EventBus.getDefault().post(new VideoTitleEvents.VideoTitleEmptyEvent());
    }

    @Override
    public void onVideoDetail(VideoDetailBean videoDetailBean) {
        Bundle bundle = new Bundle();
        bundle.putString("brandType", videoDetailBean.getBrandType());
        // Fixed source code 2 that the detail screen receives with the brand type.
        bundle.putInt("activityFrom", 2);
        view3.openPlayer(bundle);
        // The title event carries the brand name and is posted after the detail screen is
        // requested.
        EventBus.getDefault().post(new VideoTitleEvents.TitleEvent(videoDetailBean.getName()));
    }

    @Override
    protected BaseDataModel createModel() {
        // The anonymous TypeToken subclass keeps the generic ApiResponse<VideoDetailBean> type for
        // Gson parsing.
        PagedCacheModel model = new PagedCacheModel(ApiConfig.movieListUrl, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }, VideoDetailBean.class, null);
        // Page size comes from the view, so the model requests as many items per page as the grid
        // shows.
        model.setPageSize(view3.getPageSize());
        return model;
    }
}
