/*
 * Shows the local list of app download tasks and reacts to taps on them. perform registers with
 * AppManager for task events and starts the kLoaderLocal loader. The loaded tasks are turned into
 * beans, sorted by status and shown. Status changes arrive through onTaskStatusChanged and are
 * posted to the view through the presenter's handler. onLoaderReset unregisters from AppManager
 * and shows the empty state.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppRepository;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser2d.ui.app.loader.AppListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListPresenterImpl implements LoaderManager.LoaderCallbacks<List<AppTask>>,
        AppRepository.AppRepositoryListener, AppContract.AppListPresenter {

    private static String TAG = "AppDownloadPresenter";

    private final AppContract.AppListView view;
    private final AppListLoader appsLoader;
    /**
     * Bound to the looper of the thread that builds the presenter; status callbacks are re-posted
     * through it, so view updates run on that thread.
     */
    private final Handler handler = new Handler();
    private final LoaderManager loaderManager;

    public AppListPresenterImpl(AppContract.AppListView view, @NonNull LoaderManager loaderManager, @NonNull AppListLoader appsLoader) {
        this.view = view;
        this.loaderManager = loaderManager;
        this.appsLoader = appsLoader;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void perform() {
        Logger2.debug(TAG, "start presenter and initLoader.");
        AppManager.getInstance().addListener(this);
        loaderManager.initLoader(AppContract.AppLoaderId.kLoaderLocal.ordinal(), null, this);
    }

    @Override
    public Loader<List<AppTask>> onCreateLoader(int id, Bundle args) {
        Logger2.debug(TAG, "onCreateLoader");
        // initLoader calls this only when no loader with the id exists yet, so the view's perform
        // runs just once per loader creation.
        view.perform();
        return appsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<AppTask>> loader, List<AppTask> data) {
        Logger2.debug(TAG, "onLoadFinished data size=" + (data == null ? 0 : data.size()));
        view.hideLoading();
        List<AppDetailBean> appDetailBeans = new ArrayList<>();
        for (AppTask task : data) {
            // Null tasks are skipped, so the shown list can be shorter than the loaded one.
            if (task != null) {
                appDetailBeans.add(task.getBean());
            }
        }
        Collections.sort(appDetailBeans, new Comparator<AppDetailBean>() {

            @Override
            public int compare(AppDetailBean o1, AppDetailBean o2) {
                return compareByStatus(o1, o2);
            }

            // A default bean always sorts first: with o1 default and o2 not, the result is -1. Two
            // non-default beans are ordered by o2.compareTo(o1), so the later-declared status
            // comes first.
            public int compareByStatus(AppDetailBean o1, AppDetailBean o2) {
                if (o2.getAppStatus() != o1.getAppStatus()) {
                    if (o2.getAppStatus() == AppDetailBean.AppStatus.kSDefault) {
                        return 1;
                    }
                    if (o1.getAppStatus() == AppDetailBean.AppStatus.kSDefault) {
                        return -1;
                    }
                }
                return o2.getAppStatus().compareTo(o1.getAppStatus());
            }
        });
        view.showApps(appDetailBeans);
    }

    @Override
    public void onLoaderReset(Loader<List<AppTask>> loader) {
        Logger2.debug(TAG, "onLoaderReset clearData");
        AppManager.getInstance().removeListener(this);
        view.showEmpty();
    }

    /**
     * onTaskAdded and onTaskUpdated do nothing, so only onTaskStatusChanged refreshes list items.
     */
    @Override
    public void onTaskAdded(AppDetailBean appDetailBean) {
    }

    @Override
    public void onTaskUpdated(AppDetailBean appDetailBean) {
    }

    @Override
    public void onTaskStatusChanged(final AppDetailBean appDetailBean) {
        if (appDetailBean != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.updateAppItem(appDetailBean);
                }
            });
        }
    }

    @Override
    public void onAppClick(int id) {
        // The int is used as an app id for the AppManager lookup; an id with no task is ignored.
        AppTask task = AppManager.getInstance().getTask(id);
        if (task == null)
            return;
        AppDetailBean bean = task.getBean();
        // Default, pause and error start the task, waiting does nothing, downloading pauses,
        // a finished download installs and an installed app opens.
        switch (bean.getAppStatus()) {
            case kSDefault:
            case kSPause:
                task.start();
                break;
            case kSWaiting:
                break;
            case kSDownloading:
                // Downloading pauses through AppManager by id, while the other branches call
                // start, install or launch directly.
                AppManager.getInstance().pauseTask(id);
                break;
            case kSDownloadComplete:
                AppTask.installApk(bean);
                break;
            case kSInstalled:
                AppTask.launchApp(bean);
                break;
            case kSError:
                task.start();
                break;
        }
    }
}
