/*
 * Decides which screen follows the splash screen and when to open it. perform, run from the
 * constructor, registers on the default EventBus and picks the welcome, advertising or main
 * screen. start launches the preload and schedules two timed checks. A preload message from the
 * bus and those checks meet in launchActivityIfReady, which opens the chosen screen at most once,
 * giving a stay of at least one and at most three seconds. destroy cancels pending checks and
 * unregisters from the bus.
 */
package com.baidu.vrbrowser2d.ui.splashscreen;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vr.vrplayer.VrPlayerSDK;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.appmodel.model.imageloader.LoaderSrcBean;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager3;
import com.baidu.vrbrowser.common.bean.OperationBean;
import com.baidu.vrbrowser.common.message.MessageHolder;
import com.baidu.vrbrowser.report.events.UserEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.constant.AppConst;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreenPresenter implements SplashScreenContract.Presenter {
    private static final String TAG = "SplashScreenPresenter";

    private static final int MIN_DELAY_MS = 1000;
    private static final int MAX_DELAY_MS = 3000;

    private final SplashScreenContract.View2 view;

    /**
     * Set by the first launch so that later timer or preload callbacks do nothing; it is reset
     * only in destroy.
     */
    private boolean launched = false;

    private boolean minDelayTriggered = false;
    private boolean preloadFinished = false;
    //是否是第一次启动
    private boolean isFirstRun = false;
    private AppConst.AppStartActivity startType = AppConst.AppStartActivity.kAppStartActivityMain;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, which
     * is the activity's onCreate, so the delayed runnables run on the main thread.
     */
    private final Handler handler = new Handler();

    private OperationBean adBean = null;

    public SplashScreenPresenter(@NonNull SplashScreenContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void perform() {
        EventBus.getDefault().register(this);
        if (BaseApplication.getAppId() < 10000) {
            VrPlayerSDK.setDebug(true);
        }
        VrPlayerSDK.setAppKey("YOUR_VR_PLAYER_APP_KEY");
        ApplicationUtils.AppRunState eAppRunState = ApplicationUtils.getAppRunStateByVersionCode(
                view.getContext());
        if (eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall
                || eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate) {
            isFirstRun = true;
        }
        /**只有第一次加载时才会设置欢迎页或广告的图片源**/
        if (ImageLoader.getInstance().isFirstLoad()) {
            LoaderSrcBean srcBean;
            // A first run after a new install or an update takes the welcome screen even when a
            // network is available. Only other runs may show an ad, and only when online and the
            // operation manager returns an OperationBean.
            if (isFirstRun) {
                Logger2.debug(TAG,
                        String.format("Is Need Show Welcome %b, ", isFirstRun));
                ModelEntry.getInstance().resetImageReady();
                startType = AppConst.AppStartActivity.kAppStartActivityWelcome;
                srcBean = new LoaderSrcBean();
                srcBean.setSrcType(LoaderSrcBean.ImageSrcType.kSID);
                srcBean.setResources(view.getContext().getResources());
                ImageLoader.getInstance().setSrcBean(srcBean);
            } else if (NetworkUtils.isNetworkConnected()) {
                int nOptype = 101;
                Object opOb = OperationManager3.getInstance().getOperationBean(nOptype);
                if (opOb instanceof OperationBean) {
                    adBean = (OperationBean) opOb;
                    srcBean = new LoaderSrcBean();
                    srcBean.setSrcType(LoaderSrcBean.ImageSrcType.kSAd);
                    srcBean.setAdBean(adBean);
                    ImageLoader.getInstance().setSrcBean(srcBean);
                    startType = AppConst.AppStartActivity.kAppStartActivityAdvertise;
                }
            }
        }
    }

    /**
     * Any MessageHolder posted on the default bus counts as preload completion. If the one-second
     * minimum has already passed, the screen opens at once; otherwise the minimum-delay runnable
     * opens it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreloadComplete(MessageHolder event) {
        preloadFinished = true;
        Logger2.debug(TAG,
                String.format("onPreloadComplete received %s, isMinPostDelayRunnerTriggered %b, isPreloadFinished %b",
                        event.message, minDelayTriggered, preloadFinished));
        if (minDelayTriggered) {
            launchActivityIfReady();
        }
    }

    @Override
    public void start() {
        ModelEntry.getInstance().startPreload();
        // The user type is the ordinal of the run state enum, so reordering that enum changes the
        // reported value.
        int userType = ApplicationUtils.getAppRunStateByVersionCode(
                view.getContext()).ordinal();
        EventBus.getDefault().post(new UserEvent.UserTypeEvent(userType));

        //Note: 最短停留1秒，最长停留3秒。在1-3秒之间，预加载完成后马上跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                minDelayTriggered = true;
                Logger2.debug(TAG,
                        String.format("minPostDelayRunnerTriggered isPreloadFinished %b, isMinPostDelayRunnerTriggered %b",
                                preloadFinished, minDelayTriggered));
                if (preloadFinished) {
                    TimeLogHelper.getDefault().addSplit("SplashScreenPresenter launchActivity from minDelay");
                    launchActivityIfReady();
                }
            }
        }, MIN_DELAY_MS);

        // This runnable launches without checking preloadFinished, which caps the stay at three
        // seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG,
                        String.format("maxPostDelayRunnerTriggered"));
                TimeLogHelper.getDefault().addSplit("SplashScreenPresenter launchActivity from maxDelay");
                launchActivityIfReady();
            }
        }, MAX_DELAY_MS);
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        // Passing null removes every pending runnable and message on this handler, so no launch
        // can happen after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        launched = false;
        minDelayTriggered = false;
        preloadFinished = false;
        EventBus.getDefault().unregister(this);
    }

    private void launchActivityIfReady() {
        if (!launched) {
            launched = true;
            view.launchActivity(startType);
        }
    }
}
