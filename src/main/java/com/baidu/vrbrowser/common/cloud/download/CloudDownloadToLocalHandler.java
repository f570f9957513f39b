/*
 * Listens for heartbeat actions under one command id. It scans the first action's first key-value
 * config for cloudFileKey, and for each matching non-empty value it starts an AsyncTask. That task
 * deletes the local file off the main thread, and once the delete reports success it hands the URL
 * and path to RequestManager.downloadFile. After the scan the config version is reported back to
 * HeartbeatManager, whether or not a match was found.
 */
package com.baidu.vrbrowser.common.cloud.download;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.util.List;

// Downloads the file whose URL arrives under cloudFileKey in a heartbeat config to localFilePath.
public class CloudDownloadToLocalHandler implements HeartbeatManager.HeartbeatListener {
    private static final String TAG = "CloudDownloadToLocalHandler";
    private final String localFilePath;
    private final int commandId;
    private final String cloudFileKey;

    public CloudDownloadToLocalHandler(int cmdID, String cloudFileKey, String localFilePath) {
        commandId = cmdID;
        this.localFilePath = localFilePath;
        this.cloudFileKey = cloudFileKey;
        // Registering inside the constructor means each new instance is subscribed to commandId
        // before the constructor returns.
        HeartbeatManager.getInstance().register(commandId, this);
    }

    @Override
    public void onHeartbeatAction(HeartbeatResponse.ActionMapBean actionMapBean, int errCode) {
        // Any nonzero error code or missing action map ends the handler without updating the
        // version.
        if (errCode != 0 || actionMapBean == null) {
            return;
        }
        Logger2.debug(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + errCode);
        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            // Only the first action, and after it only the first kv config, is ever examined.
            HeartbeatResponse.ActionMapBean.ActionBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                    List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                    if (keyValueBeanList != null) {
                        for (HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean keyValueBean : keyValueBeanList) {
                            String key = keyValueBean.getKey();
                            String value = keyValueBean.getValue();
                            // Each entry whose key matches starts its own download. Duplicate keys
                            // therefore start several tasks that write to the same localFilePath.
                            if (key.equals(cloudFileKey)) {
                                if (value != null && !value.isEmpty()) {
                                    startDownload(value);
                                }
                            }
                        }
                        // This runs right after the scan, while the downloads are still running,
                        // so the version is recorded even if a download later fails.
                        HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                    }
                }
            }
        }
    }

    private void startDownload(String downloadUrl) {
        DownloadTask downloadTask = new DownloadTask(downloadUrl, localFilePath);
        // The task runs on ThreadPoolService.EXECUTOR instead of AsyncTask's default serial
        // executor.
        downloadTask.executeOnExecutor(ThreadPoolService.EXECUTOR);
    }

    class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private String downloadUrl;
        private String storeFilePath;

        public DownloadTask(String downloadUrl, String storeFilePath) {
            this.downloadUrl = downloadUrl;
            this.storeFilePath = storeFilePath;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkStoreFile(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDownloadResult(aBoolean);
        }

        /**
         * Deletes any existing file at storeFilePath, and the returned flag decides whether the
         * download goes ahead.
         */
        protected Boolean checkStoreFile(Void... voids) {
            return FileHelper.deleteFile(storeFilePath);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread. The download is requested only
         * when deleteFile returned true, and its result is only logged.
         */
        protected void onDownloadResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean) {
                RequestManager.getInstance().downloadFile(storeFilePath, downloadUrl, new RequestManager.DownloadListener<Void>() {
                    @Override
                    public void onSuccess3(Void aVoid) {
                        Logger2.debug(TAG, "Download success, file path = " + storeFilePath);
                    }

                    @Override
                    public void onError3(String errorMsg) {
                        Logger2.debug(TAG, "Download failed, file path = " + storeFilePath + "; error: " + errorMsg);
                    }
                });
            }
        }
    }

}
