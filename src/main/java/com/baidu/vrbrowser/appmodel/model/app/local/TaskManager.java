/*
 * Presents the download tasks held by AppManager through the ItemManager interface, as a lazily
 * created singleton. getAll and getActive both copy AppManager's current task list, and getItem
 * and getTask look up one task by id. There is nothing to page or load, so loadMore does nothing
 * and reload only calls onUpdate on each registered listener.
 */
package com.baidu.vrbrowser.appmodel.model.app.local;

import com.baidu.vrbrowser.appmodel.model.app.AppManager;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.ItemManager;

import java.util.ArrayList;
import java.util.List;

public class TaskManager implements ItemManager {
    @Override
    public Object getItem(int id) {
        // Delegates to getTask, so the id lookup is done by AppManager.
        return getTask(id);
    }

    private TaskManager() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object, so
     * all callers share one listener list.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    @Override
    public List<AppTask> getAll() {
        // Each call builds a new list. Callers can add or remove entries without changing
        // AppManager's list, but the task objects in it are shared.
        List<AppTask> appList = new ArrayList<>();
        appList.addAll(AppManager.getInstance().getTasks());
        return appList;
    }

    @Override
    public void loadMore() {
    }

    public AppTask getTask(int appId) {
        return AppManager.getInstance().getTask(appId);
    }

    @Override
    public boolean hasLoaded() {
        // Always false, since no load step exists here and the data are read straight from
        // AppManager on each call.
        return false;
    }

    @Override
    public List<AppTask> getActive() {
        List<AppTask> taskList = new ArrayList<>();
        taskList.addAll(AppManager.getInstance().getTasks());
        return taskList;
    }

    @Override
    public void reload() {
        notifyObservers();
    }

    @Override
    public boolean addListener(ItemListener observer) {
        // Rejects null and listeners that are already registered. The return value tells whether
        // the listener was added.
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

    /**
     * Listeners are notified in the order they were added.
     */
    private final List<ItemListener> observers = new ArrayList<>();

    private static TaskManager instance;
}
