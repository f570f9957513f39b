/*
 * Pages through an API list with start and limit query parameters, fetched through the shared
 * OnlineResourceManager. load fetches the first page, reports it, caches it to the local file and
 * sets loadedCount to its size. setOnLoadedListener then fetches from offset loadedCount and adds
 * each page's size to it. On a failed first page the cached file is loaded instead and loadedCount
 * is left as it was, so the next-page offset depends on load having succeeded first.
 */
package com.baidu.vrbrowser.common.cache;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PagedCacheModel extends CacheModel {

    protected String apiUrl;
    protected int pageSize;
    protected int loadedCount;

    public PagedCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        loadedCount = 0;
        pageSize = 20;
        this.apiUrl = apiUrl;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void load(ModelListener onLoadedListener) {
        CommonModelEntry.getInstance().getOnlineResourceManager().fetchTypedList(buildFirstPageUrl(), typeToken.getType(),
                new OnlineResourceManager.ListCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // Resetting here restarts paging, so a later next-page request begins
                        // right after this page.
                        loadedCount = 0;
                        onLoadedListener.onLoaded(PagedCacheModel.this, null, response);
                        saveToLocalFile(response);
                        if (response != null) {
                            loadedCount += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger2.debug("CacheModel", String.format("api req fail: %s", apiUrl));
                        loadData(onLoadedListener);//read cache data when failed.
                    }
                });
    }

    // Loads the next page, starting after the items loaded so far.
    @Override
    public void setOnLoadedListener(ModelListener onLoadedListener) {
        CommonModelEntry.getInstance().getOnlineResourceManager().fetchTypedList(buildNextPageUrl(), typeToken.getType(),
                new OnlineResourceManager.ListCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // Next pages reach the listener through its onError callback with a null
                        // error, and they are not written to the local file.
                        onLoadedListener.onError(PagedCacheModel.this, null, response);
                        if (response != null) {
                            // A null page leaves loadedCount as it was, so the next request asks
                            // for the same offset again.
                            loadedCount += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        onLoadedListener.onError(PagedCacheModel.this, error, null);
                    }
                });
    }

    protected String buildFirstPageUrl() {
        // Uses "?" when apiUrl has no query yet, else "&"; for "/list" and pageSize 20 this gives
        // "/list?start=0&limit=20".
        return String.format("%s%sstart=%d&limit=%d", apiUrl, apiUrl.indexOf('?') == -1 ? "?" : "&", 0, pageSize);
    }

    protected String buildNextPageUrl() {
        // With loadedCount 40 and pageSize 20, "/list?a=1" becomes "/list?a=1&start=40&limit=20".
        return String.format("%s%sstart=%d&limit=%d", apiUrl, apiUrl.indexOf('?') == -1 ? "?" : "&", loadedCount, pageSize);
    }
}
