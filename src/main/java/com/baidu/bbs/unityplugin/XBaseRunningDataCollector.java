/*
 * Measures how long each main-frame page stays open and forwards visits, dwell times and load
 * errors to a DataReportorInterface. It observes both resource and UI callbacks. Each main-frame
 * onDidFinishLoad closes the current PageVisitSession, reports its dwell time if it is valid, and
 * starts a new session for the loaded URL. Load and SSL errors mark the session so its dwell time
 * is not reported. getLastPageDwellTime closes the session on demand and returns the result as
 * JSON instead of reporting it. One session object is reused throughout.
 */
package com.baidu.bbs.unityplugin;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.google.gson.JsonObject;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XBaseRunningDataCollector implements  XBaseResourceClient.XBaseResourceClientObserver, XBaseUIClient.XBaseUIClientObserver {
    private static final String TAG = "XBaseRunningDataCollector";
    private PageVisitSession mSession;
    private DataReportorInterface mDataReportor;

    private enum VisitState {
        STATE_VISITING,
        STATE_NONE
    }

    /**
     * imp may be null; dwell-time and visit reports are then skipped.
     */
    XBaseRunningDataCollector(DataReportorInterface imp) {
        mDataReportor = imp;
        mSession = new PageVisitSession();
    }

    private void reportPageDwellTime(String url, float dwelltime) {
        if(null != mDataReportor)
            mDataReportor.reportPageDwellTime(url, dwelltime);
    }

    /**
     * Returns "{}" when nothing is reportable, otherwise an object such as
     * {"type":"pageDwellTime","url":"...","pageDwellTime":12.0}. The reset afterwards sets the
     * timestamp to 0, so the next main-frame finish does not report the same page again.
     */
    public String getLastPageDwellTime() {
        JsonObject reportJsonObject = new JsonObject();
        mSession.end();
        if(mSession.shouldReportPageDwellTime()) {
            String url = "";
            if(mSession.getVisitUrl() != null) {
                url = mSession.getVisitUrl();
            }
            reportJsonObject.addProperty("type", "pageDwellTime");
            reportJsonObject.addProperty("url", url);
            reportJsonObject.addProperty("pageDwellTime", mSession.getDwelltime());
        }
        mSession.reset();
        return reportJsonObject.toString();
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        // Reports the view's current URL and title rather than the url argument.
        if(null != mDataReportor) {
            mDataReportor.reportPageVisitInfo(view.getUrl(), view.getTitle());
        }
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {

    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {

    }

    @Override
    public void onIconReceived(String url) {

    }

    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {

    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {
        // Sub-frame loads are ignored, so iframes do not split a page visit.
        if(isMainFrame) {
            mSession.end();
            if (mSession.shouldReportPageDwellTime() ) {
                reportPageDwellTime(mSession.getVisitUrl(), mSession.getDwelltime());
                LogUtils.i(TAG, "visit url:" + mSession.getVisitUrl() + ";DwellTime:" + mSession.getDwelltime() );
            }
            mSession.reset();
            mSession.start(validatedUrl);
        }
    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {

    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {

    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {

    }

    /**
     * Marks the session so its dwell time is dropped, then reports the error under the URL taken
     * from the SSL error.
     */
    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError sslError) {
        mSession.onReceiveLoadError();
        reportPageError(sslError.getUrl(), sslError.toString(), -11);
    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        mSession.onReceiveLoadError();
        reportPageError(failingUrl, description, errorCode);
    }

    private void reportPageError(String url, String errorinfo, int errorcode) {
        LogUtils.i(TAG, "ReportPageError:" + errorinfo + ", " + errorcode);
        mDataReportor.reportPageError(url, errorinfo, errorcode);
    }

    private class PageVisitSession {
        /**
         * Cleared by the first start and never set again, so it only blocks reporting before any
         * visit has begun.
         */
        private boolean mIsFirstVisitPage = true;
        private boolean mOccurError = false;

        private String mTitle = null;
        private String mMainFrameUrl = null;
        private VisitState mVisitState = VisitState.STATE_NONE;
        private long mVisitPageTimestamp = 0L;
        private float mPageDwellTime = 0.0f;

        public void start(String url) {
            if(mIsFirstVisitPage) {
                mIsFirstVisitPage = false;
            }
            mVisitState = VisitState.STATE_VISITING;
            mMainFrameUrl = url;
            mVisitPageTimestamp = System.currentTimeMillis();
        }

        public void end() {
            mVisitState = VisitState.STATE_NONE;
            // The integer division truncates before conversion to float. Example: 2500 ms gives 2,
            // which becomes 2.0f. Without a started visit the timestamp is 0 and the result is
            // meaningless, but shouldReportPageDwellTime rejects that case.
            mPageDwellTime = (System.currentTimeMillis() - mVisitPageTimestamp) / 1000L * 1.0f;
        }

        /**
         * mIsFirstVisitPage and mTitle survive a reset.
         */
        public void reset() {
            mMainFrameUrl = null;
            mVisitState = VisitState.STATE_NONE;
            mOccurError = false;
            mVisitPageTimestamp = 0L;
            mPageDwellTime = 0.0f;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getVisitUrl() {
            return mMainFrameUrl;
        }

        public float getDwelltime() {
            return mPageDwellTime;
        }

        /**
         * Reportable only when a visit has been started and no load or SSL error has been seen
         * since the last reset().
         */
        public boolean shouldReportPageDwellTime() {
            return !(mOccurError || mIsFirstVisitPage || mVisitPageTimestamp == 0L);
        }

        public void onReceiveLoadError() {
            mOccurError = true;
        }

    }
}
