/*
 * Caches a paged list of app details in memory and in a Base64-encoded JSON file, merging each
 * fetched page into the list by its start offset. init must run before load or save because it
 * sets the file name. load reads the file and empties the list if the data has expired.
 * updateAppDetails merges pages and raises the inherited updated flag. save writes only while that
 * flag is set and clears it first. getAppDetails serves pages back out of the list.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.e.TimeLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AppDetailCache extends OnlineResourceCaches.ResourceCache implements OnlineResourceCaches.CacheOperations {
    private static final String TAG = "AppDetailListData";
    /**
     * Null until load parses a file or the first non-empty updateAppDetails call creates it.
     */
    private AppDetailCacheData cacheData;

    /**
     * Gson reads and writes this class, so entries are stored under the field name appList
     * together with any fields inherited from the expirable base.
     */
    public static class AppDetailCacheData extends OnlineResourceCaches.ExpirableCache {
        private List<AppDetailBean> appList;
    }

    @Override
    public void init() {
        this.fileName = "appDatailList.json";
    }

    @Override
    public void release() {
    }

    @Override
    public boolean load() {
        try {
            TimeLogger timeLogger = new TimeLogger("[Cache] loadAppPageCache");
            if (!FileHelper.isCommonFileExist(this.fileName)) {
                Logger2.debug(TAG, String.format("loadAppPageCache file is not exist!", new Object[0]));
                return false;
            }
            timeLogger.addSplit("isExistCommonFile");
            String json = FileHelper.readFromCommonFile(this.fileName);
            if (json.isEmpty()) {
                Logger2.debug(TAG, String.format("loadAppPageCache json is null!", new Object[0]));
                return false;
            }
            timeLogger.addSplit("readFromCommonFile");
            String jsonOriginal = Base64Utils.decode(json);
            if (jsonOriginal.isEmpty()) {
                Logger2.debug(TAG, String.format("loadAppPageCache jsonOriginal is null!", new Object[0]));
                return false;
            }
            timeLogger.addSplit("getFromBase64");
            this.cacheData = new Gson().fromJson(jsonOriginal, AppDetailCacheData.class);
            timeLogger.addSplit("fromJson");
            if (this.cacheData != null) {
                // An expired cache is emptied and the flag set, so the next save writes the
                // emptied list back. Otherwise the flag is reset to false here.
                this.updated = removeExpired();
                timeLogger.addSplit("fiterExpiredData");
            }
            timeLogger.dump();
            Logger2.debug(TAG, String.format("loadAppPageCache finished!", new Object[0]));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, decode or parse failure deletes the file so the broken cache is not read
            // again.
            FileHelper.deleteFile(this.fileName);
            Logger2.error(TAG, String.format("loadAppPageCache exception!", new Object[0]));
            return false;
        }
    }

    @Override
    public boolean save() {
        try {
            if (this.cacheData == null) {
                Logger2.debug(TAG, String.format("saveAppPageCache cache is null!", new Object[0]));
                return false;
            } else if (!this.updated) {
                Logger2.debug(TAG, String.format("saveAppPageCache no updated!", new Object[0]));
                return false;
            } else {
                // The flag is cleared before writing, so a write that fails or throws is not
                // retried until another update sets it again.
                this.updated = false;
                TimeLogger timeLogger = new TimeLogger("[Cache] saveAppPageCache");
                String json = new Gson().toJson(this.cacheData);
                if (json.isEmpty()) {
                    Logger2.debug(TAG, String.format("saveAppPageCache json is null!", new Object[0]));
                    return false;
                }
                timeLogger.addSplit("toJson");
                String jsonBase64 = Base64Utils.encode(json);
                if (json.isEmpty()) {
                    Logger2.debug(TAG, String.format("saveAppPageCache jsonBase64 is null!", new Object[0]));
                    return false;
                }
                timeLogger.addSplit("getToBase64");
                // The file is deleted and then written in full, never appended to.
                FileHelper.deleteFromCommonFile(this.fileName);
                timeLogger.addSplit("deleteFromCommonFile");
                FileHelper.writeToCommonFile(this.fileName, jsonBase64);
                timeLogger.addSplit("writeToCommonFile");
                timeLogger.dump();
                Logger2.debug(TAG, String.format("saveAppPageCache finished!", new Object[0]));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, String.format("saveAppPageCache exception!", new Object[0]));
            return false;
        }
    }

    @Override
    public boolean removeExpired() {
        if (this.cacheData == null || !this.cacheData.isExpired() || this.cacheData.appList == null || this.cacheData.appList.isEmpty()) {
            return false;
        }
        this.cacheData.appList.clear();
        Logger2.debug(TAG, String.format("AppPageCache cache expired!", new Object[0]));
        return true;
    }

    /**
     * True only when at least one entry, null or not, is cached.
     */
    public boolean hasCachedData() {
        return this.cacheData != null && this.cacheData.appList != null && !this.cacheData.appList.isEmpty();
    }

    /**
     * Empties the list without setting the updated flag, so this alone does not make save write
     * the cleared list.
     */
    public boolean clearCachedData() {
        if (this.cacheData == null || this.cacheData.appList == null || this.cacheData.appList.isEmpty()) {
            return false;
        }
        this.cacheData.appList.clear();
        return true;
    }

    /**
     * Returns up to limit non-null entries starting at index start, or null when nothing is cached
     * or start is at or past the end. Null entries are skipped, so fewer may come back. Example: 8
     * cached, start 5, limit 5 returns indices 5 to 7.
     */
    public List<AppDetailBean> getAppDetails(int start, int limit) {
        List<AppDetailBean> dataList = null;
        if (!(this.cacheData == null || this.cacheData.appList == null || this.cacheData.appList.isEmpty())) {
            int beginIndex = start;
            int endIndex = start + limit;
            if (this.cacheData.appList.size() > beginIndex) {
                dataList = new ArrayList<>();
                for (int i = beginIndex; i < endIndex && i < this.cacheData.appList.size(); i++) {
                    AppDetailBean data = this.cacheData.appList.get(i);
                    if (data != null) {
                        dataList.add(data);
                        Logger2.debug(TAG, String.format("[getAppDetailList] fetch data in cache:id=%d, name=%s", new Object[]{Integer.valueOf(data.getId()), data.getName()}));
                    }
                }
                Logger2.debug(TAG, String.format("[getAppDetailList], size=%d, total=%d", new Object[]{Integer.valueOf(dataList.size()), Integer.valueOf(this.cacheData.appList.size())}));
            }
        }
        return dataList;
    }

    /**
     * Merges a page fetched at offset start into the cached list and returns whether the list
     * changed. A null or empty page is ignored and leaves both the data and the flag alone.
     */
    public boolean updateAppDetails(int start, int limit, List<AppDetailBean> newList) {
        if (newList == null || newList.isEmpty()) {
            return false;
        }
        boolean dirty = false;
        Logger2.debug(TAG, String.format("[updateAppDetailList] start.", new Object[0]));
        if (this.cacheData == null) {
            this.cacheData = new AppDetailCacheData();
        }
        if (this.cacheData.appList == null) {
            this.cacheData.appList = new ArrayList<>();
        }
        int newSize = newList.size();
        int localSize = this.cacheData.appList.size();
        if (localSize == start) {
            // the page starts right after the cached items: append it
            this.cacheData.appList.addAll(localSize, newList);
            dirty = true;
            for (AppDetailBean newAppDetail : newList) {
                if (newAppDetail != null) {
                    Logger2.debug(TAG, String.format("[updateAppDetailList] add new data in end:id=%d, name=%s", new Object[]{Integer.valueOf(newAppDetail.getId()), newAppDetail.getName()}));
                }
            }
        } else if (localSize > start) {
            // A full page, or a short page ending exactly where the cache ends, is merged in
            // place. Example: 8 cached, start 5, limit 5 and 5 new items compare indices 5 to 7,
            // replace those that differ, and append the last 2.
            if (newSize >= limit || localSize == start + newSize) {
                // merge the page into the cache item by item
                for (int i = 0; i < newSize; i++) {
                    // Positions inside the old size are compared, and positions past it are
                    // appended in order, which places each new item at index start + i.
                    if (localSize > start + i) {
                        AppDetailBean oldAppDetail = this.cacheData.appList.get(start + i);
                        AppDetailBean newAppDetail = newList.get(i);
                        if (!OnlineResourceComparer.isSameApp(oldAppDetail, newAppDetail)) {
                            this.cacheData.appList.set(start + i, newAppDetail);
                            dirty = true;
                            if (oldAppDetail != null) {
                                Logger2.debug(TAG, String.format("[updateAppDetailList] replace old data:id=%d, name=%s", new Object[]{Integer.valueOf(oldAppDetail.getId()), oldAppDetail.getName()}));
                            }
                        }
                    } else {
                        AppDetailBean newAppDetail = newList.get(i);
                        this.cacheData.appList.add(newAppDetail);
                        dirty = true;
                        if (newAppDetail != null) {
                            Logger2.debug(TAG, String.format("[updateAppDetailList] insert new data:id=%d, name=%s", new Object[]{Integer.valueOf(newAppDetail.getId()), newAppDetail.getName()}));
                        }
                    }
                }
            } else {
                // the list got shorter: drop the cached tail and append the new page
                int i = localSize - 1;
                // Removes from the old end down to start, so everything from start onward is
                // replaced. Example: 10 cached, start 5, limit 5 and 3 new items leave 5 entries,
                // then append 3 for 8.
                while (i >= start && i != -1) {
                    this.cacheData.appList.remove(i);
                    i--;
                }
                for (int j = 0; j < newSize; j++) {
                    AppDetailBean data = newList.get(j);
                    this.cacheData.appList.add(newList.get(j));
                    dirty = true;
                    if (data != null) {
                        Logger2.debug(TAG, String.format("[updateAppDetailList] add new data in end by remove old:id=%d, name=%s", new Object[]{Integer.valueOf(data.getId()), data.getName()}));
                    }
                }
            }
        } else {
            // A start past the end of the cache would leave a gap, so the page is dropped and
            // dirty stays false.
            Logger2.debug(TAG, String.format("[updateAppDetailList] error:localSize=%d, start=%d", new Object[]{Integer.valueOf(localSize), Integer.valueOf(start)}));
        }
        // Reached for every non-empty page, including pages that changed nothing or were dropped.
        this.cacheData.markUpdated();
        // The flag is only ever set here, so changes from earlier calls stay pending until save.
        this.updated = this.updated || dirty;
        Logger2.debug(TAG, String.format("[updateAppDetailList] end.", new Object[0]));
        return dirty;
    }
}
