/*
 * Wraps an off-screen web view so a Unity scene can draw its pages as GL textures and drive the
 * view through method calls. The constructor makes two SurfaceTextures on the caller's texture
 * ids, one for page contents and one for fullscreen video. It then sets up creation of the view,
 * its UI, resource and video clients and the script injector on the UI thread. Frame listeners set
 * volatile flags; the render thread polls isFrameAvailable, latches with updateWebContent and
 * reads getActiveTextureId to pick which texture to draw. Most commands are posted with
 * runOnUiThread, while the query methods call the view on the caller's own thread.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.View;

import com.baidu.bbs.bean.WebInfoBean;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseVideoClient;
import com.baidu.bbs.xbase.XBaseView;
import com.google.gson.JsonObject;

/**
 * Implements the injector's delegate so that JsInjectClient can push the current page's info into
 * setWebInfo, which the media commands later read.
 */
public class XBase3DView implements JsInjectClient.JsInjectClientDelegate {

    private static final String TAG = "XBase3DView";
    /**
     * A load argument that starts with this marker is a search query, not a URL: load strips the
     * marker, encodes the rest and appends it to BAIDU_SEARCH_PREFIX_URL.
     */
    private static final String BAIDU_SEARCH_KEY = "baidu_search_key:";
    private static final String BAIDU_SEARCH_PREFIX_URL = "https://www.baidu.com/s?wd=";
    /**
     * createXBase appends this prefix plus the configured version name to the view's user agent.
     */
    private static final String USER_AGENT_PARAM = "DallaVio/";

    private Activity mActivity;
    private UnityMessenger mUnityMessenger;
    /**
     * Both ids are owned here from construction on; destroy deletes each GL texture once and then
     * stores -1, which its guards treat as already deleted.
     */
    private int mWebContentsTextureId;
    private int mVideoFullscreenTextureId;
    private int mDefaultWidth;
    private int mDefaultHeight;
    private XBaseView mXBaseView;
    private XBaseUIClient mXBaseUIClient;
    private XBaseResourceClient mXBaseResourceClient;
    private XBaseVideoClient mXBaseVideoClient;
    private JsInjectClient mJsInjectClient;
    private JavaScriptCallbackHandler mInjectJsCallback;
    /**
     * Lock for mWebInfo, which setWebInfo writes and getCurrentPageMediaType reads, possibly from
     * different threads.
     */
    private Object mSyncObject = null;
    private WebInfoBean mWebInfo = null;
    /**
     * Reports go out through the Unity messenger; the collector built on this reporter is
     * registered as a UI and resource observer in createXBase.
     */
    private DataReportorInterface mDataReportor;
    private XBaseRunningDataCollector mXBaseRunningDataCollector;

    private SurfaceTexture mWebContentsSurfaceTexture;
    private SurfaceTexture mVideoFullscreenSurfaceTexture;
    /**
     * Set by the frame listeners and read and cleared by the render thread; volatile so a flag set
     * on one thread is seen on the other without a lock.
     */
    private volatile boolean mWebContentsSurfaceTextureReady;
    private volatile boolean mVideoFullScreenSurfaceTextureReady;

    public XBase3DView(Activity activity,
            UnityMessenger messenger,
            int webContentsTextureId,
            int videoFullscreenTextureId,
            int viewWidth, int viewHeight) {
        mActivity = activity;
        mUnityMessenger = messenger;
        mWebContentsTextureId = webContentsTextureId;
        mVideoFullscreenTextureId = videoFullscreenTextureId;
        mDefaultWidth = viewWidth;
        mDefaultHeight = viewHeight;
        mSyncObject = new Object();
        mDataReportor = new DataReportorImpl(mUnityMessenger);
        mXBaseRunningDataCollector = new XBaseRunningDataCollector(mDataReportor);
        // The surfaces are made synchronously, before the view is, because createXBase hands both
        // of them to the XBaseView constructor.
        createWebContentsSurfaceTexture(mWebContentsTextureId, mDefaultWidth, mDefaultHeight);
        createVideoSurfaceTexture(mVideoFullscreenTextureId, mDefaultWidth, mDefaultHeight);
        // Views are built on the UI thread. When the constructor is called from another thread
        // this is queued, so mXBaseView and the clients stay null until it runs, and commands
        // posted later wait behind it in the queue.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createXBase(mActivity, mXBaseRunningDataCollector);
                // Must follow createXBase, which sets mXBaseResourceClient that the injector is
                // registered on.
                createJavaScriptInjectMgr(mXBaseView);
            }
        });
    }

    public XBaseView getXBaseView() {
        return this.mXBaseView;
    }

    /**
     * Posted to the UI thread, so it runs after every command already queued. After it runs, the
     * view and surface fields are null, and any later posted command that dereferences them fails.
     */
    public void destroy() {
        assert mActivity != null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                assert mWebContentsSurfaceTexture != null;
                assert mVideoFullscreenSurfaceTexture != null;
                // The view that was built on these two surfaces is torn down before the surfaces
                // are released.
                mXBaseView.onDestroy();
                mWebContentsSurfaceTexture.release();
                mVideoFullscreenSurfaceTexture.release();
                mXBaseView = null;
                mWebContentsSurfaceTexture = null;
                mVideoFullscreenSurfaceTexture = null;
                // A -1 id means the texture was already deleted, so it is not deleted a second
                // time.
                if (mWebContentsTextureId != -1) {
                    int textures[] = { mWebContentsTextureId };
                    GLES20.glDeleteTextures(1, textures, 0);
                    mWebContentsTextureId = -1;
                }
                if (mVideoFullscreenTextureId != -1) {
                    int textures[] = { mVideoFullscreenTextureId };
                    GLES20.glDeleteTextures(1, textures, 0);
                    mVideoFullscreenTextureId = -1;
                }
            }
        });
    }

    /**
     * The injector is given the view and messenger and makes this object its delegate. It is also
     * registered as a resource-client observer, so it gets resource events and can report page
     * info back through setWebInfo.
     */
    private void createJavaScriptInjectMgr(XBaseView view) {
        mInjectJsCallback = new JavaScriptCallbackHandler();
        mJsInjectClient = new JsInjectClient(mActivity, view, mUnityMessenger);
        mJsInjectClient.setDelegate(this);
        mXBaseResourceClient.addObserver(mJsInjectClient);
    }


    /**
     * Posting the add puts it behind the construction runnable when the constructor ran off the UI
     * thread, so mXBaseUIClient already exists when it runs; the two methods below rely on the
     * same ordering.
     */
    public void addUIClientObserver(final XBaseUIClient.XBaseUIClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseUIClient.addObserver(observer);
            }
        });
    }

    public void addResourceClientObserver(final XBaseResourceClient.XBaseResourceClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseResourceClient.addObserver(observer);
            }
        });
    }

    public void addVideoClientObserver(final XBaseVideoClient.XBaseVideoClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseVideoClient.addObserver(observer);
            }
        });
    }

    /**
     * The user agent gets the DallaVio/ suffix only when a version name is configured. The data
     * collector observes the UI and resource clients but not the video client.
     */
    public void createXBase(Activity activity, XBaseRunningDataCollector dataCollector) {
        // Draws into the two SurfaceTextures made in the constructor: page output goes to one and
        // fullscreen video to the other.
        mXBaseView = new XBaseView(activity, mWebContentsSurfaceTexture, mVideoFullscreenSurfaceTexture);

        String versionName = XBaseConfigManager.instance().getVersionName();
        if(versionName != null){
            mXBaseView.appendUserAgentString(USER_AGENT_PARAM + versionName);
        }
        // Each client wraps the view and is then set on it; observers added later, including the
        // data collector here, receive that client's events.
        mXBaseUIClient = new XBaseUIClient(mXBaseView);
        mXBaseResourceClient = new XBaseResourceClient(mXBaseView);
        mXBaseVideoClient = new XBaseVideoClient(mXBaseView);
        mXBaseView.setUIClient(mXBaseUIClient);
        mXBaseView.setResourceClient(mXBaseResourceClient);
        mXBaseView.setVideoClient(mXBaseVideoClient);
        mXBaseUIClient.addObserver(dataCollector);
        mXBaseResourceClient.addObserver(dataCollector);
        // Runs last, once the clients are in place, to set visibility, focus, input handling and
        // debugging on the new view.
        this.configXBaseView(mXBaseView);
    }

    /**
     * Before the video client exists, and whenever it reports no fullscreen video, the page
     * texture id is returned. For example, during fullscreen video this gives
     * mVideoFullscreenTextureId, so the renderer draws the video surface in place of the page.
     */
    public int getActiveTextureId() {
       if (mXBaseVideoClient != null && mXBaseVideoClient.getIsFullscreenVideo()) {
            return mVideoFullscreenTextureId;
       } else {
            return mWebContentsTextureId;
       }
    }

    /**
     * True while either surface has a frame that its listener has signalled and updateWebContent
     * has not yet latched.
     */
    public boolean isFrameAvailable() {
        return mWebContentsSurfaceTextureReady || mVideoFullScreenSurfaceTextureReady;
    }

    /**
     * updateTexImage latches into the GL texture of the current context, so this must run on the
     * thread owning the context the texture ids belong to. It only runs for a surface whose
     * listener has fired since that surface was last latched.
     */
    public void updateWebContent() {
        if (mWebContentsSurfaceTextureReady) {
            mWebContentsSurfaceTextureReady = false;
            mWebContentsSurfaceTexture.updateTexImage();
        }

        if (mVideoFullScreenSurfaceTextureReady) {
            mVideoFullScreenSurfaceTextureReady = false;
            mVideoFullscreenSurfaceTexture.updateTexImage();
        }
    }

    /**
     * Each flag is cleared in updateWebContent just before its latch, so a frame arriving after
     * that keeps isFrameAvailable true until it is latched.
     */
    public void afterUpdateWebContent() {
    }

    /**
     * Runs on whatever thread SurfaceTexture delivers the frame callback on; it only raises the
     * flag and leaves the GL work to updateWebContent.
     */
    private void onWebContentsUpdate() {
        mWebContentsSurfaceTextureReady = true;
    }

    private void onWebVideoContentUpdate() {
        mVideoFullScreenSurfaceTextureReady = true;
    }

    private void createWebContentsSurfaceTexture(int textureId, int defaultWidth, int defaultHeight) {
        // The surface is bound to the caller's GL texture id, so updateTexImage later fills that
        // same texture for Unity to sample.
        mWebContentsSurfaceTexture = new SurfaceTexture(textureId);

        // Keep in mind that this doesn't actually modify the texture's image size.
        // Instead, it just configures how much of the texture to acquire
        // for a given view size.
        mWebContentsSurfaceTexture.setDefaultBufferSize(defaultWidth, defaultHeight);

        // The listener does no GL work itself and only marks the surface dirty; isFrameAvailable
        // and updateWebContent act on that mark.
        mWebContentsSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onWebContentsUpdate();
            }
        });
    }

    private void createVideoSurfaceTexture(int textureId, int defaultWidth, int defaultHeight) {
        // Same setup as the page surface, but bound to the fullscreen video texture id and
        // signalling through its own flag.
        mVideoFullscreenSurfaceTexture = new SurfaceTexture(textureId);

        // Keep in mind that this doesn't actually modify the texture's image size.
        // Instead, it just configures how much of the texture to acquire
        // for a given view size.
        mVideoFullscreenSurfaceTexture.setDefaultBufferSize(defaultWidth, defaultHeight);

        mVideoFullscreenSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onWebVideoContentUpdate();
            }
        });
    }

    private void configXBaseView(XBaseView view) {
        // The view is left GONE while staying focusable in touch mode, so it can still take focus
        // and input.
        mXBaseView.setVisibility(View.GONE);
        mXBaseView.setFocusable(true);
        mXBaseView.setFocusableInTouchMode(true);
        view.setLongClickable(false);
        view.setHapticFeedbackEnabled(false); // 震动反馈
        // Remote debugging is on only when the app's FLAG_DEBUGGABLE bit is set, as it is in a
        // debuggable build.
        view.setRemoteDebugging((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Returning true consumes every long press, so the view's default long-press handling
        // never runs.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Disable long press.
                return true;
            }
        });

        // Key and touch events are redispatched and the soft keyboard is turned off.
        view.enableRedispatchKeyEvent(true);
        view.enableSoftKeyboard(false);
        view.enableRedispatchTouchEvent(true);
    }

    /**
     * Called by JsInjectClient as its delegate; a null argument makes later media-type reads
     * return "NONE".
     */
    @Override
    public void setWebInfo(WebInfoBean webInfo) {
        synchronized (mSyncObject) {
            mWebInfo = webInfo;
        }
    }

    /**
     * Returns "NONE" until page info arrives. The media commands compare the result only against
     * "VIDEO", "PANORAMA_PICTURE" and "PANORAMA_VIDEO"; because each comparison calls equals on
     * the constant, a null media type matches none of them.
     */
    public String getCurrentPageMediaType() {
        synchronized (mSyncObject) {
            String mediaType = "NONE";
            if (mWebInfo != null) {
                mediaType = mWebInfo.getMediaType();
            }
            return mediaType;
        }
    }

    /**
     * For example, "baidu_search_key:vr video" becomes BAIDU_SEARCH_PREFIX_URL + "vr%20video",
     * because Uri.encode turns the space into %20. Any other string is loaded unchanged, and the
     * load is skipped once destroy has cleared the view.
     */
    public void load(final String url) {
        LogUtils.i(TAG, "[func:load] url is: " + url);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if (mXBaseView != null) {
                    String loadUrl = url;
                    if(url.startsWith(BAIDU_SEARCH_KEY)){
                      String searchContent = url.substring(BAIDU_SEARCH_KEY.length());
                      LogUtils.d(TAG, "[func:load] searchContent is: " + searchContent);
                      loadUrl = BAIDU_SEARCH_PREFIX_URL + Uri.encode(searchContent);
                    }
                    LogUtils.d(TAG, "[func:load] loadurl is: " + loadUrl);
                    mXBaseView.load(loadUrl, null);
                }
            }
        });
    }

    /**
     * Like the other navigation commands below, this is only queued on the UI thread, so the call
     * returns before the view acts on it.
     */
    public void goBack() {
        LogUtils.i(TAG, "[func:goBack]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.goBack();
            }
        });

    }

    public void goForward() {
        LogUtils.i(TAG, "[func:goForward]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.goForward();
            }
        });
    }

    public void refresh() {
        LogUtils.i(TAG, "[func:refresh]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.refresh();
            }
        });
    }

    /**
     * Scrolls vertically only, with an x offset of 0; the sign of length sets the direction, as
     * pageUp and pageDown show by negating it or not.
     */
    public void scrollBy(final float length) {
        LogUtils.i(TAG, "[func:scrollBy] length is: " + length);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, length);
            }
        });
    }

    /**
     * Answered on the caller's thread, not posted. It returns false while the view does not exist,
     * before createXBase has run or after destroy.
     */
    public boolean canScrollUp() {
        LogUtils.i(TAG, "[func:canScrollUp]");
        assert mXBaseView != null;
        boolean canScrollUp = false;
        if (mXBaseView != null) {
            canScrollUp = mXBaseView.canScrollUp();
        }
        LogUtils.i(TAG, "[func:canScrollUp] canScrollUp: " + canScrollUp);
        return canScrollUp;
    }

    /**
     * viewHeight is passed to the view's own check unchanged, and the result is false while the
     * view does not exist.
     */
    public boolean canScrollDown(int viewHeight) {
        LogUtils.i(TAG, "[func:canScrollDown]");
        assert mXBaseView != null;
        boolean canScrollDown = false;
        if (mXBaseView != null) {
            canScrollDown = mXBaseView.canScrollDown(viewHeight);
        }
        LogUtils.i(TAG, "[func:canScrollDown] canScrollDown: " + canScrollDown);
        return canScrollDown;
    }

    /**
     * Negates length, so pageUp(100) scrolls by -100 while pageDown(100) scrolls by +100.
     */
    public void pageUp(final float length) {
        LogUtils.i(TAG, "[func:pageUp] length is: " + length);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, -length);
            }
        });
    }

    public void pageDown(final float length) {
        LogUtils.i(TAG, "[func:pageDown] length is: " + length);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, length);
            }
        });
    }

    /**
     * The factor is passed unchanged to the view's zoomBy on the UI thread.
     */
    public void zoomBy(final float factor) {
        LogUtils.i(TAG, "[func:zoomBy] factor is: " + factor);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.zoomBy(factor);
            }
        });
    }

    /**
     * x and y are only logged; enter alone decides whether the injector is told the gaze entered
     * or left the page.
     */
    public void setGazeEnterLeaveWebPage(float x, float y, final boolean enter) {
        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. x is: " + x + " y is: " + y + " enter is: " + enter);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if (enter) {
                    mJsInjectClient.onEnterPage();
                } else {
                    mJsInjectClient.onLeavePage();
                }
            }
        });
    }

    /**
     * Error pages get no injected script; on any other page the click point goes to the injector
     * so that anchors open in this same view.
     */
    public void clickEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + screenX + " screenY is: " + screenY);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if(!XBaseResourceClient.isErrorPageUrl(mXBaseView.getUrl())){
                    mJsInjectClient.setATagOpenInSelf(screenX, screenY);
                }
            }
        });
    }

    /**
     * The five highlight settings are read from the config singleton on each event, so changes to
     * the config apply to the next motion event.
     */
    public void genericMotionEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "[func:genericMotionEvent]. screenX is: " + screenX + " screenY is: " + screenY);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if(!XBaseResourceClient.isErrorPageUrl(mXBaseView.getUrl())){
                    mJsInjectClient.highLightBelowObject(screenX, screenY,
                            XBaseConfigManager.instance().getHighlightBlurRadius(),
                            XBaseConfigManager.instance().getHighlightColor(),
                            XBaseConfigManager.instance().isEnableHighlight(),
                            XBaseConfigManager.instance().getHighlightBorderColor(),
                            XBaseConfigManager.instance().getHighlightBgColor()
                            );
                }
            }
        });
    }

    /**
     * The action depends on the page's media type. A plain VIDEO gets native video fullscreen. A
     * panorama gets a JSON object such as {"mMediaType":"PANORAMA_VIDEO"} passed to the injector.
     * For "NONE" or any other type, no media action is taken.
     */
    public void enterVRMode() {
        LogUtils.i(TAG, "[func:enterVRMode]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "enterVRMode currentPageMediaType: "+ currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseView.requestVideoFullscreen();
                } else if (
                    "PANORAMA_PICTURE".equals(currentPageMediaType) ||
                    "PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.enterVRMode(info.toString());
                }
                // If the UI client already reports fullscreen, the toggle is sent again with true;
                // this happens whatever the media type.
                if (mXBaseUIClient != null && mXBaseUIClient.isFullscreen()) {
                    mXBaseUIClient.onFullscreenToggled(mXBaseView, true);
                }
            }
        });
    }

    /**
     * Mirrors enterVRMode: VIDEO leaves native fullscreen, and panoramas get the same one-field
     * JSON passed to the injector. There is no fullscreen re-toggle on the way out.
     */
    public void exitVRMode() {
        LogUtils.i(TAG, "[func:exitVRMode]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                String currentPageMediaType = getCurrentPageMediaType();
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseView.exitVideoFullscreen();
                } else if (
                    "PANORAMA_PICTURE".equals(currentPageMediaType) ||
                    "PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.exitVRMode(info.toString());
                }
            }
        });
    }

    /**
     * The enable and disable calls are queued, so they take effect in the order they were made.
     */
    public void enableHighLight(){
        LogUtils.i(TAG, "[func:enableHighLight]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mJsInjectClient.enableHighLight();
            }
        });
    }

    public void disableHighLight(){
        LogUtils.i(TAG, "[func:disableHighLight]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mJsInjectClient.disableHighLight();
            }
        });
    }

    /**
     * Only VIDEO and PANORAMA_VIDEO are handled; a PANORAMA_PICTURE or "NONE" page does nothing.
     * pauseVideo dispatches the same way.
     */
    public void startVideo(){
        LogUtils.i(TAG, "[func:playVideo]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "startVideo currentPageMediaType: "+ currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseView.startVideo();
                } else if ("PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.startVideo(info.toString());
                }
            }
        });
    }

    public void pauseVideo(){
        LogUtils.i(TAG, "[func:pauseVideo]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "pauseVideo currentPageMediaType: " + currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseView.pauseVideo();
                } else if ("PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.pauseVideo(info.toString());
                }
            }
        });
    }

    /**
     * This getter and the two below call the view directly on the caller's thread and are not
     * posted.
     */
    public int getVideoDuration(){
        assert mXBaseView != null;
        int duration = mXBaseView.getVideoDuration();
        LogUtils.i(TAG, "[func:getVideoDuration] duration: " + duration);
        return duration;

    }

    public int getVideoCurrentPosition(){
        assert mXBaseView != null;
        int currentPosition = mXBaseView.getVideoCurrentPosition();
        LogUtils.i(TAG, "[func:getVideoCurrentPosition] currentPosition: " + currentPosition);
        return currentPosition;
    }

    public boolean isVideoPlaying(){
        assert mXBaseView != null;
        boolean isPlaying = mXBaseView.isVideoPlaying();
        LogUtils.i(TAG, "[func:isVideoPlaying] isPlaying: " + isPlaying);
        return isPlaying;
    }

    /**
     * The volume is clamped to the range 0.0 to 1.0, so 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN
     * fails both comparisons and passes through unchanged.
     */
    public void setVideoVolume(double vol){
        LogUtils.i(TAG,"[func:setMediaVolume] vol: " + vol);
        if (vol > 1.0) {
            vol = 1.0;
        } else if (vol < 0.0) {
            vol = 0.0;
        }
        // A final copy is needed because vol is reassigned above, and the anonymous Runnable can
        // only capture an effectively final local.
        final double finalVol = vol;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.setVideoVolume(finalVol);
            }
        });
    }

    /**
     * msec goes to the view's seek unchanged.
     */
    public void seekVideoTo(final int msec){
        LogUtils.i(TAG, "[func:seekVideoTo] msec: " + msec);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.seekVideoTo(msec);
            }
        });
    }

    /**
     * Returns null when there is no collector or it has no data, and the log then shows the text
     * "null".
     */
    public String getLastPageDwellTime() {
        String data = null;
        if (mXBaseRunningDataCollector != null) {
           data = mXBaseRunningDataCollector.getLastPageDwellTime();
        }
        LogUtils.i(TAG, "[func:getLastPageDwellTime]"+(data != null ? data :"null"));
        return data;
    }
}
