/*
 * Listens on the default EventBus for ad show, click and skip events and turns each into a report
 * under id 2254. register2 must run before an ad event is posted for it to be counted, and
 * unregister2 stops the reporting. Every report carries the ad style under key 101 and the ad id
 * under 102, plus a 1 under the key for the action.
 */
package com.baidu.vrbrowser.report.handlers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.AdEvent;

public class AdvertiseReporter extends BaseReporter {
    public static final String TAG = "Report2254StartAdvertise";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode keeps map building and the report call off the main thread when the event is
     * posted from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdShow(AdEvent.AdShowEvent event) {
        Logger2.debug(TAG, String.format("onAdShow reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(101), event.adStyle);
        map.put(Integer.toString(102), event.adId);
        // Key 104 marks a show; onAdClick uses 105 and onAdSkip 106, so the action is told by
        // which key is present.
        map.put(Integer.toString(104), 1);
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdClick(AdEvent.AdClickEvent event) {
        Logger2.debug(TAG, String.format("onAdClick reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(101), event.adStyle);
        map.put(Integer.toString(102), event.adId);
        map.put(Integer.toString(105), 1);
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdSkip(AdEvent.AdSkipEvent event) {
        Logger2.debug(TAG, String.format("onAdSkip reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(101), event.adStyle);
        map.put(Integer.toString(102), event.adId);
        map.put(Integer.toString(106), 1);
        ReportManager.getInstance().report(2254, map);
    }
}
