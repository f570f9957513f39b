/*
 * Contract for the app download task store: add, remove and look up tasks by id, start or pause
 * their downloads, and register listeners that are told when tasks are added, updated or change
 * status.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public interface AppRepository {
    interface AppRepositoryListener {
        void onTaskAdded(AppDetailBean bean);
        void onTaskUpdated(AppDetailBean bean);
        void onTaskStatusChanged(AppDetailBean bean);
    }

    AppTask addTask(AppDetailBean bean);
    boolean removeTask(int id);

    List<AppTask> getTasks();
    AppTask getTask(int id);

    boolean addListener(AppRepositoryListener listener);
    void removeListener(AppRepositoryListener listener);

    void startTask(int id);
    void pauseTask(int id);
    void refreshAll();
}
