/*
 * Turns web view load callbacks into page events posted on the default EventBus. Each main-frame
 * load finish reports how long the previous page stayed, each load stop reports the current url
 * and title, and load or SSL errors report a mapped error code. A private tracker holds the visit
 * opened at the last main-frame finish, its title, and whether an error has been seen since then.
 * The instance must be registered as both resource and UI observer. reportVisit reports the open
 * visit on demand without starting a new one.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.vrbrowser.report.events.PageEvent;

import org.greenrobot.eventbus.EventBus;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 两个上报：
 * 1. 网页停留时间 (直到离开这个网页，单位是秒)
 * 2. 用户访问的URL
 */

public class WebViewEventReporter implements XBaseResourceClient.XBaseResourceClientObserver, XBaseUIClient.XBaseUIClientObserver {
    private static final String TAG = "WebViewEventReporter";

    /**
     * Carries state between callbacks: onDidFinishLoad closes and reopens visits, the error
     * callbacks flag them, and onTitleReceived fills in the title.
     */
    private VisitTracker visitTracker = new VisitTracker();

    WebViewEventReporter() {

    }


    public void onVisitStarted() {

    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        //停止loading的时候取最新的url和title
        EventBus.getDefault().post(new PageEvent.PageUrlTitleEvent(view.getUrl(), view.getTitle()));
    }

    @Override
    public void onTitleReceived(XWalkView xWalkView, String title) {
        visitTracker.setTitle(title);
    }

    @Override
    public void onUrlChanged(XWalkView xWalkView, String url) {
    }

    @Override
    public void onIconReceived(String url) {
    }

    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {
        // Sub-frame finishes are ignored, so iframes never close or restart a visit.
        if (isMainFrame) {
            visitTracker.endVisit();
            // Nothing is reported on the first main-frame finish, because no visit has started
            // yet, or when an error was marked. Example: main-frame finishes at 10.0 s and 25.7 s
            // report the url from the first finish with 15.0 seconds.
            if (visitTracker.shouldReport()) {
                EventBus.getDefault().post(new PageEvent.PageTimeEvent(visitTracker.getUrl(), visitTracker.getTitle(), visitTracker.getDwellTime()));
                LogUtils.i(TAG, "visit url:" + visitTracker.getUrl() + ";DwellTime:" + visitTracker.getDwellTime());
            }

            //处理新页面
            visitTracker.reset();
            // Reset comes before start so the error flag and old title do not carry into the new
            // visit; startVisit then stamps the start time and clears the first-visit flag.
            visitTracker.startVisit(validatedUrl);
        }
    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView xWalkView, long frameId) {
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView xWalkView) {
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView xWalkView, long frameId) {
    }

    @Override
    public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> valueCallback, SslError sslError) {
        // Marking the error skips the next dwell-time report, because the flag is only cleared by
        // the reset after that check. The SSL case always passes -11, which maps to report code 1.
        visitTracker.markError();
        EventBus.getDefault().post(new PageEvent.PageCodeEvent(sslError.getUrl(), visitTracker.getTitle(), mapErrorCode(-11)));
    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView xWalkView, String url) {
    }

    @Override
    public void onReceivedLoadError(XWalkView xWalkView, int errorCode, String description, String failingUrl) {
        visitTracker.markError();
        // Load errors pass the engine's own error code through mapErrorCode.
        EventBus.getDefault().post(new PageEvent.PageCodeEvent(failingUrl, visitTracker.getTitle(), mapErrorCode(errorCode)));
    }


    /**
     * Closes the open visit and posts its dwell time under the same rules as a main-frame finish,
     * but does not reset the tracker or start a new visit.
     */
    public void reportVisit() {

        visitTracker.endVisit();
        if (visitTracker.shouldReport()) {
            EventBus.getDefault().post(new PageEvent.PageTimeEvent(visitTracker.getUrl(), visitTracker.getTitle(), visitTracker.getDwellTime()));
            LogUtils.i(TAG, "visit url:" + visitTracker.getUrl() + ";DwellTime:" + visitTracker.getDwellTime());
        }
    }

    /**
     * Maps -11 to 1, -10 to 6, -9 to 3, -6 to 5, -2 to 7 and -1 to 4; any other code, for example
     * -3, maps to 5.
     */
    private int mapErrorCode(int errorCode) {

        int reportErrorCode;
        switch (errorCode) {
            case -11:
                reportErrorCode = 1;
                break;

            case -10:
                reportErrorCode = 6;
                break;

            case -9:
                reportErrorCode = 3;
                break;

            case -6:
                reportErrorCode = 5;
                break;

            case -2:
                reportErrorCode = 7;
                break;

            case -1:
                reportErrorCode = 4;
                break;

            default:
                reportErrorCode = 5;
                break;
        }
        return reportErrorCode;
    }

    private enum VisitState {
        STATE_VISITING,  //正在浏览
        STATE_NONE       //默认状态或离开
    }

    private class VisitTracker {
        /**
         * Starts true, so the first main-frame finish, which has no visit behind it, is never
         * reported; only startVisit clears it.
         */
        private boolean firstVisit = true;
        private boolean hasError = false;
        private String title = null;
        private String url = null;
        private VisitState state = VisitState.STATE_NONE;
        private long startTime = 0;
        private float dwellTime = 0.0f;  //页面停留时间

        public void startVisit(String visitUrl) {
            if (firstVisit) {
                firstVisit = false;
            }

            state = VisitState.STATE_VISITING;
            url = visitUrl;
            startTime = System.currentTimeMillis();
        }

        public void endVisit() {
            state = VisitState.STATE_NONE;
            // Integer division truncates to whole seconds before the float conversion, so 2999 ms
            // gives 2.0. Before the first startVisit the start time is 0, giving a huge value that
            // shouldReport keeps from being posted.
            dwellTime = ((System.currentTimeMillis() - startTime) / 1000) * 1.0f;
        }

        public void reset() {
            url = null;
            title = "";
            state = VisitState.STATE_NONE;
            hasError = false;
            startTime = 0;
            dwellTime = 0.0f;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public float getDwellTime() {
            return dwellTime;
        }

        public boolean shouldReport() {
            //第一次加载页面不上报
            return !hasError && !firstVisit;
        }

        public void markError() {
            hasError = true;
        }
    }
}
