/*
 * Keeps one shared loader that decodes a single bitmap in the background and hands it to
 * registered listeners. The source is an app resource id, a file path, or the path of an
 * OperationBean, and the bitmap is downsampled toward a requested size. Callers set the source
 * bean, the size and the observers, then call exec. Each exec cancels any running task and starts
 * a new ImageLoadTask, which decodes off the main thread, stores its result and passes it to every
 * listener in onPostExecute. getBitmap reads the latest task's stored result, and release cancels
 * the task and clears the source and the observers. The task reads the outer srcBean, width,
 * height and observers when it runs, so changing them after exec affects the decode already in
 * progress.
 */
package com.baidu.vrbrowser.appmodel.model.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.OperationBean;
import com.baidu.vrbrowser.utils.BitmapSampler;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载器单例模式
 */
public class ImageLoader {

    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static ImageLoader instance = null;
    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The task started by the latest exec; getBitmap reads its result and the next exec or release
     * cancels it.
     */
    private ImageLoadTask task = null;
    private LoaderSrcBean srcBean;
    private boolean firstLoad = true;
    /**
     * Requested target size in pixels, zero until setSize is called; buildOptions doubles both for
     * panoramic images before computing the sample size.
     */
    private int height = 0;
    private int width = 0;

    public void setSrcBean(LoaderSrcBean srcBean) {
        this.srcBean = srcBean;
    }

    public LoaderSrcBean getSrcBean() {
        return srcBean;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public boolean isFirstLoad() {
        return this.firstLoad;
    }

    /**
     * Takes height first and width second, the reverse of the usual order.
     */
    public void setSize(final int height, final int width) {
        this.height = height;
        this.width = width;
    }

    private static final String TAG = "ImageLoaderTaskObserver";

    /**
     * Listeners are called in insertion order; being a List, a listener added twice is called
     * twice, and detachObserver removes only its first occurrence.
     */
    private final List<ImageLoadListener> observers
            = new ArrayList<ImageLoadListener>();

    public void attachObserver(ImageLoadListener observer) {
        Logger2.debug(TAG, String.format("attachObserver"));
        observers.add(observer);
    }

    public void detachObserver(ImageLoadListener observer) {
        Logger2.debug(TAG, String.format("detachObserver"));
        observers.remove(observer);
    }

    /**
     * Cancelling the previous task stops AsyncTask from running its onPostExecute, so an older,
     * slower decode can never reach the observers after a newer exec.
     */
    public void exec() {
        Logger2.debug(TAG, String.format("exec"));
        if (task != null) {
            Logger2.debug(TAG,
                    String.format("InnerAsyncTask is not null, Cancel Task"));
            task.cancelTask();
        }
        task = new ImageLoadTask();
        task.execute();
    }

    /**
     * Returns null if exec was never called or release cleared the task, while the current task is
     * still decoding, or when the decode produced no bitmap.
     */
    public Bitmap getBitmap() {
        Bitmap bp = null;
        if (task != null) {
            bp = task.getBitmap();
        }
        else {
            Logger2.debug(TAG,
                    String.format("getBp error mTask is null"));
        }
        return bp;
    }

    /**
     * After release, a new source bean and new observers must be set before the next exec;
     * otherwise loadBitmap returns null and no one is notified.
     */
    public void release() {
        Logger2.debug(TAG, String.format("release"));
        if (task != null) {
            task.cancelTask();
        }
        task = null;
        srcBean = null;
        observers.clear();
    }

    private static final long MAX_BYTES = 3000000;

    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private static final String TAG = "InnerAsyncTask";
        private Bitmap bitmap = null;

        @Override
        protected Bitmap doInBackground(Void... params) {
            return this.loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.onBitmapLoaded(result);
        }

        /**
         * cancel(true) may interrupt the background decode; clearing bitmap makes getBitmap return
         * null for this task from now on.
         */
        public void cancelTask() {
            cancel(true);
            bitmap = null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Returns null when no source bean is set; otherwise the source type picks one decoder,
         * and each decoder first builds its sampling options with buildOptions.
         */
        protected Bitmap loadBitmap(Void... params) {
            if (srcBean == null) {
                return null;
            }
            Bitmap bitmap = null;
            LoaderSrcBean.ImageSrcType srcType = srcBean.getSrcType();
            switch (srcType) {
                case kSID: {
                    bitmap = loadFromResource();
                    break;
                }
                case kSPath:{
                    bitmap = loadFromFile();
                    break;
                }
                case kSAd:{
                    bitmap = loadFromAd();
                    break;
                }
                default:
                    break;
            }
            return bitmap;
        }

        /**
         * Reached only from onPostExecute, which AsyncTask runs on the main thread and only for a
         * task that was not cancelled; a null result is dropped without calling any listener.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (null != bitmap)
            {
                this.bitmap = bitmap;
                for(ImageLoadListener l: observers)
                {
                    l.onImageLoaded(bitmap);
                }
            }
        }

        private Bitmap loadFromResource() {
            if (srcBean == null) {
                return null;
            }
            Bitmap bitmap = null;

            BitmapFactory.Options bfOptions = buildOptions();

            // Catching Throwable also covers an OutOfMemoryError from a large decode, which then
            // yields a null bitmap instead of ending the task with an error.
            try {
                bitmap = BitmapFactory.decodeResource(srcBean.getResources(),
                        srcBean.getResId(), bfOptions);
            } catch (Throwable e) {
                Logger2.debug(TAG,
                        String.format("Bitmap decodeResource catch error"));
                e.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap loadFromFile() {
            if (srcBean == null) {
                return null;
            }
            Bitmap bitmap = null;

            BitmapFactory.Options bfOptions = buildOptions();
            try {
                    bitmap = BitmapFactory.decodeFile(srcBean.getPath(), bfOptions);
            } catch (Throwable e) {
                    Logger2.debug(TAG,
                            String.format("Bitmap decodeResource catch error"));
                    e.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap loadFromAd() {
            if (srcBean == null) {
                return null;
            }
            Bitmap bitmap = null;

            BitmapFactory.Options bfOptions = buildOptions();
            try {
                // If no ad bean is set, bean.getPath throws a NullPointerException, which the
                // catch below turns into a null bitmap.
                OperationBean bean = srcBean.getAdBean();
                bitmap = BitmapFactory.decodeFile(bean.getPath(), bfOptions);
            } catch (Throwable e) {
                Logger2.debug(TAG,
                        String.format("Bitmap decodeResource catch error"));
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Two-pass decode: with inJustDecodeBounds set, the first decode only fills outWidth and
         * outHeight without allocating pixels; the sample size is then computed and the flag
         * cleared, so the same options drive the real decode and the source is read twice.
         */
        public BitmapFactory.Options buildOptions() {
            if (srcBean == null) {
                return null;
            }
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inJustDecodeBounds = true;

            LoaderSrcBean.ImageSrcType srcType = srcBean.getSrcType();
            switch (srcType) {
                case kSID: {
                    BitmapFactory.decodeResource(srcBean.getResources(),
                            srcBean.getResId(), bfOptions);
                    break;
                }
                case kSPath:{
                    String path = srcBean.getPath();
                    BitmapFactory.decodeFile(path, bfOptions);
                    break;
                }
                case kSAd:{
                    OperationBean bean = srcBean.getAdBean();
                    if (bean != null)
                        BitmapFactory.decodeFile(bean.getPath(), bfOptions);
                    break;
                }
                default:
                    break;
            }

            int reqWidth = width;
            int reqHeight = height;

            // Example: after setSize(1080, 1920), a panoramic image asks the sampler for 3840 by
            // 2160, while a normal image asks for 1920 by 1080.
            if (srcBean.getImageType() == LoaderSrcBean.ImageType.kPanoramicImage) {
                reqWidth *= 2;
                reqHeight *= 2;
            }
            int sampleSize = BitmapSampler.calculateInSampleSize(bfOptions,reqWidth,reqHeight);
            bfOptions.inSampleSize = sampleSize;
            // Turning off inScaled stops resource decodes from being scaled by screen density, so
            // only inSampleSize decides the decoded size.
            bfOptions.inScaled = false;
            bfOptions.inJustDecodeBounds = false;

            Logger2.debug(TAG, "BitmapFactory inSampleSize:"
                    + bfOptions.inSampleSize);
            return bfOptions;
        }
    }

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bp);
    }
}
