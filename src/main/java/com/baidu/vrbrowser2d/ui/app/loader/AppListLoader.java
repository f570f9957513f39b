package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppRepository;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.ItemManager;
import com.baidu.vrbrowser.appmodel.model.app.local.TaskManager;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

/**
 * Loads the task list, and reloads it whenever the task repository or the app manager reports a
 * change.
 */
public class AppListLoader extends AsyncTaskLoader implements ItemManager.ItemListener,
        AppRepository.AppRepositoryListener {
    private final ItemManager repository = TaskManager.getInstance();

    public AppListLoader(final Context context) {
        super(context);
    }

    public List<AppTask> fetchApps() {
        return repository.getAll();
    }

    @Override
    public void deliverResult(final Object data) {
        // Results go through deliverData. A result that arrives after reset is dropped, and one
        // that arrives while stopped is not delivered.
        deliverData((List<AppTask>) data);
    }

    // 在工作线程中执行加载
    @Override
    public Object loadInBackground() {
        return fetchApps();
    }

    public void deliverData(final List<AppTask> data) {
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
            // Cached data reaches the listener at once. A fresh load may still follow below.
            deliverData(repository.getActive());
        }
        // Always be notified whenever a repository data set changes.
        repository.addListener(this);
        // Both listeners are removed only in onReset, not when the loader stops.
        AppManager.getInstance().addListener(this);
        // Start watching for changes in the app data or if no data is found, load it for the first time.
        if (takeContentChanged() || !repository.hasLoaded()) {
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
        AppManager.getInstance().removeListener(this);
    }

    @Override
    public void onUpdate() {
        // A change reloads only while the loader is started. A change that comes while stopped is
        // ignored here.
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onUpdateError(String errorMsg) {
    }

    @Override
    public void onTaskAdded(AppDetailBean task) {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onTaskUpdated(AppDetailBean task) {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onTaskStatusChanged(AppDetailBean task) {
    }
}
