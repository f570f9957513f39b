/*
 * Declares operations for fetching, paging, refreshing and caching online resources, and extends
 * Lifecycle. Results come back through the two callback classes below. The fetch and request
 * methods also return the netroid Request they create. saveCache takes a cache kind and a save
 * source from the enums declared here.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.base.Lifecycle;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public interface OnlineResourceManager extends Lifecycle {

    /**
     * onError does nothing by default, so a caller overrides only onSuccess unless it must react
     * to failures; ListCallback works the same way for lists.
     */
    public static abstract class DataCallback<T> {
        public void onError(String error) {
        }

        public abstract void onSuccess(T data);
    }

    public static abstract class ListCallback<T> {
        public void onError(String error) {
        }

        public abstract void onSuccess(List<T> list);
    }

    public enum CacheType {
        kVideoList,
        kAppList,
        kGameList,
        kALL,
    }

    public enum SaveSource {
        kDefault,
        kAppBackgroud,
        kAppExit,
        kUnityExit,
    }

    void getScreenSize(String key, DataCallback dataCallback);

    Request fetchList(String url, ListCallback listCallback);

    Request fetchObject(String url, DataCallback dataCallback);

    Request fetchTypedList(String url, Type type, ListCallback listCallback);

    boolean hasCache();

    boolean clearGameList();

    void loadAll(ListCallback listCallback);

    void getSearchSuggest(String key, DataCallback dataCallback);

    void loadCategory(int category, ListCallback listCallback);

    void loadItem(int id, DataCallback dataCallback);

    void loadItemWithKey(String key, String value, DataCallback dataCallback);

    boolean isCached(String key, String value);

    void loadFromJson(JSONObject json, DataCallback dataCallback);

    void loadObject(String key, DataCallback dataCallback);

    /**
     * Pages are addressed by start offset and limit. requestConfig carries the request type and an
     * optional completion listener.
     */
    void loadPage(int start, int limit, RequestConfig requestConfig, ListCallback listCallback);

    void loadPagedList(String url, String key, int start, int limit, RequestConfig requestConfig, ListCallback listCallback);

    void refreshAll(ListCallback listCallback);

    void refreshItem(int id, DataCallback dataCallback);

    void refreshPage(int start, int limit, RequestConfig requestConfig, ListCallback listCallback);

    Request requestTypedList(String url, Type type, ListCallback listCallback);

    void saveCache(CacheType cacheType, SaveSource saveSource);
}
