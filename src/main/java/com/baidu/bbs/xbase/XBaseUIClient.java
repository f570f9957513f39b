/*
 * UI client that forwards page start, stop, title, url, icon and fullscreen events to registered
 * observers. On each page start it first updates two pieces of state on the XBaseView: it clears
 * the refresh-after-failure url unless the page is a bundled error page, and it drives the reload
 * flag that XBaseResourceClient consumes when error -1 occurs. Observers are called in
 * registration order. All JavaScript dialogs are left to XWalk's default behaviour.
 */
package com.baidu.bbs.xbase;

import android.os.Message;

import java.util.ArrayList;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XBaseUIClient extends XWalkUIClient {

    private static final String TAG = "XBaseUIClient";
    /**
     * Parity counter across page starts that alternates between 0 and 1; the reload flag is set
     * only on starts that find it at 0.
     */
    private int mLoadCount=0;

    public static interface XBaseUIClientObserver {
        void onPageLoadStarted(XWalkView view, String url);
        void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status);
        void onTitleReceived(XWalkView view, String title);
        void onUrlChanged(XWalkView view, String url);
        void onIconReceived(String url);
        void onFullscreenToggled(boolean enterFullscreen);
    }

    private ArrayList<XBaseUIClientObserver> mObserverList = new ArrayList<XBaseUIClientObserver>();

    private XBaseView mXBaseView;

    public XBaseUIClient(XBaseView view) {
        super(view);
        mXBaseView = view;
    }

    public void addObserver(XBaseUIClientObserver observer) {
        mObserverList.add(observer);
    }

    public void removeObserver(XBaseUIClientObserver observer) {
        mObserverList.remove(observer);
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {

        // Without a view, neither the view state nor the observers are updated for this start.
        if(mXBaseView!=null) {
            // A real page start clears the stored failed url, while a start that loads an error
            // page keeps it for refresh.
            if(!XBaseResourceClient.isErrorPageUrl(url))
                mXBaseView.setRefreshUrlForLoadFailed(null);

            // Starting from 0, the first start sets the reload flag and moves to 1, and the second
            // start only returns to 0. So the flag is re-armed on every other page start, for
            // example the start of the error page that follows a failure does not re-arm it.
            if(mLoadCount==0){
                LogUtils.i(TAG,"[fyg]onPageLoadStarted:set reload");
                mXBaseView.setIfReload(true);
                mLoadCount = 1;
            }else {
                mLoadCount = 0;
            }

            // Observers are notified only after the reload flag and refresh url have been updated.
            for (int i = 0; i < mObserverList.size(); i++) {
                mObserverList.get(i).onPageLoadStarted(view, url);
            }
        }
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        // Unlike the loops below, this loop and the one in onPageLoadStarted do not skip null
        // entries.
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onPageLoadStopped(view, url, status);
        }

        LogUtils.i(TAG, "onPageLoadStopped. url is: " + url + " status is: "+status);
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
        if (mObserverList != null) {
            for (XBaseUIClientObserver observer : mObserverList) {
                if (observer != null) {
                    observer.onTitleReceived(view, title);
                }
            }
        }

        LogUtils.i(TAG, "onTitleReceived. title is: " + title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
        if (mObserverList != null) {
            for (XBaseUIClientObserver observer : mObserverList) {
                if (observer != null) {
                    observer.onUrlChanged(view, url);
                }
            }
        }

        LogUtils.i(TAG, "onUrlChanged. url is: " + url);
    }

    @Override
    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
        if (mObserverList != null) {
            for (XBaseUIClientObserver observer : mObserverList) {
                if (observer != null) {
                    observer.onIconReceived(url);
                }
            }
        }

        LogUtils.i(TAG, "onIconAvailable. url is: " + url);
    }

    @Override
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
        if (mObserverList != null) {
            for (XBaseUIClientObserver observer : mObserverList) {
                if (observer != null) {
                    observer.onFullscreenToggled(enterFullscreen);
                }
            }
        }

        LogUtils.i(TAG, "onFullscreenToggled. enterFullscreen is: " + enterFullscreen);
    }

    @Override
    public boolean onJavascriptModalDialog(XWalkView view,
                                           XWalkUIClient.JavascriptMessageType type, String url, String message, String defaultValue,
                                           XWalkJavascriptResult result) {
        // Every dialog type is left to the default handling.
        switch (type) {
            case JAVASCRIPT_ALERT:
                return false;
            case JAVASCRIPT_CONFIRM:
                return false;
            case JAVASCRIPT_PROMPT:
                return false;
            case JAVASCRIPT_BEFOREUNLOAD:
                break;
            default:
                assert false;
                break;
        }
        return false;
    }

}
