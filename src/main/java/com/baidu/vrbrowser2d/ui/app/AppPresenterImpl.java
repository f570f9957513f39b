/*
 * Drives the recommended-app grid: a LoaderManager loader delivers the remote list to the view,
 * and AppManager task callbacks push per-app status changes back to it. perform must be called
 * first to register the task listener and start the loader; removeTaskListener drops only the
 * listener. Button clicks go through network, storage and Wi-Fi checks in onItemButtonClick, then
 * onItemAction maps the app's current status to start, pause, install or launch.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppRepository;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.remote.AppRemoteDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.RemoteAppLoader;

import java.util.List;

/**
 * 推荐应用列表的 presenter：远程分页加载、下拉刷新、加载更多，按应用状态开始/暂停/安装/打开
 */
public class AppPresenterImpl implements LoaderManager.LoaderCallbacks<List<AppDetailBean>>,
        AppRepository.AppRepositoryListener, AppContract.AppGridPresenter {

    private static final String TAG = "AppPresenterImpl";

    private final AppContract.AppGridView view;
    private final LoaderManager loaderManager;
    /**
     * The same loader instance is handed back from onCreateLoader and is also called directly for
     * refresh and paging.
     */
    private final RemoteAppLoader appsLoader;
    /**
     * 任务状态回调可能来自下载线程，在此切回主线程
     */
    private final Handler handler = new Handler();

    /**
     * The Handler field is built on the looper of the constructing thread, so construct this on
     * the main thread; the presenter registers itself with the view before perform runs.
     */
    public AppPresenterImpl(AppContract.AppGridView view, @NonNull LoaderManager loaderManager, @NonNull RemoteAppLoader appsLoader) {
        this.view = view;
        this.loaderManager = loaderManager;
        this.appsLoader = appsLoader;
        view.setPresenter(this);
    }

    @Override
    public void perform() {
        AppManager.getInstance().addListener(this);
        // initLoader reuses an existing loader with this id, so onCreateLoader runs only the first
        // time.
        loaderManager.initLoader(AppContract.AppLoaderId.kLoaderRemote.ordinal(), null, this);
    }

    /**
     * 页面停止时不再接收任务状态
     */
    @Override
    public void removeTaskListener() {
        AppManager.getInstance().removeListener(this);
    }

    @Override
    public Loader<List<AppDetailBean>> onCreateLoader(int id, Bundle args) {
        // The refreshing indicator is therefore shown only when a loader is first created;
        // onLoadFinished hides it.
        view.showRefreshing();
        return appsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<AppDetailBean>> loader, List<AppDetailBean> data) {
        Logger2.debug(TAG, "onLoadFinished data size=" + (data == null ? 0 : data.size()));
        view.hideRefreshing();
        // The network error shows only when there is nothing to display and there is no
        // connection; an empty list while online shows no error.
        view.showNetworkError((data == null || data.isEmpty()) && !NetworkUtils.isNetworkConnected());
        view.showAppList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<AppDetailBean>> loader) {
        // Clears the list on reset so the view keeps no data from a discarded loader.
        view.clearAppList();
    }

    /**
     * 下拉刷新：从第一页重新加载
     */
    @Override
    public void onRefresh() {
        appsLoader.reloadApps();
    }

    /**
     * 滑到底部：加载下一页
     */
    @Override
    public void loadMore() {
        appsLoader.loadMoreApps();
    }

    /**
     * 按钮点击：先检查网络、存储空间和仅 Wi-Fi 下载设置，再执行
     */
    @Override
    public void onItemButtonClick(int id) {
        AppDetailBean bean = findApp(id);
        if (bean == null) {
            return;
        }
        AppDetailBean.AppStatus status = bean.getAppStatus();
        // localAction statuses need no network, and startsDownload statuses are the ones that the
        // storage and Wi-Fi checks guard; kSDownloading is in neither set, so pausing needs a
        // connection but skips the other checks.
        boolean localAction = status == AppDetailBean.AppStatus.kSDownloadComplete || status == AppDetailBean.AppStatus.kSInstalled;
        boolean startsDownload = status == AppDetailBean.AppStatus.kSDefault || status == AppDetailBean.AppStatus.kSPause || status == AppDetailBean.AppStatus.kSError;
        if (!NetworkUtils.isNetworkConnected() && !localAction) {
            view.showToast(R.string.connection_fail_tips);
        } else if (startsDownload && bean.getFileSize() > StorageHelper.getAvailableInternalMemorySize()) {
            view.showToast(R.string.internal_storage_full);
        } else if (PreferenceHelper.getInstance().getBooleanOrDefault(AppPaths.PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true)
                && !NetworkUtils.isWifi() && startsDownload) {
            // 流量网络：新下载先确认，暂停或失败的只提示
            if (status == AppDetailBean.AppStatus.kSDefault) {
                // The Wi-Fi-only setting counts as on when it was never stored. Only kSDefault
                // gets a confirmation; paused or failed apps get a toast and stay as they are.
                view.showMobileDataConfirm(id);
            } else {
                view.showToast(R.string.network_download_tips);
            }
        } else {
            onItemAction(id);
        }
    }

    /**
     * 用户确认用流量下载
     */
    @Override
    public void startDownload(int id) {
        AppDetailBean bean = findApp(id);
        if (bean != null) {
            // Starts regardless of status and without the checks in onItemButtonClick, unlike
            // onItemAction.
            AppManager.getInstance().addTask(bean).start();
        }
    }

    /**
     * 按状态执行：开始、暂停、安装或打开
     */
    @Override
    public void onItemAction(int id) {
        AppDetailBean bean = findApp(id);
        if (bean == null) {
            return;
        }
        switch (bean.getAppStatus()) {
            case kSDefault:
            case kSPause:
            case kSError:
                // Paused and failed apps restart through the same addTask path as new ones.
                AppManager.getInstance().addTask(bean).start();
                break;
            case kSDownloading:
                AppManager.getInstance().pauseTask(id);
                break;
            case kSDownloadComplete:
                AppTask.installApk(bean);
                break;
            case kSInstalled:
                AppTask.launchApp(bean);
                break;
            default:
                break;
        }
    }

    /**
     * Added and updated events are ignored here; only status changes reach the view.
     */
    @Override
    public void onTaskAdded(AppDetailBean bean) {
    }

    @Override
    public void onTaskUpdated(AppDetailBean bean) {
    }

    @Override
    public void onTaskStatusChanged(final AppDetailBean bean) {
        if (bean != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.updateApp(bean);
                }
            });
        }
    }

    /**
     * 已有任务的用任务里的 bean（状态最新），否则用列表里的
     */
    private AppDetailBean findApp(int id) {
        AppTask task = AppManager.getInstance().getTask(id);
        // Returns null when the id is neither a task nor in the remote data source, and every
        // caller then does nothing.
        return task != null ? task.getBean() : AppRemoteDataSource.getInstance().findApp(id);
    }
}
