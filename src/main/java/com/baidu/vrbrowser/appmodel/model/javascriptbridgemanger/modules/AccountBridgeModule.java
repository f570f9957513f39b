/*
 * Exposes account and app identity data to page JavaScript through the bridge, and pushes login
 * changes back to it. The constructor fills methodNames by calling each handler with a null param,
 * which only returns a method name. Later, BaseBridgeModule.exectueCmd finds that name by
 * reflection and calls the handler with the real request. Each request handler builds a body,
 * picks an error code and replies once through sendResult. Separately, the module stays registered
 * with UserManager from construction until onDestroy, so that onLogin and onLogout can push status
 * to the "account/login_listen" channel.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptBridgeManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.ChannelConfig;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBridgeModule extends BaseBridgeModule implements UserManager.LoginListener {
    public AccountBridgeModule() {
        // Each call here runs the handler's null branch, so the value stored for a command is a
        // method name, not a result. exectueCmd later resolves that name with getMethod(name,
        // JSONObject.class), so every handler must stay public and take exactly one JSONObject.
        methodNames.put("account/get_cuid",getCuid(null));
        methodNames.put("account/get_login_info",getLoginInfo(null));
        methodNames.put("account/is_login",isLogin(null));
        methodNames.put("account/get_channel_id",getChannelID(null));
        methodNames.put("account/get_version_code",getVersionId(null));
        methodNames.put("account/get_mobile_info",getUserMobileInfo(null));

        // registerListeners turns each entry here into an empty per-listener map, which gives
        // sendLoginStatus a channel to publish on.
        listenerCmds.add("account/login_listen");
        // The listener is added as soon as the module exists; onDestroy must run to remove it, or
        // UserManager keeps this module reachable.
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeListener(this);
    }

    @InjectConstructor
    public String getCuid(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            // The mapping depends on frame 2 of the current stack trace naming this handler, so
            // this lookup has to stay directly in the handler body and not move into a helper.
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            // The null default makes a missing "cmd" or "callid" come back as null, so either one
            // being absent yields REQUEST_PARAMS_ERROR.
            if(param.optString("cmd", null)== null || param.optString("callid", null) == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                String cuid = ReportManager.getInstance().getXuid();
                try {
                    body.put("cuid", cuid);
                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only this handler maps a JSON failure to CLIENT_EXECUTE_FAIL; the sibling
                    // handlers leave the code at UNKNOW_REASON in that case.
                    error = JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }
            }
            // Exactly one reply is sent per request, whatever the outcome, so the page's callback
            // always fires.
            sendResult(param, body, error);
        }

        return  tempMethodName;
    }

    @InjectConstructor
    public String getLoginInfo(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            if(param.optString("cmd")== null || param.optString("callid") == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                String name = UserManager.getInstance().getDisplayName();
                try {
                    body.put("name", name);
                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    // If put throws, error is still UNKNOW_REASON and the reply still goes out
                    // with an empty body.
                    e.printStackTrace();
                }
            }

            sendResult(param, body, error);
        }

        return  tempMethodName;
    }

    @InjectConstructor
    public String isLogin(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeAccountModule::isLogin ");

            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            if(param.optString("cmd")== null || param.optString("callid") == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                // The result is sent as a JSON boolean under "is_login", so the page gets true or
                // false and not a string.
                boolean isLogin = UserManager.getInstance().isLoggedIn();
                try {
                    body.put("is_login", isLogin);
                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeAccountModule::handlerResult ");
            sendResult(param, body, error);
        }

        return  tempMethodName;
    }


    @InjectConstructor
    public String getChannelID(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            if(param.optString("cmd")== null || param.optString("callid") == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                // Read from a static field at call time, so the page sees whatever value
                // ChannelConfig holds at that moment.
                String channelid = ChannelConfig.channelId;
                try {
                    body.put("channelid", channelid);
                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendResult(param, body, error);
        }

        return  tempMethodName;
    }


    @InjectConstructor
    public String getVersionId(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            if(param.optString("cmd")== null || param.optString("callid") == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                // The value is the app's version name from ApplicationUtils, sent under the key
                // "versionCode".
                String versionCode = ApplicationUtils.getVersionName(ProcessUtils.getAppContext());
                try {
                    body.put("versionCode",versionCode );
                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendResult(param, body, error);
        }

        return  tempMethodName;
    }

    @InjectConstructor
    public String getUserMobileInfo(final JSONObject param){
        String tempMethodName = null;

        if(param == null){
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }else{
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            JSONObject body = new JSONObject();
            if(param.optString("cmd")== null || param.optString("callid") == null){
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }else {
                // Combines the three values that get_cuid, get_channel_id and get_version_code
                // return one at a time, under the same keys, so one call replaces three.
                String versionCode = ApplicationUtils.getVersionName(ProcessUtils.getAppContext());
                String cuid = ReportManager.getInstance().getXuid();
                String channelid = ChannelConfig.channelId;
                try {
                    body.put("cuid", cuid);
                    body.put("channelid", channelid);
                    body.put("versionCode",versionCode );

                    error = JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendResult(param, body, error);
        }

        return  tempMethodName;
    }


    @Override
    public void onLogin() {
        // Called by UserManager through the listener registered in the constructor.
        sendLoginStatus(true);
    }

    @Override
    public void onLogout() {
        sendLoginStatus(false);
    }

    /**
     * Unlike the request handlers, this reply has no cmd or callid, because it is not answering a
     * request; the manager delivers it to whoever listens on the channel.
     */
    private void sendLoginStatus(boolean bLogin) {
        JSONObject body = new JSONObject();

        try {
            body.put("loginstatus", bLogin);
            // The channel string must match the entry added to listenerCmds, or no listener map
            // exists for it.
            JavascriptBridgeManager.getInstance().handleNativeListenCall("account/login_listen", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
