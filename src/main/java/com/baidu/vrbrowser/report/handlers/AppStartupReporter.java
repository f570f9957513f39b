/*
 * Reports application and process start-up events received from the EventBus. onAppStartup() sends
 * one 2250 report with the version, the channel and five Base64-encoded info strings.
 * onProcessStartup() maps each startup type to a single flag report. Both run on EventBus
 * background threads, and only after register2().
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStartupReporter extends BaseReporter {

    private static final String TAG = "Report2250AppStartup";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppStartup(AppStartupEvent appStartupEvent) {
        Logger2.debug(TAG, String.format("onAppStartup: %s", appStartupEvent.toString()));

        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), appStartupEvent.getAppVersion());
        reportMap.put(Integer.toString(2), appStartupEvent.getChannel());
        // Keys 3 to 6 and 11 hold Base64Utils output rather than raw text, while keys 1 and 2 are
        // sent as returned.
        reportMap.put(Integer.toString(3), Base64Utils.encode(appStartupEvent.getDeviceInfo()));
        reportMap.put(Integer.toString(4), Base64Utils.encode(appStartupEvent.getNetworkInfo()));
        reportMap.put(Integer.toString(5), Base64Utils.encode(appStartupEvent.getSystemInfo()));
        reportMap.put(Integer.toString(6), Base64Utils.encode(appStartupEvent.getLocation()));
        reportMap.put(Integer.toString(11), Base64Utils.encode(appStartupEvent.getExtraInfo()));
        ReportManager.getInstance().report(2250, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProcessStartup(ProcessStartupEvent event) {
        Logger2.debug(TAG, String.format("onProcessStartup: %s", event.toString()));
        // kMainProcess sends {"7":1} and kUnityProcess sends {"8":1} under 2250, and kMainActivity
        // sends {"9":1} under 2260. Any other startup type reports nothing.
        if (event.startupType == ProcessStartupEvent.StartupType.kMainProcess) {
            ReportManager.getInstance().reportWithArgs(
                    2250,
                    Integer.toString(7),
                    1
            );
        } else if (event.startupType == ProcessStartupEvent.StartupType.kMainActivity) {
            // Calls report() directly with cmd 2260, the same cmd that reportNewDay() sends with
            // key "10".
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("9", 1);
            ReportManager.getInstance().report(2260, reportMap);
        } else if (event.startupType == ProcessStartupEvent.StartupType.kUnityProcess) {
            ReportManager.getInstance().reportWithArgs(
                    2250,
                    Integer.toString(8),
                    1
            );
        }
    }
}
