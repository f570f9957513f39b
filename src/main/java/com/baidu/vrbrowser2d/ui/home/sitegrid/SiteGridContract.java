/*
 * Defines the contract between the site grid view and its presenter.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.LinkBean;

import java.util.List;

public interface SiteGridContract {

    interface SiteGridViewContract extends BaseView<SiteGridPresenterContract> {
        /**
         * Receives a load result. The fragment shows data only when error is null and data is
         * non-null.
         */
        void showSites(String error, List data);

        void openWebPage(String url);
    }

    interface SiteGridPresenterContract extends Action {
        void openSite(LinkBean siteBean);

        /**
         * The fragment calls start after building its view and calls stop when it is destroyed.
         */
        void stop();
        void start();
    }

}
