/*
 * Presenter for the picture grid: on construction it registers itself on the view. It builds a
 * paged cache model over the picture index, sized by the view's page size. When an item is chosen,
 * it sends the player a bundle describing the item and posts a report event on the EventBus.
 */
package com.baidu.vrbrowser2d.ui.home.picgrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class PicGridPresenter extends CommonGridPresenter implements PicGridContract.PicGridPresenterContract {

    /**
     * The same view as passed to the superclass, kept under its picture-grid type so that
     * openPlayer and getPageSize can be called.
     */
    private final PicGridContract.PicGridViewContract view4;

    public PicGridPresenter(@NonNull PicGridContract.PicGridViewContract filmGridView) {
        super(filmGridView);
        view4 = filmGridView;
        // The callback happens inside the constructor, so the view holds this presenter as soon as
        // construction returns.
        view4.setPresenter(this);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onVideoDetail(VideoDetailBean videoDetail) {
        // The player receives the item as a JSON string under "param", with the item URL as
        // siteurl and its name as sitetitle.
        JsonObject param = new JsonObject();
        param.addProperty("scene", "SiteScene");
        param.addProperty("siteurl", videoDetail.getUrl());
        param.addProperty("sitetitle", videoDetail.getName());

        Bundle bundle = new Bundle();
        bundle.putString("param", param.toString());
        // activityFrom is fixed at 1, and titleFrom repeats the item name.
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", videoDetail.getName());
        view4.openPlayer(bundle);
        // Any subIdFrom other than -1 reports a topic event carrying subIdFrom and subFrom. At -1
        // an image event with a fixed category label is posted instead.
        if (subIdFrom != -1) {
            EventBus.getDefault().post(new MiscEvent.TopicEvent(videoDetail.getName(), videoDetail.getId(), subIdFrom, subFrom));
        } else {
            EventBus.getDefault().post(new MiscEvent.ImageEvent("全景图片", videoDetail.getName(), videoDetail.getId()));
        }
    }

    @Override
    public void perform() {
    }

    @Override
    protected BaseDataModel createModel() {
        // Responses from ApiConfig.indexQjUrl are parsed as ApiResponse of VideoDetailBean. The
        // page size comes from the view at the moment the model is created.
        PagedCacheModel model = new PagedCacheModel(ApiConfig.indexQjUrl,
                new TypeToken<ApiResponse<VideoDetailBean>>() {}, VideoDetailBean.class, null);
        model.setPageSize(view4.getPageSize());
        return model;
    }


}
