/*
 * Fetches a whole list from a settable address through OnlineResourceManager, passes it to the
 * listener and saves it to the local cache file. A failed fetch falls back to the cached copy
 * through loadData.
 */
package com.baidu.vrbrowser.common.cache;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UrlCacheModel extends CacheModel {

    protected String apiUrl;

    public UrlCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        this.apiUrl = apiUrl;
    }

    /**
     * Takes effect on the next load; the error log reads the field when the error arrives, so it
     * can show a newer address than the one requested.
     */
    public void setApiUrl(String url){
        this.apiUrl = url;
    }

    @Override
    public void load(ModelListener listener) {
        // With a null listener no request is made at all, so nothing is fetched or saved.
        if (listener != null) {
            CommonModelEntry.getInstance().getOnlineResourceManager().fetchTypedList(apiUrl, typeToken.getType(),
                    new OnlineResourceManager.ListCallback() {
                        @Override
                        public void onSuccess(List response) {
                            if (listener != null) {
                                listener.onLoaded(UrlCacheModel.this, null, response);
                                saveToLocalFile(response);
                            }
                        }
                        @Override
                        public void onError(String error) {
                            Logger2.debug("CacheModel", String.format("api req fail: %s",apiUrl));
                            loadData(listener);//read cache data when failed.
                        }
                    });
        }
    }

}
