/*
 * Turns app-detail-page events from EventBus into report 2252 rows. Each subscriber method reads
 * fields off one event type, puts them under string keys in a map, and hands the result to the
 * ReportManager singleton. Events reach these methods only between register2 and unregister2.
 * Every subscriber runs in background thread mode, so the code that posts an event does not wait
 * on the report call.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252统计，关于应用详情页面的统计上报
 */
public class AppPageReporter extends BaseReporter {
    /**
     * Log tag for the debug lines below.
     */
    public static final String TAG = "Report2252AppPage";

    /**
     * Subscribes this instance to the default EventBus. Greenrobot EventBus throws if the same
     * object is registered twice without an unregister in between, so calls must alternate with
     * unregister2.
     */
    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterAppPage(final AppPageStatisticEvent.AppPageExitEvent enter) {
        Logger2.debug(TAG,String.format("onEnterAppPage reported!"));
        // The argument pair after the report id is key "141" with value 1. No field of the event
        // is read, so the event's arrival is the whole signal.
        ReportManager.getInstance().reportWithArgs(2252,Integer.toString(141),1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppPageAppOpenClick(final AppPageStatisticEvent.AppDetailEvent openClick) {
        Logger2.debug(TAG,String.format("onAppPageAppOpenClick! params:%s",openClick.toString()));
        Map<String, Object> reportMap = new HashMap<>();
        // Key "1" holds the title encoded with Base64Utils.encode rather than encodeUrl.
        reportMap.put(Integer.toString(1), Base64Utils.encode(openClick.title));
        reportMap.put(Integer.toString(5), openClick.appId);
        // ordinal() sends the constant's position in its enum, so reordering or inserting appMode
        // constants changes the reported number.
        reportMap.put(Integer.toString(142), openClick.appMode.ordinal());
        reportMap.put(Integer.toString(147), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppPageTabLayoutType(final AppPageStatisticEvent.AppPageShowEvent tablayoutType) {
        Map<String, Object> reportMap = new HashMap<>();
        // Count and source go under "142" and "143" exactly as the event holds them, with no extra
        // marker key.
        reportMap.put(Integer.toString(142), tablayoutType.count);
        reportMap.put(Integer.toString(143), tablayoutType.source);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppPageItemClick(final AppPageStatisticEvent.AppDownloadEvent itemClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(5), itemClick.appId);
        reportMap.put(Integer.toString(142), itemClick.appMode.ordinal());
        // Key "144" set to 1 marks this row, where the open-click handler above uses "147".
        reportMap.put(Integer.toString(144), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppPageBackClick(final AppPageStatisticEvent.AppPageClickEvent backClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), encodeUrl(backClick.title));
        reportMap.put(Integer.toString(5), backClick.appId);
        reportMap.put(Integer.toString(142), backClick.appMode);
        // Key "149" takes backMode's position in its enum, so reordering that enum shifts the
        // value.
        reportMap.put(Integer.toString(149), backClick.backMode.ordinal());
        ReportManager.getInstance().report(2252, reportMap);
    }
}
