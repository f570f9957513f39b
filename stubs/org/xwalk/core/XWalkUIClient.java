package org.xwalk.core;

import android.os.Message;

/**
 * Stand-in for the forked Crosswalk's XWalkUIClient (not served): page-level events of an
 * XWalkView (load start/stop, title, url, icon, fullscreen, JS dialogs). The view calls these;
 * the defaults do nothing and leave dialogs to the default handling.
 */
public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED, FAILED, CANCELLED
    }

    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT, JAVASCRIPT_CONFIRM, JAVASCRIPT_PROMPT, JAVASCRIPT_BEFOREUNLOAD
    }

    private final XWalkView mView;

    public XWalkUIClient(XWalkView view) {
        mView = view;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onTitleReceived(XWalkView view, String title) {
    }

    public void onUrlChanged(XWalkView view, String url) {
    }

    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    /**
     * Whether the view shows a page element (e.g. a video) in fullscreen.
     */
    public boolean isFullscreen() {
        return mView != null && mView.isFullscreen();
    }

    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url,
            String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }
}
