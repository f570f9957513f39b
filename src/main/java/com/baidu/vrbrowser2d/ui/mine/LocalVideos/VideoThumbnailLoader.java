/*
 * Produces thumbnails for video files, trying an in-memory LRU cache first, then a PNG in the
 * app's thumbnail directory, then a frame grabbed with a caller-supplied IjkMediaPlayer. Each
 * request runs as its own AsyncTask on the shared thread pool. Memory and disk hits, and a failure
 * to open the source, reach the listener from onPostExecute; a grabbed frame or a player error
 * reaches it from the player's callbacks instead. Cache keys and file names are built from the
 * video's file name plus the requested size, so same-named videos in different folders share an
 * entry. Whenever a bitmap is read from disk or grabbed, a second PNG at the save size is also
 * written.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.constant.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoThumbnailLoader {
    private static final String TAG = "VideoThumbnailLoader";

    /**
     * Created eagerly when the class loads.
     */
    private static VideoThumbnailLoader instance = new VideoThumbnailLoader();
    /**
     * Drops the least recently used bitmaps once they fill an eighth of the heap (sizes in KB).
     */
    private final LruCache<String, Bitmap> bitmapCache;

    public static VideoThumbnailLoader getInstance() {
        return instance;
    }

    private VideoThumbnailLoader() {
        // For example, a 256 MB heap limit gives 262144 KB, and an eighth of that is a 32768 KB
        // capacity, counted in the same KB units that sizeOf returns.
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The bitmap is null when no frame could be obtained or the player reported an error.
     */
    public interface ThumbnailListener {
        void onThumbnailLoaded(final String imagePath,
                               final ImageView imageView, final Bitmap bitmap);
    }

    /**
     * Exceptions while creating or starting the task are logged, not rethrown. Each call replaces
     * the player's prepared, info and error listeners, so a player must not be shared by
     * overlapping requests.
     */
    public void loadThumbnail(IjkMediaPlayer ijkMediaPlayer, String videoPath,
                              ImageView imageView, int width, int height, int saveWidth,
                              int saveHeight, ThumbnailListener listener) {
        try {
            ThumbnailTask task = new ThumbnailTask(ijkMediaPlayer, videoPath, imageView,
                    width, height, saveWidth, saveHeight, listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Logger2.error(TAG, "thumbnailload exception:" + e.getMessage());
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Bitmap, Bitmap> {

        private final ImageView imageView;
        private final String videoPath;
        private final int width;
        private final int height;
        private final ThumbnailListener listener;
        private final IjkMediaPlayer player;
        private final int saveWidth;
        private final int saveHeight;
        /**
         * True for a memory or disk hit, or when the player cannot open the file; onPostExecute
         * delivers only in that case. Frames grabbed by the player are delivered from the info
         * callback instead.
         */
        private boolean loaded = false;
        /**
         * Written both by doInBackground and by the player's info callback, which stores the
         * full-size grabbed frame here.
         */
        Bitmap bitmap = null;


        public ThumbnailTask(IjkMediaPlayer ijkMediaPlayer, String videoPath,
                             ImageView imageView, int width, int height, int saveWidth, int
                                     saveHeight, ThumbnailListener listener) {
            this.player = ijkMediaPlayer;
            this.videoPath = videoPath;
            this.imageView = imageView;
            this.width = width;
            this.height = height;
            this.saveWidth = saveWidth;
            this.saveHeight = saveHeight;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            loaded = false;
            if (!TextUtils.isEmpty(videoPath)) {
                // "/sdcard/v/clip.mp4" at 320x180 gives the key "clip.mp4_320_180".
                String key = buildCacheKey(videoPath, Integer.toString(width),
                        Integer.toString(height));
                // Each cache read and write is done under a lock on the cache object, because
                // several tasks run in parallel.
                synchronized (bitmapCache) {
                    bitmap = bitmapCache.get(key);
                }
                // A recycled bitmap counts as a miss and falls through to disk.
                if (bitmap != null && !bitmap.isRecycled()) {
                    loaded = true;

                } else {
                    String fileName = buildCachePath(videoPath, Integer.toString(width), Integer
                            .toString(height));
                    // The save-size path receives a second, rescaled copy whenever a source bitmap
                    // is available.
                    String savefileName = buildCachePath(videoPath, Integer.toString(saveWidth),
                            Integer.toString(saveHeight));
                    File file = new File(fileName);
                    boolean getBitmap = false;
                    if (file != null && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            getBitmap = true;
                        }
                    }
                    if (getBitmap && bitmap != null) {
                        synchronized (bitmapCache) {
                            bitmapCache.put(key, bitmap);
                        }
                        loaded = true;
                        // A disk hit also rewrites the save-size copy each time.
                        saveScaledBitmap(savefileName, bitmap, saveWidth, saveHeight);
                    } else {
                        try {
                            // Once the player is prepared, it seeks to 5% of the duration, so a
                            // 120000 ms video seeks to 6000 ms.
                            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    long duration = player.getDuration();
                                    long seekTime = (long) (duration * 0.05);
                                    player.seekTo(seekTime);
                                }
                            });

                            player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                                    // Only info code 704 is handled. The frame is copied at the
                                    // video's full size, scaled to width×height, delivered, cached
                                    // and written to disk after the player stops; the full frame
                                    // is then scaled again to the save size and written.
                                    if (what == 704) {
                                        bitmap = Bitmap.createBitmap(player.getVideoWidth(),
                                                player.getVideoHeight(), Bitmap.Config.ARGB_8888);
                                        boolean success = player.getCurrentFrame(bitmap);
                                        if (success) {
                                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
                                                    width, height, false);
                                            listener.onThumbnailLoaded(videoPath, imageView,
                                                    scaleBitmap);
                                            player.stop();
                                            String key = buildCacheKey(videoPath, Integer.toString
                                                    (width), Integer.toString(height));
                                            String fileName = buildCachePath(videoPath, Integer
                                                    .toString(width), Integer.toString(height));
                                            synchronized (bitmapCache) {
                                                bitmapCache.put(key, scaleBitmap);
                                            }
                                            saveBitmap(fileName, scaleBitmap, Bitmap.CompressFormat
                                                    .PNG);
                                            saveScaledBitmap(savefileName, bitmap, saveWidth,
                                                    saveHeight);

                                        } else {
                                            // A failed frame copy is reported to the listener as
                                            // null.
                                            listener.onThumbnailLoaded(videoPath, imageView, null);
                                        }
                                    }
                                    return false;
                                }
                            });

                            player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                    Logger2.debug(TAG, "play onError, i = " + i + ", i1 = " + i1);
                                    // Player errors are reported as a null bitmap through the
                                    // listener.
                                    listener.onThumbnailLoaded(videoPath, imageView, null);
                                    return false;
                                }
                            });
                            // prepareAsync returns before preparation, and results arrive through
                            // the callbacks, so this path ends with loaded false and onPostExecute
                            // stays silent.
                            player.setDataSource(videoPath);
                            player.prepareAsync();
                            player.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // onPostExecute reports the failure on the UI thread.
                            bitmap = null;
                            loaded = true;
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Reset after delivery so the flag does not carry over.
            if (loaded) {
                listener.onThumbnailLoaded(videoPath, imageView, bitmap);
                loaded = false;
            }
        }

        /**
         * Scales without filtering, then writes a PNG to the given path.
         */
        private void saveScaledBitmap(String fileName, Bitmap oriBitmap, int scaledWidth,
                                      int scaledHeight) {
            Bitmap saveBitmap = Bitmap.createScaledBitmap(oriBitmap, scaledWidth, scaledHeight,
                    false);
            saveBitmap(fileName, saveBitmap, Bitmap.CompressFormat.PNG);
        }

    }

    /**
     * Takes the platform thumbnail of the given kind, then scales and crops it to width×height;
     * the recycle option frees the intermediate bitmap.
     */
    private Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils
                .OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Keeps only the text after the last "/", so a path without a slash is used whole.
     */
    private String buildCacheKey(String filePath, String width, String height) {
        int index = filePath.lastIndexOf("/");
        String key = filePath.substring(index + 1, filePath.length()) + "_" + width +
                "_" + height;
        return key;
    }

    /**
     * Creates missing parent directories and the file, then writes at quality 100. Errors are
     * printed, not thrown, and the stream is closed in finally.
     */
    private void saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        FileOutputStream out = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            out = new FileOutputStream(fileName);
            bitmap.compress(compressFormat, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example "/sdcard/v/clip.mp4" at 320x180 gives "<thumbnail dir>/clip.mp4_320_180.png".
     */
    private String buildCachePath(String filePath, String width, String height) {
        return AppConst.thumbnailDir.getAbsolutePath() + "/" + buildCacheKey(filePath, width,
                height) + ".png";
    }
}
