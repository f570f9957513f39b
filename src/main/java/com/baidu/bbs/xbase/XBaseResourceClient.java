/*
 * Resource client for an XBaseView that relays load events to registered observers and replaces
 * failed main-frame loads with bundled error pages. When a main-frame load fails, the error code
 * is mapped to an asset page, and that page's url is kept in mErrorPage so that a failure of the
 * error page itself falls back to default handling instead of looping. Error -1 is first retried
 * once through tryToLoadURL when the view's reload flag is set; XBaseUIClient sets that flag on
 * page start. In shouldOverrideUrlLoading, intent uris go to the delegate, urls starting with a
 * listed scheme load normally, and every other url is blocked.
 */
package com.baidu.bbs.xbase;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.util.ArrayList;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class XBaseResourceClient extends XWalkResourceClient{

    private static final String TAG = "XBaseResourceClient";
    /**
     * Prefix that marks an Android intent uri, which is handed to the delegate instead of being
     * loaded.
     */
    private static final String INTENT_URI_PREFIX = "intent:";
    /**
     * Every bundled error page lives under this asset path, which is how error-page urls are
     * recognized.
     */
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";

    private static final String[] LEGAL_URL_SCHEME = {
            "about",
            "blob",
            "content",
            "data",
            "file",
            "filesystem",
            "ftp",
            "gopher",
            "http",
            "https",
            "javascript",
            "mailto",
            "ws",
            "wss"
    };

    private XBaseResourceClientDelegate mDelegate;
    private XBaseView mXBaseView;
    /**
     * Url of the error page most recently loaded; it is empty when none is pending and is cleared
     * once that page itself fails.
     */
    private String mErrorPage="";
    /**
     * Observers are called in the order they were added; ArrayList allows the same observer twice,
     * and remove drops only its first occurrence.
     */
    private ArrayList<XBaseResourceClientObserver> mObserverList = new ArrayList<XBaseResourceClientObserver>();

    public XBaseResourceClient(XBaseView view) {
        super(view);
        mXBaseView = view;
    }

    public static interface XBaseResourceClientDelegate {
        boolean onReceiveIntentUri(String intentUri);
    }

    public static interface XBaseResourceClientObserver {
        void onDocumentLoadedInFrame(XWalkView view, long frameID);
        void onDocumentAvailableInMainFrame(XWalkView view);
        void onDocumentAvailableInSubFrame(XWalkView view, long frameId);
        void onDidFinishLoad(XWalkView view, long frameID,
                             String validatedURL, boolean isMainFrame);
        void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl);
        void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error);
        void shouldOverrideUrlLoading(XWalkView view, String url);
    }

    public void addObserver(XBaseResourceClientObserver observer) {
        mObserverList.add(observer);
    }

    public void removeObserver(XBaseResourceClientObserver observer) {
        mObserverList.remove(observer);
    }

    public void setDelegate(XBaseResourceClientDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameID) {
        LogUtils.i(TAG, "onDocumentLoadedInFrame frameID is: " + frameID);
        // Loads of the bundled error pages are hidden from observers, so they see document loads
        // of real pages only.
        if(!view.getUrl().startsWith(ERROR_PAGE_BASE_URL)) {
            for (int i = 0; i < mObserverList.size(); i++) {
                mObserverList.get(i).onDocumentLoadedInFrame(view, frameID);
            }
        }
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        LogUtils.i(TAG, "[fyg]onDocumentAvailableInMainFrame");
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onDocumentAvailableInMainFrame(view);
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onDocumentAvailableInSubFrame(view, frameId);
        }
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameID, String validatedURL, boolean isMainFrame) {
        LogUtils.i(TAG, "onDidFinishLoad");
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onDidFinishLoad(view, frameID, validatedURL, isMainFrame);
        }
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        LogUtils.i(TAG, "failingUrl: " + failingUrl);
        LogUtils.i(TAG, "CurrentURL: " + view.getUrl());
        // A failing url equal to mErrorPage means the error page itself failed, so the client
        // stops substituting pages and defers to the default handling.
        if (failingUrl.equals(mErrorPage)) {
            //handle error html load error
            LogUtils.i(TAG,"onReceivedLoadError:" +  description);
            mErrorPage = "";
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        } else {
            String error = errorCode +"-"+failingUrl;
            String urlPath = ERROR_PAGE_BASE_URL;
            switch (errorCode) {
                case -6:
                case -2: {
                    urlPath += "webkit-connection-fail.html";
                    break;
                }
                case -14:
                    urlPath += "webkit-404.html";
                    break;
                case -9:
                    urlPath += "webkit-redirect-loop.html";
                    break;
                case -11:
                    urlPath += "webkit-ssl-error.html";
                    break;
                case -10:
                    urlPath += "webkit-access-denied.html";
                    break;
                //next case handle retry
                case -1:
                    LogUtils.i(TAG,"onReceivedLoadError1:" +  error);
                    // Retry the load once before showing the error page.
                    if(mXBaseView.getIfReload())
                    {
                        tryToLoadURL();
                        mXBaseView.setIfReload(false);
                        return;
                    }
                default:
                    urlPath += "webkit-connection-error.html";
                    break;
            }
            LogUtils.i(TAG,"onReceivedLoadError: " +  error);
            // Remembered so that a failure of this page is recognized on the next call; the view
            // also gets the failing url to keep for a later refresh.
            mErrorPage = urlPath;
            mXBaseView.setRefreshUrlForLoadFailed(failingUrl);
            // The error page starts loading before observers are told about the original failure.
            view.load(urlPath, null);
            for (int i = 0; i < mObserverList.size(); i++) {
                mObserverList.get(i).onReceivedLoadError(view, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedSubframeLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        LogUtils.i(TAG, "onReceivedSubframeLoadError errorCode: " + errorCode +", description: " + description
                +", failingUrl: " + failingUrl);
        // Only error -10 in a subframe is acted on: the failing url goes to the delegate as an
        // intent uri, and its return value is ignored.
        switch (errorCode) {
            case -10:
                if (mDelegate != null) {
                    mDelegate.onReceiveIntentUri(failingUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        LogUtils.i(TAG, "onReceivedSslError: " + error.toString());
        // Every SSL error shows the SSL error page; the callback is not invoked here but is passed
        // on to observers.
        String urlPath = ERROR_PAGE_BASE_URL+"webkit-ssl-error.html";
        mErrorPage = urlPath;
        mXBaseView.setRefreshUrlForLoadFailed(error.getUrl());
        view.load(urlPath, null);
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onReceivedSslError(view, callback, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        // Observers are informed of every url before the decision, and since they return void they
        // cannot affect it.
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).shouldOverrideUrlLoading(view, url);
        }

        // "intent:" Uris are handed to the delegate when one is set.
        if (isIntentUri(url)) {
            // An intent uri with no delegate set skips this branch and reaches the final return,
            // so it is blocked.
            if (mDelegate != null) {
                mDelegate.onReceiveIntentUri(url);
                return true;
            }
        } else {
            for (String scheme : LEGAL_URL_SCHEME) {
                if (url.startsWith(scheme)) {
                    LogUtils.i(TAG,"shouldOverrideUrlLoading false:" + url);
                    return false;
                }
            }
        }

        // Reached by unlisted schemes and by intent uris without a delegate; for example "tel:123"
        // returns true and is not loaded.
        LogUtils.i(TAG,"shouldOverrideUrlLoading true:" + url);
        return true;
    }

    //Whether the url points to one of the bundled error pages
    public static boolean isErrorPageUrl(String url){
        // Null or empty urls count as not being error pages.
        return !TextUtils.isEmpty(url)?url.startsWith(ERROR_PAGE_BASE_URL):false;
    }

    private boolean isIntentUri(String url) {
        return url.startsWith(INTENT_URI_PREFIX);
    }


    /**
     * Created without a Looper, so it handles messages on the thread that constructed this client;
     * whatever the message, it reloads the view's current url.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = mXBaseView.getUrl();
            LogUtils.i(TAG,"[fyg]handleMessage: " + url);
            super.handleMessage(msg);
            // The view's url is read a second time for the load, so the null check applies to the
            // earlier read.
            if(url!=null)
                mXBaseView.load(mXBaseView.getUrl(), null);
        }
    };

    /**
     * Waits 100 ms on a new thread, then posts to mHandler, so the reload runs on the handler's
     * thread. The finally block posts the message even if the sleep is interrupted.
     */
    public  void tryToLoadURL() {
        new Thread(new Runnable() {
            @Override
            public void run(){
                try {
                    LogUtils.i(TAG,"[fyg]TryToLoadURL start");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendEmptyMessage(0);
                }
            }

        }).start();
    }
}
