/*
 * Supplies the model and play handling for the grid in ZhiboGridActivity. The constructor
 * registers this presenter on the view. createModel builds a paged cached model on the index feed,
 * using the view's page size. onVideoDetail turns a tapped entry into a player bundle, hands it to
 * the view, and then posts a statistics event. perform and onDetach do nothing here.
 */
package com.baidu.vrbrowser2d.ui.home.zhibogrid;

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

public class ZhiboGridPresenterImpl extends CommonGridPresenter implements ZhiboGridContract.ZhiboGridPresenter {

    private final ZhiboGridContract.ZhiboGridView zhiboGridView;

    public ZhiboGridPresenterImpl(@NonNull ZhiboGridContract.ZhiboGridView v) {
        super(v);
        zhiboGridView = v;

        // Registering here means the view has its presenter as soon as construction returns, even
        // though the caller does not keep the object.
        zhiboGridView.setPresenter(this);
    }

    @Override
    protected BaseDataModel createModel() {
        PagedCacheModel model = new PagedCacheModel(ApiConfig.indexZbUrl, new TypeToken<ApiResponse<VideoDetailBean>>(){},
                VideoDetailBean.class, null);
        model.setPageSize(zhiboGridView.getPageSize());
        return model;
    }

    @Override
    public void perform() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onVideoDetail(VideoDetailBean video) {
        // "param" carries this object as a JSON string with scene, siteurl and sitetitle, the last
        // two taken from the tapped entry.
        JsonObject object = new JsonObject();
        object.addProperty("scene", "SiteScene");
        String url = video.getUrl();
        object.addProperty("siteurl",
                url);
        object.addProperty("sitetitle",
                video.getName());

        Bundle bundle = new Bundle();
        bundle.putString("param", object.toString());

        // The bundle also carries a fixed activityFrom value of 1 and the entry's name as
        // titleFrom.
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", video.getName());

        zhiboGridView.openPlayer(bundle);

        // A subIdFrom other than -1 reports the play as a topic event with the subject name and
        // id. Otherwise it is reported as a video-type event under a fixed category label.
        if (subIdFrom != -1) {
            EventBus.getDefault().post(
                    new MiscEvent.TopicEvent(video.getName(),
                            video.getId(), subIdFrom, subFrom));
        } else
            EventBus.getDefault().post(
                    new MiscEvent.VideoTypeEvent(
                            "VR直播", video.getName(), video.getId()));
    }
}
