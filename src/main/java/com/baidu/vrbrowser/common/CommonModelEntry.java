/*
 * Lazily builds and owns the app's shared model services behind one process-wide singleton. init
 * creates the folders, configures and starts the request layer, heartbeat and download database,
 * then calls each lazy getter so every component exists and has run its own init. unInit tears
 * these components down and nulls them. All getters and both lifecycle methods lock on the
 * instance, and because Java monitors are reentrant, init can call the getters while holding that
 * lock. A getter called before init or after unInit builds and initializes a fresh component on
 * the spot.
 */
package com.baidu.vrbrowser.common;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.common.cachesize.CacheSizeManager;
import com.baidu.vrbrowser.common.cachesize.CacheSizeManagerImpl;
import com.baidu.vrbrowser.common.device.UserDeviceConfig;
import com.baidu.vrbrowser.common.device.UserDeviceConfigImpl;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManagerImpl;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.TSDownloadManager;
import com.baidu.vrbrowser.common.unity.UnityModule;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.common.videolist.VideoListConfigImpl;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.client.HeartbeatClient;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.e.TimeLogger;

public class CommonModelEntry {
    private static final String TAG = "CommonModelEntry";
    /**
     * Volatile so the double-checked read in getInstance never sees a partly constructed instance.
     */
    private static volatile CommonModelEntry instance;

    /**
     * Guarded by the instance lock; it turns a repeated init or unInit into a no-op until the
     * opposite call has run.
     */
    private boolean initialized = false;

    // 设备配置
    private UserDeviceConfig userDeviceConfig;

    // 在线资源缓存数据管理
    private OnlineResourceManager onlineResourceManager;

    private UnityModule unityDataModel;

    // 视频列表配置
    private VideoListConfig videoListConfig;

    // 垃圾数据缓存管理
    private CacheSizeManager cacheDataManager;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static CommonModelEntry getInstance() {
        if (instance == null) {
            synchronized (CommonModelEntry.class) {
                if (instance == null) {
                    instance = new CommonModelEntry();
                }
            }
        }
        return instance;
    }

    public void init() {
        synchronized (this) {
            if (initialized) {
                return;
            }
            Logger2.debug(TAG, "modelentry-init begin.");
            // Records the elapsed time of each step below under the label passed to addSplit, and
            // prints them all with dump once init completes.
            TimeLogger timeLogger = new TimeLogger("commonmodel-init");
            // 创建文件夹
            FileHelper.initDirs();
            timeLogger.addSplit("FileHelper init");

            initAppState();
            timeLogger.addSplit("initDownloadManager");

            // This and the later getter calls are made only for their side effect of creating and
            // initializing the component; the returned reference is discarded.
            getOnlineResourceManager();
            timeLogger.addSplit("getOnlineResourceManager");

            initHeartbeat();
            timeLogger.addSplit("initCacheModel");

            DownloadDbManager.getInstance().init();
            timeLogger.addSplit("DBHelper init");

            getUserDeviceConfig();
            timeLogger.addSplit("getUserDeviceConfig");

            getUnityDataModel();
            timeLogger.addSplit("getUnityDataModel");

            getVideoListConfig();
            timeLogger.addSplit("getVideoListConfig");

            getCacheDataManager();
            timeLogger.addSplit("getCacheDataManager");

            // Set only after every step returns; if a step throws, the flag stays false, and the
            // next init call starts over and repeats the steps already done.
            initialized = true;
            timeLogger.dump();
            Logger2.debug(TAG, "modelentry-init end.");
        }
    }

    public void unInit() {
        synchronized (this) {
            if (!initialized) {
                return;
            }
            // Cleared before any teardown, so a later init can run again even if a release step
            // below throws.
            initialized = false;

            Logger2.debug(TAG, "modelentry-unInit begin.");

            // Each component is released and nulled, so the next getter call builds and
            // initializes a new one.
            if (userDeviceConfig != null) {
                userDeviceConfig.unInit();
                userDeviceConfig = null;
            }

            if (onlineResourceManager != null) {
                onlineResourceManager.unInit();
                onlineResourceManager = null;
            }

            if (unityDataModel != null) {
                unityDataModel.unInit();
                unityDataModel = null;
            }

            if (videoListConfig != null) {
                videoListConfig.unInit();
                videoListConfig = null;
            }

            releaseAppState();

            stopHeartbeat();

            if (cacheDataManager != null) {
                cacheDataManager.unInit();
                cacheDataManager = null;
            }
            Logger2.debug(TAG, "modelentry-unInit end.");
        }
    }

    /**
     * The first caller constructs the implementation and runs its init under the instance lock;
     * later callers get the same object until unInit nulls it.
     */
    public OnlineResourceManager getOnlineResourceManager() {
        synchronized (this) {
            if (onlineResourceManager == null) {
                onlineResourceManager = new OnlineResourceManagerImpl();
                onlineResourceManager.init();
            }
            return onlineResourceManager;
        }
    }

    /**
     * Same lazy create-and-init pattern as getOnlineResourceManager.
     */
    public UserDeviceConfig getUserDeviceConfig() {
        synchronized (this) {
            if (userDeviceConfig == null) {
                userDeviceConfig = new UserDeviceConfigImpl();
                userDeviceConfig.init();
            }
            return userDeviceConfig;
        }
    }

    /**
     * Private, so only init creates this component, which is why init calls it explicitly.
     */
    private UnityModule getUnityDataModel() {
        synchronized (this) {
            if (unityDataModel == null) {
                unityDataModel = new UnityModule();
                unityDataModel.init();
            }
            return unityDataModel;
        }
    }

    /**
     * Same lazy create-and-init pattern as getOnlineResourceManager.
     */
    public VideoListConfig getVideoListConfig() {
        synchronized (this) {
            if (videoListConfig == null) {
                videoListConfig = new VideoListConfigImpl();
                videoListConfig.init();
            }
            return videoListConfig;
        }
    }

    /**
     * Same lazy create-and-init pattern as getOnlineResourceManager.
     */
    public CacheSizeManager getCacheDataManager() {
        synchronized (this) {
            if (cacheDataManager == null) {
                cacheDataManager = new CacheSizeManagerImpl();
                cacheDataManager.init();
            }
            return cacheDataManager;
        }
    }

    //init download manager
    private void initAppState() {

        // Run state comes from the stored version code; only the first run of a fresh install
        // passes true as the last common parameter.
        ApplicationUtils.AppRunState eAppRunState = ApplicationUtils.getAppRunStateByVersionCode(BaseApplication.getAppContext());

        RequestManager.getInstance().setCommonParams(SystemUtils.getCuid(),
                BaseApplication.getAppId(), ApplicationUtils.getVersionCode(BaseApplication.getAppContext()),
                eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall);

        // The common parameters are set before init, so the request manager starts with them
        // already in place.
        RequestManager.getInstance().init(BaseApplication.getAppContext());
    }

    private void releaseAppState() {
        RequestManager.getInstance().release();
    }

    private void stopHeartbeat() {
        HeartbeatManager.getInstance().stop();
    }

    private void initHeartbeat() {
        // API URLs are chosen from the supply type, and test mode is set, before the heartbeat
        // client is initialized and the heartbeat manager started; cloud config is initialized
        // last.
        ApiConfig.initApiUrls(SupplyHelper.isSupplyTypeZero());
        HeartbeatClient.setTestMode(SupplyHelper.isLegacySupply());
        // 初始化统计服务
        HeartbeatClient.init(BaseApplication.getAppContext());
        HeartbeatManager.getInstance().start();
        CloudConfigManager.init();
    }

    /**
     * Returns the process-wide download manager singleton; this entry neither creates nor releases
     * it.
     */
    public TSDownloadManager getTsDownloadManager() {
        return TSDownloadManager.getInstance();
    }
}
