/*
 * Measures and empties two fixed sets of folders: app data (internal cache, files, databases,
 * shared preferences, external cache and the video save folder) and the common and panorama cache
 * folders. init fills both lists. The getters sum sizes on the calling thread, while the request
 * and clear methods do their work on AsyncTask's serial background executor and call the callback
 * on that thread. formatSize turns each byte total into text.
 */
package com.baidu.vrbrowser.common.cachesize;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.b.AppConstants;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CacheSizeManagerImpl implements CacheSizeManager {

    private Context context;
    /**
     * Filled only by init, so getters called before init see empty lists and report "0.0Byte";
     * each init call appends the folders again.
     */
    private List<File> dataDirs = new ArrayList<File>();
    private List<File> cacheDirs = new ArrayList<File>();

    @Override
    public void init() {
        context = BaseApplication.getAppContext();
        // The databases and shared_prefs folders are found under the /data/data/ path built from
        // the package name.
        String dataPath = "/data/data/" + context.getPackageName();
        dataDirs.add(context.getCacheDir());
        dataDirs.add(context.getFilesDir());
        dataDirs.add(new File(dataPath + "/databases"));
        dataDirs.add(new File(dataPath + "/shared_prefs"));
        // The external cache is added only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dataDirs.add(context.getExternalCacheDir());
        }

        // The video save folder is optional and is skipped when null.
        if (null != StorageHelper.videoSaveDirSD)
        {
        	dataDirs.add(StorageHelper.videoSaveDirSD);
        }

        cacheDirs.add(AppConstants.COMMON_DIR_FILE);
        cacheDirs.add(AppConstants.PANORAMA_DIR_FILE);
    }

    @Override
    public void unInit() {
    }


    @Override
    public String getCacheSizeText() {
        long size = 0;
        for (File file : cacheDirs) {
            if (file != null)
                size += calculateFileSize(file);
        }
        return formatSize(size);
    }
    
    @Override
    public String getAppDataSizeText() {
        long size = 0;
        for (File file : dataDirs) {
            if (file != null)
                size += calculateFileSize(file);
        }
        return formatSize(size);
    }

    @Override
    public void requestAppDataSizeText(final SizeTextCallback mCallback) {
        // Sizing can walk large trees, so it runs off the caller's thread, and the callback is
        // invoked on that background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onResult(getAppDataSizeText());
                }
            }
        });
    }

    @Override
    public void clearAppData(final SizeCallback mCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is printed, and the callback is then not called.
                try {
                    long size = 0;
                    for (File file : dataDirs) {
                        if (file != null)
                            size += measureAndDeleteFile(file);
                    }
                    // Cached preference instances are dropped after their backing folders have
                    // been cleared.
                    PreferenceHelper.clearAllInstances();
                    if (mCallback != null) {
                        mCallback.onSizeCalculated(size, formatSize(size));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as clearAppData, but for the cache directories: deletes their contents and reports
     * the size deleted.
     */
    @Override
    public void clearCache(final SizeCallback mCallback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long size = 0;
                    for (File file : cacheDirs) {
                        if (file != null)
                            size += measureAndDeleteFile(file);
                    }

                    if (mCallback != null) {
                        mCallback.onSizeCalculated(size, formatSize(size));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The size is taken before clearing, so the reported figure is what the folder held, whether
     * or not every file was removed.
     */
    private long measureAndDeleteFile(File file) {
        long fileSize = calculateFileSize(file);
        FileHelper.clearDirectory(file);
        return fileSize;
    }

    /**
     * 将字节数转换为带KB MB GB的显示形式
     */
    private static String formatSize(double size) {

        // The size is divided by 1024 at each step, and the first unit whose value is below 1024
        // is used, rounded half up to two places. For example, 500 gives "500.0Byte", 1536 gives
        // 1.5 and so "1.50KB", and 3145728 gives "3.00MB".
        String result = size + "Byte";

        double kiloByte = size / 1024;
        if (kiloByte < 1) {// 范围 0-1k
            return result;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {// 范围 1k-1M
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kiloByte));
            result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            return result;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {// 范围 1M-1GB
            BigDecimal bigDecimal = new BigDecimal(Double.toString(megaByte));
            result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            return result;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {// 范围 1G-1TB
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gigaByte));
            result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
            return result;
        }
        BigDecimal bigDecimal = new BigDecimal(teraBytes);
        result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        return result;
    }

    /**
     * 取得文件夹大小
     */
    private static long calculateFileSize(File file) {
        // Recurses into subfolders and adds file lengths. For a plain file or a missing path,
        // listFiles returns null; the resulting exception is caught and 0 is returned. An error
        // partway through keeps the sum counted so far.
        long size = 0;
        try {
            if (null != file) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + calculateFileSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
