/*
 * Keeps a short in-memory list of history entries, stores it as Base64-encoded JSON in a common
 * file, and tells registered observers when the list changes. load starts a background task that
 * reads the file under the lock and, back on the UI thread, hands the list to every observer.
 * updateHistoryList and clearHistoryList change the list under the same lock and notify observers
 * on the caller's thread. Changes reach disk only through saveAsync, which release also calls.
 */
package com.baidu.vrbrowser.common.history;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {
    private static final String CACHE_KEY = "historyDataList";
    /**
     * Upper bound on stored entries; updateHistoryList copies at most this many from the front of
     * the list it is given.
     */
    private static final int MAX_SIZE = 6;
    private static final String TAG = "HistoryData";
    private HistoryData historyData;
    /**
     * Guards historyData and the file read and write, because loading, saving and updating run on
     * different threads.
     */
    private final Object lock = new Object();
    /**
     * Created once per manager, and an AsyncTask instance runs at most once, so load can start it
     * a single time; release cancels it.
     */
    private LoadHistoryTask loadTask = new LoadHistoryTask();
    private final List<HistoryObserver> observers = new ArrayList();

    public interface HistoryObserver {
        void onHistoryChanged(List<HistoryBean> list);
    }

    /**
     * Gson reads and writes this wrapper by its field name, so renaming historyList changes the
     * stored JSON and files written before would no longer fill it.
     */
    public static class HistoryData {
        private List<HistoryBean> historyList;
    }

    public class LoadHistoryTask extends AsyncTask<Void, Integer, Boolean> {
        public LoadHistoryTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Boolean.valueOf(loadData(voids));
        }

        @Override
        protected void onPostExecute(Boolean isDataChange) {
            notifyObservers(isDataChange);
        }

        protected Boolean loadData(Void... voids) {
            return Boolean.valueOf(HistoryDataManager.this.loadFromFile());
        }

        /**
         * Notifies whenever a non-null list is present, whatever isDataChange says, so observers
         * also receive data set by updateHistoryList when the load itself failed.
         */
        protected void notifyObservers(Boolean isDataChange) {
            super.onPostExecute(isDataChange);
            if (HistoryDataManager.this.historyData != null && HistoryDataManager.this.historyData.historyList != null) {
                for (HistoryObserver observer : HistoryDataManager.this.observers) {
                    observer.onHistoryChanged(HistoryDataManager.this.historyData.historyList);
                }
            }
        }
    }

    /**
     * Schedules a save on the file-write thread, then drops observers and cancels a load still in
     * progress.
     */
    public void release() {
        saveAsync();
        this.observers.clear();
        this.loadTask.cancel(true);
    }

    public void addObserver(HistoryObserver ob) {
        Logger2.debug(TAG, String.format("attachObserver", new Object[0]));
        this.observers.add(ob);
    }

    public void removeObserver(HistoryObserver ob) {
        Logger2.debug(TAG, String.format("detachObserver", new Object[0]));
        this.observers.remove(ob);
    }

    public void load() {
        this.loadTask.execute(new Void[0]);
    }

    /**
     * Returns true only when the file exists and was read, decoded and parsed; a missing file,
     * empty content or empty decode result returns false and leaves historyData as it was.
     */
    private boolean loadFromFile() {
        synchronized (this.lock) {
            try {
                boolean exist = FileHelper.isCommonFileExist(CACHE_KEY);
                if (!exist) {
                    Logger2.debug(TAG, String.format("loadHistory file is not exist!", new Object[0]));
                    return false;
                }
                String json = FileHelper.readFromCommonFile(CACHE_KEY);
                if (!json.isEmpty()) {
                    String jsonOriginal = Base64Utils.decode(json);
                    if (jsonOriginal.isEmpty()) {
                        Logger2.debug(TAG, String.format("loadHistory jsonOriginal is null!", new Object[0]));
                        return false;
                    }
                    // Replaces historyData as a whole, so entries set by updateHistoryList before
                    // this point are discarded.
                    this.historyData = new Gson().fromJson(jsonOriginal, HistoryData.class);
                    // onPostExecute passes the loaded list to the observers on the UI thread.
                    return true;
                }
                Logger2.debug(TAG, String.format("loadHistory json is null!", new Object[0]));
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                // a corrupt history file is dropped
                FileHelper.deleteFile(CACHE_KEY);
                Logger2.error(TAG, String.format("loadHistory exception!", new Object[0]));
                return false;
            }
        }
    }

    public void saveAsync() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                HistoryDataManager.this.saveToFile();
            }
        });
    }

    /**
     * Overwrites the file by deleting it and writing the Base64 of the Gson JSON of historyData.
     * Returns false when historyData is still null or on any exception.
     */
    private boolean saveToFile() {
        synchronized (this.lock) {
            try {
                if (this.historyData == null) {
                    Logger2.debug(TAG, String.format("historyCache cache is null!", new Object[0]));
                    return false;
                }
                String json = new Gson().toJson(this.historyData);
                if (json.isEmpty()) {
                    Logger2.debug(TAG, String.format("historyCache json is null!", new Object[0]));
                    return false;
                }
                String jsonBase64 = Base64Utils.encode(json);
                if (json.isEmpty()) {
                    Logger2.debug(TAG, String.format("historyCache jsonBase64 is null!", new Object[0]));
                    return false;
                }
                FileHelper.deleteFromCommonFile(CACHE_KEY);
                FileHelper.writeToCommonFile(CACHE_KEY, jsonBase64);
                Logger2.debug(TAG, String.format("historyCache finished!", new Object[0]));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(TAG, String.format("historyCache exception!", new Object[0]));
                return false;
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy, or null before any load or update; later
     * update or clear calls change the list the caller holds.
     */
    public List<HistoryBean> getHistoryList() {
        List<HistoryBean> list;
        synchronized (this.lock) {
            list = this.historyData == null ? null : this.historyData.historyList;
        }
        return list;
    }

    /**
     * Refills the existing list in place, so observers and getHistoryList callers keep a valid
     * reference. Null or empty input returns false without touching the data. Example: 9 entries
     * passed in leave the first 6.
     */
    public boolean updateHistoryList(List<HistoryBean> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        synchronized (this.lock) {
            Logger2.debug(TAG, String.format("[updateHistoryList] start.", new Object[0]));
            if (this.historyData == null) {
                this.historyData = new HistoryData();
            }
            if (this.historyData.historyList == null) {
                this.historyData.historyList = new ArrayList();
            }
            this.historyData.historyList.clear();
            // only the first six entries are kept
            int size = list.size();
            if (size > MAX_SIZE) {
                size = MAX_SIZE;
            }
            for (int i = 0; i < size; i++) {
                this.historyData.historyList.add(list.get(i));
            }
            // Observers run on the caller's thread while the lock is held, so an observer that
            // waits on another thread needing this lock would block both.
            for (HistoryObserver ob : this.observers) {
                ob.onHistoryChanged(this.historyData.historyList);
            }
        }
        return true;
    }

    /**
     * Returns false and notifies nobody when there is nothing to clear; otherwise empties the list
     * in place and passes the empty list to observers. Nothing is written until saveAsync runs.
     */
    public boolean clearHistoryList() {
        synchronized (this.lock) {
            if (this.historyData == null || this.historyData.historyList == null || this.historyData.historyList.isEmpty()) {
                return false;
            }
            this.historyData.historyList.clear();
            for (HistoryObserver ob : this.observers) {
                ob.onHistoryChanged(this.historyData.historyList);
            }
        }
        return true;
    }
}
