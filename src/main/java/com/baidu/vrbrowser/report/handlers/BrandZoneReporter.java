/*
 * Sends brand-zone display and click events to report 2252 through alternating key/value arguments
 * to reportWithArgs. Each row has a marker key set to 1 that names the action (1001, 1002, 1011,
 * 1013), and titles are passed through encodeUrl. Events arrive only while this instance is
 * registered with the default EventBus, and each handler runs in background thread mode.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.VideoTitleEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 品牌专区的上报
 */

public class BrandZoneReporter extends BaseReporter {
    private static final String TAG = "Report2252BrandZone";
    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
       // Undoes register2; after this, posted VideoTitleEvents no longer reach these handlers.
       EventBus.getDefault().unregister(this);
    }

    /**
     *
     * @param display 品牌专区展现事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneDisplay(final VideoTitleEvents.VideoTitleEmptyEvent display) {
        // Only the marker "1001" with 1 is sent; nothing from the event is read.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1001), 1);
    }

    /**
     *
     * @param typeClick 品牌专区点击事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneTypeClick(final VideoTitleEvents.TitleEvent typeClick) {
        // Marker "1002" with 1, plus the encoded title under key "1".
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1002),1,
                Integer.toString(1), encodeUrl(typeClick.title));
    }

    /**
     *
     * @param detailsDisplay 品牌专区详情展现事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneDetailsDisplay(final VideoTitleEvents.FromTitleEvent detailsDisplay) {

        // Keys and values alternate after the report id: 1011 gets 1, 1012 gets from, and 1 gets
        // the encoded title.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1011),1,
                Integer.toString(1012), detailsDisplay.from,
                Integer.toString(1), encodeUrl(detailsDisplay.title));
    }

    /**
     * 品牌专区详情点击事件
     * @param detailClick
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneDetailClick(final VideoTitleEvents.VideoTitleIdEvent detailClick) {
        // Key 4 carries videoId as it is; only key 1 goes through encodeUrl.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1013),1,
                Integer.toString(1), encodeUrl(detailClick.title),
                Integer.toString(4), detailClick.videoId);
    }

}
