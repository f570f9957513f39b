/*
 * Loads one app's detail on a background thread for the id fixed at construction. onStartLoading
 * always calls forceLoad, so every start fetches again from the remote detail source and never
 * reuses an earlier result. loadInBackground returns the bean that the provider gives back.
 */
package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.vrbrowser.appmodel.model.app.AppDetailProvider;
import com.baidu.vrbrowser.appmodel.model.app.remote.RemoteAppDetailSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

public class AppDetailLoader extends AsyncTaskLoader {
    private final int appId;
    private final AppDetailProvider dataSource = RemoteAppDetailSource.getInstance();

    public AppDetailLoader(@NonNull Context context, int appId) {
        super(context);
        this.appId = appId;
    }

    public AppDetailBean loadDetail() {
        return dataSource.getAppDetail(appId);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
    }

    @Override
    public Object loadInBackground() {
        return loadDetail();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
