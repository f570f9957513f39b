/*
 * Runs the app update flow and reports each step as a JSON event sent through the service
 * messenger. checkUpdate asks Updater for update info; onUpdate forwards results to
 * handleUpdateResult, which stores the info and sends an UpdateInfoResponse. startDownload uses
 * that stored info to download the APK into the app directory, and the download callbacks send
 * progress, success or failure events. install then opens the system installer on the path
 * startDownload recorded, so calls must follow this order.
 */
package com.baidu.vrbrowser.common.unity;

import android.content.Intent;
import android.net.Uri;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.event.UnityEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

public class UnityUpdater extends RequestManager.DownloadListener<Void>
    implements Updater.UpdateListener {

    private static final String TAG = "UnityUpdater";

    private static volatile UnityUpdater instance;

    /**
     * Double-checked locking on a volatile field, so at most one instance is created even with
     * concurrent first calls.
     */
    public static UnityUpdater getInstance() {
        if (instance == null) {
            synchronized (UnityUpdater.class) {
                if (instance == null) {
                    instance = new UnityUpdater();
                }
            }
        }

        return instance;
    }

    private Updater.UpdateInfo updateInfo;
    private String apkPath;
    public enum UpdateDownloadResult {
        kSuccess,
        kFailed
    }

    /**
     * Events are silently dropped when no messenger is available.
     */
    private void sendEvent(UnityEvent event) {
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger != null) {
            messenger.send2(event);
        }
    }

    void checkUpdate() {
        new Updater().requestUpdate(1000, this);
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        // Only NoAction and OK reach handleUpdateResult; other results are only logged and nothing
        // is sent.
        if (Updater.Result.kRequestResultNoAction == res
            || Updater.Result.kRequestResultOK == res) {
            handleUpdateResult(res ,updateInfoBean);
        } else {
            Logger2.debug(TAG, "updapte connection failed.");
        }
    }

    private void handleUpdateResult(Updater.Result res ,Updater.UpdateInfo updateInfoBean) {
        // NoAction sends just the result ordinal and leaves any stored update info untouched.
        if (Updater.Result.kRequestResultNoAction == res) {
            JsonObject jsonInfo = new JsonObject();
            jsonInfo.addProperty("result", res.ordinal());
            UnityResponseEvent.UpdateInfoResponse response = new UnityResponseEvent.UpdateInfoResponse();
            response.json = jsonInfo.toString();
            sendEvent(response);
        } else if (updateInfoBean != null) {
            // Info with type 0 or no URL is rejected before it is stored, so nothing is sent and
            // an earlier updateInfo stays in place.
            if (updateInfoBean.getType() == 0 || updateInfoBean.getUrl() == null) {
                Logger2.error(TAG, "UpdateInfoBean error");
                return;
            }
            //每次更新的时候覆盖掉
            this.updateInfo = updateInfoBean;
            JsonObject jsonInfo = new JsonObject();
            jsonInfo.addProperty("result", res.ordinal());
            if (Updater.Result.kRequestResultOK == res) {
                jsonInfo.addProperty("type", updateInfoBean.getType());
                jsonInfo.addProperty("apkUrl", updateInfoBean.getUrl());
                jsonInfo.addProperty("version", updateInfoBean.getVersion());
                jsonInfo.addProperty("text", updateInfoBean.getText());
            }
            UnityResponseEvent.UpdateInfoResponse response = new UnityResponseEvent.UpdateInfoResponse();
            response.json = jsonInfo.toString();
            sendEvent(response);
        }
    }

    public void startDownload() {
        if (updateInfo != null) {
            String url = updateInfo.getUrl();
            // The name keeps its leading slash, e.g. ".../app.apk" gives "/app.apk", so it can be
            // appended straight to the directory path.
            String fileName = url.substring(url.lastIndexOf('/'));
            apkPath = AppConstants.APP_DIR_FILE.getAbsolutePath() + fileName;
            RequestManager.getInstance().downloadFile(apkPath, url, this);
        }
    }

    @Override
    public void onSuccess3(Void response) {
        JsonObject jsonResult = new JsonObject();
        // "result" is the enum ordinal: 0 for kSuccess, 1 for kFailed.
        jsonResult.addProperty("result", UpdateDownloadResult.kSuccess.ordinal());
        jsonResult.addProperty("msg", "success");
        UnityResponseEvent.DownloadUpdateFileResponse result = new UnityResponseEvent.DownloadUpdateFileResponse();
        result.json = jsonResult.toString();
        sendEvent(result);
    }

    @Override
    public void onError3(String error) {
        JsonObject jsonResult = new JsonObject();
        jsonResult.addProperty("result", UpdateDownloadResult.kFailed.ordinal());
        jsonResult.addProperty("msg", error);
        UnityResponseEvent.DownloadUpdateFileResponse response = new UnityResponseEvent.DownloadUpdateFileResponse();
        response.json = jsonResult.toString();
        sendEvent(response);
    }

    @Override
    public void onProgress(long fileSize, long downloadedSize) {
        JsonObject jsonProgress = new JsonObject();
        // Progress events always carry result 0, with the sizes reported by the downloader.
        jsonProgress.addProperty("result", 0);
        jsonProgress.addProperty("fileSize", fileSize);
        jsonProgress.addProperty("downloadedSize", downloadedSize);
        UnityResponseEvent.DownloadProgressChangeResponse response = new UnityResponseEvent.DownloadProgressChangeResponse();
        response.json = jsonProgress.toString();
        sendEvent(response);
    }

    /**
     * Requires startDownload to have run first, because that is where apkPath is set.
     */
    public void install() {
        installApk(apkPath);
    }

    private void installApk(String fileName) {
        File appFile = new File(fileName);
        if (!appFile.exists()) {
                Logger2.error(TAG, "installApp appFile is not exist!" + fileName);
        } else {
            // Mode 604 gives the owner read and write access and everyone else read access, so a
            // process outside the app can read the file.
            String[] commandApp = {"chmod", "604", fileName};
            ProcessBuilder builderApk = new ProcessBuilder(commandApp);
            try {
                Process processApk = builderApk.start();
                try {
                    processApk.waitFor();
                } finally {
                    processApk.destroy();
                }
            } catch (IOException e) {
                Logger2.error(TAG, "builderApk.start() exception");
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the installer is still launched afterwards.
                Thread.currentThread().interrupt();
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(appFile),
                        "application/vnd.android.package-archive");
                ProcessUtils.getAppContext().startActivity(intent);

                // The flag is set only when startActivity returns without throwing.
                PreferenceHelper.getInstance().putBoolean("first_start_after_update", true);
            } catch (Exception e) {
                Logger2.error(TAG, "startActivity exception");
                e.printStackTrace();
            }
        }
    }
}
