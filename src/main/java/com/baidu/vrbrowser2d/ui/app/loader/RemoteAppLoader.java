/*
 * Supplies the remote app list to a loader client. On start it delivers any already-loaded active
 * list at once, subscribes to repository updates, and runs a background getAll when content
 * changed or nothing has loaded yet. Each repository update while started reruns that load, and an
 * update error becomes a toast when the device is offline. loadMoreApps and reloadApps only
 * forward to the repository; this loader reloads when the repository calls onUpdate while it is
 * started.
 */
package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.baidu.vrbrowser.appmodel.model.app.ItemManager;
import com.baidu.vrbrowser.appmodel.model.app.remote.AppRemoteDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;

import java.util.List;

public class RemoteAppLoader extends AsyncTaskLoader implements ItemManager.ItemListener {
    private final ItemManager repository = AppRemoteDataSource.getInstance();
    private static String TAG = RemoteAppLoader.class.getSimpleName();

    public RemoteAppLoader(@NonNull Context context) {
        super(context);
    }

    public List<AppDetailBean> fetchApps() {
        return repository.getAll();
    }

    @Override
    public void deliverResult(final Object data) {
        // Every result, including background ones, passes through deliverData, so nothing reaches
        // the client after reset or while stopped.
        deliverData((List<AppDetailBean>) data);
    }

    // 在工作线程中执行加载
    @Override
    public Object loadInBackground() {
        return fetchApps();
    }

    public void deliverData(final List<AppDetailBean> data) {
        if (isReset()) {
            return;
        }
        // The Loader is currently started, deliver the result to the listener.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // If there is cached data, just deliver it.
        if (repository.hasLoaded()) {
            // The cached active list is handed over immediately, so the client has data before any
            // background load finishes.
            deliverData(repository.getActive());
        }
        // Always be notified whenever a repository data set changes.
        repository.addListener(this);
        // Start watching for changes in the app data or if no data is found, load it for the first time.
        if (takeContentChanged() || !repository.hasLoaded()) {
            // takeContentChanged reads and clears the loader's pending-change flag; a repository
            // that has never loaded always triggers a first load here.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Stop watching the repository for changes.
        repository.removeListener(this);
    }

    @Override
    public void onUpdate() {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onUpdateError(final String errorMsg) {
        // Toasts must be shown from a looper thread, so callers on other threads post the same
        // check to the main looper. The toast appears only when there is an error message and the
        // network is down.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(errorMsg != null && !NetworkUtils.isNetworkConnected()) {
                Toast.makeText(getContext(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            }
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(errorMsg != null && !NetworkUtils.isNetworkConnected()) {
                        Toast.makeText(getContext(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public void loadMoreApps() {
        repository.loadMore();
    }

    public void reloadApps() {
        repository.reload();
    }
}
