/*
 * Lets page JavaScript ask the native side to open a page or a share view. Both commands pass the
 * whole request to JavascriptBridgeManager.handleUICall. Its boolean result becomes SUCCESS or
 * CLIENT_EXECUTE_FAIL in a reply with an empty body.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptBridgeManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;

import java.util.HashMap;

import org.json.JSONObject;

public class PageBridgeModule extends BaseBridgeModule {
    public PageBridgeModule() {

        methodNames = new HashMap<String, String>();

        // As in the other modules, calling with null only yields the handler's name for reflective
        // dispatch.
        methodNames.put("page/open_page",openPage(null));
        methodNames.put("page/open_share",openShare(null));
    }

    /**
     * 打开指定页面
     *
     * @param param
     * @return
     */
    @InjectConstructor
    public String openPage(final JSONObject param) {
        String tempMethodName = null;

        if (param == null) {
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            final JSONObject body = new JSONObject();
            if (param.optString("cmd") == null || param.optString("callid") == null) {
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            } else {
                // The UI layer reads the request itself, so any arguments reach it untouched; this
                // module only reports whether it accepted the call.
                if (JavascriptBridgeManager.getInstance().handleUICall(param)){
                    error = JSRequestErrorCode.SUCCESS;
                } else {
                    error= JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }

            }
            // The reply is sent as soon as handleUICall returns, so success means the call was
            // accepted, not that the UI finished.
            sendResult(param, body, error);
        }

        return tempMethodName;
    }


    @InjectConstructor
    public String openShare(final JSONObject param) {
        String tempMethodName = null;

        if (param == null) {
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            final JSONObject body = new JSONObject();
            if (param.optString("cmd") == null || param.optString("callid") == null) {
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;

            } else {
                if (JavascriptBridgeManager.getInstance().handleUICall(param)){
                    error = JSRequestErrorCode.SUCCESS;
                } else {
                    error= JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }

            }
            sendResult(param, body, error);
        }
        return tempMethodName;
    }
}
