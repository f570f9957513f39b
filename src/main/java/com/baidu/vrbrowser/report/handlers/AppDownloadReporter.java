/*
 * Turns app-item button events from the EventBus into cmd 2252 reports. onAppItemClicked()
 * receives events only between register2() and unregister2(), and it runs on an EventBus
 * background thread. Because the cmd id is 2252, ReportManager may send the daily 2260 report
 * first.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.ReportState;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用商店数据上报
 */
public class AppDownloadReporter extends BaseReporter {

    public static final String TAG = "Report2252AppDownload";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppItemClicked(AppItemBtnEvent btnEvent) {
        Logger2.debug(TAG, String.format("onAppItemClicked reported!"));

        ReportState bean = btnEvent.getBean();

        Logger2.debug(TAG, "appMode = " + btnEvent.getAppMode());

        Map<String, Object> reportMap = new HashMap<>();
        // encodeUrl comes from BaseReporter; key "1" carries the encoded name, and "5" carries the
        // id.
        reportMap.put(Integer.toString(1), encodeUrl(bean.getName()));
        reportMap.put(Integer.toString(5), bean.getId());
        // Values are enum ordinals, so reordering or inserting constants in the mode enum changes
        // the numbers sent.
        reportMap.put(Integer.toString(142), btnEvent.getAppMode().ordinal());

        // For any button type outside the four cases below, the key stays "" and the source is
        // sent under an empty key.
        String appBtnType = "";

        // The button type chooses the key for the source value, e.g. Download gives "145" and
        // Pause gives "148".
        switch (btnEvent.getBtnType()) {
            case AppItemBtnType_Download:
                appBtnType = Integer.toString(145);
                break;
            case AppItemBtnType_Install:
                appBtnType = Integer.toString(146);
                break;
            case AppItemBtnType_Run:
                appBtnType = Integer.toString(147);
                break;
            case AppItemBtnType_Pause:
                appBtnType = Integer.toString(148);
                break;
            default:
                break;
        }
        // The value is the source ordinal, with the same sensitivity to enum order.
        reportMap.put(appBtnType, btnEvent.getSource().ordinal());

        ReportManager.getInstance().report(2252, reportMap);
    }
}
