/*
 * Wraps one app's detail bean together with its download, turning download callbacks into changes
 * of bean status and size and passing each change to registered AppTaskListeners. On construction
 * it attaches its callback to any download RequestManager already has for the bean's URL. start
 * either begins a new download to the APK path or resumes the existing one. downloadTask is
 * assigned under lock and is set to null on error, so the next start creates a fresh download.
 * Static helpers build the APK path from the bean id and install or launch the app.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.DownloadTask;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppTask {
    public interface AppTaskListener {
        void onTaskChanged(AppDetailBean bean);
    }

    /**
     * Not synchronized; addObserver and removeObserver keep each listener in the list at most
     * once.
     */
    private final List<AppTaskListener> observers = new ArrayList<>();
    private final AppDetailBean bean;

    /**
     * Null until a download exists for this URL, and reset to null by onError3.
     */
    private DownloadTask downloadTask;
    private final Object lock = new Object();

    public AppTask(@NonNull AppDetailBean bean) {
        this.bean = bean;
        // Even with @NonNull, a null bean is checked for and produces a task with no download
        // attached.
        if (this.bean != null) {
            String url = this.bean.getDownloadUrl();

            synchronized (lock) {
                // Reuses a download that RequestManager already tracks for the same URL, so this
                // new task receives its callbacks.
                this.downloadTask = RequestManager.getInstance().getDownloadTask(url);
                if (this.downloadTask != null) {
                    downloadTask.addCallback(downloadCallback);
                }
            }
        }
    }

    public static AppTask create(@NonNull AppDetailBean bean) {
        return new AppTask(bean);
    }

    public void addObserver(AppTaskListener listener) {
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void removeObserver(AppTaskListener listener) {
        if (observers.contains(listener)) {
            observers.remove(listener);
        }
    }

    /**
     * Loops over the live observers list, so an observer must not add or remove observers during
     * onTaskChanged.
     */
    private void notifyObservers() {
        for (AppTaskListener observer : observers) {
            observer.onTaskChanged(bean);
        }
    }

    /**
     * Start or resume downloading
     */
    public void start() {
        AppDetailBean info = getBean();
        if (info != null) {
            String url = info.getDownloadUrl();

            RequestManager downloadManager = RequestManager.getInstance();
            // With five or more downloads counted, the bean is marked kSWaiting and observers are
            // told, but the code still goes on to create or resume the download below.
            if (downloadManager.getDownloadTaskCount() >= 5) {
                bean.setAppStatus(AppDetailBean.AppStatus.kSWaiting);
                for (AppTaskListener observer: observers) {
                    observer.onTaskChanged(bean);
                }
            }

            synchronized (lock) {
                // The first start creates the download to getApkPath. Later starts resume the kept
                // task, and after an error the null task makes this create a new one.
                if (downloadTask == null) {
                    downloadTask = downloadManager.downloadFile(getApkPath(info), url, downloadCallback);
                } else {
                    downloadTask.resume();
                }
            }
        }
    }

    public boolean isDownloading() {
        // Judged from the bean status alone, not from downloadTask.
        return bean != null && bean.getAppStatus() == AppDetailBean.AppStatus.kSDownloading;
    }

    public boolean pause() {
        // Both pause and cancel return false when there is no download; otherwise they return the
        // download task's own result.
        return downloadTask != null ? downloadTask.pause() : false;
    }

    public boolean cancel() {
        return downloadTask != null ? downloadTask.cancel() : false;
    }

    public boolean hasApkFile() {
        boolean success = false;

        AppDetailBean info = getBean();
        if (info != null) {
            success = new File(getApkPath(info)).exists();
        }

        return success;
    }

    public static boolean installApk(AppDetailBean info) {
        boolean success = false;

        if (info != null) {
            // Passes only a file name, for example "42.apk" for id 42, not the full path that
            // getApkPath builds.
            String fileName = String.format(Locale.getDefault(), "%d%s", info.getId(), ".apk");
            success = com.baidu.vrbrowser.utils.AppManager.installApp(fileName);
        }

        return success;
    }

    public void launch() {
        AppDetailBean info = getBean();
        if (info != null) {
            com.baidu.vrbrowser.utils.AppManager.launchApp(info.getPkgName());
        }
    }

    public static void launchApp(AppDetailBean bean) {
        if (bean != null) {
            com.baidu.vrbrowser.utils.AppManager.launchApp(bean.getPkgName());
        }
    }

    public AppDetailBean getBean() {
        return bean;
    }

    /**
     * Byte gap between progress notifications. It stays 0 until onDownloadBegin, so before that
     * every increase is reported.
     */
    private long progressStep = 0;
    private long lastReportedSize = 0;
    private final RequestManager.DownloadListener<Void> downloadCallback = new RequestManager.DownloadListener<Void>() {
        @Override
        public void onSuccess3(Void response) {
            bean.setAppStatus(AppDetailBean.AppStatus.kSDownloadComplete);
            notifyObservers();
        }

        @Override
        public void onError3(String error) {
            AppDetailBean.AppStatus status = AppDetailBean.AppStatus.kSError;
            synchronized (lock) {
                // Cleared first, so a later start builds a new download instead of resuming the
                // failed one.
                downloadTask = null;
            }

            // An error text containing NetworkError becomes kSPause and leaves the partial file.
            // Any other error becomes kSError and deletes the partial file, for example 42.apk.tmp
            // for id 42, on a background thread.
            if(error != null && error.contains("NetworkError")){
                status = AppDetailBean.AppStatus.kSPause;
            }else{
                String fileName=Integer.toString(getBean().getId())+".apk.tmp";
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileHelper.deleteTypedFile(1,fileName);
                    }
                });
            }

            bean.setAppStatus(status);
            notifyObservers();
        }

        @Override
        public void onProgress(long totalSize, long downloaded) {
            bean.setFileSize(totalSize);
            bean.setDownloadedSize(downloaded);

            // for syncing notify ui
            if ((downloaded - lastReportedSize) > progressStep) {
                lastReportedSize = downloaded;
                notifyObservers();
            }
        }

        @Override
        public void onPause(long totalSize, long downloaded) {
            bean.setAppStatus(AppDetailBean.AppStatus.kSPause);
            bean.setFileSize(totalSize);
            bean.setDownloadedSize(downloaded);
            notifyObservers();
        }

        @Override
        public void onWaiting(long totalSize, long downloaded) {
            bean.setFileSize(totalSize);
            bean.setDownloadedSize(downloaded);
            bean.setAppStatus(AppDetailBean.AppStatus.kSWaiting);
            notifyObservers();
        }

        @Override
        public void onDownloadBegin(long totalSize, long downloaded) {
            bean.setFileSize(totalSize);
            bean.setDownloadedSize(downloaded);
            bean.setAppStatus(AppDetailBean.AppStatus.kSDownloading);

            // block size
            progressStep = totalSize/100;  // about 100 notifications at most
            // Measuring from the resumed size makes the first gap start where this download
            // begins, not from zero. Files under 100 bytes get a step of 0, so every progress call
            // notifies.
            lastReportedSize = downloaded;
            notifyObservers();
        }
    };

    public static String getApkPath(AppDetailBean info) {
        // A null bean gives an empty path. Otherwise the path is the APP_DIR_FILE directory plus
        // the id, for example …/42.apk for id 42.
        String path = "";
        if (info != null) {
            path = String.format(Locale.getDefault(), "%s/%d%s",
                    AppPaths.APP_DIR_FILE.getAbsolutePath(),
                    info.getId(),
                    ".apk");
        }

        return path;
    }
}
