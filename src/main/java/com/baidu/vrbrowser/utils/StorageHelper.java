/*
 * Chooses where offline videos are saved and keeps the shared HlsServer serving that folder.
 * getSaveDir works out both candidate folders again on each call and caches whether the card
 * folder could be made. It picks the device folder unless the stored preference selects external
 * storage and the card folder exists. Every getSaveDir call also creates the server if needed and
 * makes sure it is started, while setHLSPath changes its root.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.os.StatFs;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.hlsserver.HlsServer;

import java.io.File;
import java.io.IOException;

/**
 * 离线视频的存储位置：本机存储（filesDir/video）或外置存储卡（第二个外部文件目录下的 video）
 */
public class StorageHelper {
    private static final String VIDEO_DIR_NAME = "video";

    /**
     * 外置存储卡上的视频目录，getSaveDir 之前或没有外置卡时为 null
     */
    public static File videoSaveDirSD;
    private static boolean makeSDDirSuccess;
    /**
     * 离线 HLS 本地服务（127.0.0.1:8083），getSaveDir 或 setHLSPath 启动
     */
    private static HlsServer hlsServer;

    /**
     * 按当前选择返回视频保存目录；外置目录建不成时用本机存储。本地服务未启动时以它为根目录启动
     */
    public static File getSaveDir() {
        Context context = ProcessUtils.getAppContext();
        File phoneDir = new File(context.getFilesDir(), VIDEO_DIR_NAME);
        phoneDir.mkdirs();
        File[] dirs = context.getExternalFilesDirs(null);
        // getExternalFilesDirs lists the primary external directory first, so index 1 is the first
        // secondary volume; an entry is null when that volume is not mounted.
        if (dirs != null && dirs.length > 1 && dirs[1] != null) {
            videoSaveDirSD = new File(dirs[1], VIDEO_DIR_NAME);
            makeSDDirSuccess = videoSaveDirSD.isDirectory() || videoSaveDirSD.mkdirs();
        } else {
            videoSaveDirSD = null;
            makeSDDirSuccess = false;
        }
        // Example: the preference set to external with the card folder made gives videoSaveDirSD;
        // the same preference with no card gives phoneDir.
        File saveDir = getPhoneStorage() || !makeSDDirSuccess ? phoneDir : videoSaveDirSD;
        initHlsService(saveDir);
        return saveDir;
    }

    public static boolean getMakeSDDirSuccess() {
        return makeSDDirSuccess;
    }

    /**
     * 未选择过时为本机存储
     */
    public static boolean getPhoneStorage() {
        // Only a stored value exactly equal to STORAGE_EXTERNAL selects the card; setPhoneStorage
        // writes either STORAGE_LOCAL or STORAGE_EXTERNAL.
        return !ApplicationUtils.STORAGE_EXTERNAL.equals(
                PreferenceHelper.getInstance().getString(ApplicationUtils.LAST_STORAGE_KEY));
    }

    public static void setPhoneStorage(boolean isPhoneStorage) {
        PreferenceHelper.getInstance().putString(ApplicationUtils.LAST_STORAGE_KEY,
                isPhoneStorage ? ApplicationUtils.STORAGE_LOCAL : ApplicationUtils.STORAGE_EXTERNAL);
    }

    public static long getAvailableInternalMemorySize() {
        return availableBytes(ProcessUtils.getAppContext().getFilesDir());
    }

    /**
     * removable 为 true 时统计外置存储卡，没有外置卡时为 0
     */
    public static long getAvailableStorageMemorySize(boolean removable) {
        if (!removable) {
            return getAvailableInternalMemorySize();
        }
        return videoSaveDirSD == null ? 0 : availableBytes(videoSaveDirSD);
    }

    private static long availableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Free bytes are available blocks times block size, both long, so large volumes do not
            // overflow; a path StatFs rejects gives 0.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * 启动离线视频本地服务，根目录为当前保存目录；已启动时不重复启动
     */
    public static void initHlsService() {
        getSaveDir();
    }

    private static synchronized void initHlsService(File rootDir) {
        if (hlsServer == null) {
            // The server is created once with the first root it is given. Later calls reuse it and
            // call start again, which returns at once if it is already running.
            hlsServer = new HlsServer(AppConstants.LOCAL_HTTP_PORT, rootDir);
        }
        try {
            hlsServer.start();
        } catch (IOException e) {
            Logger2.error("StorageHelper", "initHlsService failed: " + e);
        }
    }

    /**
     * 本地服务改为提供本机存储（isPhone 为 true）或外置存储卡上的视频，未启动时启动
     */
    public static synchronized void setHLSPath(boolean isPhone) {
        File dir = new File(ProcessUtils.getAppContext().getFilesDir(), VIDEO_DIR_NAME);
        // Uses the device folder when no card folder is known, which is the case before getSaveDir
        // runs or when it found no second volume.
        if (!isPhone && videoSaveDirSD != null) {
            dir = videoSaveDirSD;
        }
        initHlsService(dir);
        hlsServer.setRootDir(dir);
    }
}
