package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the forked ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media, native, not served).
 * Playback is android.media.MediaPlayer's (see AndroidMediaPlayer). Of the options it keeps
 * "start-on-prepared" (default 1: playback starts by itself once prepared); like the fork it
 * reports MEDIA_INFO_SEEK_LOAD_COMPLETE after each seek, and grabs frames with
 * MediaMetadataRetriever. The native decoder's statistics are not available and read 0.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private OnNativeInvokeListener nativeInvokeListener;
    private String path;
    private Context context;
    private Uri uri;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Object startOnPrepared = options.get("start-on-prepared");
                if (startOnPrepared == null || !"0".equals(startOnPrepared.toString())) {
                    start();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
                if (infoListener != null) {
                    infoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_SEEK_LOAD_COMPLETE, 0);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOption(int category, String name, long value) {
        // The category is ignored, so a name set under two categories keeps only its last value.
        // The native player keeps format, codec and player options apart. Of all the names stored
        // here, only start-on-prepared has any effect.
        options.put(name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        // The listener is only stored and is never called in this stub, unlike the native player,
        // which calls it from native code.
        nativeInvokeListener = listener;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        this.path = path;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        super.setDataSource(context, uri);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        super.setDataSource(context, uri, headers);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Draws the frame at the current position into bitmap. False when no frame can be decoded.
     */
    public boolean getCurrentFrame(Bitmap bitmap) {
        Bitmap frame = grabFrame(getCurrentPosition() * 1000);
        if (frame == null) {
            return false;
        }
        new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return true;
    }

    /** The first frame of the data source, or null. */
    public Bitmap getThumbnail() {
        return grabFrame(-1);
    }

    private Bitmap grabFrame(long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            } else if (uri != null) {
                retriever.setDataSource(context, uri);
            } else {
                return null;
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing held
            }
        }
    }

    public int getVideoDecoder() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    public float getAvgFramesPerSecond() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getVideoCachedPackets() {
        return 0;
    }

    public long getAudioCachedPackets() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    public long getSeekLoadDuration() {
        return 0;
    }
}
