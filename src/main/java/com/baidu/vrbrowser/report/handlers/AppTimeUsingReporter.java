/*
 * Converts usage-time events into cmd 2251 reports, with one handler per event type. Each handler
 * writes its duration and source under its own numeric keys. Durations of zero or less are dropped
 * before anything is sent, and the page handler also drops values above 30*60. Delivery starts
 * with register2() and runs on EventBus background threads.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.UsageTimeEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppTimeUsingReporter extends BaseReporter {

    private static final String TAG = "Report2251AppTimeUsing";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProcessUsingTime(UsageTimeEvent.ProcessUsingTimeEvent processUsingTime) {
        Logger2.debug(TAG, String.format("[Report2251AppTimeUsing] onProcessUsingTime: %s", processUsingTime.toString()));

        // Totals of zero or less are skipped, and keys 14 and 15 are used only by this event.
        if (processUsingTime.totalUsingTime <= 0) {
            return;
        }

        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(14), processUsingTime.totalUsingTime);
        reportMap.put(Integer.toString(15), processUsingTime.reportSource);
        ReportManager.getInstance().report(2251, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProcessLiveTime(UsageTimeEvent.ProcessLiveTimeEvent processLiveTime) {
        Logger2.debug(TAG, String.format("[Report2251AppTimeUsing] onProcessLiveTime: %s", processLiveTime.toString()));

        if (processLiveTime.totalUsingTime <= 0) {
            return;
        }

        Map<String, Object> reportMap = new HashMap<>();
        // Keys 16 and 17 keep live time apart from using time within the same 2251 cmd.
        reportMap.put(Integer.toString(16), processLiveTime.totalUsingTime);
        reportMap.put(Integer.toString(17), processLiveTime.reportSource);
        ReportManager.getInstance().report(2251, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppTotalTimeUsingOnce(UsageTimeEvent.TotalUsageEvent totalUsingTime) {
        Logger2.debug(TAG, String.format("[Report2251AppTimeUsing] onAppTotalTimeUsingOnce: %s", totalUsingTime.toString()));

        if (totalUsingTime.totalUsingTime <= 0) {
            return;
        }

        Map<String, Object> reportMap = new HashMap<>();
        // Keys 1 and 11 hold the total and its source.
        reportMap.put(Integer.toString(1), totalUsingTime.totalUsingTime);
        reportMap.put(Integer.toString(11), totalUsingTime.reportSource);
        ReportManager.getInstance().report(2251, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSinglePageTimeUsingInMainActivity(UsageTimeEvent.PageUsageEvent singlePageUsingTime) {
        Logger2.debug(TAG, String.format("[Report2251AppTimeUsing] onSinglePageTimeUsingInMainActivity: %s",
                singlePageUsingTime.toString()));

        // 不处理负数、0、半小时以上的时间
        if (singlePageUsingTime.singlePageUsingTime <= 0
                || singlePageUsingTime.singlePageUsingTime > 30*60) {
            return;
        }

        // Only values 1 through 1800 reach here, so 1800 is reported and 1801 is not. Keys 2, 3
        // and 12 carry the duration, the page type and the source.
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(2), singlePageUsingTime.singlePageUsingTime);
        reportMap.put(Integer.toString(3), singlePageUsingTime.pageType);
        reportMap.put(Integer.toString(12), singlePageUsingTime.reportSource);
        ReportManager.getInstance().report(2251, reportMap);
    }
}
