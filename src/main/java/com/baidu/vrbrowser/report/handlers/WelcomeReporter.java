/*
 * Sends cmd 2250 flag reports for welcome and splash-screen events, which arrive on EventBus
 * background threads after register2(). Each handler builds its map through reportWithArgs(), so
 * its arguments alternate key and value.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeReporter extends BaseReporter {

    private static final String TAG = "Report2250Welcome";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWelcomeStart(UserEvent.UserEmptyEvent event) {
        Logger2.debug(TAG, "WelcomeStart");
        // Sends {"9":1}.
        ReportManager.getInstance().reportWithArgs(
                2250,
                Integer.toString(9),
                1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWelcomeClick(UserEvent.PageNumberEvent event) {
        Logger2.debug(TAG, "WelcomeClick");
        // Sends {"10":1, "14":nPage}, e.g. {"10":1, "14":2} for page 2.
        ReportManager.getInstance().reportWithArgs(
                2250,
                Integer.toString(10),
                1,
                Integer.toString(14),
                event.nPage
        );
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSplashScreenShow(UserEvent.UserTypeEvent screenShow) {
        Logger2.debug(TAG, "SplashScreenShow");
        // Key "11" carries the user type, and "12" is fixed at 1.
        ReportManager.getInstance().reportWithArgs(
                2250,
                Integer.toString(11),
                screenShow.userType,
                Integer.toString(12),
                1
        );
    }
}
