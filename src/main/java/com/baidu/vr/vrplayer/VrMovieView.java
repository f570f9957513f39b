/*
 * Combines a media player with a VR rendering library in one view. init creates a GL surface or
 * texture view and builds the VR library on it; the library's surface-ready callback passes the
 * decoding surface to the player. setVideoURI then recreates the player, sets its data source and
 * starts an asynchronous prepare. Two states drive playback: curPlayerState is what the player is
 * actually in, and tarPlayerState is what the caller last asked for, so a start() during
 * preparation takes effect in onPrepared. Player callbacks feed timestamps and counters into
 * reportUtils, a timer samples throughput while playing, and destroyPlayer sends a summary report
 * before releasing the player.
 */
package com.baidu.vr.vrplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.asha.vrlib.MDGLSurfaceView;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.common.GLUtil;
import com.google.android.apps.muzei.render.GLTextureView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.a.AppContextMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Extends VrView, which supplies activity, appContext, reportUtils, vrLibrary, the GL view fields,
 * the render-state calls and the error and click listeners used throughout.
 */
public class VrMovieView extends VrView {

    /**
     * Called from the player's completion callback after the sampling timer has stopped and both
     * states are PLAYBACK_COMPLETED.
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Called from onPrepared after load cost, duration and looping are applied, but before any
     * pending seek or deferred start.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * Fired by seekTo before the seek is either issued or stored for onPrepared, so a deferred
     * seek fires it twice: once when requested and again when replayed.
     */
    public interface OnSeekStartListener {
        void onSeekStart();
    }

    /**
     * Fired from the player's seek-complete callback after the seek cost has been added to the
     * report.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    /**
     * Receives every info code before the view handles the known ones; its return value is
     * ignored, and the internal handler returns true regardless.
     */
    public interface OnInfoListener {
        boolean onInfo(int info, int extra);
    }

    /**
     * Fired on info code 704, after the time since the last seek start is added to the report.
     */
    public interface OnSeekLoadCompleteListener {
        void onSeekLoadComplete();
    }

    /**
     * Fired on info code 701; only its timestamp is kept until the matching 702.
     */
    public interface OnBufferingStartListener {
        void onBufferingStart();
    }

    /**
     * Fired on info code 702, after the buffer count and buffer time have been updated.
     */
    public interface OnBufferingEndListener {
        void onBufferingEnd();
    }

    /**
     * Fired on info code 3.
     */
    public interface OnRenderStartListener {
        void onRenderStart();
    }

    /**
     * Fired from the VR library's surface callback, after the surface has been stored and passed
     * to any existing player.
     */
    public interface OnSurfaceReadyListener {
        void onSurfaceReady();
    }

    private static final String TAG = "VrMovieView";

    /**
     * Chooses the implementation in createPlayer: 2 and 3 pick the two non-ijk players, 101 a
     * software-decoding IjkMediaPlayer, and any other value a hardware-decoding one.
     */
    private int playerType;

    // 定时上报数据
    private Timer statTimer = null;
    /**
     * statTimer and this task are created together by createTimer and nulled together by
     * stopTimer; both are non-null only between onPrepared and completion, stop or destroy.
     */
    private TimerTask statTimerTask = null;

    /**
     * Current source. setVideoURI moves the previous one into lastUri before creating a new
     * player.
     */
    private Uri uri = null;
    /**
     * Kept so the report sent while the old player is torn down for a new source carries the old
     * URL rather than the new one.
     */
    private Uri lastUri = null;
    private String videoName;
    /**
     * Shifted from videoName by setVideoName, paired with lastUri in reportData.
     */
    private String lastVideoName;
    /**
     * Set by reStart and cleared by the next reportData, so only the report following a restart
     * carries the flag.
     */
    private boolean isRestart = false;

    /**
     * Null until setVideoURI runs, and again after stop or destroy; most methods check for null or
     * use isInPlaybackState.
     */
    private IMediaPlayer mediaPlayer;

    /**
     * Surface from the VR library, kept so each newly created or reset player can be attached to
     * it.
     */
    private Surface surface;

    /**
     * Read only when an ijk player is created or reset, so it must be set before setVideoURI to
     * affect that source.
     */
    private String httpProxy;

    // 数据上报相关
    private PlayerState curPlayerState = PlayerState.IDLE;
    /**
     * Requested state. startPlayer, pausePlayer and the reset/destroy paths set it even when the
     * player cannot act yet, and onPrepared reads it to decide whether to start.
     */
    private PlayerState tarPlayerState = PlayerState.IDLE;
    /**
     * Stored so a player created later gets the same setting in onPrepared.
     */
    private boolean looping = false;
    /**
     * The timestamps below are used in start/end pairs by the cost getters, each returning 0 when
     * the end is not after its start.
     */
    private long prepareStartTime = 0;
    private long prepareEndTime = 0;
    private long seekStartTime = 0;
    private long seekEndTime = 0;
    private long seekLoadCompleteTime = 0;
    private long bufferStartTime = 0;
    private long bufferEndTime = 0;
    private long enterSdkTime = 0;
    private long exitSdkTime = 0;
    private long playingStartTime = 0;
    private long playingEndTime = 0;
    /**
     * Running total of time spent in PLAYING, accumulated by setCurPlayerState on each exit from
     * that state.
     */
    private long playingAllTime = 0;
    /**
     * Set by seekToInternal when no player is ready, read once in onPrepared, and reset to 0 for
     * each new source.
     */
    private int seekWhenPrepared;  // recording the seek position while preparing
    /**
     * Attached only to the hardware-decoding ijk player created in createPlayer's default branch.
     */
    private IjkNativeListener mOnNativeListener = new IjkNativeListener();

    // user listeners
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekStartListener onSeekStartListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnBufferingStartListener onBufferingStartListener;
    private OnBufferingEndListener onBufferingEndListener;
    private OnRenderStartListener onRenderStartListener;
    private OnSurfaceReadyListener onSurfaceReadyListener;
    private OnInfoListener onInfoListener;
    private OnSeekLoadCompleteListener onSeekLoadCompleteListener;

    private static final String markText = "Powered by Example Player";
    /**
     * Watermark text view, present only when shouldShowMarkView allowed it; removed by
     * destroyView.
     */
    private TextView markView;

    /**
     * Order is not used; isInPlaybackState treats ERROR, IDLE and PREPARING as not ready and every
     * other value as ready.
     */
    enum PlayerState {
        ERROR,
        IDLE,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        PLAYBACK_COMPLETED
    }

    public VrMovieView(Context context) {
        super(context);
    }

    public VrMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @brief 初始化SDK
     *
     * @param playerType 播放器类型
     * @param interactiveMode 手势模式
     * @param displayMode 显示类型
     * @param projectionMode 投影模式
     * @param viewType 显示控件类型
     *
     * @return 是否支持VR
     */
    public boolean init(int playerType, int interactiveMode, int displayMode, int projectionMode, int viewType) {
        // Returns only whether OpenGL ES 2 is supported; vrLibrary may still be null if no GL view
        // was created.
        printCommonLog(1, String.format("playerType:%d interactiveMode:%d displayMode:%d projectionMode:%d viewType:%d",
                playerType, interactiveMode, displayMode, projectionMode, viewType));
        this.playerType = playerType;
        this.interactiveMode = interactiveMode;
        this.displayMode = displayMode;
        this.projectionMode = projectionMode;
        this.viewType = viewType;

        // Paired with exitSdkTime in getDurationOfUse to report how long the view was in use.
        enterSdkTime = System.currentTimeMillis();
        reportUtils.init(activity);
        reportUtils.setEnterSdkTime(enterSdkTime);

        // Must run before initVRLib, which builds the library on whichever GL view this creates.
        initView(viewType);

        vrLibrary = initVRLib(interactiveMode, displayMode, projectionMode);
        return GLUtil.supportsEs2(activity);
    }

    /**
     * 以输入源类型初始化SDK
     * @param sourceType 视频源类型
     */
    public boolean initWithSourceType(int playerType, int interactiveMode, int displayMode, int sourceType, int viewType) {
        printCommonLog(1, String.format("playerType:%d interactiveMode:%d displayMode:%d sourceType:%d viewType:%d",
                playerType, interactiveMode, displayMode, sourceType, viewType));

        // sourceType is kept for reporting; the projection mode comes from it through
        // getProperProjectionMode instead of being passed in.
        this.sourceType = sourceType;
        int projectionMode = getProperProjectionMode(sourceType);
        return init(playerType, interactiveMode, displayMode, projectionMode, viewType);
    }

    @Override
    protected MDVRLibrary initVRLib(int interactiveMode, int displayMode, int projectionMode) {
        // Configures video mode with pinch and eye-pick turned off, forwarding surface,
        // unsupported-mode and click events into this view's fields and listeners.
        MDVRLibrary.Builder builder = MDVRLibrary.with(activity)
                .displayMode(displayMode)
                .interactiveMode(interactiveMode)
                .projectionMode(projectionMode)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surf) {
                        printCommonLog(1, "surface ready");
                        surface = surf;
                        if (mediaPlayer != null) {
                            mediaPlayer.setSurface(surf);
                        }
                        if (onSurfaceReadyListener != null) {
                            onSurfaceReadyListener.onSurfaceReady();
                        }
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        handleError(mediaPlayer, 10086, mode);
                    }
                })
                .pinchEnabled(false)
                .eyePickEnabled(false)
                .listenGesture(new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent e) {
                        if (onClickListener != null) {
                            onClickListener.onClick(e);
                        }
                    }
                });

        MDVRLibrary library;
        // After initView only one of the two GL views is non-null, since destroyView clears both
        // before one is created.
        if(glSurfaceView != null) {
            library = builder.build(glSurfaceView);
        }
        else if(glTextureView != null) {
            library = builder.build(glTextureView);
        }
        else {
            // No GL view means no library; callers then see isAllReady return false.
            printCommonLog(4, "GLView is null");
            library = null;
        }
        return library;
    }

    @Override
    protected void initView(int viewType) {
        // remove last view
        destroyView();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // viewType 1 selects the surface-view variant, and any other value selects the texture
        // view.
        if(viewType == 1) {
            glSurfaceView = new MDGLSurfaceView(getContext());
            // Index 0 places the GL view beneath the watermark, which is added afterwards.
            this.addView(glSurfaceView, 0, params);
        }
        else {
            glTextureView = new GLTextureView(getContext());
            this.addView(glTextureView, 0, params);
        }

        // 根据应用名称，判断是否需要显示水印
        if (shouldShowMarkView()) {
            initMarkView();
        }

        // Logs identity hashes of both GL views, writing 0 for the absent one.
        printCommonLog(1, String.format("%d,%d", glSurfaceView == null ? 0 : glSurfaceView.hashCode(),
                glTextureView == null ? 0 : glTextureView.hashCode()));

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Returns false only for the package names listed; with a null appContext or any other package
     * the watermark is shown.
     */
    private boolean shouldShowMarkView() {
        if (appContext != null) {
            String pkgName = appContext.getPackageName();
            if (pkgName.equals("com.baidu.gif")
                    || pkgName.equals("com.baidu.vrbrowser")
                    || pkgName.equals("com.xike.yipai")
                    || pkgName.equals("com.xike.yipai.debug")
                    ) {
                return false;
            }
        }
        return true;
    }

    private void initMarkView() {
        // TextView.setTextSize takes scaled pixels, so dividing by density keeps the text near 36
        // physical pixels at default font scale; with density 3 it is 12sp, about 36px.
        float density = getContext().getResources().getDisplayMetrics().density;
        markView = new TextView(getContext());
        markView.setText(markText);
        markView.setTextSize(36 / density);
        markView.setTextColor(Color.parseColor("#CCFFFFFF"));
        markView.setShadowLayer(4, 0, 2, Color.parseColor("#80000000"));

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in dp converted to pixels: with density 2 that is 30px on the left and 94px
        // from the bottom.
        textParams.setMargins((int)(15 * density), 0, 0, (int)(47 * density));
        textParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        this.addView(markView, textParams);

        // 设置渐显渐隐动画
        AnimatorSet mAnimatorSet = new AnimatorSet();
        // 渐显动画
        Animator animatorIn = ObjectAnimator.ofFloat(markView, "alpha", new float[] {0, 0.8f})
                .setDuration(800);
        // 渐隐动画
        Animator animatorOut = ObjectAnimator.ofFloat(markView, "alpha", new float[] {0.8f, 0})
                .setDuration(500);
        // Played sequentially, the watermark fades in over 800ms to 0.8 alpha, holds 3700ms, then
        // fades out over 500ms, about 5 seconds in all; it stays attached at alpha 0.
        animatorOut.setStartDelay(3700);
        mAnimatorSet.playSequentially(animatorIn, animatorOut);
        mAnimatorSet.start();
    }

    protected void initPlayer(int playerType) {
        // With a previous source on record, the old player's report uses lastUri and
        // lastVideoName; otherwise it uses the current ones.
        destroyPlayer(lastUri != null);

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested without a listener and abandoned in destroyPlayer, so the two calls
        // stay paired per player.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            // 根据传入的playerType来初始化播放器
            mediaPlayer = createPlayer(playerType);

            // If the VR surface is not ready yet, the surface-ready callback attaches it when it
            // arrives.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }

            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    printCommonLog(1, "onPrepared");

                    prepareEndTime = System.currentTimeMillis();
                    setCurPlayerState(PlayerState.PREPARED);
                    createTimer();
                    startTimer();

                    reportUtils.setFirstLoadCost(getLoadCost());
                    reportUtils.setVideoDuration(getDuration());
                    mp.setLooping(looping);

                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }

                    int seekToPosition = seekWhenPrepared;  // seekWhenPrepared may be changed after seekTo() call
                    if (seekToPosition != 0) {
                        seekTo(seekToPosition);
                    }

                    // Carries out a start() that was requested while preparing, after any pending
                    // seek has been issued.
                    if (tarPlayerState == PlayerState.PLAYING) {
                        start();
                    }

                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int widthAfter, int heightAfter, int sarNum, int sarDen) {
                    printCommonLog(1, String.format("onVideoSizeChanged,w=%d,h=%d", widthAfter, heightAfter));
                    if (widthAfter != 0 && heightAfter != 0) {
                        if (vrLibrary != null) {
                            // 优先使用sar
                            if (sarDen > 0 && sarNum > 0) {
                                if (sarNum > sarDen) {
                                    widthAfter = widthAfter * sarNum / sarDen;
                                } else {
                                    heightAfter = heightAfter * sarDen / sarNum;
                                }
                            }

                            vrLibrary.onTextureResize(widthAfter, heightAfter);
                            printCommonLog(1, String.format("onTextureResize,w=%d,h=%d", widthAfter, heightAfter));
                        }
                        // Layout is requested even without a VR library, and the adjusted size is
                        // what gets reported.
                        requestLayout();

                        reportUtils.setVideoWidth(widthAfter);
                        reportUtils.setVideoHeight(heightAfter);
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    printCommonLog(1, "onCompletion");
                    stopTimer();
                    setCurPlayerState(PlayerState.PLAYBACK_COMPLETED);
                    tarPlayerState = PlayerState.PLAYBACK_COMPLETED;

                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion();
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int errCode, int detailErrCode) {
                    printCommonLog(4, String.format("onError:err=%d,detail=%d", errCode, detailErrCode));
                    handleError(mp, errCode, detailErrCode);
                    return true;
                }
            });

            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                    printCommonLog(0, String.format("onInfo:what=%d,extra=%d", what, extra));

                    if (onInfoListener != null) {
                        onInfoListener.onInfo(what, extra);
                    }

                    if (what == 704) {
                        // seek load completed
                        printCommonLog(1, "onSeekLoadComplete");
                        seekLoadCompleteTime = System.currentTimeMillis();
                        reportUtils.addSeekLoadAllCost(getSeekLoadCompleteCost());
                        if (onSeekLoadCompleteListener != null) {
                            onSeekLoadCompleteListener.onSeekLoadComplete();
                        }
                    } else if (what == 701) {
                        // buffering start
                        printCommonLog(0, "onBufferingStart");
                        bufferStartTime = System.currentTimeMillis();

                        if (onBufferingStartListener != null) {
                            onBufferingStartListener.onBufferingStart();
                        }

                    } else if (what == 702) {
                        // buffering end
                        printCommonLog(0, "onBufferingEnd");
                        bufferEndTime = System.currentTimeMillis();
                        // Buffering is counted when it ends, not when it starts, and its time is 0
                        // if no start was recorded first.
                        reportUtils.addBufferCount();
                        reportUtils.addBufferTime(getBufferCost());

                        if (onBufferingEndListener != null) {
                            onBufferingEndListener.onBufferingEnd();
                        }

                    } else if (what == 3) {
                        // render start
                        printCommonLog(1, "onRenderStart");
                        if (onRenderStartListener != null) {
                            onRenderStartListener.onRenderStart();
                        }
                    } else if (what == 705) {
                        // 解码错误
                        printCommonLog(1, "onDecodeError");
                        reportUtils.setDecodeError(1);
                    } else if (what == 4) {
                        // The extra value is passed to the report unchanged.
                        printCommonLog(1, "onDecoderInit extra:" + extra);
                        reportUtils.setDecoderInit(extra);
                    }
                    return true;
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    printCommonLog(0, String.format("onBufferingUpdate:percent=%d", percent));
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(percent);
                    }
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    printCommonLog(1, "onSeekComplete");

                    seekEndTime = System.currentTimeMillis();
                    reportUtils.addSeekAllCost(getSeekCost());

                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete();
                    }
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException ex) {
            LogUtils.w(TAG, "Unable to init player: type=" + playerType, ex);
            handleError(mediaPlayer, 1, 0);
        }
    }

    private IMediaPlayer createPlayer(int playerType) {
        IMediaPlayer player;
        // The non-ijk players get no ijk options, so httpProxy and the rtmp settings do not apply
        // to them.
        switch (playerType) {
            case 2:
                player = new AndroidMediaPlayer();
                break;

            case 3:
                player = new AppContextMediaPlayer(appContext);
                break;

            case 101: {
                // 软解
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                initIJKOptions(ijkMediaPlayer, false);
                player = ijkMediaPlayer;
            }
            break;

            default: {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                initIJKOptions(ijkMediaPlayer, true);
                player = ijkMediaPlayer;
                // Only this variant reports HTTP and TCP details through IjkNativeListener.
                ijkMediaPlayer.setOnNativeInvokeListener(mOnNativeListener);
            }
            break;
        }

        return player;
    }

    private void initIJKOptions(IjkMediaPlayer mediaPlayer, boolean ifEnableHardwareDecoding) {
        // option category 4: player, 1: format
        if (ifEnableHardwareDecoding) {
            // These two options are set only for the hardware path; the software branch passes
            // false and skips them.
            mediaPlayer.setOption(4, "mediacodec", 1);
            mediaPlayer.setOption(4, "mediacodec-auto-rotate", 1);
        }
        mediaPlayer.setOption(4, "overlay-format", 842225234L); // SDL_FCC_RV32
        mediaPlayer.setOption(4, "framedrop", 60);
        // With start-on-prepared off, the player waits after preparing, and onPrepared decides
        // whether to start it.
        mediaPlayer.setOption(4, "start-on-prepared", 0);

        // A null or empty proxy leaves the format option unset.
        if (this.httpProxy != null && !this.httpProxy.isEmpty()) {
            mediaPlayer.setOption(1, "http_proxy", this.httpProxy);
        }
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoName(String name) {
        printCommonLog(1, "videoName:" + name);
        // Call before setVideoURI so the names shift in step with the URIs used by reportData.
        lastVideoName = videoName;
        videoName = name;
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    private void setVideoURI(Uri uri, Map<String, String> headers) {
        printCommonLog(1, "videoURI:" + uri.toString());

        // Must shift before initPlayer, whose destroyPlayer call reports the outgoing player under
        // lastUri.
        lastUri = this.uri;
        this.uri = uri;

        initPlayer(playerType);
        // Any pending seek from the previous source is dropped once the new player exists.
        seekWhenPrepared = 0;
        try {
            // Extra buffering options apply only to rtmp schemes on an ijk player; a null scheme
            // skips them.
            if (uri.getScheme() != null && uri.getScheme().startsWith("rtmp") && mediaPlayer instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer)mediaPlayer;
                ijkMediaPlayer.setOption(4, "infbuf", 1);
                ijkMediaPlayer.setOption(4, "packet-buffering", 0);
                ijkMediaPlayer.setOption(4, "max_cached_duration", 5000);
            }
            // Only the context overload passes headers; on older releases they are not sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(appContext, uri, headers);
            } else {
                mediaPlayer.setDataSource(uri.toString());
            }

            prepareStartTime = System.currentTimeMillis();

            mediaPlayer.prepareAsync();
            // Set after prepareAsync, so a throwing prepare leaves the state to handleError
            // instead of PREPARING.
            setCurPlayerState(PlayerState.PREPARING);
        } catch (Exception ex) {
            LogUtils.w(TAG,"Unable to open content: " + uri, ex);
            handleError(mediaPlayer, 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public Uri getVideoUri() {
        return uri;
    }

    /**
     * 设置是否在播放完毕后自动重复播放
     */
    public void setLooping(boolean looping) {
        // The stored flag is kept even in ERROR, so the next onPrepared still applies it.
        if (mediaPlayer != null && curPlayerState != PlayerState.ERROR) {
            mediaPlayer.setLooping(looping);
        }
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    private void handleError(IMediaPlayer mp, int errCode, int errDetailCode) {
        // Setting both states to ERROR makes isInPlaybackState false and makes reportData record
        // exit mode 3.
        setCurPlayerState(PlayerState.ERROR);
        tarPlayerState = PlayerState.ERROR;

        // 设置成员
        reportUtils.setErrorCode(errCode);
        reportUtils.setDetailedErrorCode(errDetailCode);

        if (onErrorListener != null) {
            onErrorListener.onError(errCode, errDetailCode);
        }
    }

    @Override
    public boolean isAllReady() {
        // True only when a GL view, a player and the VR library all exist.
        return (glSurfaceView != null || glTextureView != null)  &&  mediaPlayer != null && vrLibrary != null;
    }

    // 开始播放视频
    @Override
    public void start() {
        printCommonLog(1);
        // If the player is still preparing, startPlayer only records the request, while rendering
        // resumes at once.
        startPlayer();
        resumeRender();
    }

    @Override
    public void pause() {
        printCommonLog(1);
        // Only the player pauses; the render state is left as it is.
        pausePlayer();
    }

    @Override
    public void stop() {
        printCommonLog(1);
        // Sends the report and releases the player but keeps the GL view, so a new setVideoURI is
        // needed to play again.
        destroyPlayer(false);
        pauseRender();
    }

    public void reStart() {
        // The flag survives until the report sent while setVideoURI tears down the old player,
        // which then carries it.
        isRestart = true;
        setVideoName(videoName);
        setVideoURI(uri);
        // Sets tarPlayerState to PLAYING, so playback begins in onPrepared once the reloaded
        // source is ready.
        start();
    }

    @Override
    public void destroy() {
        printCommonLog(1);

        // The timer stops first so no sample runs against a player being released; the listeners
        // are then cleared so nothing fires after destroy.
        stopTimer();
        destroyPlayer(false);
        destroyView();
        destroyRender();

        // Cleared so a player created later is not attached to the surface of the destroyed view.
        surface = null;

        onCompletionListener = null;
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onSeekStartListener = null;
        onSeekCompleteListener = null;
        onInfoListener = null;
        onSeekLoadCompleteListener = null;
        onBufferingStartListener = null;
        onBufferingEndListener = null;
        onRenderStartListener = null;
        onSurfaceReadyListener = null;
        onErrorListener = null;
        onClickListener = null;
    }

    @Override
    protected void destroyView() {
        if(glSurfaceView != null) {
            this.removeView(glSurfaceView);
            glSurfaceView = null;
        }
        if(glTextureView != null) {
            this.removeView(glTextureView);
            glTextureView = null;
        }
        if(markView != null) {
            this.removeView(markView);
            markView = null;
        }
    }

    public boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED when a player exists.
        return (mediaPlayer != null
                && curPlayerState != PlayerState.ERROR
                && curPlayerState != PlayerState.IDLE
                && curPlayerState != PlayerState.PREPARING);
    }

    // 播放引擎是否已初始化
    public boolean isPlayerIdle() {
        // True between player creation and prepareAsync, or after resetPlayer; destroyPlayer nulls
        // the player, so it is false then.
        return (mediaPlayer != null
                && curPlayerState == PlayerState.IDLE);
    }

    // 开始播放录像
    public void startPlayer() {
        if (isInPlaybackState()) {
            // Runs only when ready; otherwise the PLAYING target set below is acted on in
            // onPrepared.
            mediaPlayer.start();
            setCurPlayerState(PlayerState.PLAYING);
        }
        tarPlayerState = PlayerState.PLAYING;

        printCommonLog(1);
    }

    // 暂停播放录像
    private void pausePlayer() {
        if (isInPlaybackState()) {
            // A player that is prepared but never started is also paused, so that state is
            // recorded as PAUSED.
            if (mediaPlayer.isPlaying() || curPlayerState == PlayerState.PREPARED) {

                printCommonLog(1);

                mediaPlayer.pause();
                setCurPlayerState(PlayerState.PAUSED);
                reportUtils.addPauseCount();
            }
        }
        // Set even when nothing was paused, so a later onPrepared does not auto-start.
        tarPlayerState = PlayerState.PAUSED;
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            // Reset clears ijk options, so they are reapplied, always with hardware decoding on
            // whatever playerType chose, and the stored surface is reattached.
            mediaPlayer.reset();
            if (mediaPlayer instanceof IjkMediaPlayer) {
                initIJKOptions((IjkMediaPlayer)mediaPlayer, true);
            }
            mediaPlayer.setSurface(surface);
        }
        setCurPlayerState(PlayerState.IDLE);
        tarPlayerState = PlayerState.IDLE;
    }

    /**
     * Shares the view's monitor with the sampling task, so a sample never runs while the player is
     * being released.
     */
    private synchronized void destroyPlayer(boolean last) {
        if (mediaPlayer != null) {
            // The report reads position and duration, so it must run before reset and release.
            reportData(last);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // States return to IDLE even when there was no player, clearing any ERROR or pending
        // start.
        setCurPlayerState(PlayerState.IDLE);
        tarPlayerState = PlayerState.IDLE;

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }

    private void reportData(boolean last) {
        reportUtils.setRestart(isRestart);
        // Consumed here so only the first report after reStart is marked.
        isRestart = false;

        // 销毁播放器时的上报数据
        exitSdkTime = System.currentTimeMillis();
        reportUtils.setDurationOfUse(getDurationOfUse());

        int pos = getCurrentPosition();
        int dur = getDuration();
        // getDuration returns -1 outside playback states, so the percentage is skipped then;
        // position 30000 of 120000 reports 25.0.
        if (dur > 0) {
            float exitPercent = pos * 100f / dur;
            reportUtils.setPlayPercentageWhenExit(exitPercent);
        }

        // 设置退出方式 1-播放完毕，2-其他，3-播放出错退出
        if (this.curPlayerState == PlayerState.PLAYBACK_COMPLETED) {
            reportUtils.setExitMode(1);
        } else if (this.curPlayerState == PlayerState.ERROR) {
            reportUtils.setExitMode(3);
        } else {
            reportUtils.setExitMode(2);
        }

        reportUtils.setAvgFramesPerSecond(getAvgFramesPerSecond());

        // last is true only from initPlayer when a previous source exists; stop and destroy report
        // the current source.
        if (last && lastUri != null) {
            reportUtils.setVideoName(lastVideoName);
            reportUtils.setPlayUrl(lastUri.toString());
        } else {
            reportUtils.setVideoName(videoName);
            reportUtils.setPlayUrl(uri.toString());
        }

        reportUtils.setPlayerType(playerType);
        reportUtils.setViewType(viewType);
        reportUtils.setInteractiveMode(interactiveMode);
        reportUtils.setDisplayMode(displayMode);
        reportUtils.setProjectionMode(projectionMode);
        reportUtils.setSourceType(sourceType);
        reportUtils.setPlayingAllTime(getPlayingAllTime());

        reportUtils.reportAllData();
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            // The player's long duration is narrowed to int milliseconds.
            return (int)mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int)mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec) {
        // Only a duration of exactly 0 is rejected; -1 from an unprepared player passes, so the
        // seek is stored for onPrepared.
        if (msec < 0 || getDuration() == 0) {
            return;
        }

        printCommonLog(1);
        // Counted and announced even when deferred; the replay in onPrepared goes through seekTo
        // again and counts once more.
        reportUtils.addSeekCount();

        if (onSeekStartListener != null) {
            onSeekStartListener.onSeekStart();
        }
        seekToInternal(msec);
    }

    private void seekToInternal(int msec) {
        // Set even for a deferred seek; onPrepared's replay resets it, so seek costs measure from
        // the actual seek.
        seekStartTime = System.currentTimeMillis();
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // Cleared after an immediate seek so onPrepared does not repeat it.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void setVolume(float volume) {
        // Volume goes to the current player only and is not kept for a player created later.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    public void unMute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    // 当前是否正在播放
    public boolean isPlaying() {
        // Checks the state first so an unprepared or failed player is not queried.
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        // Each setter holds a single listener, replacing any earlier one; destroy clears them all.
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnSeekStartListener(OnSeekStartListener l) {
        onSeekStartListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnBufferingStartListener(OnBufferingStartListener l) {
        onBufferingStartListener = l;
    }

    public void setOnBufferingEndListener(OnBufferingEndListener l) {
        onBufferingEndListener = l;
    }

    public void setOnRenderStartListener(OnRenderStartListener l) {
        onRenderStartListener = l;
    }

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener l) {
        onSurfaceReadyListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnSeekLoadCompleteListener(OnSeekLoadCompleteListener l) {
        onSeekLoadCompleteListener = l;
    }

    // 获取视频解码器
    public int getVideoDecoder() {
        // The statistics getters below return a value only for ijk players. Otherwise, including a
        // null player, they return a fixed value: 0 for decoder, cache and seek-load figures, -1
        // for frame rates, bit rate and TCP speed.
        int ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoDecoder();
        }
        return ret;
    }

    public float getVideoOutputFramesPerSecond() {
        float ret = -1;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoOutputFramesPerSecond();
        }
        return ret;
    }

    public float getVideoDecodeFramesPerSecond() {
        float ret = -1;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoDecodeFramesPerSecond();
        }
        return ret;
    }

    public long getVideoCachedDuration() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoCachedDuration();
        }
        return ret;
    }

    public long getAudioCachedDuration() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getAudioCachedDuration();
        }
        return ret;
    }

    public long getVideoCachedBytes() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoCachedBytes();
        }
        return ret;
    }

    public long getAudioCachedBytes() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getAudioCachedBytes();
        }
        return ret;
    }

    public long getVideoCachedPackets() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getVideoCachedPackets();
        }
        return ret;
    }

    public long getAudioCachedPackets() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getAudioCachedPackets();
        }
        return ret;
    }

    public long getBitRate() {
        long ret = -1;

        if (mediaPlayer instanceof  IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getBitRate();
        }
        return ret;
    }

    public long getTcpSpeed() {
        long ret = -1;

        if (mediaPlayer instanceof  IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getTcpSpeed();
        }
        return ret;
    }

    public long getSeekLoadDuration() {
        long ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getSeekLoadDuration();
        }
        return ret;
    }

    public float getAvgFramesPerSecond() {
        float ret = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mp = (IjkMediaPlayer)mediaPlayer;
            ret = mp.getAvgFramesPerSecond();
        }
        return ret;
    }

    public int getWrongTime(int errCode) {
        // The three error lookups call the current player directly, with no null or state check.
        return mediaPlayer.getWrongTime(errCode);
    }

    public int getErrorCategory(int errCode) {
        return mediaPlayer.getErrorCategory(errCode);
    }

    public String getErrorDetail(int errCode) {
        return mediaPlayer.getErrorDetail(errCode);
    }

    private long getLoadCost() {
        // With a prepare started at 1000 and finished at 1450 this returns 450; before onPrepared,
        // end does not exceed start and it returns 0.
        return prepareEndTime > prepareStartTime
                ? prepareEndTime - prepareStartTime : 0;
    }

    private long getSeekCost() {
        return seekEndTime > seekStartTime
                ? seekEndTime - seekStartTime : 0;
    }

    private long getSeekLoadCompleteCost() {
        return seekLoadCompleteTime > seekStartTime
                ? seekLoadCompleteTime - seekStartTime : 0;
    }

    private long getBufferCost() {
        return bufferEndTime > bufferStartTime
                ? bufferEndTime - bufferStartTime : 0;
    }

    private long getDurationOfUse() {
        return exitSdkTime > enterSdkTime
                ? exitSdkTime - enterSdkTime : 0;
    }

    private void setCurPlayerState(PlayerState state) {
        // Every curPlayerState change passes through here, so PLAYING time is measured by wall
        // clock: PLAYING at 10000 then PAUSED at 15000 adds 5000.
        if (curPlayerState != PlayerState.PLAYING && state == PlayerState.PLAYING) {
            playingStartTime = System.currentTimeMillis();
        } else if (curPlayerState == PlayerState.PLAYING && state != PlayerState.PLAYING) {
            playingEndTime = System.currentTimeMillis();
            playingAllTime += (playingEndTime - playingStartTime);
        }
        // Re-entering PLAYING while already PLAYING changes nothing, so the start time is not
        // moved.
        curPlayerState = state;
    }

    private long getPlayingAllTime() {
        return playingAllTime;
    }

    /**
     * Copies the latest HTTP or TCP event details into the report, with each event overwriting the
     * previous values.
     */
    class IjkNativeListener implements IjkMediaPlayer.OnNativeInvokeListener {

        @Override
        public boolean onNativeInvoke(int what, Bundle args) {

            switch (what) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 carry a URL, HTTP status and error; only these three are reported.
                String url = args.getString("url");
                args.getLong("offset");
                int err = args.getInt("error");
                int code = args.getInt("http_code");

                reportUtils.setHttpUrl(url);
                reportUtils.setHttpCode(code);
                reportUtils.setHttpError(err);
                break;

            case 131073:
            case 131074:
                // Events 131073 and 131074 carry a socket error, address family, IP and port,
                // which are reported.
                int ierr = args.getInt("error");
                int family = args.getInt("family");
                String ip = args.getString("ip");
                int port = args.getInt("port");
                args.getInt("fd");

                reportUtils.setTcpError(ierr);
                reportUtils.setTcpFamily(family);
                reportUtils.setRemoteIp(ip);
                reportUtils.setRemotePort(port);
                break;

            default:
                break;
            }
            // Returns false for every event, including recognised ones.
            return false;
        }
    }

    private void printCommonLog(int priority) {
        // Logs method names and line numbers from two frames of the current stack, plus the view's
        // hash and the player, target and render states.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        LogUtils.log(priority,
                TAG, String.format("%s/%d-%s/%d,[%d],[%s,%s,%s]",
                        ste[3].getMethodName(),
                        ste[3].getLineNumber(),
                        ste[4].getMethodName(),
                        ste[4].getLineNumber(),
                        hashCode(),
                        curPlayerState, tarPlayerState, curRenderState
                )
        );
    }

    private void printCommonLog(int priority, String addition) {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        LogUtils.log(priority,
                TAG, String.format("%s/%d-%s/%d,[%d],[%s,%s,%s],%s",
                        ste[3].getMethodName(),
                        ste[3].getLineNumber(),
                        ste[4].getMethodName(),
                        ste[4].getLineNumber(),
                        hashCode(),
                        curPlayerState, tarPlayerState, curRenderState,
                        addition
                )
        );
    }

    // 定时更新数据
    private void createTimer() {
        // Stopping first ensures only one sampling thread exists, and a fresh TimerTask is needed
        // because a task cannot be scheduled twice.
        this.stopTimer();

        statTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 更新定时数据
                synchronized (VrMovieView.this) {
                    reportUtils.updateSamplingData(
                            getTcpSpeed(),
                            getBitRate(),
                            getVideoOutputFramesPerSecond(),
                            getVideoDecodeFramesPerSecond(),
                            getRenderFps(),
                            getRenderLoopTime()
                    );
                }
            }
        };
        // Creating the Timer starts its background thread, but nothing runs until startTimer
        // schedules the task.
        statTimer = new Timer();
    }

    private void startTimer() {
        if (statTimer != null && statTimerTask != null) {
            // The first sample is taken 1 second after prepare, then every 2 seconds: at 1s, 3s,
            // 5s and so on.
            statTimer.schedule(statTimerTask, 1000, 2000);
        }
    }

    private void stopTimer() {
        if (statTimer != null) {
            // A cancelled Timer cannot take new tasks, so both references are dropped and the next
            // createTimer builds new ones.
            statTimer.cancel();
            statTimer = null;
            statTimerTask = null;
        }
    }
}
