package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import java.util.Map;

import org.json.JSONObject;

/**
 * Command执行模块
 */
public interface CommandModule {

    /**
     * 注册CommandModule
     * @return 成功返回true
     */
    boolean registerModules(Map<String, CommandModule> executeCmdMap);

    /**
     * 注册监听对象
     * @param listenerDataMap
     * @return
     */
    boolean registerListeners(Map<String, Map<Integer, JSONObject>> listenerDataMap);

    /**
     * 注销CommandModule
     * @return 成功返回true
     */
    boolean unregisterModules(Map<String, CommandModule> executeCmdMap);

    /**
     * 执行js cmd
     * @param param
     * @return
     */
    JSONObject exectueCmd(JSONObject param);
}
