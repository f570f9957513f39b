/*
 * Tracks one file download by URL: its listeners, the latest total and downloaded byte counts, a
 * paused flag and the downloader's handle. RequestManager sets the handle, counts and flag from
 * its download listener, while status, pause and resume pass straight to the handle.
 */
package com.baidu.vrbrowser.download;

import com.vincestyling.netroid.d.e_2;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    String url;
    long downloadedSize = 0;
    long fileSize = 0;
    e_2.a_2 handle;
    List<RequestManager.DownloadListener<Void>> callbacks;
    Boolean paused;

    public DownloadTask(String url) {
        this.url = url;
        callbacks = new ArrayList<RequestManager.DownloadListener<Void>>();
        // Starts true so that the first status-1 progress report fires onDownloadBegin before
        // onProgress.
        paused = true;
    }

    public void addCallback(RequestManager.DownloadListener<Void> callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void removeCallback(RequestManager.DownloadListener<Void> callback) {
        callbacks.remove(callback);
    }

    public int getStatus() {
        return handle.a();
    }

    public boolean pause() {
        return handle.c();
    }

    public boolean resume() {
        return handle.d();
    }

    /**
     * After handing cancel to the handle, the task is dropped from the manager's map by URL.
     */
    public boolean cancel() {
        handle.e();
        RequestManager.getInstance().removeDownloadTask(url);
        return true;
    }
}
