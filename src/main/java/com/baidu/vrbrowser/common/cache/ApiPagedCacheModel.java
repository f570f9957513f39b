/*
 * Loads a list from a fixed API address through RequestManager, passes it to the caller's listener
 * and writes it to the local cache file. A failed request either reports the error or falls back
 * to the cached copy through loadData. loadedCount holds the size of the last successful load.
 */
package com.baidu.vrbrowser.common.cache;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.download.RequestManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ApiPagedCacheModel extends CacheModel {

    protected String apiUrl;
    protected int pageSize;
    protected int loadedCount;

    public ApiPagedCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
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
        RequestManager.getInstance().requestDetailList(getApiUrl(), typeToken.getType(),
                new RequestManager.ListCallback() {
                    @Override
                    public void onSuccess4(List response) {
                        // loadedCount is reset before the listener runs, so code reading it inside
                        // onLoaded sees 0; a 20-item response leaves it at 20 afterwards.
                        loadedCount = 0;
                        onLoadedListener.onLoaded(ApiPagedCacheModel.this, null, response);
                        saveToLocalFile(response);
                        if (response != null) {
                            loadedCount += response.size();
                        }
                    }

                    @Override
                    public void onError4(String error) {
                        Logger2.debug("CacheModel", String.format("api req fail: %s",apiUrl));
                        // Only the error string "-1" reaches the listener as an error; any other
                        // error, including null, serves the cached file instead.
                        if (error != null && error.equals("-1")) {
                            onLoadedListener.onLoaded(ApiPagedCacheModel.this, error, null);
                        } else {
                            loadData(onLoadedListener);//read cache data when failed.
                        }
                    }
                });
    }

    /**
     * Subclasses can override this to change the address that load requests.
     */
    protected String getApiUrl() {
        return apiUrl;
    }
}
