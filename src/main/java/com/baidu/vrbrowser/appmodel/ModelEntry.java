/*
 * Process-wide singleton that starts and stops the app's model services and tells the rest of the
 * app when preloading is done. init registers it on the default EventBus, starts the push service,
 * initializes the operation and panorama managers and subscribes to image loads; unInit undoes
 * this, and the initialized flag makes repeated calls do nothing. Preload completion needs two
 * signals, a feeds-updated event and an image load after resetImageReady, and posts a
 * MessageHolder on the EventBus once both flags hold. The feeds source and push service are
 * created lazily under the instance lock.
 */
package com.baidu.vrbrowser.appmodel;

import android.graphics.Bitmap;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.appmodel.model.feeds.impl.MainFeedsDataSourceImpl;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager2;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager3;
import com.baidu.vrbrowser.appmodel.model.panorama.PanoramaImageManager;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationManager2;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationService;
import com.baidu.vrbrowser.common.message.MessageHolder;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModelEntry implements ImageLoader.ImageLoadListener {

    /**
     * Makes init and unInit take effect only on a real state change; it is only read and written
     * inside synchronized(this).
     */
    private boolean initialized = false;

    private static volatile ModelEntry instance = null;

    private FeedsDataSource feedsDataSource;

    private PushNotificationService pushService;

    private final String TAG = getClass().getSimpleName();

    /**
     * Starts true, so unless resetImageReady is called only the feeds event is needed for preload
     * completion.
     */
    private boolean imageReady = true;

    /**
     * Set by the first feeds-updated event and never cleared here, so a later startPreload with
     * imageReady true posts completion again at once.
     */
    private boolean preloadFinished = false;


    /**
     * Makes an image load a required step: after this call a feeds event sets preloadFinished but
     * posts nothing, and the next onImageLoaded flips imageReady and posts.
     */
    public void resetImageReady(){
        imageReady = false;
    }

    public static ModelEntry getInstance() {
        if (instance == null) {
            synchronized (ModelEntry.class) {
                if (instance == null) {
                    instance = new ModelEntry();
                }
            }
        }

        return instance;
    }

    public void init() {

        synchronized (this) {
            if (!initialized) {
                Logger2.debug(TAG, "modelentry-init begin.");
                // 注册事件接收器
                EventBus.getDefault().register(this);

                getPushService().init();
                getPushService().start();

                OperationManager2.getInstance().init();

                OperationManager3.getInstance().init();

                PanoramaImageManager.getInstance().init();

                initialized = true;
                Logger2.debug(TAG, "modelentry-init end.");
                ImageLoader.getInstance().attachObserver(this);
            }
        }
    }

    public void unInit() {
        synchronized (this) {
            if (initialized) {
                // Cleared first; the feeds source is dropped below so the next getFeedsDataSource
                // builds a new one, while the push service instance is kept and reused by a later
                // init.
                initialized = false;
                Logger2.debug(TAG, "modelentry-unInit begin.");
                getPushService().stop();
                getPushService().unInit();

                EventBus.getDefault().unregister(this);

                if(feedsDataSource!=null) {
                    feedsDataSource.unInit();
                    feedsDataSource = null;
                }

                ImageLoader.getInstance().detachObserver(this);

                PanoramaImageManager.getInstance().release();
                Logger2.debug(TAG, "modelentry-unInit end.");
            }
        }
    }


    public void startPreload() {
        synchronized (this) {
            getFeedsDataSource().load();
            // Covers the case where both signals arrived before this call; otherwise the post
            // comes from onPreloadFinished or onImageLoaded.
            if (isPreloadReady()) {
                postPreloadFinished();
            }
        }
    }


    public FeedsDataSource getFeedsDataSource() {
        synchronized (this) {
            if (feedsDataSource == null) {
                feedsDataSource = new MainFeedsDataSourceImpl();
                feedsDataSource.init();
            }
            return feedsDataSource;
        }
    }

    public UserManager getUserManager(){
        synchronized (this){
            return UserManager.getInstance();
        }
    }

    public PushNotificationService getPushService() {
        synchronized (this) {
            if (pushService == null) {
                pushService = new PushNotificationManager2();
                pushService.init();
            }
            return pushService;
        }
    }

    /**
     * Runs on whichever thread posts the network event; it only pauses downloads and never resumes
     * them when wifi returns.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(NetworkChangedEvent connectivityChangedEvent) {
        // Defaults to true when unset, so downloads are paused off wifi unless the user turned
        // the option off.
        boolean cacheOnlyWhenWifi = PreferenceHelper.getInstance().getBooleanOrDefault(PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true);
        if (cacheOnlyWhenWifi && !NetworkUtils.isWifi()) {
            RequestManager.getInstance().pauseAllDownloadTasks();
        }
    }

    /**
     * Delivered on the main thread; only the first feeds event counts toward preload completion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreloadFinished(FeedsDataSource.FeedsUpdatedEvent preoladEvent) {
        if(!preloadFinished) {
            preloadFinished = true;
            if (isPreloadReady()) {
                postPreloadFinished();
            }
        }
    }

    @Override
    public void onImageLoaded(Bitmap bm) {
        if(!imageReady){
            imageReady = true;
            if(isPreloadReady()){
                postPreloadFinished();
            }
        }
    }

    private boolean isPreloadReady() {
        boolean bRes = false;
        if (imageReady && preloadFinished) {
            bRes = true;
        }
        return bRes;
    }

    private void postPreloadFinished() {
        EventBus.getDefault().post(new MessageHolder("preload finished!"));
    }

}
