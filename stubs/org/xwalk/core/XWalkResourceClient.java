package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

/**
 * Stand-in for the forked Crosswalk's XWalkResourceClient (not served): load progress, document
 * and frame events, load errors and URL overriding of an XWalkView. The main frame is frame 1.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    public void onDocumentAvailableInMainFrame(XWalkView view) {
    }

    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
    }

    public void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSubframeLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * The default refuses the certificate: the load is cancelled.
     */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    /**
     * True keeps the view from loading the URL itself.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
    }
}
