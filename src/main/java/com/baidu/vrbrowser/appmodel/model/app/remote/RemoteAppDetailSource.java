/*
 * Fetches one app's detail from the online resource manager on the caller's thread, then lays
 * local state over it. getAppDetail blocks in fetchRemoteDetail, refreshes the bean's install
 * status, and then copies the status and downloaded size from the matching local task when
 * TaskManager has one. The task is looked up through TaskManager.getItem, which passes the id to
 * AppManager.
 */
package com.baidu.vrbrowser.appmodel.model.app.remote;

import com.baidu.vrbrowser.appmodel.model.app.AppDetailProvider;
import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.ItemManager;
import com.baidu.vrbrowser.appmodel.model.app.local.TaskManager;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;

public class RemoteAppDetailSource implements AppDetailProvider {

    public static RemoteAppDetailSource getInstance() {
        if (instance == null) {
            instance = new RemoteAppDetailSource();
        }
        return instance;
    }

    @Override
    public AppDetailBean getAppDetail(int appId) {
        // Blocks until the remote callback. The detail is null on error, and that null is passed on
        // and returned.
        AppDetailBean appDetailBean = fetchRemoteDetail(appId);
        AppManager.refreshInstallStatus(appDetailBean);

        // Get local app task
        AppTask appTask = getLocalTask(appId);
        if (appTask != null) {
            AppDetailBean task = appTask.getBean();
            // Values are copied only when the task's bean is a different object. When it is the
            // same object, the values already match.
            if (task != null && appDetailBean != null && appDetailBean != task) {
                appDetailBean.setDownloadedSize(task.getDownloadedSize());
                appDetailBean.setAppStatus(task.getAppStatus());
            }
        }

        return appDetailBean;
    }

    /**
     * Returns null when the manager is missing or when no task exists for the id, and getAppDetail
     * then keeps the remote values.
     */
    private AppTask getLocalTask(int appId) {
        AppTask appTask = null;
        if (taskManager != null) {
            appTask = taskManager.getItem(appId);
        }
        return appTask;
    }

    private AppDetailBean fetchRemoteDetail(final int appId) {
        // Same handshake as the list source: lock is held while the request is issued, and wait()
        // releases it for the callback. Each call keeps its own result, which is read after the wait.
        final AppDetailBean[] callResult = new AppDetailBean[1];
        final boolean[] done = new boolean[1];
        synchronized (lock) {
            CommonModelEntry.getInstance().getOnlineResourceManager()
                    .refreshItem(appId, new OnlineResourceManager.DataCallback<AppDetailBean>() {
                        @Override
                        public void onSuccess(AppDetailBean response) {
                            synchronized (lock) {
                                callResult[0] = response;
                                done[0] = true;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            synchronized (lock) {
                                // An error leaves the result null, and getAppDetail returns that
                                // null as it is.
                                callResult[0] = null;
                                done[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
            try {
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException ex) {
                // After an interrupt the flag is restored and whatever callResult holds is
                // returned, which is null if no callback has run yet.
                Thread.currentThread().interrupt();
            }
        }
        return callResult[0];
    }

    /**
     * Bound once, at construction, to the TaskManager singleton.
     */
    private final ItemManager<AppTask> taskManager = TaskManager.getInstance();
    private final Object lock = new Object();

    private static RemoteAppDetailSource instance;
}
