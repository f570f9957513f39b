/*
 * Decodes a bitmap off the main thread from either a resource id or a file path, whichever of
 * setResource or setPath was called last; one of them must be called before start, since
 * decodeImage switches on resourceType. start() cancels any running task and launches a fresh
 * ImageLoadTask. The decoded bitmap is cached in that task and, in onPostExecute, handed to the
 * listener registered at that moment. requestBitmap delivers the cached bitmap at once if one
 * exists, starts a load if there is no task, and otherwise only records the listener for later
 * delivery. stop() cancels the task and drops both the task and the listener.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.BitmapSampler;

public class PanoramaImageLoader {

    private static final String TAG = "PanoramaImageLoader";

    enum ResourcesType {
        kId,
        kPath
    }

    private Resources resources;
    private Integer resourceId;
    private String path;
    private ResourcesType resourceType;
    private OnImageLoadedListener listener;

    private ImageLoadTask task = null;

    public void setPath(String path) {
        this.path = path;
        resourceType = ResourcesType.kPath;
    }

    public void setResource(Resources resources, Integer id) {
        this.resources = resources;
        this.resourceId = id;
        this.resourceType = ResourcesType.kId;
    }

    public void start() {
        Logger2.debug(TAG, String.format("start"));

        // The old task is cancelled so that, as with any cancelled AsyncTask, it gets onCancelled
        // instead of onPostExecute and cannot deliver a stale bitmap.
        if (task != null) {
            Logger2.debug(TAG, String.format("InnerAsyncTask is not null, Cancel Task"));
            task.cancel2();
            // an AsyncTask can only be executed once
            task = new ImageLoadTask();
        }
        else {
            task = new ImageLoadTask();
        }
        task.prepare();
        task.execute();
    }

    /**
     * Three cases: a task with a cached bitmap calls the listener synchronously; a task still
     * running stores the listener for deliverBitmap; no task calls start().
     */
    public void requestBitmap(OnImageLoadedListener l) {
        this.listener = l;
        if (task != null) {
            Bitmap bitmap = task.getBitmap();
            if (bitmap != null) {
                listener.onImageLoaded(bitmap);
            }
        }
        else {
            start();
        }
        Logger2.debug(TAG, String.format("getBp error mTask is null"));
    }

    public void stop() {
        Logger2.debug(TAG, String.format("stop"));
        if (task != null) {
            task.cancel2();
        }
        // With the task cleared, the next requestBitmap starts a new load.
        task = null;
        listener = null;
    }

    public class ImageLoadTask extends  AsyncTask<Void, Void, Bitmap> {

        private static final String TAG = "InnerAsyncTask";
        private Bitmap bitmap = null;

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap bp) {
            // Runs on the main thread and is skipped once the task is cancelled.
            deliverBitmap(bp);
        }

        public void prepare() {

        }

        /**
         * cancel(true) may interrupt a running decode. Clearing bitmap makes getBitmap() return
         * null afterward.
         */
        public void cancel2() {
            this.cancel(true);
            bitmap = null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        protected Bitmap decodeImage(Void... params) {
            Bitmap bm = null;
            switch (resourceType) {
                case kId:
                    bm = decodeResource();
                    break;
                case kPath:
                    bm = decodeFile();
                    break;
            }
            return bm;
        }

        protected void deliverBitmap(Bitmap bp) {
            super.onPostExecute(bp);
            // A failed decode leaves the cache empty and does not notify the listener.
            if (bp != null) {
                bitmap = bp;
                if (listener != null) {
                    listener.onImageLoaded(bp);
                }
            }
        }

        /**
         * The first attempt decodes at full size. Any Throwable, including OutOfMemoryError,
         * triggers one retry with sampled options, and null is returned if that also fails.
         */
        private Bitmap decodeResource() {
            Bitmap bm = null;
            BitmapFactory.Options options = createOptions(false);
            try {
                bm = BitmapFactory.decodeResource(resources, resourceId, options);
            } catch (Throwable e) {
                Logger2.debug(TAG, String.format("Bitmap decodeResource catch error"));
                e.printStackTrace();
                try {
                    bm = BitmapFactory.decodeResource(resources, resourceId, createOptions(true));
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            return bm;
        }

        /**
         * Same full-size-then-sampled retry as decodeResource, but reading from path.
         */
        private Bitmap decodeFile() {
            Bitmap bm = null;
            BitmapFactory.Options options = createOptions(false);
            try {
                bm = BitmapFactory.decodeFile(path, options);
            } catch (Throwable e) {
                Logger2.debug(TAG, String.format("Bitmap decodeResource catch error"));
                e.printStackTrace();
                try {
                    bm = BitmapFactory.decodeFile(path, createOptions(true));
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            return bm;

        }

        private BitmapFactory.Options createOptions(boolean compatible) {
            return compatible?createSampledOptions():createDefaultOptions();
        }

        private BitmapFactory.Options createDefaultOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // inScaled false stops density scaling, so resources decode at their stored pixel
            // size.
            options.inScaled = false;
            options.inJustDecodeBounds = false;

            return options;
        }

        /**
         * The first pass, with inJustDecodeBounds true, reads only the image dimensions. The
         * sample size is then chosen against twice the screen size, e.g. a 1080x1920 screen gives
         * a 2160x3840 target.
         */
        private BitmapFactory.Options createSampledOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds=true;

            switch (resourceType) {
                case kId:
                    BitmapFactory.decodeResource(resources, resourceId, options);
                    break;
                case kPath:
                    BitmapFactory.decodeFile(path, options);
                    break;
            }

            DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
            int nWidth = dm.widthPixels;
            int nHeight = dm.heightPixels;

            nWidth = nWidth * 2;
            nHeight = nHeight * 2;

            int nSampleSize = BitmapSampler.calculateInSampleSize(options, nWidth, nHeight);
            options.inSampleSize = nSampleSize;
            options.inScaled = false;
            options.inJustDecodeBounds = false;
            Logger2.debug(TAG, "BitmapFactory inSampleSize:"+options.inSampleSize);
            return options;
        }

    }

    /**
     * Called either synchronously inside requestBitmap or from onPostExecute on the main thread.
     */
    public interface OnImageLoadedListener {
        public void onImageLoaded(Bitmap bp);
    }
}
