/*
 * Collects general statistics from CommonStatisticEvent types and forwards them to ReportManager
 * under several report ids: 2252 for UI actions, 2253 for performance, exception and DNS data,
 * 2255 for upgrades, and 2256 for exit. One handler works differently: it takes both the report id
 * and the key/value pairs from a JSON object carried by the event, so the data picks its target id
 * instead of the code. Every handler runs in background thread mode, and only while register2 is
 * in effect.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CommonReporter extends BaseReporter{

    public static final String TAG = "Report2252Common";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJavaScriptData(final CommonStatisticEvent.JsonStatisticEvent javaScriptData) {
        Map<String, Object> reportMap = new HashMap<>();
        // optInt yields 0 when "cmdid" is absent or not numeric, so such input is still reported,
        // under id 0.
        int cmdID = javaScriptData.json.optInt("cmdid");
        // optJSONObject returns null when "cmdkey" is missing or is not an object, and the null
        // check below then skips the report entirely.
        JSONObject cmdKey = javaScriptData.json.optJSONObject("cmdkey");
        if (cmdKey != null) {
            Iterator<String> sIterator = cmdKey.keys();
            // Copies every key of cmdkey with its value converted to int. For example,
            // {"cmdid":2253,"cmdkey":{"9":"12","x":"a"}} yields report(2253, {"9":12,"x":0}),
            // because optInt parses numeric strings and falls back to 0. An empty cmdkey still
            // sends a report, with an empty map.
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                int value = cmdKey.optInt(key);
                reportMap.put(key, value);
            }
            ReportManager.getInstance().report(cmdID, reportMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPhysicalBtnClick(final CommonStatisticEvent.PhysicalBtnClick physicalBtnClick) {
        Logger2.debug(TAG,"physical btn clicked, key is: "+physicalBtnClick.physicalBtn.ordinal());
        // Key "12" receives the button's enum position, so the reported value shifts if the
        // physicalBtn enum's constants are reordered.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(12), physicalBtnClick.physicalBtn.ordinal());
    }

    /**
     * 进入Unity取消的上报
     * @param entryUnityCancel
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEntryUnityCancel(final CommonStatisticEvent.TitleCountEvent entryUnityCancel) {
        Map<String, Object> reportMap = new HashMap<>();
        // Key "1" holds the encoded title and "13" the count.
        reportMap.put(Integer.toString(1), encodeUrl(entryUnityCancel.title));
        reportMap.put(Integer.toString(13), entryUnityCancel.count);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 性能统计上报
     * @param performanceData
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPerformanceData(final CommonStatisticEvent.PerformanceEvent performanceData) {
        Map<String, Object> reportMap = new HashMap<>();
        // Goes to report 2253, not 2252. Here key "5" holds memCost, while AppPageReporter puts
        // appId under "5" for 2252, so a key means something only together with its report id.
        reportMap.put(Integer.toString(4), performanceData.cpuCost);
        reportMap.put(Integer.toString(5), performanceData.memCost);
        reportMap.put(Integer.toString(6), performanceData.averageFrames);
        reportMap.put(Integer.toString(7), performanceData.minFrames);
        reportMap.put(Integer.toString(8), performanceData.maxFrames);
        reportMap.put(Integer.toString(9), performanceData.scene);
        ReportManager.getInstance().report(2253, reportMap);
    }

    /**
     * 升级统计上报
     * @param update
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdate(final CommonStatisticEvent.UpgradeEvent update) {
        Map<String, Object> reportMap = new HashMap<>();
        // The upgrade outcome goes to report 2255, with the from and to versions and the result as
        // the event holds them.
        reportMap.put(Integer.toString(1), update.fromVersion);
        reportMap.put(Integer.toString(2), update.toVersion);
        reportMap.put(Integer.toString(3), update.result);
        ReportManager.getInstance().report(2255, reportMap);
    }

    /**
     * app退出的统计
     * @param exit
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onExit(final CommonStatisticEvent.AppExitEvent exit) {
        Map<String, Object> reportMap = new HashMap<>();
        // Key "1" is fixed at 1 for each exit row, with exitMode under "2".
        reportMap.put(Integer.toString(1), 1);
        reportMap.put(Integer.toString(2), exit.exitMode);
        ReportManager.getInstance().report(2256, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUnityServiceException(final CommonStatisticEvent.UnityServiceExecption execptionReason) {
        // The log prints the same ordinal that is sent under "101" of report 2253.
        Logger2.debug(TAG,String.format("UnityServiceExecption reason=%d.",execptionReason.reason.ordinal()));
        ReportManager.getInstance().reportWithArgs(2253,
                Integer.toString(101), execptionReason.reason.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterUnity(final CommonStatisticEvent.EnterUnity enterUnity) {
        Logger2.debug(TAG,String.format("EnterUnity source=%d.",enterUnity.source.ordinal()));
        Map<String, Object> reportMap = new HashMap<>();
        // "4010" set to 1 marks the entry, and "4011" carries the source enum's position.
        reportMap.put(Integer.toString(4010), 1);
        reportMap.put(Integer.toString(4011), enterUnity.source.ordinal());
        ReportManager.getInstance().report(2252, reportMap);
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDnsAnalysis(final CommonStatisticEvent.NetworkDnsEvent dnsAnalysis) {
        // DNS results go to report 2253, with the host name under "9901" and the address under
        // "9902", both passed as the event holds them.
        Logger2.debug(TAG,String.format("DnsAnalysis hostName=%s,ipAddress=%s",dnsAnalysis.hostName,dnsAnalysis.ipAddress));
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(9901), dnsAnalysis.hostName);
        reportMap.put(Integer.toString(9902), dnsAnalysis.ipAddress);
        ReportManager.getInstance().report(2253, reportMap);

    }
}
