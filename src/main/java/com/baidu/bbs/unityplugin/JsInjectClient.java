/*
 * Injects helper JavaScript into an XWalk-based XBaseView and relays the page's callbacks to
 * Unity. The constructor registers a JavaScriptCallbackHandler on the view with itself as
 * delegate, so script calls come back through the InjectJSCallbackDelegate methods and go out
 * through UnityMessenger. As resource-client observer it injects the first JS part when a frame's
 * document becomes available, and the second part followed by a sniffWebInfo call when a frame's
 * document finishes loading. A map of frame IDs where media was sniffed, guarded by its own lock,
 * is cleared on each new main-frame document and decides which frame receives video and VR-mode
 * commands. Every injection is posted to the activity's UI thread.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.net.http.SslError;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.baidu.bbs.bean.Constants;
import com.baidu.bbs.bean.WebInfoBean;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.XWalkView;

public final class JsInjectClient implements JavaScriptCallbackHandler.InjectJSCallbackDelegate,
        XBaseResourceClient.XBaseResourceClientObserver {

    /**
     * Receives the sniffed WebInfoBean for media pages, and null when a new non-error main-frame
     * document starts.
     */
    interface JsInjectClientDelegate {
        void setWebInfo(WebInfoBean webInfoBean);
    }

    private static final String TAG = JsInjectClient.class.getSimpleName();
    /**
     * Main-frame URLs with this prefix count as the app's error pages and get no first-part
     * script.
     */
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";

    private UnityMessenger mUnityMessenger;
    private JavaScriptCallbackHandler mJavaScriptCallbackHandler = null;
    private Activity mActivity;
    private XBaseView mXBaseView;
    private JsInjectClientDelegate mDelegate;
    /**
     * Keys and values are decimal strings; only "1" is ever stored, marking a frame ID where a
     * media result was sniffed.
     */
    private Map<String, String> mFrameContainMediaInfoMap;

    /*第一部分js，mainframe文档可用时注入。*/
    private static String sFirstJSContentPart = null;
    /*第二部分js，每个frame的文档加载完成后注入。*/
    private static String sSecondJSContentPart = null;

    /**
     * sFirstJSContentPart is static and reloaded here, so constructing a client refreshes it for
     * every instance; the handler must be registered on the view for page script to reach the
     * delegate methods below.
     */
    public JsInjectClient(Activity activity, XBaseView view, UnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
        mActivity = activity;
        mXBaseView = view;

        mJavaScriptCallbackHandler = new JavaScriptCallbackHandler();
        mJavaScriptCallbackHandler.setDelegate(this);

        mXBaseView.addJavascriptInterface(mJavaScriptCallbackHandler, JavaScriptCallbackHandler.JSCALLBACKOBJECTNAME);

        sFirstJSContentPart = XBaseConfigManager.instance().getFirstJSContentPart();
        mFrameContainMediaInfoMap = new HashMap<String, String>();
    }

    void setDelegate(JsInjectClientDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Screen pixels are divided by display density into page units and joined as one "x,y"
     * argument, e.g. 300 at density 2 becomes "150.0". The colors are spliced into single-quoted
     * JavaScript literals, so they must not contain a quote.
     */
    public void highLightBelowObject(final float screenX, final float screenY, final int blur,
            final String shadowColor, final boolean enableShadow,
            final String borderColor, final String bgColor) {
        final float xCoordinate = convertToWebPageCoordinate(screenX);
        final float yCoordinate = convertToWebPageCoordinate(screenY);

        final String parameters = xCoordinate + "," + yCoordinate;
        final String injectionStr = "javascript:VRBrowserUtils.highLightBelowObject('" + parameters + "', '" + shadowColor + "', " + enableShadow + ", " + blur + ", '" + borderColor + "', '" + bgColor + "');";
        LogUtils.i(TAG, "[InjectScript] HighLightBelowObject: " + injectionStr);
        injectJs(injectionStr);
    }

    public void onEnterPage() {
    }

    public void onLeavePage() {
        final String injectionStr = "javascript:VRBrowserUtils.cancelHighlightObject();";
        LogUtils.i(TAG, "[InjectScript] OnLeavePage: " + injectionStr);
        injectJs(injectionStr);
    }

    /**
     * x and y go into the script as given, without the density division that highLightBelowObject
     * and setATagOpenInSelf apply.
     */
    public void hitTest(float x, float y) {
        String parameters = x + "," + y;
        final String injectionStr = "javascript:VRBrowserUtils.hitTest('" + parameters + "');";
        LogUtils.i(TAG, "[InjectScript] HitTest: " + injectionStr);
        injectJs(injectionStr);
    }

    public void setATagOpenInSelf(float x, float y) {
        LogUtils.i(TAG, "X:" + x + "; Y:" + y);
        final float xCoordinate = convertToWebPageCoordinate(x);
        final float yCoordinate = convertToWebPageCoordinate(y);

        final String parameters = xCoordinate + "," + yCoordinate;
        final String injectionStr = "javascript:VRBrowserUtils.setATagOpenInSelf('" + parameters + "');";
        LogUtils.i(TAG, "[InjectScript] SetATagOpenInSelf: " + injectionStr);
        injectJs(injectionStr);
    }

    /**
     * Page units are screen pixels divided by density; convertToScreenCoordinate is the inverse,
     * so 150 page units at density 2 is 300 pixels.
     */
    public static float convertToWebPageCoordinate(float point) {
        return point / XBaseView.getDisplayMetrics().density;
    }

    public static float convertToScreenCoordinate(float point) {
        return point * XBaseView.getDisplayMetrics().density;
    }

    /**
     * IDs above 1 are subframes and get frame-targeted evaluation; 1, -1, 0 and any other value go
     * through load on the main document.
     */
    public void sniffWebInfo(long frameID) {
        final String injectionStr = "javascript:VRBrowserUtils.sniffWebInfo(" + frameID + ");";
        LogUtils.i(TAG, "[InjectScript] sniffWebInfo: " + injectionStr+", frameId:"+frameID);

        if (frameID > 1) { //subframe
            subframeJnjectJs(frameID, injectionStr);
        } else {    //主帧和-1帧 都注入
            injectJs(injectionStr);
        }
    }

    /**
     * param is spliced in as raw JavaScript, so it must already be a valid expression such as a
     * quoted string or object literal.
     */
    public void enterVRMode(String param) {
        String injectionStr = "javascript:VRBrowserUtils.enterVRMode(" + param + ");";
        Log.i(TAG, "[InjectScript] enterVRMode: " + injectionStr);

        // getMediaFrameID returns 0 when no media frame is recorded, which sends the command to
        // the main document; a recorded ID of 1 goes there too.
        long mediaFrameID = getMediaFrameID();
        if (mediaFrameID > 1) { //subframe
            subframeJnjectJs(mediaFrameID, injectionStr);
        } else {    //主帧和-1帧 都注入
            injectJs(injectionStr);
        }
    }

    public void exitVRMode(String param) {
        String injectionStr = "javascript:VRBrowserUtils.exitVRMode(" + param + ");";
        Log.i(TAG, "[InjectScript] exitVRMode: " + injectionStr);

        long mediaFrameID = getMediaFrameID();
        if (mediaFrameID > 1) { //subframe
            subframeJnjectJs(mediaFrameID, injectionStr);
        } else {    //主帧和-1帧 都注入
            injectJs(injectionStr);
        }
    }

    /**
     * Routed like enterVRMode: to the recorded media frame if its ID is above 1, otherwise to the
     * main document.
     */
    public void startVideo(String params) {
        String injectionStr = "javascript:VRBrowserUtils.startVideo(" + params + ");";
        Log.i(TAG, "[InjectScript] startVideo: " + injectionStr);

        //注入到含有媒体的frame
        long mediaFrameID = getMediaFrameID();
        if (mediaFrameID > 1) { //subframe
            subframeJnjectJs(mediaFrameID, injectionStr);
        } else {
            injectJs(injectionStr);
        }
    }

    public void pauseVideo(String params) {
        String injectionStr = "javascript:VRBrowserUtils.pauseVideo(" + params + ");";
        Log.i(TAG, "[InjectScript] pauseVideo: " + injectionStr);

        //注入到含有媒体的frame
        long mediaFrameID = getMediaFrameID();
        if (mediaFrameID > 1) { //subframe
            subframeJnjectJs(mediaFrameID, injectionStr);
        } else {
            injectJs(injectionStr);
        }
    }

    public void enableHighLight() {
        final String injectionStr = "javascript:VRBrowserUtils.enableHighlight();";
        LogUtils.i(TAG, "[InjectScript] EnableHighLight: " + injectionStr);
        injectJs(injectionStr);
    }

    public void disableHighLight() {
        final String injectionStr = "javascript:VRBrowserUtils.disableHighlight();";
        LogUtils.i(TAG, "[InjectScript] DisableHighlight: " + injectionStr);
        injectJs(injectionStr);
    }

    /**
     * 第二部分js，每个frame（包括子frame）文档加载完成即调用注入
     */
    public static void setSecondJSContentPart(String content) {
        // The javascript: prefix is added here because injectJs hands the string to load as is;
        // being static, the content applies to every client.
        sSecondJSContentPart = "javascript:" + content;
    }
    /**
     * Only IDs of 1 or above inject, with 1 taken as the main frame; -1, 0 and other values are
     * skipped, whereas loadFirstJSContentPart treats -1 as the main frame.
     */
    private void loadSecondJSContentPart(long frameID){
        if (!TextUtils.isEmpty(sSecondJSContentPart)) {
            LogUtils.i(TAG, "[InjectScript] loadSecondJSContentPart: " + sSecondJSContentPart);
            if(frameID > 1){
                subframeJnjectJs(frameID, sSecondJSContentPart);
            }
            else if(frameID == 1){  //主Frame
                injectJs(sSecondJSContentPart);
            }
        }
    }

    /**
     * 第一部分js，frame文档可用时调用注入。
     * -1为主frame，其余为子frame。
     */
    private void loadFirstJSContentPart(long frameId, String content) {
        // Only -1 goes to the main document; every other ID, including 1, is evaluated in that
        // frame.
        if (!TextUtils.isEmpty(content)) {
            String injectionStr = "javascript:" + content;
            LogUtils.i(TAG, "loadFirstJSContentPart: " + injectionStr + ",frame id is " + frameId);
            if (frameId == -1) {
                injectJs(injectionStr);
            } else {//subframe
                subframeJnjectJs(frameId, injectionStr);
            }
        }
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {
    }

    /**
     * Both steps post to the UI thread in this order, so the second part reaches the frame before
     * the sniff call; sniffWebInfo routes the same frame ID the same way.
     */
    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
        //标志当前frame的文档已经加载完成，可以对此文档树注入第二部分js
        loadSecondJSContentPart(frameId);

        //当前frame已加载完成，可以sniffwebInfo
        sniffWebInfo(frameId);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {

    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {

    }

    /**
     * A new non-error main document clears the media map and resets the delegate's web info to
     * null before injecting, so commands stop targeting frames of the previous page. The
     * error-page branch skips all three steps.
     */
    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        String mainFrameUrl = view.getUrl();

        //error page不用注入
        if (mainFrameUrl.startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "onDocumentAvailableInMainFrame, error page!");
        } else { //mainframe文档可用时注入第一部分js
            clearFrameContainMediaInfo();
            if (mDelegate != null) {
                mDelegate.setWebInfo(null);
            }

            if (!TextUtils.isEmpty(sFirstJSContentPart)) {
                LogUtils.i(TAG, "==============Inject First JSContent Part===========");
                loadFirstJSContentPart(-1, sFirstJSContentPart);
            }
        }
    }

    // subframe文档可用时注入第一部分js
    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
        LogUtils.i(TAG, "onDocumentAvailableInFrame, frame id is " + frameId);
        // The check uses the main frame's URL, so subframes inside an error page get no injection
        // either; unlike the main-frame path, the media map and web info are left as they are.
        String mainFrameUrl = view.getUrl();

        //error page不用注入
        if (mainFrameUrl.startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "onDocumentAvailableInFrame, error page!");
        } else {
            if (!TextUtils.isEmpty(sFirstJSContentPart)) {
                loadFirstJSContentPart(frameId, sFirstJSContentPart);
            }
        }

    }

    @Override
    public void onHoverEnterWebElement(String elementInfo) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onHoverEnterWebElement] elementInfo is: " + elementInfo);
        // The element info string goes to Unity unchanged.
        mUnityMessenger.sendMessage("OnHoverEnterWebElement", elementInfo);
    }

    @Override
    public void onHoverExitWebElement(String elementInfo) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onHoverExitWebElement] elementInfo is: " + elementInfo);
        mUnityMessenger.sendMessage("OnHoverExitWebElement", elementInfo);
    }

    @Override
    public void onClickEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "onClickEvent. screenX is: " + screenX + " screenY is: " + screenY);
        // Without an activity there is no UI thread to post to, so the click is dropped after
        // logging.
        if (mActivity == null) {
            LogUtils.e(TAG, "onClickEvent mainContext is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    // A down and an up at the same point, with zero meta state and the current
                    // uptime, form a tap dispatched to the view on the UI thread.
                    MotionEvent downEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN,
                            screenX,
                            screenY,
                            0
                    );
                    MotionEvent upEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP,
                            screenX,
                            screenY,
                            0
                    );
                    mXBaseView.dispatchTouchEvent(downEvent);
                    mXBaseView.dispatchTouchEvent(upEvent);
                    LogUtils.i(TAG, "onClickEvent dispatch touch event");
                }
            }
        });
    }

    @Override
    public void onSniffWebInfo(String webInfoJson,long frameID) {
        LogUtils.i(TAG, "[func:onSniffWebInfo] webInfoJson: " + webInfoJson+", frameID: "+frameID);
        //如果是media类型，同时通知delegate
        WebInfoBean webInfoBean = null;

        // Malformed JSON is only logged and leaves webInfoBean null, so the raw string still
        // reaches Unity below.
        try {
            Gson gson = new Gson();
            webInfoBean = gson.fromJson(webInfoJson, WebInfoBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "onSniffWebInfo parseJson fail: " + webInfoJson+ "exception: " + e.toString());
        }

        if (webInfoBean != null && mDelegate != null) {
            // The early return happens only when a delegate is set; without one every result,
            // MEDIA_NONE included, is still sent to Unity.
            if(webInfoBean.getMediaType().equals(Constants.MEDIA_NONE))
                return;

            // IDs of 0 or below are not recorded, so a media result from frame -1 leaves
            // getMediaFrameID at 0 and commands go to the main document.
            if (frameID > 0) {
                recordFrameContainMediaInfo(frameID, 1);
            }
            LogUtils.i(TAG, "[func:onSniffWebInfo] setWebInfo called.");
            mDelegate.setWebInfo(webInfoBean);
        }

        assert mUnityMessenger != null;
        // Unity receives the raw JSON text, not the parsed bean.
        mUnityMessenger.sendMessage("OnSniffWebInfo", webInfoJson);
    }

    @Override
    public void triggerHeiChaVoiceControl() {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:triggerHeiChaVoiceControl]");
        mUnityMessenger.sendMessage("TriggerHeiChaVoiceControl", "");
    }

    /**
     * Runs the script in the main document by passing it to load on the UI thread; it relies on
     * each caller's javascript: prefix.
     */
    private void injectJs(final String javaScript) {
        assert mActivity != null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.load(javaScript, null);
            }
        });
    }

    /**
     * Unlike injectJs, the script goes to evaluateJavascriptInFrame with the target frame ID, also
     * on the UI thread.
     */
    private void subframeJnjectJs(final long frameId, final String javaScript){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.evaluateJavascriptInFrame(frameId, javaScript, null);
            }
        });
    }

    private void recordFrameContainMediaInfo(long frameId, int hasMedia) {
        LogUtils.i(TAG, "[setFrameIDMap frame id is: " + frameId + ", has media is: " + hasMedia);
        // Every access to the map locks the map itself, since sniff callbacks and the commands
        // that read it can run on different threads.
        synchronized (mFrameContainMediaInfoMap) {
            mFrameContainMediaInfoMap.put(String.valueOf(frameId), String.valueOf(hasMedia));
        }
    }

    /**
     * HashMap iteration order is unspecified, so with several media frames any one may be
     * returned; 0 means none was recorded.
     */
    private long getMediaFrameID() {
        synchronized (mFrameContainMediaInfoMap) {
            if (!mFrameContainMediaInfoMap.isEmpty()) {
                for (Map.Entry<String, String> entry : mFrameContainMediaInfoMap.entrySet()) {
                    LogUtils.i(TAG, "getMediaFrameID:frameID is " + entry.getKey());
                    if (Integer.valueOf(entry.getValue()).intValue() == 1)
                        return Long.valueOf(entry.getKey()).longValue();
                }
            } else {
                LogUtils.i(TAG, "getMediaFrameID:frameID is null");
            }
        }
        return 0;
    }

    private void clearFrameContainMediaInfo() {
        synchronized (mFrameContainMediaInfoMap) {
            mFrameContainMediaInfoMap.clear();
        }
    }
}
