/*
 * Defines the splash view, which opens the chosen start screen and supplies a Context, and its
 * presenter, whose start, stop and destroy follow the activity lifecycle.
 */
package com.baidu.vrbrowser2d.ui.splashscreen;

import android.content.Context;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser2d.constant.AppConst;

public interface SplashScreenContract {

    interface View2 extends BaseView<Presenter> {

        void launchActivity(final AppConst.AppStartActivity startType);

        Context getContext();
    }

    interface Presenter extends Action {
        void start();

        void stop();

        void destroy();
    }
}
