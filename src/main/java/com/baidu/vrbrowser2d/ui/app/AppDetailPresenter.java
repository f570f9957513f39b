/*
 * Drives the detail page. It loads one app's AppDetailBean through LoaderManager, shows it on the
 * view, and turns the single download tap into start, pause, install or launch according to the
 * app's status. Once a bean with a non-default status loads, it observes the matching AppTask, so
 * onTaskChanged pushes status changes to the view, and onLoaderReset removes that observer. Back
 * navigation and button actions are reported as events on the default EventBus.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.ReportState;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.AppDetailLoader;

import org.greenrobot.eventbus.EventBus;

public class AppDetailPresenter implements LoaderManager.LoaderCallbacks<AppDetailBean>, AppTask.AppTaskListener, AppContract.DetailPresenter {

    private final AppContract.DetailView view;
    private final LoaderManager loaderManager;
    private final AppDetailLoader loader;
    private final AppPageStatisticEvent.AppMode appMode;
    private final int activityFrom;
    private final int appId;
    /**
     * Starts as an empty bean so that onBack and onDownloadClick have an object before the loader
     * delivers; the loaded bean and later task updates replace it.
     */
    private AppDetailBean appDetail = new AppDetailBean();

    public AppDetailPresenter(@NonNull AppContract.DetailView detailView, @NonNull LoaderManager loaderManager, @NonNull AppDetailLoader loader, int activityFrom, int appId, AppPageStatisticEvent.AppMode appMode) {
        this.view = detailView;
        this.activityFrom = activityFrom;
        this.appId = appId;
        this.appMode = appMode;
        this.loaderManager = loaderManager;
        this.loader = loader;
        detailView.setPresenter(this);
    }

    @Override
    public void perform() {
        // The loader id is kLoaderDetail's ordinal, 2; onCreateLoader returns the injected loader
        // only for that id.
        loaderManager.initLoader(AppContract.AppLoaderId.kLoaderDetail.ordinal(), null, this);
    }

    @Override
    public Loader<AppDetailBean> onCreateLoader(int id, Bundle args) {
        return ((id == AppContract.AppLoaderId.kLoaderDetail.ordinal()) ? loader : null);
    }

    @Override
    public void onLoadFinished(Loader<AppDetailBean> loader, AppDetailBean appDetail) {
        // Results from any other loader on the same manager are ignored, and a null result leaves
        // the previous bean in place.
        if (loader.getId() == this.loader.getId() && appDetail != null) {
            this.appDetail = appDetail;
            // add observers
            if (this.appDetail.getAppStatus() != AppDetailBean.AppStatus.kSDefault) {
                AppTask task = getTask(this.appDetail.getId());
                if (task != null) {
                    task.addObserver(this);
                }
            }
            view.showDetail(appDetail);
        }
    }

    @Override
    public void onLoaderReset(Loader<AppDetailBean> loader) {
        if (loader.getId() == this.loader.getId()) {
            AppTask task = getTask(this.appDetail.getId());
            if (task != null) {
                task.removeObserver(this);
            }
        }
    }

    @Override
    public void onBack(boolean titlebarClicked) {
        if (appDetail != null) {
            // Reports the app's name, id and source along with the back mode; the page closes
            // whether or not a bean is present.
            EventBus.getDefault().post(new AppPageStatisticEvent.AppPageClickEvent(appDetail.getName(), appDetail.getId(), activityFrom, titlebarClicked ? AppPageStatisticEvent.BackMode.BackMode_AppBar : AppPageStatisticEvent.BackMode.BackMode_PhysicalKey));
        }
        view.closePage();
    }

    @Override
    public void onDownloadClick() {
        if (appDetail != null) {
            AppDetailBean.AppStatus appStatus = appDetail.getAppStatus();
            // Being offline only blocks statuses that still need the network; a finished download
            // can still be installed and an installed app launched.
            if (!NetworkUtils.isNetworkConnected() && (appStatus != AppDetailBean.AppStatus.kSDownloadComplete && appStatus != AppDetailBean.AppStatus.kSInstalled)) {
                view.showToast(R.string.connection_fail_tips);
            } else {
                // not enough internal storage for a download that still has to run
                long fileSize = appDetail.getFileSize();
                // The storage check stops only default, paused and errored apps, which would start
                // a download; other statuses go on even when space is short.
                if (fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                    if (appStatus == AppDetailBean.AppStatus.kSDefault || appStatus == AppDetailBean.AppStatus.kSPause || appStatus == AppDetailBean.AppStatus.kSError) {
                        view.showToast(R.string.internal_storage_full);
                        return;
                    }
                }
                // Wi-Fi-only defaults to true when unset. On mobile data, a paused download only
                // shows a tip and a new one asks for confirmation through
                // view.showMobileDataConfirm(); other statuses act normally.
                boolean onlyWifi = PreferenceHelper.getInstance().getBooleanOrDefault(AppPaths.PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true);
                if (onlyWifi && !NetworkUtils.isWifi()) {
                    if (appStatus == AppDetailBean.AppStatus.kSPause) {
                        view.showToast(R.string.network_download_tips);
                    } else if (appStatus == AppDetailBean.AppStatus.kSDefault) {
                        view.showMobileDataConfirm();
                    } else {
                        performAction();
                    }
                } else {
                    performAction();
                }
            }
        }
    }

    @Override
    public void startTask(int id) {
        AppTask task = getTask(id);
        if (task == null) {
            // When no task exists, one is added to AppManager from the current bean; the observer
            // is attached either way, so status changes reach onTaskChanged.
            task = createTask(appDetail);
        }
        if (task != null) {
            task.addObserver(this);
            task.start();
        }
    }

    @Override
    public void pauseTask(int id) {
        AppTask task = getTask(id);
        if (task != null) {
            task.pause();
        }
    }

    @Override
    public void onTaskChanged(AppDetailBean bean) {
        // Updates for other apps are ignored; the stored bean is replaced so the next tap acts on
        // the new status.
        if (bean != null && bean.getId() == appId) {
            view.updateStatus(bean);
            appDetail = bean;
        }
    }

    AppTask getTask(int id) {
        // Looks the task up by app id in the AppManager singleton; null means no task exists for
        // that app.
        return AppManager.getInstance().getTask(id);
    }

    AppTask createTask(AppDetailBean appDetail) {
        return AppManager.getInstance().addTask(appDetail);
    }

    /**
     * Waiting has no branch, so a tap in that state only produces the report event below.
     */
    private void performAction() {
        if (appDetail != null) {
            AppDetailBean.AppStatus appStatus = appDetail.getAppStatus();
            if (appStatus == AppDetailBean.AppStatus.kSDefault) {
                startTask(this.appDetail.getId());
            } else if (appStatus == AppDetailBean.AppStatus.kSPause) {
                startTask(this.appDetail.getId());
            } else if (appStatus == AppDetailBean.AppStatus.kSDownloading) {
                pauseTask(this.appDetail.getId());
            } else if (appStatus == AppDetailBean.AppStatus.kSDownloadComplete) {
                AppTask.installApk(this.appDetail);
            } else if (appStatus == AppDetailBean.AppStatus.kSError) {
                startTask(this.appDetail.getId());
            } else if (appStatus == AppDetailBean.AppStatus.kSInstalled) {
                AppTask.launchApp(this.appDetail);
            }
            // The status is read after the action call, and its ordinal is reported with the app
            // name and id, tagged as coming from the detail page.
            ReportState reportState = new ReportState();
            reportState.setStatus(appDetail.getAppStatus().ordinal());
            reportState.setName(appDetail.getName());
            reportState.setId(appDetail.getId());
            AppItemBtnEvent appItemBtnEvent = new AppItemBtnEvent(AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppDetailPage,
                    reportState, appMode);
            EventBus.getDefault().post(appItemBtnEvent);
        }
    }
}
