/*
 * Forwards page analytics to the native reporting pipeline. doReport posts the request's "args"
 * object as a JsonStatisticEvent on the default EventBus and replies at once.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class StatisticsBridgeModule extends BaseBridgeModule {

    public StatisticsBridgeModule() {
        methodNames = new HashMap<String, String>();

        methodNames.put("statistics/report", doReport(null));
    }

    /**
     * 发送统计
     *
     * @param param
     * @return
     */
    @InjectConstructor
    public String doReport(JSONObject param) {
        String tempMethodName = null;

        if (param == null) {
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            // The null defaults make a missing "cmd" or "callid" read as null, so that request is
            // rejected.
            if (param.optString("cmd", null) == null || param.optString("callid", null) == null) {
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            } else {
                // optJSONObject yields null when "args" is absent or not an object, and the event
                // is still posted; SUCCESS means only that it was posted, not that it was
                // delivered.
                EventBus.getDefault().post(new CommonStatisticEvent.JsonStatisticEvent(param.optJSONObject("args")));
                error = JSRequestErrorCode.SUCCESS;
            }
            sendResult(param, body, error);
        }
        return tempMethodName;
    }
}
