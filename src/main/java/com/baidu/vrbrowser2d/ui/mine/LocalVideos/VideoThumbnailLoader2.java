/*
 * Loads video thumbnails on background threads and hands each result, or null, to a caller's
 * listener on the UI thread. A request goes from loadThumbnail into a ThumbnailTask. Its
 * loadBitmap checks the shared in-memory map first, then a PNG file under AppConst.thumbnailDir,
 * and only then pulls a frame from the video with IjkMediaPlayer. A freshly extracted frame is
 * written to disk, and any non-null result is stored in the map. The map and the file share one
 * key, built from the url's last path segment plus the requested width and height. Reads and
 * writes of the map lock on it because several tasks can run at once on the thread pool.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.application.VRApplication;
import com.baidu.vrbrowser2d.constant.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Process-wide singleton that loads video thumbnails off the UI thread and keeps them in a memory
 * map and as PNG files on disk. The map drops the least recently used thumbnails once they fill an
 * eighth of the heap.
 */
public class VideoThumbnailLoader2 {
    private static final String TAG = "VideoThumbnailLoader2";

    private static VideoThumbnailLoader2 INSTANCE = new VideoThumbnailLoader2();
    /**
     * Capacity and sizeOf both count kilobytes, so the limit is maxMemory / 8 in KB; a 256 MB heap
     * gives 32768 KB, about 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Weight of one entry in KB, rounded down; a 120x90 bitmap at 4 bytes per pixel is
            // 43200 bytes, so it weighs 42.
            return bitmap.getByteCount() / 1024;
        }
    };

    public static VideoThumbnailLoader2 getInstance() {
        return INSTANCE;
    }

    private VideoThumbnailLoader2() {
    }

    /**
     * Returns at once; the listener runs later on the UI thread. If creating or starting the task
     * throws, the error is only logged and the listener is never called. THREAD_POOL_EXECUTOR lets
     * several thumbnails load in parallel, and AsyncTask requires this call to come from the UI
     * thread.
     */
    public void loadThumbnail(String url, ImageView imageView, int mWidth, int mHeight, ThumbnailListener listener) {
        try {
            ThumbnailTask task = new ThumbnailTask(url, imageView, mWidth, mHeight, listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Logger2.error(TAG, "thumbnailload exception:" + e.getMessage());
        }
    }


    /**
     * Opens the local file as a player data source and asks the player for a frame; an IOException
     * from setDataSource leaves the result null.
     */
    private Bitmap createVideoThumbnail(String path, int width, int height, int mKind) {
        Bitmap bitmap = null;
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        try {
            ijkMediaPlayer.setDataSource(VRApplication.getAppContext(), Uri.fromFile(new File(path)));
            bitmap = ijkMediaPlayer.getThumbnail();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the player's resources are freed even when setDataSource
            // fails.
            ijkMediaPlayer.release();
        }
        return bitmap;
    }

    /**
     * The url and view are passed back unchanged, so one listener can serve many requests and tell
     * them apart.
     */
    public interface ThumbnailListener {
        void onThumbnailLoaded(String url, ImageView imageView, Bitmap bitmap);
    }

    /**
     * One request, captured at construction and read on a worker thread; each task instance runs
     * only once.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView imageView;
        private final ThumbnailListener listener;
        private final int width;
        private final int height;

        public ThumbnailTask(String url, ImageView imageView, int mWidth, int mHeight, ThumbnailListener listener) {
            this.url = url;
            this.imageView = imageView;
            this.width = mWidth;
            this.height = mHeight;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        // Looks up the memory cache first, then the PNG file cache, and finally extracts a new thumbnail.
        protected Bitmap loadBitmap(Void[] params) {
            // A null or empty url skips both caches and yields null.
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(url)) {
                String cacheKey = buildCacheKey(url, Integer.toString(width), Integer.toString(height));
                synchronized (thumbnailCache) {
                    bitmap = thumbnailCache.get(cacheKey);
                }
                // A recycled bitmap counts as a miss and is loaded again.
                if (bitmap == null || bitmap.isRecycled()) {
                    String cacheFilePath = getCacheFilePath(url, Integer.toString(width), Integer.toString(height));
                    File cacheFile = new File(cacheFilePath);
                    if (cacheFile == null || !cacheFile.exists()) {
                        // No file on disk: extract a new frame and write it as PNG so later loads,
                        // even after a restart, can skip extraction.
                        bitmap = createVideoThumbnail(url, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
                        if (bitmap != null) {
                            saveBitmap(cacheFilePath, bitmap, Bitmap.CompressFormat.PNG);
                        }
                    } else {
                        try {
                            // decodeFile returns null for an unreadable or corrupt file, which
                            // triggers a new extraction that overwrites that file.
                            bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                            if (bitmap == null) {
                                bitmap = createVideoThumbnail(url, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
                                saveBitmap(cacheFilePath, bitmap, Bitmap.CompressFormat.PNG);
                            }
                        } catch (OutOfMemoryError oom) {
                            oom.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        synchronized (thumbnailCache) {
                            // Stored under the same key, replacing any recycled entry found above.
                            thumbnailCache.put(cacheKey, bitmap);
                        }
                    }
                }
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread via onPostExecute; listener must not be null.
         */
        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);
            listener.onThumbnailLoaded(url, imageView, result);
        }
    }

    /**
     * Uses only the text after the last '/': "/sdcard/a/clip.mp4" at 120x90 gives
     * "clip.mp4_120_90", so files with the same name in different folders share one key.
     */
    private String buildCacheKey(String url, String width, String height) {
        String cacheKey;
        int idx = url.lastIndexOf("/");
        cacheKey = url.substring(idx + 1, url.length()) + "_" + width + "_" + height;
        return cacheKey;
    }

    /**
     * Creates missing parent folders first; quality 100 has no effect for lossless PNG. Errors are
     * only printed, so the caller gets no signal when the write fails.
     */
    private void saveBitmap(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream outStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            outStream = new FileOutputStream(filePath);
            bitmap.compress(format, 100, outStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same key as the memory map, for example thumbnailDir + "/clip.mp4_120_90.png".
     */
    private String getCacheFilePath(String url, String width, String height) {
        String cacheKey = buildCacheKey(url, width, height);
        return AppConst.thumbnailDir.getAbsolutePath() + "/" + cacheKey + ".png";
    }
}
