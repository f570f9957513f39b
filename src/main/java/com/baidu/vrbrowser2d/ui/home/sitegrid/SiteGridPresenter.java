/*
 * Loads the hot-site list for the site grid and retries the load until one succeeds. start asks
 * CloudConfigManager.hotSitesModel to load with dataCallback and registers for EventBus events. A
 * report event, or a network change with a connection present, calls loadIfNeeded, which reloads
 * only while loaded is false. dataCallback passes every result to the view and sets loaded on the
 * first result with no error and non-null data. openSite opens the site's URL through the view and
 * posts a report event.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import android.os.Bundle;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.LinkBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.report.events.EmptyReport;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SiteGridPresenter implements SiteGridContract.SiteGridPresenterContract {

    private final SiteGridContract.SiteGridViewContract view;
    private static final String TAG = "SiteGrid";
    /**
     * Set only by dataCallback. Once it is true, later events no longer reload.
     */
    private Boolean loaded = false;

    public SiteGridPresenter(SiteGridContract.SiteGridViewContract siteGridView)
    {
        view = siteGridView;
        view.setPresenter(this);
        // A MiscEmptyEvent is posted each time a presenter is constructed.
        EventBus.getDefault().post(new MiscEvent.MiscEmptyEvent());
    }

    @Override
    public void perform() { }

    @Override
    public void stop(){
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void start(){
        // The load is requested before registering, and events posted before register returns do
        // not reach this presenter.
        CloudConfigManager.hotSitesModel.load(dataCallback);
        EventBus.getDefault().register(this);
    }

    @Override
    public void openSite(LinkBean siteBean) {
        JsonObject param = new JsonObject();
        param.addProperty("scene", "SiteScene");
        param.addProperty("siteurl", siteBean.getSiteUrl());
        param.addProperty("sitetitle", siteBean.getName());
        param.addProperty("siteua", siteBean.getUA());
        param.addProperty("hoverable", siteBean.isHoverable());
        Bundle bundle = new Bundle();
        bundle.putString("param", param.toString());
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", siteBean.getName());
        // Only a non-empty site URL opens a web page. The report event is posted either way, with
        // the site type, name and URL as they are.
        if (siteBean.getSiteUrl() != null && siteBean.getSiteUrl().length() > 0) {
            view.openWebPage(siteBean.getSiteUrl());
        }
        EventBus.getDefault().post(new MiscEvent.TypeTitleUrlEvent(siteBean.getSiteType(), siteBean.getName(), siteBean.getSiteUrl()));
    }

    /**
     * ASYNC mode delivers this on a background thread, so the reload runs off the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnter(EmptyReport.EmptyReportItem enter) {
        Logger2.debug(TAG, String.format("Enter"));
        loadIfNeeded();
    }

    /**
     * POSTING mode runs this on the thread that posted the change. A reload is attempted only when
     * NetworkUtils reports a connection.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkChanged(NetworkChangedEvent connectivityChangedEvent) {
        Logger2.debug(TAG, String.format("onNetworkStatusChanged"));
        boolean netAvailable = NetworkUtils.isNetworkConnected();
        if (netAvailable) {
            loadIfNeeded();
        }
    }

    private void loadIfNeeded(){
        // Once a load has succeeded, this does nothing.
        if (!loaded) {
            // The heartbeat registration is renewed before every retry load.
            CloudConfigManager.hotSitesModel.refresh();
            CloudConfigManager.hotSitesModel.load(dataCallback);
        }
    }

    /**
     * Called by hotSitesModel for each load, the first from start and later ones from
     * loadIfNeeded.
     */
    public com.baidu.vrbrowser.common.cachemodel.ModelListener dataCallback = new com.baidu.vrbrowser.common.cachemodel.ModelListener() {

        @Override
        public void onLoaded(BaseDataModel dm, String error, List data) {
            // The view gets every result, including errors, and showSites itself ignores results
            // with an error or null data.
            view.showSites(error, data);
            // An error or null data leaves loaded false, so the next report event or reconnect
            // tries again.
            if (error == null && data != null) {
                loaded = true;
            }
        }
    };
}
