/*
 * Reports web page events under id 2252, one report per event type: page source with url, three
 * click events without a payload, total use time, page title and url, errors with a code, and
 * timing. Handlers run in EventBus BACKGROUND mode once register2 has been called. EventBus tells
 * the three onWebTypeClick overloads apart by their parameter types, and each sends its own key
 * from 2302 to 2304.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.PageEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebPageReporter extends BaseReporter {

    private static final String TAG = "Report2252WebPage";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebPageEvent(PageEvent.PageSourceEvent event) {
        // The source and url are sent as a two-pair argument list, with the url stored as
        // received.
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2301), event.source, Integer.toString(2), event.url);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebTypeClick(PageEvent.PageEmptyEvent3 typeClick) {
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2302), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebTypeClick(PageEvent.PageEmptyEvent2 typeClick) {
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2303), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebTypeClick(PageEvent.PageEmptyEvent typeClick) {
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2304), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebPageDuration(PageEvent.PageDurationEvent event) {
        // totalUsingTime goes in unchanged as the only pair of this report.
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2305), event.totalUsingTime);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebPageUrl(PageEvent.PageUrlTitleEvent event) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(221), 1);
        // Title and url are stored as received, without the encodeUrl step that the other
        // reporters apply to text.
        reportMap.put(Integer.toString(1), event.title);
        reportMap.put(Integer.toString(2), event.url);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebPageError(PageEvent.PageCodeEvent event) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(301), 1);
        reportMap.put(Integer.toString(1), event.title);
        reportMap.put(Integer.toString(2), event.url);
        // The error code goes under 302 as given, beside the fixed 1 under 301.
        reportMap.put(Integer.toString(302), event.code);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWebPageTime(PageEvent.PageTimeEvent event) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(240), 1);
        reportMap.put(Integer.toString(1), event.title);
        reportMap.put(Integer.toString(2), event.url);
        reportMap.put(Integer.toString(240), event.time);
        ReportManager.getInstance().report(2252, reportMap);
    }
}
