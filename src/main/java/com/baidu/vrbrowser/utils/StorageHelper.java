package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.os.StatFs;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;

import java.io.File;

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
     * 按当前选择返回视频保存目录；外置目录建不成时用本机存储
     */
    public static File getSaveDir() {
        Context context = ProcessUtils.getAppContext();
        File phoneDir = new File(context.getFilesDir(), VIDEO_DIR_NAME);
        phoneDir.mkdirs();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null) {
            videoSaveDirSD = new File(dirs[1], VIDEO_DIR_NAME);
            makeSDDirSuccess = videoSaveDirSD.isDirectory() || videoSaveDirSD.mkdirs();
        }
        return getPhoneStorage() || !makeSDDirSuccess ? phoneDir : videoSaveDirSD;
    }

    public static boolean getMakeSDDirSuccess() {
        return makeSDDirSuccess;
    }

    /**
     * 未选择过时为本机存储
     */
    public static boolean getPhoneStorage() {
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
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
