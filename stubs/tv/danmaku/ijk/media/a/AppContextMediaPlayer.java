package tv.danmaku.ijk.media.a;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

/**
 * Stand-in for the forked ijkplayer's AppContextMediaPlayer (not served): an AndroidMediaPlayer
 * that opens URIs with the application context it was made with, not the caller's.
 */
public class AppContextMediaPlayer extends AndroidMediaPlayer {
    private final Context appContext;

    public AppContextMediaPlayer(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        super.setDataSource(appContext, uri, headers);
    }
}
