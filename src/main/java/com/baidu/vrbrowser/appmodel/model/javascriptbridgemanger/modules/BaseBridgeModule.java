/*
 * Holds the plumbing that every bridge module inherits: it maps command names to handler method
 * names, registers those commands and listener channels in maps the bridge manager owns, and
 * dispatches a request to its handler by reflection. Subclasses fill methodNames and listenerCmds
 * in their constructors before registration. Handlers answer through sendResult, which wraps the
 * body with cmd, callid and an error ordinal and hands the result to JavascriptBridgeManager.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptBridgeManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBridgeModule implements CommandModule {

    /**
     * 方法名映射表，key为cmd，value为对应的方法的方法名
     */
    protected Map<String, String> methodNames = null;

    /**
     * Channel names this module can push unsolicited data on, such as login status.
     */
    protected ArrayList<String> listenerCmds = null;

    public BaseBridgeModule(){
        methodNames = new HashMap<String, String>();
        listenerCmds = new ArrayList<String>();
    }

    @Override
    public boolean registerModules(Map<String, CommandModule> executeCmdMap) {

        // Every command key points at this same module instance; a key that is already present is
        // overwritten by the later registration.
        for (String x : methodNames.keySet()) {
            executeCmdMap.put(x,this);
        }

        return true;
    }

    @Override
    public boolean registerListeners(Map<String, Map<Integer, JSONObject> > listenerDataMap){

        for (String x : listenerCmds) {
            // A fresh empty map per channel replaces any data already stored for that channel
            // name.
            listenerDataMap.put(x,new HashMap<Integer, JSONObject>());
        }

        return true;
    }

    @Override
    public boolean unregisterModules(Map<String, CommandModule> executeCmdMap) {

        // Keys are removed even if another module has since claimed them.
        for (String x : methodNames.keySet()) {
            executeCmdMap.remove(x);
        }

        return true;
    }

    @InjectConstructor
    @Override
    public JSONObject exectueCmd(JSONObject param){
        Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::exectueCmd1 " + param.toString());
        String cmd = param.optString("cmd");
        if (cmd != null && cmd.length() > 0) {
            Method method = null;
            try {
                Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::exectueCmd1.5 " + methodNames.toString());
                String methodName = methodNames.get(cmd);
                Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::exectueCmd2 " + methodName);
                // getMethod sees only public methods, inherited ones included, which is why
                // handlers are public.
                method = this.getClass().getMethod(methodName,JSONObject.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            }

            try {
                Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::exectueCmd3 ");
                // The handler replies by itself through sendResult, so invocation errors are only
                // logged and this method returns null in every path.
                method.invoke(this,param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  null;
    }

    protected  void onDestroy() {

    }

    /**
     * 发送执行结果到js
     * @param jsInfo
     * @param result
     * @param errorCode
     * @return
     */
    protected JSONObject sendResult(JSONObject jsInfo, JSONObject result, JSRequestErrorCode errorCode) {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("cmd", jsInfo.opt("cmd"));
            // putOpt leaves out "body" when result is null.
            resultObject.putOpt("body", result);
            // The page receives the enum's ordinal, so reordering JSRequestErrorCode changes the
            // numbers every page sees.
            resultObject.put("error", errorCode.ordinal());
            resultObject.put("callid", jsInfo.opt("callid"));
            Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::handleJavascriptResultCall " + resultObject.toString());

            // getInt throws when "listerId" is missing or not a number; the catch then skips
            // delivery, but the built object is still returned.
            JavascriptBridgeManager.getInstance().handleJsResult(jsInfo.getInt("listerId"), jsInfo.optString("callback"), resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.debug("JavascriptNativeBridgeManger","JavascriptNativeBaseModule::handlerResult " + resultObject.toString());
        return resultObject;
    }
}
