/*
 * Extends XWalkView for two uses. In a layout it behaves as a normal web view; the Unity
 * constructor instead wraps two SurfaceTextures in Surfaces. In the Unity case each invalidate
 * posts one merged draw, which renders the view into the web-contents surface on the main thread.
 * requestVideoFullscreen asks the page for its first video's source, plays that source with a
 * MediaPlayer on the video surface and switches the view to fullscreen. The playback controls act
 * only once the player is prepared, and video events go to the XBaseVideoClient; onDestroy
 * releases the player and both surfaces.
 */
package com.baidu.bbs.xbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xwalk.core.XWalkView;

import java.io.IOException;

/**
 * XBase 网页视图。布局中使用时是普通网页视图；给 Unity 用时（两个 SurfaceTexture 的构造）页面画到网页纹理上，
 * 页面里的视频全屏时由本视图播放并画到视频纹理上，视频事件交给 XBaseVideoClient。
 */
public class XBaseView extends XWalkView {

    private static final String TAG = "XBaseView";

    /** 页面中第一个视频的地址 */
    private static final String VIDEO_SOURCE_JS =
            "(function(){var v=document.querySelector('video');return v?(v.currentSrc||v.src):'';})()";

    /**
     * Null for the layout constructor, which turns off texture drawing and surface release.
     */
    private Surface mWebContentsSurface;
    private Surface mVideoSurface;
    private XBaseVideoClient mVideoClient = new XBaseVideoClient(this);
    private MediaPlayer mVideoPlayer;
    /**
     * Guards the calls that MediaPlayer rejects before preparation. It is set in onPrepared and
     * cleared on error or release.
     */
    private boolean mVideoPrepared = false;

    /** 加载失败时原来的地址，刷新时重新加载它而不是错误页 */
    private String mRefreshUrlForLoadFailed;
    /** 加载出错（-1）时是否重试一次 */
    private boolean mIfReload = false;

    private boolean mRedispatchKeyEvent = false;
    private boolean mRedispatchTouchEvent = false;
    private boolean mSoftKeyboard = true;

    /**
     * Posts drawing to the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Using a single runnable instance lets removeCallbacks drop a pending draw before another one
     * is posted.
     */
    private final Runnable mDrawWebContents = new Runnable() {
        @Override
        public void run() {
            drawWebContents();
        }
    };

    public XBaseView(Activity activity, SurfaceTexture webContents, SurfaceTexture videoFullscreen) {
        super(activity);
        mWebContentsSurface = new Surface(webContents);
        mVideoSurface = new Surface(videoFullscreen);
    }

    public XBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 网页引擎（系统 WebView）的版本，取不到时为空串
     */
    public static String getVersion(Context context) {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        // Empty when no WebView package is reported or the package has no version name.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public void appendUserAgentString(String userAgent) {
        // Appends on every call, so calling twice with X adds X twice, each time after a space.
        setUserAgentString(getUserAgentString() + " " + userAgent);
    }

    public void setVideoClient(XBaseVideoClient client) {
        mVideoClient = client;
    }

    public void setRemoteDebugging(boolean enable) {
        // A static setting that applies to every WebView in the process, not only to this view.
        WebView.setWebContentsDebuggingEnabled(enable);
    }

    public void enableRedispatchKeyEvent(boolean enable) {
        mRedispatchKeyEvent = enable;
    }

    public void enableRedispatchTouchEvent(boolean enable) {
        mRedispatchTouchEvent = enable;
    }

    public void enableSoftKeyboard(boolean enable) {
        mSoftKeyboard = enable;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Returning null gives input methods nothing to attach to, so no soft-keyboard input
        // reaches the page.
        return mSoftKeyboard ? super.onCreateInputConnection(outAttrs) : null;
    }

    /**
     * 显示错误页时刷新原来的地址，否则重新加载当前页
     */
    public void refresh() {
        if (!TextUtils.isEmpty(mRefreshUrlForLoadFailed)) {
            load(mRefreshUrlForLoadFailed, null);
        } else {
            reload();
        }
    }

    public void setRefreshUrlForLoadFailed(String url) {
        mRefreshUrlForLoadFailed = url;
    }

    public void setIfReload(boolean ifReload) {
        mIfReload = ifReload;
    }

    public boolean getIfReload() {
        return mIfReload;
    }

    public void scrollBy(int x, float y) {
        // Math.round rounds half up: 2.5 scrolls 3 pixels, and -2.5 scrolls -2.
        scrollBy(x, Math.round(y));
    }

    public boolean canScrollUp() {
        return getScrollY() > 0;
    }

    /**
     * viewHeight 为显示区域的高度（像素）
     */
    public boolean canScrollDown(int viewHeight) {
        // Compares the bottom edge with the scaled content height. With scroll 1000, height 800
        // and content 1200 at scale 1.5, the test is 1800 < 1800, which is false, so the page is
        // at its end.
        return getScrollY() + viewHeight < (int) (getContentHeight() * getScale());
    }

    /**
     * 取页面中的视频，全屏播放到视频纹理上
     */
    public void requestVideoFullscreen() {
        // The script returns the first video's currentSrc or src, or an empty string when there is
        // no video; the callback receives it as a JSON literal.
        evaluateJavascript(VIDEO_SOURCE_JS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                playFullscreenVideo(toJsString(value));
            }
        });
    }

    public void exitVideoFullscreen() {
        // Releasing also clears mVideoPrepared, so the playback controls do nothing afterwards;
        // observers are not notified here.
        releaseVideoPlayer();
        // Checking the flag stops setFullscreen(false) from running when fullscreen was never
        // entered.
        if (mVideoClient.getIsFullscreenVideo()) {
            mVideoClient.setIsFullscreenVideo(false);
            setFullscreen(false);
        }
    }

    public void startVideo() {
        if (mVideoPrepared) {
            mVideoPlayer.start();
            mVideoClient.onVideoStarted();
        }
    }

    public void pauseVideo() {
        if (mVideoPrepared) {
            mVideoPlayer.pause();
            mVideoClient.onVideoPaused();
        }
    }

    public int getVideoDuration() {
        // Duration and position are in milliseconds, and are 0 until the player is prepared.
        return mVideoPrepared ? mVideoPlayer.getDuration() : 0;
    }

    public int getVideoCurrentPosition() {
        return mVideoPrepared ? mVideoPlayer.getCurrentPosition() : 0;
    }

    public boolean isVideoPlaying() {
        return mVideoPrepared && mVideoPlayer.isPlaying();
    }

    public void setVideoVolume(double volume) {
        // Needs only a player, not preparation; the same value goes to both channels.
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume((float) volume, (float) volume);
        }
    }

    public void seekVideoTo(int msec) {
        if (mVideoPrepared) {
            mVideoPlayer.seekTo(msec);
        }
    }

    @Override
    public void onDestroy() {
        // The player is released first, since it may still render into mVideoSurface; the pending
        // draw is dropped before the surfaces are released.
        releaseVideoPlayer();
        mHandler.removeCallbacks(mDrawWebContents);
        if (mWebContentsSurface != null) {
            mWebContentsSurface.release();
            mVideoSurface.release();
            mWebContentsSurface = null;
            mVideoSurface = null;
        }
        super.onDestroy();
    }

    /**
     * 页面内容变化时，把页面画到网页纹理上（下一帧）
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // This check comes before any use of mHandler, which is still null if invalidate runs
        // during the superclass constructor, before the field initializers.
        if (mWebContentsSurface != null) {
            // Removing and then posting merges a burst of invalidations into one draw on the next
            // loop pass.
            mHandler.removeCallbacks(mDrawWebContents);
            mHandler.post(mDrawWebContents);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling goes through invalidate so that the texture is redrawn at the new offset.
        invalidate();
    }

    private void drawWebContents() {
        // Skips drawing in layout mode, after release, and whenever the surface is not valid.
        if (mWebContentsSurface == null || !mWebContentsSurface.isValid()) {
            return;
        }
        Canvas canvas = mWebContentsSurface.lockCanvas(null);
        try {
            // 视图不在窗口中，按纹理大小布局
            if (getWidth() != canvas.getWidth() || getHeight() != canvas.getHeight()) {
                // For a 1280x720 surface, a view of any other size is measured at exactly 1280x720
                // and laid out at the origin; matching sizes skip the relayout.
                measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
                layout(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            draw(canvas);
        } finally {
            // Runs in finally so the surface is not left locked if draw throws.
            mWebContentsSurface.unlockCanvasAndPost(canvas);
        }
    }

    private void playFullscreenVideo(String source) {
        LogUtils.i(TAG, "playFullscreenVideo: " + source);
        // A null or empty source, such as a page without a video gives, does nothing.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // Only one player exists at a time; the previous one is released first.
        releaseVideoPlayer();
        final MediaPlayer player = new MediaPlayer();
        mVideoPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each listener checks the player's identity, so events from a player that is no
                // longer current are ignored.
                if (mp == mVideoPlayer) {
                    mVideoPrepared = true;
                    mVideoClient.onVideoPrepared();
                    // Playback starts right after preparation, so observers see prepared and then
                    // started.
                    startVideo();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mVideoPlayer) {
                    mVideoClient.onVideoCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mVideoPlayer) {
                    mVideoPrepared = false;
                    mVideoClient.onVideoError(what);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            if (mVideoSurface != null) {
                // Only the Unity constructor creates a video surface; in layout mode no surface is
                // attached.
                player.setSurface(mVideoSurface);
            }
            player.setDataSource(source);
            // Preparation finishes later, in onPrepared; the fullscreen switch below happens
            // before that.
            player.prepareAsync();
        } catch (IOException e) {
            LogUtils.e(TAG, "playFullscreenVideo failed: " + e);
            releaseVideoPlayer();
            // A setup failure is reported as MEDIA_ERROR_UNKNOWN, and fullscreen is not entered.
            mVideoClient.onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            return;
        }
        if (!mVideoClient.getIsFullscreenVideo()) {
            mVideoClient.setIsFullscreenVideo(true);
            setFullscreen(true);
        }
    }

    private void releaseVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // Cleared even when there is no player, so calling this twice is harmless.
        mVideoPrepared = false;
    }

    /**
     * evaluateJavascript 的结果是 JSON 值，字符串以外为 null
     */
    private static String toJsString(String jsonValue) {
        // For the JSON text "\"a.mp4\"" this returns a.mp4; null, numbers and malformed text give
        // null.
        try {
            Object value = new JSONTokener(jsonValue).nextValue();
            return value instanceof String ? (String) value : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
