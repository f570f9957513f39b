/*
 * Pages the remote app list through the online resource manager and keeps the apps fetched so far
 * in items. reload and loadMore only set loadType and offset and then call onUpdate on listeners.
 * getAll does the blocking fetch with whatever settings were set last, copies local task or
 * install status into each app, then appends the page to items or replaces them, and returns a
 * copy. getActive and findApp work on the cached items alone, without a network call.
 */
package com.baidu.vrbrowser.appmodel.model.app.remote;

import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.ItemManager;
import com.baidu.vrbrowser.appmodel.model.app.local.TaskManager;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;

import java.util.ArrayList;
import java.util.List;

public class AppRemoteDataSource implements ItemManager {
    /**
     * Chooses the request type in createRequestConfig and whether getAll appends or replaces. It
     * starts as kDefault, and no code here sets it back once loadMore or reload has changed it.
     */
    private enum LoadType {
        kDefault, kLoadMore, kRefresh,
    }

    /**
     * Start position of the next page. reload sets it to 0, and loadMore sets it to the number of
     * cached items.
     */
    private int offset = 0;
    /**
     * Number of apps asked for in each request.
     */
    private final int pageSize = 20;
    /**
     * Becomes true after the first getAll that runs its body, and reload never resets it.
     */
    private boolean loaded = false;

    @Override
    public Object getItem(int id) {
        // Searches only the cache, so it returns null before any page has been stored.
        return findApp(id);
    }

    private AppRemoteDataSource() {

    }

    public static AppRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new AppRemoteDataSource();
        }
        return instance;
    }

    @Override
    public List<AppDetailBean> getAll() {
        List<AppDetailBean> appList = new ArrayList<>();
        // Blocks the calling thread until the online resource manager calls back. offset and
        // loadType are read as the last loadMore or reload left them.
        AppRemoteDataSource.RequestResult result = fetchPage(offset, pageSize);
        if (result != null && result.apps != null) {
            for (AppDetailBean app : result.apps) {
                if (app != null) {
                    // An app that has a local task takes its status and downloaded size from that
                    // task. Any other app gets its install status refreshed from the device
                    // instead.
                    AppTask appTask = TaskManager.getInstance().getTask(app.getId());
                    if (appTask != null) {
                        app.setAppStatus(appTask.getBean().getAppStatus());
                        app.setDownloadedSize(appTask.getBean().getDownloadedSize());
                    } else {
                        AppManager.refreshInstallStatus(app);
                    }
                }
            }
            // On error the cache is left unchanged, and the returned list still holds the earlier
            // items. An error on the kDefault load is not passed to listeners.
            if (result.error != null) {
                if (loadType == LoadType.kRefresh || loadType == LoadType.kLoadMore) {
                    for (ItemListener observer : observers) {
                        observer.onUpdateError(result.error);
                    }
                }
            } else {
                // Load more appends the page. Default and refresh loads replace the cache: after a
                // refresh that returns 20 apps, only those 20 remain, even if 40 were cached
                // before.
                if (loadType == LoadType.kLoadMore) {
                    items.addAll(result.apps);
                } else {
                    items.clear();
                    items.addAll(result.apps);
                }
            }
            // Set even when the fetch failed, so hasLoaded reports true after any finished
            // attempt.
            loaded = true;
            appList.addAll(items);
            TimeLogHelper.logTimestamp("AppList Will Display");
        }
        return appList;
    }

    @Override
    public void loadMore() {
        loadType = LoadType.kLoadMore;
        // The next page starts after the cached apps. With 40 cached, the request asks for offset
        // 40 with page size 20.
        offset = items.size();
        notifyObservers();
    }

    public AppDetailBean findApp(int appId) {
        // Linear search. It skips null entries and returns the first app with the id, or null.
        for (AppDetailBean app : items) {
            if (app != null && app.getId() == appId) {
                return app;
            }
        }

        return null;
    }

    @Override
    public boolean hasLoaded() {
        return loaded;
    }

    @Override
    public List<AppDetailBean> getActive() {
        // The copy holds the same bean objects as items, so the status updates made in the loop
        // below also show in the returned list.
        List<AppDetailBean> designApps = new ArrayList<>();
        designApps.addAll(items);

        for (AppDetailBean app : items) {
            if (app != null) {
                AppTask appTask = TaskManager.getInstance().getTask(app.getId());
                if (appTask != null) {
                    app.setAppStatus(appTask.getBean().getAppStatus());
                    app.setDownloadedSize(appTask.getBean().getDownloadedSize());
                } else {
                    AppManager.refreshInstallStatus(app);
                }
            }
        }

        return designApps;
    }

    @Override
    public void reload() {
        loadType = LoadType.kRefresh;
        offset = 0;
        notifyObservers();
    }

    @Override
    public boolean addListener(ItemListener observer) {
        // Same rule as the other managers: null and duplicate listeners are refused, and the
        // result says whether the listener was added.
        boolean result = observer != null && !observers.contains(observer);
        if (result) {
            observers.add(observer);
        }
        return result;
    }

    @Override
    public void removeListener(ItemListener observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (ItemListener observer : observers) {
            observer.onUpdate();
        }
    }

    private RequestConfig createRequestConfig() {
        // Only the first default request gets a listener. Its completion calls reload, which
        // switches to refresh mode and tells listeners to reload.
        if (loadType == LoadType.kDefault) {
            return new RequestConfig(RequestConfig.RequestType.kDefault, new RequestConfig.RequestListener() {
                @Override
                public void onComplete() {
                    AppRemoteDataSource.this.reload();
                }
            });
        } else if (loadType == LoadType.kLoadMore) {
            // Load more asks for a normal request, the same type used as the fallback below.
            return new RequestConfig(RequestConfig.RequestType.kNormal);
        } else if (loadType == LoadType.kRefresh) {
            return new RequestConfig(RequestConfig.RequestType.kRefresh);
        }

        return new RequestConfig(RequestConfig.RequestType.kNormal);
    }

    /**
     * Outcome of one fetch. error is null on success, and apps is empty on error or when the
     * response was null or empty.
     */
    public static class RequestResult {
        private String error;
        private final List<AppDetailBean> apps = new ArrayList<>();
    }

    private RequestResult fetchPage(final int offset, final int pageSize) {
        final AppRemoteDataSource.RequestResult requestResult = new AppRemoteDataSource.RequestResult();
        // A one-element array, so the anonymous callbacks can set the flag. Looping on it covers
        // spurious wakeups, and it also covers a callback that finished before the wait began.
        final boolean[] done = new boolean[1];
        // The lock is held while the request is issued, so a callback on another thread cannot
        // notify before this thread waits. If loadPage calls back on this same thread, the
        // reentrant lock lets the callback run, done is already true, and the wait is skipped.
        synchronized (lock) {
            CommonModelEntry.getInstance().getOnlineResourceManager().loadPage(offset, pageSize, createRequestConfig(), new OnlineResourceManager.ListCallback<AppDetailBean>() {
                @Override
                public void onSuccess(List<AppDetailBean> response) {
                    synchronized (lock) {
                        if (response != null && !response.isEmpty()) {
                            requestResult.apps.addAll(response);
                        }
                        done[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onError(String error) {
                    synchronized (lock) {
                        requestResult.error = error;
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            // Wait remote data
            try {
                // Waits for this request's own callback; an interrupted wait is reported as an
                // error.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                requestResult.error = ex.toString();
            }

            return requestResult;
        }
    }

    /**
     * Apps fetched so far. Only getAll writes the list; findApp and getActive read it.
     */
    private final List<AppDetailBean> items = new ArrayList<>();
    /**
     * Shared by every fetch on this instance. Concurrent fetches are woken together by notifyAll
     * and each checks its own done flag.
     */
    private final Object lock = new Object();

    /**
     * Set by reload and loadMore and read by getAll and createRequestConfig, so the most recent of
     * those two calls decides how the next getAll behaves.
     */
    private LoadType loadType = LoadType.kDefault;

    private final List<ItemListener> observers = new ArrayList<>();

    private static AppRemoteDataSource instance;
}
