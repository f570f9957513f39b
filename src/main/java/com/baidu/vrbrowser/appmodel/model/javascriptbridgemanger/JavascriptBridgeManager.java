/*
 * Routes JSON calls from web pages to native command modules and sends the replies back to each
 * page's JsWebListener. A page registers a listener and gets an id from a pool of 100.
 * handleJsCall uses that id to check the call, then either adds or removes a subscription in
 * cmdListeners or dispatches to the module registered for cmd. Replies go through sendError and
 * handleJsResult, which find the listener by id and call onResult with the page's callback name.
 * handleNativeListenCall pushes a native event to one subscriber of a command.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger;

import android.app.Activity;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules.AccountBridgeModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules.CommandModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules.PageBridgeModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules.SaveImageModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules.StatisticsBridgeModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native 的JS网桥的基层管理器
 * 处理Js发送的相关命令
 */

public class JavascriptBridgeManager implements JavascriptNativeBridgeModel{

    /**
     * Keeps the four module objects; each registers its command names into modules and its
     * listenable commands into cmdListeners.
     */
    private static ArrayList<CommandModule> moduleList;

    // 全局模块的集合Map, 存储的是对应的命令字以及对应的实体类
    private static Map<String, CommandModule> modules;
    // 全局监听集合,存储的是对应的命令字,对应的监听ID以及拓展参数
    private static Map<String, Map<Integer, JSONObject>> cmdListeners;
    private Activity activity;

    /**
     * Maps a listener id to its page listener; since ids come from freeIds, at most 100 pages are
     * registered at once.
     */
    private static Map<Integer, JsWebListener> webListeners;

    /**
     * Stack of unused ids: the first registerListener gets 99, and an id freed by
     * unregisterListener is the next one handed out.
     */
    private final Stack<Integer> freeIds = new Stack<>();

    private static JavascriptBridgeManager instance = null;

    private JavascriptBridgeManager() {
        // 填充id栈
        fillFreeIds();
        webListeners = new HashMap<>();
        modules = new HashMap<>();
        cmdListeners = new HashMap<>();
        moduleList = new ArrayList<>();
        moduleList.add(new StatisticsBridgeModule());
        moduleList.add(new AccountBridgeModule());
        moduleList.add(new SaveImageModule());
        moduleList.add(new PageBridgeModule());
        for (CommandModule module : moduleList) {
            module.registerModules(modules);
            module.registerListeners(cmdListeners);
        }
    }

    public static JavascriptBridgeManager getInstance() {
        if (instance == null) {
            instance = new JavascriptBridgeManager();
        }
        return instance;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int registerListener(JsWebListener listenter) {
        // Returns -1 once all 100 ids are in use.
        if (webListeners == null || freeIds.size() == 0) {
            return -1;
        }
        int id = freeIds.pop();
        webListeners.put(id, listenter);
        return id;
    }

    /**
     * Returns true even for an unknown id; only a registered id goes back to the pool and is
     * purged from every command's subscriber map, so the same id is never pushed twice.
     */
    @Override
    public boolean unregisterListener(int listerId) {
        if (webListeners == null) {
            return false;
        } else {
            if (webListeners.remove(listerId) != null) {
                freeIds.push(listerId);
                for (String cmd : cmdListeners.keySet()) {
                    Map<Integer, JSONObject> t = cmdListeners.get(cmd);
                    if (t != null) {
                        t.remove(listerId);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void handleJsCall(int listerId, JSONObject jsonObject) {
        Logger2.debug(TAG, "JavascriptNativeBridgeManger::handleJavascrptCallNative1 " + jsonObject.toString());
        String callback = jsonObject.optString("callback");//可能为空，获取js的回调
        // 监听不存在或没有回调时直接返回
        if (webListeners.get(listerId) == null || callback.length() == 0) {
            return;
        }

        // 获取命令字、回调ID、最终执行js命令的Callback函数
        String cmd = jsonObject.optString("cmd");//cmd不能为空，cmd命令字
        String callid = jsonObject.optString("callid");// 回调ID

        try {
            // Tags the request with the page's id so that sendError and the modules can address
            // the reply later.
            jsonObject.put("listerId", listerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callid.length() == 0 || cmd.length() == 0) {
            sendError(jsonObject, null, JSRequestErrorCode.REQUEST_PARAMS_ERROR);
            return;
        }
        //是否是注册命令
        String listen = jsonObject.optString("listen");
        // A non-empty listen turns the call into subscription management; if cmd is not
        // listenable, no reply is sent at all.
        if (listen.length() != 0) {
            Map<Integer, JSONObject> mapListener = cmdListeners.get(cmd);
            if (mapListener != null) {
                if (listen.equalsIgnoreCase("add")) {
                    // Stores the whole request so later events reuse its cmd, callid and callback;
                    // a second add from the same page replaces the first.
                    mapListener.put(listerId, jsonObject);
                    sendError(jsonObject, null, JSRequestErrorCode.SUCCESS);
                } else if (listen.equalsIgnoreCase("remove")) {
                    mapListener.remove(listerId);    // 删除对应的子命令的回调
                    sendError(jsonObject, null, JSRequestErrorCode.SUCCESS);
                } else {
                    sendError(jsonObject, null, JSRequestErrorCode.REQUEST_PARAMS_ERROR);
                }
            }
        } else {
            Logger2.debug(TAG, "JavascriptNativeBridgeManger::handleJavascrptCallNative2 "
                    + jsonObject.toString());
            // 核心响应逻辑
            CommandModule module = modules.get(cmd);
            if (module != null) {
                module.exectueCmd(jsonObject);
            } else {
                sendError(jsonObject, null, JSRequestErrorCode.CMD_NOT_FOUND);
            }
        }
    }

    @Override
    public boolean handleJsResult(int webID, String exFunction, JSONObject result) {
        Logger2.debug(TAG, "JavascriptNativeBridgeManger::handleJavascriptResultCall "
                + result.toString());

        JsWebListener jsInfo = webListeners.get(webID);
        if (jsInfo != null && exFunction.length() != 0) {
            jsInfo.onResult(result, exFunction);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleNativeListenCall(String cmd, JSONObject jsonObject) {
        Logger2.debug(TAG, "JavascriptNativeBridgeManger::handlenNativeListenCall ");
        Map<Integer, JSONObject> mapListener = cmdListeners.get(cmd);
        if (mapListener == null) {
            return false;
        }
        // 只通知第一个监听者
        for (int lisenterId : mapListener.keySet()) {
            JSONObject wenInfo = mapListener.get(lisenterId);
            // 这个字段后面的主要是和后面的函数执行以及cmd对上，处理错误用的
            JSONObject listenCallBackJson = new JSONObject();
            if (wenInfo != null) {
                try {
                    listenCallBackJson.put("cmd", wenInfo.opt("cmd"));
                    listenCallBackJson.putOpt("body", jsonObject);
                    listenCallBackJson.put("error", 0);
                    listenCallBackJson.put("callid", wenInfo.opt("callid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handleJsResult(lisenterId, wenInfo.optString("callback"),
                    listenCallBackJson);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleUICall(JSONObject jsonObject) {
        Logger2.debug(TAG, "JavascriptNativeBridgeManger::handleJavascriptUICall ");
        String callid = jsonObject.optString("callid");//可能为空，获取js的调用ID
        if (callid.length() == 0) {
            return false;
        }
        try {
            // getInt throws when listerId is absent, as for an object that did not pass through
            // handleJsCall, and the method then returns false.
            int listerId = jsonObject.getInt("listerId");
            if (webListeners.get(listerId) == null) {
                return false;
            }
            return webListeners.get(listerId).onUICall(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the reply {cmd, body, error, callid} with the enum ordinal as error, so it also sends
     * success replies. putOpt leaves body out when result is null. jsInfo needs listerId from
     * handleJsCall, or the JSONException is printed and nothing is sent.
     */
    protected void sendError(JSONObject jsInfo, JSONObject result, JSRequestErrorCode errorCode) {
        Logger2.debug(TAG, "JavascriptNativeBridgeManger::excuteFail ");
        JSONObject obje = new JSONObject();
        try {
            obje.put("cmd", jsInfo.opt("cmd"));
            obje.putOpt("body", result);
            obje.put("error", errorCode.ordinal());
            obje.put("callid", jsInfo.opt("callid"));
            getInstance().handleJsResult(jsInfo.getInt("listerId"),
                    jsInfo.optString("callback"), obje);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void fillFreeIds() {
        for (int i = 0; i < 100; ++i) {
            freeIds.push(i);
        }
    }

    private static final String TAG = "JavascriptNativeBridgeManger";
}
