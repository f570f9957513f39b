/*
 * Bridge object that page JavaScript calls under the name VRBrowserAndroidObject: each annotated
 * method logs, then forwards to the InjectJSCallbackDelegate set by setDelegate, and forwards
 * nothing while no delegate is set. Click coordinates arrive as strings in page units and are
 * scaled to screen pixels before forwarding. JsInjectClient creates it, sets itself as delegate
 * and registers it on the view.
 */
package com.baidu.bbs.unityplugin;

import com.baidu.bbs.xbase.LogUtils;

import org.xwalk.core.JavascriptInterface;

public class JavaScriptCallbackHandler {

    /**
     * Page script reaches this object under this global name, so injected scripts must use the
     * same string.
     */
    public static final String JSCALLBACKOBJECTNAME = "VRBrowserAndroidObject";

    private static final String TAG = JavaScriptCallbackHandler.class.getSimpleName();
    private InjectJSCallbackDelegate mDelegate;


    public void setDelegate(InjectJSCallbackDelegate delegate) {
        mDelegate = delegate;
    }

    @JavascriptInterface
    public void enterTag(String elementInfo) {
        LogUtils.i(TAG, "enterTag: " + elementInfo);
        if (mDelegate != null) {
            mDelegate.onHoverEnterWebElement(elementInfo);
        }
    }

    @JavascriptInterface
    public void exitTag(String elementInfo) {
        LogUtils.i(TAG, "exitTag: " + elementInfo);
        if (mDelegate != null) {
            mDelegate.onHoverExitWebElement(elementInfo);
        }
    }

    /**
     * A non-numeric x or y makes Float.parseFloat throw before anything is forwarded; at density
     * 2, x "100" becomes 200.0 screen pixels.
     */
    @JavascriptInterface
    public void tiggerClickEvent(String x, String y) {
        float xCoordinate = JsInjectClient.convertToScreenCoordinate(Float.parseFloat(x));
        float yCoordinate = JsInjectClient.convertToScreenCoordinate(Float.parseFloat(y));
        LogUtils.i(TAG, "tiggerClickEvent: " + xCoordinate + ", "
                + yCoordinate);
        if (mDelegate != null) {
            mDelegate.onClickEvent(xCoordinate, yCoordinate);
        }
    }

    /**
     * frameID passes through unchanged so the delegate can tell which frame the sniffed info came
     * from.
     */
    @JavascriptInterface
    public void onSniffWebInfo(String webInfoJson,long frameID) {
        LogUtils.i(TAG, "webInfoJson: " + webInfoJson + ", frameID: " + frameID);
        if (mDelegate != null) {
            mDelegate.onSniffWebInfo(webInfoJson,frameID);
        }
    }

    @JavascriptInterface
    public void triggerHeiChaVoiceControl() {
        LogUtils.i(TAG, "triggerHeiChaVoiceControl");
        if (mDelegate != null) {
            mDelegate.triggerHeiChaVoiceControl();
        }
    }

    /**
     * Returns a value to the calling script instead of forwarding, so it works even when no
     * delegate is set.
     */
    @JavascriptInterface
    public String getVersionName() {
        return XBaseConfigManager.instance().getVersionName();
    }

    /**
     * 将JS通过Hook得到的Callback传递到上层处理
     */
    public interface InjectJSCallbackDelegate{
        /**
         * 当热点区域的鼠标样式，进入或退出可交互区域的响应回调
         */
        void onHoverEnterWebElement(String elementInfo);
        void onHoverExitWebElement(String elementInfo);
        /**
         * Coordinates here are already in screen pixels, scaled from page units by
         * tiggerClickEvent.
         */
        void onClickEvent(float xCoordinate, float yCoordinate);
        void onSniffWebInfo(String webInfoJson,long frameID);
        void triggerHeiChaVoiceControl();
    }
}
