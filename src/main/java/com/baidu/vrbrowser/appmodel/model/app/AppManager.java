/*
 * Keeps the process-wide list of app download tasks, mirrors each task into the download database,
 * and passes every change on to repository listeners. Construction loads every stored app detail
 * through addTask, so restored tasks sit in the reverse of the database order, with their install
 * status rechecked. Each task reports download changes through onTaskChanged, and the package
 * receiver reports installs and removals through onPackageAdded and onPackageRemoved. Both paths
 * write the status back with saveState and then notify listeners. The task list and the listener
 * list each have their own lock object, and each notification loops over a copy of the listener
 * list.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppManager implements AppBroadcastReceiver.PackageChangeListener, AppTask.AppTaskListener, AppRepository {
    /**
     * Created lazily by getInstance; the constructor is private, so that method is the only place
     * an AppManager is made.
     */
    private static AppManager instance;

    /**
     * Newest task at index 0. Add, remove and getTask take tasksLock, while getTasks returns this
     * list itself rather than a copy.
     */
    private final List<AppTask> tasks = new ArrayList<>();
    private final Object tasksLock = new Object();

    /**
     * Notifications copy this list before looping, so a listener may add or remove listeners from
     * inside a callback without breaking the loop.
     */
    private final List<AppRepositoryListener> listeners = new ArrayList<>();
    private final Object listenersLock = new Object();

    private final DownloadDbManager downloadManager;

    private AppManager() {
        // Load persist task
        downloadManager = DownloadDbManager.getInstance();
        // downloadManager must be set before this call, because addTask writes each restored bean
        // back through it.
        loadTasks();
    }

    /**
     * @return AppManager with a single instance
     */
    public static AppRepository getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }

    /**
     * Task Operate
     */
    private void loadTasks() {
        // Each bean goes through addTask, which skips ids already present, so a duplicate id in
        // the database still yields one task.
        List<AppDetailBean> beans = downloadManager.getAllAppDetails();
        for (AppDetailBean bean: beans) {
            addTask(bean);
        }
    }

    @Override
    public AppTask addTask(AppDetailBean bean) {
        AppTask task = null;
        // A null bean returns null, and a known id returns the existing task without saving or
        // notifying.
        if (bean != null) {
            task = getTask(bean.getId());
            if (task == null) {
                // A waiting state is not kept on add: the bean drops back to kSDefault before the
                // task is built.
                if (bean.getAppStatus() == AppDetailBean.AppStatus.kSWaiting) {
                    bean.setAppStatus(AppDetailBean.AppStatus.kSDefault);
                }
                task = AppTask.create(bean);
                // Any app found installed becomes kSInstalled, and a stored kSInstalled whose app
                // is gone becomes kSDownloadComplete or kSDefault.
                refreshInstallStatus(task.getBean());

                synchronized (tasksLock) {
                    tasks.add(0, task);
                }

                // The status is stored as its enum ordinal cast to short, so reordering the
                // AppStatus constants would change the meaning of saved rows.
                downloadManager.saveAppInfo(bean.getId(), (short)bean.getAppStatus().ordinal(), bean.getAppJson(), true);
                // Callbacks the task fires before this line reach no observer.
                task.addObserver(this);
                notifyTaskAdded(bean);
            }
        }

        return task;
    }

    @Override
    public boolean removeTask(int id) {
        boolean success = false;

        AppTask task = getTask(id);
        if (task != null) {
            // Pausing depends only on the bean's kSDownloading status; cancel is sent either way
            // and returns false when there is no download.
            if (task.isDownloading()) {
                task.pause();
            }
            task.cancel();

            synchronized (tasksLock) {
                tasks.remove(task);
            }
            downloadManager.deleteAppInfo(id, true);
            task.removeObserver(this);
            // Listeners hear onTaskUpdated, not a removal event, carrying the bean of the task
            // that was just dropped.
            notifyTaskUpdated(task.getBean());
            success = true;
        }

        return success;
    }

    @Override
    public List<AppTask> getTasks() {
        // Returned without tasksLock, as the live list.
        return tasks;
    }

    @Override
    public AppTask getTask(int id) {
        // Linear scan that returns the first task whose bean id matches, or null.
        synchronized (tasksLock) {
            for (AppTask task: tasks) {
                if (task != null) {
                    if (task.getBean().getId() == id)
                        return task;
                }
            }
        }

        return null;
    }

    @Override
    public boolean addListener(AppRepositoryListener listener) {
        boolean success = false;
        synchronized (listenersLock) {
            // Duplicates are refused and reported with false.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                success = true;
            }
        }

        return success;
    }

    @Override
    public void removeListener(AppRepositoryListener listener) {
        synchronized (listenersLock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void startTask(int id) {
        // Unknown ids are ignored silently here and in pauseTask.
        AppTask task = getTask(id);
        if (task != null)
            task.start();
    }

    @Override
    public void pauseTask(int id) {
        AppTask task = getTask(id);
        if (task != null)
            task.pause();
    }

    @Override
    public void refreshAll() {
        // Resends onTaskStatusChanged for every current bean, without rechecking install state or
        // writing to the database.
        List<AppDetailBean> beans = new ArrayList<>();
        for (AppTask task : tasks) {
            if (task != null) {
                beans.add(task.getBean());
            }
        }

        List<AppRepositoryListener> observers = new ArrayList<>();
        observers.addAll(listeners);
        for (AppDetailBean info : beans) {
            notifyTaskStatusChanged(info);
        }
    }

    /**
     * TaskListener
     */
    @Override
    public void onTaskChanged(AppDetailBean bean) {
        if (bean != null) {
            // Progress updates while kSDownloading are not written to the database; every other
            // state is. Listeners still hear each change, progress steps included.
            if (bean.getAppStatus() != AppDetailBean.AppStatus.kSDownloading) {
                saveState(bean);
            }
            notifyTaskStatusChanged(bean);
        }
    }

    /**
     * PackageChangeListener
     */
    @Override
    public void onPackageAdded(String pkgName) {
        // Only the first task with a matching package name is updated, and packages with no task
        // are ignored.
        AppTask task = findTaskByPackage(pkgName);
        if (task != null) {
            task.getBean().setAppStatus(AppDetailBean.AppStatus.kSInstalled);
            saveState(task.getBean());
            notifyTaskStatusChanged(task.getBean());
        }
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        AppTask task = findTaskByPackage(pkgName);
        if (task != null) {
            // After an uninstall, an APK file still at getApkPath (for example …/42.apk for id 42)
            // puts the task back to kSDownloadComplete; without the file it falls to kSDefault.
            boolean fileExist = new File(AppTask.getApkPath(task.getBean())).exists();
            task.getBean().setAppStatus(fileExist ?
                    AppDetailBean.AppStatus.kSDownloadComplete :
                    AppDetailBean.AppStatus.kSDefault);
            saveState(task.getBean());
            notifyTaskStatusChanged(task.getBean());
        }
    }

    /**
     * Save state
     */
    private void saveState(AppDetailBean bean) {
        if (bean != null) {
            // Writes the status ordinal, the downloaded byte count and the bean's JSON for this
            // id.
            downloadManager.updateAppProgress(bean.getId(), (short)bean.getAppStatus().ordinal(),
                    bean.getDownloadedSize(), bean.getAppJson(), true);
        }
    }

    /**
     * Check install status
     */
    public static void refreshInstallStatus(AppDetailBean bean) {
        if (bean != null) {
            // An installed package always wins. Otherwise only a bean marked kSInstalled changes,
            // to kSDownloadComplete if its APK file exists and to kSDefault if not. Other states,
            // such as kSPause, are left as they are.
            boolean isInstalled = com.baidu.vrbrowser.utils.AppManager.isAppInstalled(bean.getPkgName());
            AppDetailBean.AppStatus status = bean.getAppStatus();

            if (isInstalled) {
                bean.setAppStatus(AppDetailBean.AppStatus.kSInstalled);
            } else {
                if (status == AppDetailBean.AppStatus.kSInstalled) {
                    boolean hasFileExist = new File(AppTask.getApkPath(bean)).exists();
                    if (hasFileExist) {
                        bean.setAppStatus(AppDetailBean.AppStatus.kSDownloadComplete);
                    } else {
                        bean.setAppStatus(AppDetailBean.AppStatus.kSDefault);
                    }
                }
            }
        }
    }

    /**
     * Notify listener
     */
    private void notifyTaskAdded(AppDetailBean bean) {
        List<AppRepositoryListener> observers = new ArrayList<AppRepositoryListener>();
        observers.addAll(listeners);

        for (AppRepositoryListener listener : observers) {
            listener.onTaskAdded(bean);
        }
    }

    private void notifyTaskUpdated(AppDetailBean bean) {
        List<AppRepositoryListener> observers = new ArrayList<AppRepositoryListener>();
        observers.addAll(listeners);

        for (AppRepositoryListener listener : observers) {
            listener.onTaskUpdated(bean);
        }
    }

    private void notifyTaskStatusChanged(AppDetailBean bean) {
        List<AppRepositoryListener> observers = new ArrayList<AppRepositoryListener>();
        observers.addAll(listeners);

        for (AppRepositoryListener listener : observers) {
            listener.onTaskStatusChanged(bean);
        }
    }

    /**
     * Find for task with pkg name
     */
    private AppTask findTaskByPackage(String pkgName) {
        AppTask result = null;

        // A null name matches nothing. The loop runs over a copy of the task list.
        if (pkgName != null) {
            List<AppTask> tasks = new ArrayList<>();
            tasks.addAll(this.tasks);

            for (AppTask task : tasks) {
                if (task != null) {
                    AppDetailBean bean = task.getBean();
                    if (bean != null && bean.getPkgName().equals(pkgName)) {
                        result = task;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
