package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger;

import android.app.Activity;

import org.json.JSONObject;

/**
 * jsbridge接口模块
 */
public interface JavascriptNativeBridgeModel {
    /**
     * 初始化Activity
     * @param activity 当前activity
     */
    void setActivity(Activity activity);

    /**
     * 注册JSWeb 返回的 JSWeb的lisenter监听Id
     * @param listenter WebView的回调接口
     * @return 返回的listener在监听器
     */
    int registerListener(JsWebListener listenter);

    /**
     * 注销JSWeb
     * @param listerId 注册JSWeb返回的唯一标示参数，是registerListener的返回值
     * @return 监听表未初始化时返回false
     */
    boolean unregisterListener(int listerId);

    /**
     * 处理JS调用的请求(回调相应的函数,包括去返回结果)
     * @param listerId 是registerListener的返回值
     * @param jsonObject 消息体
     */
    void handleJsCall(int listerId, JSONObject jsonObject);

    /**
     * native发送JS调用的回调
     * @param WebID 表示注册webView的唯一标示
     * @param exFunction 表示需要调用Js的回调rfunction
     * @param result 结果
     * @return 返回false表示JS执行错误(不存在对应webID)
     */
    boolean handleJsResult(int WebID, String exFunction, JSONObject result);

    /**
     *  处理Native调用通知给js
     * @param cmd 模块名
     * @param jsonObject 返回值
     * @return 返回false表示没有回调(没有对应的模块)
     */
    boolean handleNativeListenCall(String cmd, JSONObject jsonObject);

    /**
     * Hands a UI request from JS to the web listener named by the listerId field of the message.
     */
    boolean handleUICall(JSONObject jsonObject);

    // UI通知分发的结构
    interface JsWebListener {
        void onEvent(JSONObject jsonObject, String CallBackFunc);

        // Js请求self界面的消息返回
        void onResult(JSONObject jsonObject, String exFunc);

        // js的UI调用请求
        boolean onUICall(JSONObject jsonObject);
    }

    /**
     * The ordinal is sent to JS as the "error" field, with SUCCESS as 0. Reordering or inserting
     * values changes the codes that pages receive.
     */
    enum JSRequestErrorCode {
        SUCCESS,                    // 成功
        REQUEST_PARAMS_ERROR,       // 请求参数不合法
        CMD_NOT_FOUND,              // 模块命令字没有找到
        CLIENT_EXECUTE_FAIL,        // 客户端执行失败
        UNKNOW_REASON               // 未知原因
    }
}
