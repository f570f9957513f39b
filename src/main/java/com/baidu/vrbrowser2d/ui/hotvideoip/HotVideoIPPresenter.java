/*
 * Loads one video detail through a URL cache model, hands it to the view, and turns a play request
 * into a posted launch event that carries a JSON parameter string. The constructor registers
 * itself with the view and builds the model. perform starts the load, and the listener copies the
 * first item's id and name into ipId and ipName, which play and reportPlay read later. If play
 * runs before any load has finished, it sends ipId 0 and a null ipName.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cache.UrlCacheModel;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser.utils.DisplayMode;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotVideoIPPresenter implements HotVideoIPContract.HotVideoIPContractPresenter {

    private final HotVideoIPContract.HotVideoIPContractView view;
    private final String subject;
    private final UrlCacheModel model;

    private static final String TAG = "HotVideoIPPresenter";

    private int ipId;
    private String ipName;

    /**
     * Drops results that come from any other model, empty or null lists, and calls made while the
     * view is null. Only element 0 is used, and it is cast to VideoDetailBean.
     */
    public ModelListener dataCallback = new ModelListener() {
        @Override
        public void onLoaded(BaseDataModel requester, String message, List data) {
            if (HotVideoIPPresenter.this.view == null || data == null || data.isEmpty() || requester != HotVideoIPPresenter.this.model) {
                return;
            }
            VideoDetailBean detailBean = (VideoDetailBean) data.get(0);
            if (detailBean != null) {
                HotVideoIPPresenter.this.ipId = detailBean.getId();
                HotVideoIPPresenter.this.ipName = detailBean.getName();
                HotVideoIPPresenter.this.view.showVideoDetail(detailBean);
            }
        }
    };

    public HotVideoIPPresenter(@NonNull HotVideoIPContract.HotVideoIPContractView view, String ipType, String subject) {
        this.view = view;
        this.view.setPresenter(this);
        this.subject = subject;
        // The endpoint is ApiConfig.mainBrandUrl with ipType appended directly, with no separator
        // added. The anonymous TypeToken subclass keeps the generic ApiResponse<VideoDetailBean>
        // type available for parsing.
        this.model = new UrlCacheModel(ApiConfig.mainBrandUrl + ipType, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }, VideoDetailBean.class, "mainBrandList");
    }

    @Override
    public void perform() {
        if (model != null) {
            model.load(dataCallback);
        }
    }

    @Override
    public void play(VideoDetailBean detailData) {
        if(detailData != null){
            String strType = detailData.getType();
            // activityFrom stays -1 when the type is null. The three listed types give 3 and any
            // other non-null type gives 4, so "FULL_3D_TB" yields 3 and any unlisted type yields
            // 4.
            int activityFrom = -1;
            if (strType != null) {
                if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                    activityFrom = 3;
                } else {
                    activityFrom = 4;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("activityFrom", activityFrom);
            bundle.putString("titleFrom", detailData.getName());

            JsonObject paramJson = new JsonObject();

            // Types that DisplayMode.isStandardMode accepts get fromVideoPreview 1, and
            // UnityDataConverter adds their detail fields. Other types open the video URL as a
            // site scene with fromVideoPreview 2. Both branches write the same IP and video fields
            // and bannerType 2.
            if (DisplayMode.isStandardMode(strType)) {
                paramJson.addProperty("fromVideoPreview", 1);
                paramJson.addProperty("ipName", ipName);
                paramJson.addProperty("ipId", ipId);
                paramJson.addProperty("videoName", detailData.getName());
                paramJson.addProperty("videoId", detailData.getId());
                paramJson.addProperty("duration", detailData.getDuration());
                paramJson.addProperty("bannerType", 2);

                UnityDataConverter.fillDetail(detailData, paramJson);
            } else {
                paramJson.addProperty("scene", "SiteScene");
                paramJson.addProperty("siteurl", detailData.getUrl());
                paramJson.addProperty("sitetitle", detailData.getName());

                paramJson.addProperty("fromVideoPreview", 2);
                paramJson.addProperty("ipName", ipName);
                paramJson.addProperty("ipId", ipId);
                paramJson.addProperty("videoName", detailData.getName());
                paramJson.addProperty("videoId", detailData.getId());
                paramJson.addProperty("duration", detailData.getDuration());
                paramJson.addProperty("bannerType", 2);
            }

            bundle.putString("param", paramJson.toString());

            Logger2.debug(TAG, paramJson.toString());

            // The view is cast to HotVideoIPActivity, so any other view implementation throws
            // ClassCastException here. The launch event is posted before the play statistic.
            EventBus.getDefault().post(new UnityLaunchEvent((HotVideoIPActivity) this.view, bundle, 1, CommonStatisticEvent.EnterUnity.Source.kHotVideo));
            reportPlay(detailData);

        }else{
            Logger2.debug(TAG, "play button clicked! Detail video info is null.");
        }
    }

    /**
     * Posts a statistics event with the video's name, URL, id and duration plus the current IP id
     * and name. data must be non-null, which play checks before calling.
     */
    private void reportPlay(VideoDetailBean data) {
        EventBus.getDefault().post(new MiscEvent.IpVideoEvent(data.getName(), data.getUrl(), data.getId(), ipName, ipId, data.getDuration()));
    }

}
