/*
 * Plays a video into an OpenGL texture that a native rendering plugin draws, and gathers playback
 * statistics for a reporting helper. load() first tears down any previous session through
 * unload(), then creates an IMediaPlayer of the chosen type, attaches listeners, sets the data
 * source, and binds a Surface built on a SurfaceTexture whose texture id comes from nativePlugin.
 * It then starts asynchronous preparation. Player callbacks move curPlayerState through
 * PlayerState, while tarPlayerState remembers what play()/pause() asked for, so onPrepared can
 * start playback that was requested early. The render loop calls updateVideoTexture, which copies
 * a frame only after onFrameAvailable has raised frameUpdated. A Timer started on prepare samples
 * throughput and frame rates into reportUtils, and unload()/destroy() push the accumulated figures
 * out.
 */
package com.baidu.vr.vrplayer3d;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.a.a.a.a.c_2;
import com.baidu.vr.vrbase.report.Reporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.a.AppContextMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Instances are found from outside by id through getObject; initNative registers an instance in
 * ctrlList and destroy unregisters it.
 */
public class MovieTexture {
    public static final String TAG = "MovieTexture";
    
    /**
     * Shared by all instances: initNative appends, destroy removes the first matching entry, and
     * getObject scans it in order. Because initNative always assigns id 0, getObject(0) returns
     * the earliest registered instance still present.
     */
    private static ArrayList<MovieTexture> ctrlList = new ArrayList<MovieTexture>();
    
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Sampling period in milliseconds; with delayTime 0 the first sample runs as soon as
     * startTimer schedules the task, then every 2000 ms.
     */
    private int timerDuration = 2000;
    private int delayTime = 0;
    
    /**
     * Measures the time spent inside updateVideoTexture between start() and stop(); the sampling
     * task reads it through getRenderFps and getRenderLoopTime.
     */
    private Fps fps = new Fps();
    
    private ReportUtils reportUtils = new ReportUtils();
    private int nativeMgrId;
    private String fileName;
    private String videoName;
    private Activity unityActivity = null;
    private IMediaPlayer mediaPlayer = null;
    private NativeMethods nativeMethods = new NativeMethods();
    private NativePlugin nativePlugin = new NativePlugin();
    private int unityTextureId = -1;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    /**
     * Latest percentage from onBufferingUpdate, set back to 0 in onPrepared.
     */
    private int currentSeekPercent = 0;
    /**
     * Last position read from the player; getSeekPosition returns this cached value unchanged
     * whenever the player is not in a playback state.
     */
    private int currentSeekPosition = 0;
    /**
     * Filled only by the onError listener; failures routed through handleError from load or
     * initPlayer leave these untouched.
     */
    private int errorCode;
    private int errorCodeExtra;
    private boolean rockchip = false;
    private boolean splitObb = false;
    private String obbName;
    /**
     * Written by the SurfaceTexture frame callback and read and cleared by updateVideoTexture,
     * which can run on different threads, so the flag is volatile.
     */
    private volatile boolean frameUpdated = false;
    /**
     * 1 selects the ijk player, 3 selects AppContextMediaPlayer and any other value selects
     * AndroidMediaPlayer; it also decides which callback ends a seek.
     */
    private int playerType = 1;
    /**
     * Cleared by setSeekPosition; onInfo code 704 sets it again for any player type, and
     * onSeekComplete sets it only when playerType is not 1.
     */
    private boolean seekDone = true;
    private PlayerState curPlayerState = PlayerState.IDLE; // 与mediaplayer类似有多种状态
    /**
     * Read only in onPrepared, where a PLAYING target triggers play(0); play, replay and pause set
     * it even when the player is not ready yet.
     */
    private PlayerState tarPlayerState = PlayerState.IDLE; // 代表目标状态
    private int sourceType;
    /**
     * Wall-clock millisecond stamps; each cost getter returns end minus start only when end is
     * later, otherwise 0, and resetStatus zeroes them all.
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
    private long playingStartTime = 0; // 当前正在播放的开始时间
    private long playingEndTime = 0; // 当前正在播放的结束时间
    private long playingAllTime = 0; // 当前播放的总时长
    
    /**
     * -1 means no aspect correction; onVideoSizeChanged sets these from the sample aspect ratio,
     * and getVideoWidth/getVideoHeight then prefer them over the decoder's size.
     */
    private int realVideoWidth = -1;
    private int realVideoHeight = -1;

    /**
     * getStatus returns the ordinal, so the order is visible to callers: ERROR is 0, IDLE 1,
     * PREPARING 2, through STOPPED at 7; reordering the constants changes the reported values.
     */
    enum PlayerState {
        ERROR, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, STOPPED, 
    }

    private IjkNativeListener mOnNativeListener = new IjkNativeListener(); 
    
    /**
     * Copies network failure details from native player events into reportUtils: one group of
     * event codes carries tcp socket details, another carries http request details, and any other
     * code is ignored.
     */
    class IjkNativeListener implements IjkMediaPlayer.OnNativeInvokeListener {
        @Override
        public boolean onNativeInvoke(int what, Bundle args) {
            switch (what) {
            // tcp events
            case 131073:
            case 131074:
                int err = args.getInt("error");
                int errFamily = args.getInt("family");
                String errIp = args.getString("ip");
                int errPort = args.getInt("port");
                int errFd = args.getInt("fd");
                reportUtils.setTcpError(err);
                reportUtils.setTcpFamily(errFamily);
                reportUtils.setRemoteIp(errIp);
                reportUtils.setRemotePort(errPort);
                break;

            // http events
            case 1:
            case 2:
            case 3:
            case 4:
                String url = args.getString("url");
                long offset = args.getLong("offset");
                err = args.getInt("error");
                int httpCode = args.getInt("http_code");
                reportUtils.setHttpUrl(url);
                reportUtils.setHttpCode(httpCode);
                reportUtils.setHttpError(err);
                break;
            default:
                break;
            }
            return false;
        }
    }
    
    /**
     * Linear search of ctrlList by nativeMgrId; returns null when no registered instance matches.
     */
    public static MovieTexture getObject(int nativeId) {
        for (int i = 0; i < ctrlList.size(); i++) {
            if (ctrlList.get(i).nativeMgrId == nativeId) {
                return ctrlList.get(i);
            }
        }
        
        return null;
    }
    
    /**
     * Sends the full report before releasing the player so report values are gathered while the
     * session still exists. It is synchronized on the same monitor as the sampling task, so a
     * sample cannot run in the middle of teardown.
     */
    public synchronized void destroy() {

        Log.d(TAG, "destroy");

        reportUtils.setVideoName(videoName);
        reportUtils.reportAllData();

        nativePlugin.destroy();
        if(null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        ctrlList.remove(this);
    }
    
    /**
     * Closes a session: the timer is stopped first so no sample runs during teardown, then exit
     * statistics are read from the player before destroyPlayer discards it. The Surface and
     * SurfaceTexture are released only after the player that drew into them is gone.
     */
    public void unload() {

        Log.d(TAG, "unload");

        stopTimer();
        
        exitSdkTime = System.currentTimeMillis();
        reportUtils.setDurationOfUse(getDurationOfUse());
        
        // getDuration returns -1 outside a playback state, so the exit percentage is skipped then;
        // for example, position 30000 with duration 120000 reports 25.0.
        int position = getSeekPosition();
        int duration = getDuration();
        if(duration > 0){
        	float pos = position * 100f / duration;
        	Log.d(TAG, "position:" + position + " duration:" + duration + " pos:" + pos);
        	reportUtils.setPlayPercentageWhenExit(pos);
        } 
        
        // Exit mode 1 means playback completed, 3 means the player ended in ERROR, and 2 covers
        // every other state.
        if(curPlayerState == PlayerState.PLAYBACK_COMPLETED){
        	reportUtils.setExitMode(1);
        }else if(curPlayerState == PlayerState.ERROR){
        	reportUtils.setExitMode(3);
        }else{
        	reportUtils.setExitMode(2);
        }
        
        reportUtils.setAvgFramesPerSecond(getAvgFramesPerSecond());

        reportUtils.setPlayingAllTime(getPlayingAllTime());
        
        destroyPlayer();

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        nativePlugin.delSurfaceTexture();

        // Runs last so that the next load, which calls unload first, starts with zeroed timestamps
        // and no aspect override.
        resetStatus();
    }
    
    private void resetStatus() {
        prepareStartTime = 0;
        prepareEndTime = 0;
        seekStartTime = 0;
        seekEndTime = 0;
        seekLoadCompleteTime = 0;
        bufferStartTime = 0;
        bufferEndTime = 0;
        enterSdkTime = 0;
        exitSdkTime = 0;
        playingStartTime = 0;
        playingEndTime = 0;
        playingAllTime = 0;
        realVideoWidth = -1;
        realVideoHeight = -1;
    }

    /**
     * Turns on MediaCodec decoding with auto-rotation, an RV32 overlay format and a frame-drop
     * setting; these are player-category options applied before the data source is set and
     * prepared.
     */
    private static void enableHardwareDecoding(IjkMediaPlayer mediaPlayer) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60);
    }

    /**
     * fileName must already be set through setFileName, since the ijk branch calls startsWith on
     * it.
     */
    private void createPlayer() {
        Log.d(TAG, "createPlayer");
        // Type 1 selects ijk, 3 selects AppContextMediaPlayer, and any other value selects
        // AndroidMediaPlayer. Only the ijk player gets options and the native-invoke listener.
        switch (playerType) {
        case 1:
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            initIJKOptions(ijkMediaPlayer, true);
            
            if(fileName.startsWith("rtmp://")){
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 5000);
            }

            mediaPlayer = ijkMediaPlayer;
            ijkMediaPlayer.setOnNativeInvokeListener(mOnNativeListener);
            break;
        case 3:
            // Receives unityActivity as its context, so setUnityActivity should be called before
            // load for this type.
            mediaPlayer = new AppContextMediaPlayer(unityActivity);
            break;
        default:
            mediaPlayer = new AndroidMediaPlayer();
            break;
        }
    }
    
    /**
     * Stops the player only when it has left IDLE, and catches IllegalStateException from stop so
     * release still runs. Routing the state change through setCurPlayerState closes any open
     * playing interval, and the method shares its lock with the sampling task so statistics are
     * never read from a player being released.
     */
    private synchronized void destroyPlayer() {

        Log.d(TAG, "destroyPlayer");

        if (mediaPlayer != null) {
            if (curPlayerState != PlayerState.IDLE) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        setCurPlayerState(PlayerState.IDLE);
        tarPlayerState = PlayerState.IDLE;
    }
    
    private void initIJKOptions(IjkMediaPlayer mediaPlayer, boolean ifEnableHardwareDecoding) {

        if (ifEnableHardwareDecoding){
            enableHardwareDecoding(mediaPlayer);
        }

        if(fileName.startsWith("rtmp://")){
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 5000);
        }

    }

    /**
     * Picks the source kind in a fixed order, returning true once the player accepts it. A missing
     * player yields false with the state untouched, and any other failure sets ERROR and yields
     * false.
     */
    public Boolean setDataSource() {

        Log.d(TAG, "setDataSource file:" + fileName);

        Boolean ret = false;
        if (mediaPlayer == null) {
            return ret;
        }
        
        if (fileName.contains("file://")) {
            try {
                String tmpFileName = fileName.replace("file://", "");
                File moveFile = new File(tmpFileName);
                if (!moveFile.exists()) {
                    setCurPlayerState(PlayerState.ERROR);
                    Log.e(TAG, "file not exist: " + fileName);
                    return ret;
                }
                mediaPlayer.setDataSource(tmpFileName);
            } catch (IOException e) {
                Log.e(TAG, "Error mediaPlayer.setDataSource() : " + fileName);
                e.printStackTrace();
                setCurPlayerState(PlayerState.ERROR);
                return ret;
            }
        } else if (fileName.contains("://")) { // support streaming
            try {
                Map<String, String> headers = new HashMap<String, String>();
                // force using tcp for rtsp
                headers.put("rtsp_transport","tcp");
                
                headers.put(
                        "max_analyze_duration",
                        "500"
                        );
                mediaPlayer.setDataSource(unityActivity, Uri.parse(fileName), headers);
            } catch (IOException e) {
                Log.e(TAG, "Error mediaPlayer.setDataSource() : " + fileName);
                e.printStackTrace();
                setCurPlayerState(PlayerState.ERROR);
                return ret;
            }
        } else if (splitObb) {
            try {
                c_2 expFile = new c_2(obbName);
                AssetFileDescriptor fileDescriptor = expFile
                        .b("assets/" + fileName);
                try {
                    mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                } finally {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error mediaPlayer.setDataSource() : " + fileName + "obbName :" + obbName);
                e.printStackTrace();
                setCurPlayerState(PlayerState.ERROR);
                return ret;
            }
        } else {
            try {
                Map<String, String> headers = new HashMap<String, String>();
                Uri uri = Uri.parse(fileName);
                // Above API 14 the context/Uri overload is used with an empty header map; older
                // releases get the plain string.
                if (Build.VERSION.SDK_INT > 14) {
                    mediaPlayer.setDataSource(unityActivity, uri, headers);
                } else {
                    mediaPlayer.setDataSource(fileName);
                }
            } catch (IOException e) {
                Log.e(TAG, "Error mediaPlayer.setDataSource() : " + fileName);
                e.printStackTrace();
                setCurPlayerState(PlayerState.ERROR);
                return ret;
            }
        }
        ret = true;
        
        return ret;
    }
    
    /**
     * Returns true once preparation has started; actual success or failure arrives later through
     * onPrepared or onError. Calling unload first lets load be called repeatedly, since each call
     * releases the previous player and surfaces.
     */
    public boolean load() {

        Log.d(TAG, "load");

        unload();
        
        enterSdkTime = System.currentTimeMillis();

        /* init mediainfo for report */
        reportUtils.init(unityActivity);
        reportUtils.setEnterSdkTime(enterSdkTime); 
        reportUtils.setPlayerType(playerType);
        reportUtils.setSourceType(sourceType);
        reportUtils.setPlayUrl(fileName);

        // Assigned directly rather than through setCurPlayerState, so no playing-time bookkeeping
        // happens here; unload has already moved the state to IDLE.
        curPlayerState = PlayerState.IDLE;

        boolean result = initPlayer();

        if (result) {
            result = setDataSource();

            if (result) {
                try {
                    // Cleared before the new texture exists so a flag left over from the previous
                    // session cannot trigger an update of the fresh texture.
                    frameUpdated = false;
                    int genSurfaceTextureId = nativePlugin.genSurfaceTexture();
                    surfaceTexture = new SurfaceTexture(genSurfaceTextureId);
                    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                        
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            frameUpdated = true;
                        }
                    });
                    surface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    // Paired with prepareEndTime in onPrepared to give the first load cost.
                    prepareStartTime = System.currentTimeMillis();
                    mediaPlayer.prepareAsync();
                    setCurPlayerState(PlayerState.PREPARING);
                } catch (Exception ex) {
                    LogUtils.w(TAG, "prepareAsync failed", ex);
                    handleError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * updateTexImage must run on the thread whose GL context owns the texture, so this is meant
     * for the render loop. The flag check skips frames that have not changed, and the whole block
     * is timed by fps.
     */
    public void updateVideoTexture() {

        if (frameUpdated && mediaPlayer != null &&
                (curPlayerState == PlayerState.PLAYING || curPlayerState == PlayerState.PAUSED)) {

            fps.start();

            surfaceTexture.updateTexImage();
            // The viewport is set to the video size, possibly corrected by the aspect override,
            // around the native draw and restored right after it.
            nativePlugin.storeViewport(getVideoWidth(), getVideoHeight());
            nativePlugin.update();
            frameUpdated = false;
            nativePlugin.restoreViewport();

            fps.stop();
        }
    }

    public void setRockchip(boolean isRockchip) {
        Log.d(TAG, "setRockchip: " + isRockchip);
        rockchip = isRockchip;
    }
    
    /**
     * Has an effect only when a player exists; load creates a new player, so a value set before
     * load is not carried over.
     */
    public void setLooping(boolean looping) {
        Log.d(TAG, "setLooping: " + looping);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }
    
    public void setVolume(float vol) {
        Log.d(TAG, "setVolume: " + vol);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Always changes STREAM_MUSIC; type is only logged. Flags 0 change the volume without showing
     * system UI.
     */
    public void setVolume(int type, int vol) {
        Log.d(TAG, "setVolume: " + type + " vol: " + vol);
        if (unityActivity != null) {
            AudioManager audioManager = (AudioManager) unityActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                   0);
        } else {
            Log.e(TAG, "unityActivity is null!");
        }
    }
    
    /**
     * Returns -1 when no activity is set; otherwise the AudioManager maximum for the given stream
     * type.
     */
    public int getMaxVolume(int type) {
        if (unityActivity != null) {
            AudioManager audioManager = (AudioManager) unityActivity.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamMaxVolume(type);
        } else {
            Log.e(TAG, "unityActivity is null!");
        }
        return -1;
    }

    public int getVolume(int type) {
        if (unityActivity != null) {
            AudioManager audioManager = (AudioManager) unityActivity.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamVolume(type);
        } else {
            Log.e(TAG, "unityActivity is null!");
        }
        return -1;
    }

    public boolean isSeekDone() {
        return seekDone;
    }

    /**
     * Ignored unless the duration is positive and the player is in a playback state, so a source
     * reporting duration 0 cannot seek. seekStartTime feeds both the seek cost and the seek-load
     * cost.
     */
    public void setSeekPosition(int msec) {
        Log.d(TAG, "setSeekPosition: " + msec);

        if (mediaPlayer != null) {
            if (getDuration() > 0 && isInPlaybackState()) {
                seekDone = false;
                seekStartTime = System.currentTimeMillis();
                mediaPlayer.seekTo(msec);

                reportUtils.addSeekCount();
            }
        }
    }
    
    public int getSeekPosition() {
        //获取当前视频播放的position
        if(mediaPlayer != null) {
            if (isInPlaybackState()) {
                currentSeekPosition = (int)mediaPlayer.getCurrentPosition();
            }
        }
        return currentSeekPosition;
    }
    
    public int getCurrentSeekPercent() {
        return currentSeekPercent;
    }
    
    /**
     * Starts and then seeks to resumeTime on every call, so the deferred play(0) from onPrepared
     * begins at the start. When the player is not ready, only the target state is recorded.
     */
    public void play(int resumeTime) {
        Log.d(TAG, "play: " + resumeTime);

        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                seekStartTime = System.currentTimeMillis();
                mediaPlayer.start();
                mediaPlayer.seekTo(resumeTime);
                setCurPlayerState(PlayerState.PLAYING);
            }
        }
        tarPlayerState = PlayerState.PLAYING;
    }
    
    /**
     * After the player's reset, ijk options are applied again and the existing surface is
     * reattached to the same player object.
     */
    public void reset() {
        Log.d(TAG, "reset");

        if(mediaPlayer != null) {
            mediaPlayer.reset();
            
            if (mediaPlayer instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
                initIJKOptions(ijkMediaPlayer, true);
            }

            mediaPlayer.setSurface(surface);
        }
        setCurPlayerState(PlayerState.IDLE);
        tarPlayerState = PlayerState.IDLE;
    }
    
    /**
     * The player's stop is called only from PLAYING, but the state becomes IDLE in every case,
     * which makes isInPlaybackState false afterwards.
     */
    public void stop() {
        Log.d(TAG, "stop");

        if(mediaPlayer != null) {
            if(curPlayerState == PlayerState.PLAYING) {
                mediaPlayer.stop();
            }
        }
        
        setCurPlayerState(PlayerState.IDLE);
    }
    
    /**
     * Resumes from PAUSED without seeking, unlike play; from any other state it only records
     * PLAYING as the target.
     */
    public void replay() {
        Log.d(TAG, "replay");

        if(mediaPlayer != null) {
            if(PlayerState.PAUSED == curPlayerState) {
                mediaPlayer.start();
                setCurPlayerState(PlayerState.PLAYING);
            }

        }
        tarPlayerState = PlayerState.PLAYING;
    }
    
    /**
     * Also pauses a player that is PREPARED but not started, so a later replay starts it. A pause
     * during PREPARING only sets the target, so onPrepared will not auto-play.
     */
    public void pause() {
        Log.d(TAG, "pause");
        
        if(mediaPlayer != null) {
            if(isInPlaybackState()) {
                if(mediaPlayer.isPlaying() ||
                        curPlayerState == PlayerState.PREPARED ||
                        curPlayerState == PlayerState.PLAYING) {
                    mediaPlayer.pause();
                    setCurPlayerState(PlayerState.PAUSED);
                    
                    reportUtils.addPauseCount();
                }
            }
        }
        tarPlayerState = PlayerState.PAUSED;
    }
    
    /**
     * Example: a 1440x1080 stream with sample aspect 4:3 sets realVideoWidth to 1920, so this
     * returns 1920 instead of 1440.
     */
    public int getVideoWidth() {
        int videoWidth = 0;
        if(mediaPlayer != null) {
            videoWidth = (int)mediaPlayer.getVideoWidth();
        }
        
        if(realVideoWidth != -1 && realVideoWidth != videoWidth) {
            videoWidth = realVideoWidth;
        }
        
        return videoWidth;
    }
    
    public int getVideoHeight() {
        int videoHeight = 0;
        if(mediaPlayer != null) {
            videoHeight = (int)mediaPlayer.getVideoHeight();
        }
        
        if(realVideoHeight != -1 && realVideoHeight != videoHeight) {
            videoHeight = realVideoHeight;
        }
        
        return videoHeight;
    }
    
    /**
     * This and the other ijk statistics getters below return 0 for other player types and when no
     * player exists, since instanceof is false for null.
     */
    public int getVideoDecoder() {
        int decoder = 0;
        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            decoder = ijkMediaPlayer.getVideoDecoder();
        }
        return decoder;
    }
    
    public float getVideoOutputFramesPerSecond() {
        float size = 0.0f;
        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getVideoOutputFramesPerSecond();
        }
        return size;
    }
    
    public float getVideoDecodeFramesPerSecond() {
        float size = 0.0f;
        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getVideoDecodeFramesPerSecond();
        }
        return size;
    }
    
    public long getVideoCachedDuration() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getVideoCachedDuration();
        }

        return size;
    }

    public long getAudioCachedDuration() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getAudioCachedDuration();
        }

        return size;
    }

    public long getVideoCachedBytes() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getVideoCachedBytes();
        }

        return size;
    }

    public long getAudioCachedBytes() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getAudioCachedBytes();
        }

        return size;
    }

    public long getVideoCachedPackets() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getVideoCachedPackets();
        }

        return size;
    }

    public long getAudioCachedPackets() {

        long size = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            size = ijkMediaPlayer.getAudioCachedPackets();
        }

        return size;
    }
    
    public long getBitRate() {

        long bitRate = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            bitRate = ijkMediaPlayer.getBitRate();
        }

        return bitRate;
    }

    public long getTcpSpeed() {

        long tcpSpeed = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            tcpSpeed = ijkMediaPlayer.getTcpSpeed();
        }

        return tcpSpeed;
    }
    
    public long getSeekLoadDuration() {

        long duration = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
        	IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            duration = ijkMediaPlayer.getSeekLoadDuration();
        }

        return duration;
    }
    
    public float getAvgFramesPerSecond() {
        float avgFramesPerSecond = 0;

        if (mediaPlayer instanceof IjkMediaPlayer) {
        	IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            avgFramesPerSecond = ijkMediaPlayer.getAvgFramesPerSecond();
        }

        return avgFramesPerSecond;
    }
    
    public boolean isUpdateFrame() {
        return frameUpdated;
    }
    
    public void setUnityTexture(int textureId) {
        Log.d(TAG, "setUnityTexture: " + textureId);
        nativePlugin.bindUnityTexture(textureId);
    }
    
    public void setSplitObb(boolean isSplitObb, String ObbName) {
        Log.d(TAG, "setSplitObb: " + isSplitObb + " obbName:" + ObbName);
        splitObb = isSplitObb;
        obbName = ObbName;
    }
    
    /**
     * The playback-state check also guarantees mediaPlayer is non-null; -1 is returned before
     * preparation completes and after errors.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int)mediaPlayer.getDuration() : -1;
    }
    
    /**
     * Each call appends to ctrlList, and duplicates are kept; destroy removes one occurrence.
     */
    public int initNative() {
        Log.d(TAG, "initNative");

        nativePlugin.init();
        nativeMgrId = 0;
        ctrlList.add(this);
        return nativeMgrId;
    }
    
    public void setUnityActivity(Activity unityActivity) {
        Log.d(TAG, "setUnityActivity: " + unityActivity);
        this.unityActivity = unityActivity;
    }
    
    /**
     * Must be called before load, which dereferences fileName and reads playerType to choose the
     * player.
     */
    public void setFileName(String fileName, int playerType, int sourceType) {
        Log.d(TAG, "setFileName: " + fileName + " playerType:" + playerType + " sourceType:" + sourceType);
        this.fileName = fileName;
        this.playerType = playerType;
        this.sourceType = sourceType;
    }

    public void setVideoName(String videoName) {
        Log.d(TAG, "videoName: " + videoName);
        this.videoName = videoName;
    }

    public void setAppKey(String appkey) {
        Log.d(TAG, "appkey: " + appkey);
        Reporter.setAppKey(appkey);
    }

    public void setDebug(boolean debug) {
        Log.d(TAG, "debug: " + debug);
        Reporter.setMode(debug);
    }

    public void initJniManager() {
        Log.d(TAG, "initJniManager");
    }
    
    public int getStatus() {
        return curPlayerState.ordinal();
    }
    
    /**
     * Moving to IDLE makes isInPlaybackState false, so seek, duration, position and pause requests
     * are ignored until a callback sets another state.
     */
    public void setNotReady() {
        Log.d(TAG, "setNotReady");
        setCurPlayerState(PlayerState.IDLE);
    }
    
    public void setWindowSize() {
        Log.d(TAG, "setWindowSize");
    }
    
    public int getError() {
        return errorCode;
    }
    
    public int getErrorExtra() {
        return errorCodeExtra;
    }
    
    /**
     * True in PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and STOPPED when a player exists.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && curPlayerState != PlayerState.ERROR
                && curPlayerState != PlayerState.IDLE && curPlayerState != PlayerState.PREPARING);
    }

    /**
     * Example: start 1000 and end 1350 give 350 ms; if onPrepared has not run yet, the end is
     * still 0 and the result is 0.
     */
    public long getLoadCost() {
        // prepare cost
        return prepareEndTime > prepareStartTime ?
                (prepareEndTime - prepareStartTime) : 0;
    }
    
    public long getSeekCost() {

        Log.d(TAG, "getSeekCost:" + seekStartTime + "--->" + seekEndTime);
        
        return seekEndTime > seekStartTime ?
                (seekEndTime - seekStartTime) : 0;
    }

    /**
     * Sets both current and target state to ERROR so onPrepared will not auto-play, and passes the
     * codes to reportUtils.
     */
    private void handleError(IMediaPlayer mediaPlayer, int errorCode, int errorCodeExtra) {

        setCurPlayerState(PlayerState.ERROR);
        tarPlayerState = PlayerState.ERROR;

        reportUtils.setErrorCode(errorCode);
        reportUtils.setDetailedErrorCode(errorCodeExtra);
    }

    private long getSeekLoadCompleteCost() {

        Log.d(TAG, "getSeekLoadCompleteCost:" + seekStartTime + "--->" + seekLoadCompleteTime);

        return seekLoadCompleteTime > seekStartTime ?
                (seekLoadCompleteTime - seekStartTime) : 0;
    }

    private long getBufferCost() {
        return bufferEndTime > bufferStartTime ?
                (bufferEndTime - bufferStartTime) : 0;
    }

    private long getDurationOfUse() {
        return exitSdkTime > enterSdkTime ?
                (exitSdkTime - enterSdkTime) : 0;
    }

    private long getPlayingAllTime() {
        return playingAllTime;
    }

    private float getRenderFps() {
        return fps.getFps();
    }

    private float getRenderLoopTime() {
        return fps.getLoopTime();
    }

    /**
     * All state changes should go through here so playing time accumulates: entering PLAYING at
     * 10000 and leaving at 13500 adds 3500 to playingAllTime. Setting PLAYING while already
     * PLAYING does not restart the interval.
     */
    private void setCurPlayerState(PlayerState playerState) {

        Log.d(TAG, "setCurPlayerState:" + playerState);

        if (curPlayerState != PlayerState.PLAYING &&
                playerState == PlayerState.PLAYING) {
            playingStartTime = System.currentTimeMillis();
            Log.d(TAG, "setCurPlayerState playingStartTime:" + playingStartTime);
        } else if (curPlayerState == PlayerState.PLAYING &&
                playerState != PlayerState.PLAYING) {
            playingEndTime = System.currentTimeMillis();
            Log.d(TAG, "setCurPlayerState playingEndTime:" + playingEndTime);
            long interval = playingEndTime - playingStartTime;
            playingAllTime += interval;
            Log.d(TAG, "setCurPlayerState interval:" + interval +
                    " playingAllTime:" + playingAllTime);
        }
        curPlayerState = playerState;
    }
    
    /**
     * Only IllegalArgumentException is caught; it sets ERROR and returns false so load skips
     * setDataSource.
     */
    private boolean initPlayer() {
        try {
            createPlayer();
            setPlayerListener();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException ex) {
            LogUtils.w(TAG, "Unable to init player: type="
                    + playerType, ex);
            handleError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
        return true;
    }
    
    /**
     * Most callbacks compare mp with the current mediaPlayer so events from a player that has
     * since been replaced do not change this session's state.
     */
    private void setPlayerListener() {
        
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.d(TAG, "onPrepared");

                // Preparation completion starts the sampling timer, records the first load cost
                // and duration, and then honours a play request made while preparing.
                if (mp == mediaPlayer) {
                    prepareEndTime = System.currentTimeMillis();
                    
                    setCurPlayerState(PlayerState.PREPARED);

                    /* init report to bigdata start */
                    createTimer();
                    startTimer();

                    reportUtils.setFirstLoadCost(getLoadCost());
                    reportUtils.setVideoDuration(getDuration());
                    
                    if (tarPlayerState == PlayerState.PLAYING) {
                        play(0);
                    }
                    currentSeekPercent = 0;
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
                Log.d(TAG, String.format("onVideoSizeChanged w=%d h=%d sarNum=%d sarDen=%d",width, height, sarNum, sarDen));

                // Zero sizes are ignored. Only one dimension is stretched: sar 4:3 widens 1440 to
                // 1920, while sar 3:4 raises a height of 1080 to 1080*4/3 = 1440.
                if (0 != width && 0 != height) {

                    if ((sarDen > 0) && (sarNum > 0)) {
                        if (sarNum > sarDen) {
                            realVideoWidth = width * sarNum / sarDen;
                        } else {
                            realVideoHeight = height * sarDen / sarNum;
                        }

                        Log.d(TAG, String.format("onVideoSizeChanged realVdeoWidth=%d videoHeight=%d",
                                realVideoWidth, realVideoHeight));
                    }

                    reportUtils.setVideoWidth(getVideoWidth());
                    reportUtils.setVideoHeight(getVideoHeight());
                }
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    currentSeekPercent = percent;
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d(TAG, "onCompletion");

                // The timer is stopped so no samples are taken after playback ends; the exit mode
                // in unload then reads PLAYBACK_COMPLETED.
                if(mp == mediaPlayer) {
                    stopTimer();
                    setCurPlayerState(PlayerState.PLAYBACK_COMPLETED);
                    tarPlayerState = PlayerState.PLAYBACK_COMPLETED;
                }
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {

                Log.d(TAG, "onSeekComplete");

                if (mp == mediaPlayer) {
                    // The seek cost is measured from the seekStartTime set by setSeekPosition or
                    // play.
                    seekEndTime = System.currentTimeMillis();
                    reportUtils.addSeekAllCost(getSeekCost());

                    // for the ijk player, seek completion is reported through onInfo
                    if (playerType != 1) {
                        seekDone = true;
                    }
                }
            }
        });

        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: " + what + " " + extra);
                boolean ret = false;
                if (mp == mediaPlayer) {
                    errorCode = what;
                    errorCodeExtra = extra;

                    ret = true;

                    handleError(mediaPlayer, what, extra);
                }
                return ret;
            }
        });

        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                Log.d(TAG, String.format("onInfo:what=%d,extra=%d", what, extra));

                // Code 704 is handled as seek-load completion: it records the time, adds the cost
                // since seekStartTime and sets seekDone for any player type. The buffering
                // start/end pair adds one buffer event and its duration, for example start 5000
                // and end 5800 add 800 ms.
                if (what == 704) {
                    Log.d(TAG, "onSeekLoadComplete");
                    seekLoadCompleteTime = System.currentTimeMillis();
                    reportUtils.addSeekLoadAllCost(getSeekLoadCompleteCost());

                    seekDone = true;
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d(TAG, "onBufferingStart");
                    bufferStartTime = System.currentTimeMillis();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.d(TAG, "onBufferingEnd");
                    bufferEndTime = System.currentTimeMillis();
                    reportUtils.addBufferCount();
                    reportUtils.addBufferTime(getBufferCost());
                } else if (what == 3) {
                    Log.d(TAG, "onRenderStart");
                } else if (what == 705) {
                    Log.d(TAG, "onDecodeError");
                    reportUtils.setDecodeError(1);
                } else if (what == 4) {
                    Log.d(TAG, "onDecoderInit extra:"+extra);
                    reportUtils.setDecoderInit(extra);
                }

                // Returns true for every code, handled or not.
                return true;
            }
        });

    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a new Timer and task are built each
     * time, after stopTimer discards the old ones. The task locks this instance, the same monitor
     * as destroy and destroyPlayer.
     */
    private void createTimer() {
        stopTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                synchronized (MovieTexture.this) {
                    reportUtils.updateSamplingData(getTcpSpeed(),
                            getBitRate(),
                            getVideoOutputFramesPerSecond(),
                            getVideoDecodeFramesPerSecond(),
                            getRenderFps(),
                            getRenderLoopTime());
                }
            }
        };
        timer = new Timer();
    }

    /**
     * schedule with a period runs at fixed delay on the Timer's own background thread; it does
     * nothing unless createTimer has run since the last stopTimer.
     */
    private void startTimer() {
        if (this.timer != null && this.timerTask != null) {
            this.timer.schedule(this.timerTask, delayTime, timerDuration);
        }
    }

    /**
     * cancel lets a task already running finish; nulling the fields makes startTimer a no-op until
     * createTimer runs again.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.timerTask = null;
        }
    }
}
