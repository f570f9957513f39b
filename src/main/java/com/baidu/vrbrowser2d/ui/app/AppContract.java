/*
 * Groups the loader ids and the view and presenter interfaces that connect each app screen's view
 * to its presenter. Each view extends BaseView, typed by its presenter, and each presenter extends
 * Action. The detail screen pairs DetailView with DetailPresenter, the list screen pairs
 * AppListView with AppListPresenter, and the grid screen pairs AppGridView with AppGridPresenter.
 * MainView hands out the list and grid views.
 */
package com.baidu.vrbrowser2d.ui.app;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public class AppContract {

    /**
     * Presenters pass these ids to LoaderManager by ordinal and match callbacks on them, so
     * reordering the constants changes the ids: kLoaderLocal is 0, kLoaderRemote is 1 and
     * kLoaderDetail is 2.
     */
    public static enum AppLoaderId {
        kLoaderLocal, kLoaderRemote, kLoaderDetail
    }

    public interface MainPresenter extends Action {
        void onBackClick();
    }

    public interface MainView extends BaseView<MainPresenter> {
        void perform();

        void showLoading();

        AppListView getListView();

        AppGridView getGridView();
    }

    interface AppListView extends BaseView<AppListPresenter> {

        void perform();

        void updateAppItem(AppDetailBean bean);

        void showApps(List<AppDetailBean> appDetailBeans);

        void hideLoading();

        void showEmpty();
    }

    interface AppGridView extends BaseView<AppGridPresenter> {

        void showRefreshing();

        void showToast(int resId);

        void updateApp(AppDetailBean appDetailBean);

        void showAppList(List<AppDetailBean> appDetailBeans);

        void clearAppList();

        void showNetworkError(boolean show);

        void hideRefreshing();

        void showMobileDataConfirm(int appId);

        void onPause();
    }

    interface AppListPresenter extends Action {

        /**
         * The implementation shown treats this int as an app id for an AppManager lookup, not as a
         * list index.
         */
        void onAppClick(int position);
    }

    interface AppGridPresenter extends Action {

        void onItemAction(int appId);

        void onRefresh();

        void startDownload(int appId);

        void loadMore();

        void onItemButtonClick(int appId);

        void removeTaskListener();
    }

    interface DetailView extends BaseView<DetailPresenter> {

        void showMobileDataConfirm();

        void showDetail(AppDetailBean bean);

        void showToast(int resId);

        void closePage();

        void updateStatus(AppDetailBean bean);
    }

    /**
     * The onBack flag is true for the title-bar close button and false for the physical back key.
     * startTask and pauseTask take an app id.
     */
    interface DetailPresenter extends Action {

        void onBack(boolean fromTitleBar);

        void startTask(int id);

        void onDownloadClick();

        void pauseTask(int id);
    }
}
