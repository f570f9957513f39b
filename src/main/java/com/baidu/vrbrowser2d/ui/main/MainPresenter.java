/*
 * Drives the main screen's tab host: it builds or restores one fragment per tab, switches between
 * them through the view, and posts usage and statistic events on EventBus as tabs change. On
 * startup, handleExtras posts a startup event, starts push on a background thread, follows any
 * pending push link, listens for update heartbeats and reports DNS results for a fixed host list.
 * Update results arrive through onUpdate and become either an optional or a forced update dialog,
 * with preference-backed limits on how often the optional one appears. Back presses follow a
 * double-press rule, and the process exits once an exit event has arrived and a minimum delay has
 * passed, or after a maximum delay. The current tab and tab timing live in static fields of
 * BaseActivity, which this presenter reads and writes.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.message.CommonBase;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.EmptyReport;
import com.baidu.vrbrowser.report.events.GameEvent;
import com.baidu.vrbrowser.report.events.HomePageEvent;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.report.events.UsageTimeEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.ChannelConfig;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.TimeHelper;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.game.GameFragment;
import com.baidu.vrbrowser2d.ui.game.GamePresenter;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.dialog2.UpdateDialog;
import com.baidu.vrbrowser2d.ui.home.HomeFragment;
import com.baidu.vrbrowser2d.ui.home.HomePresenter;
import com.baidu.vrbrowser2d.ui.home.sitegrid.SiteGridFragment;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoPresenter;
import com.baidu.vrbrowser2d.ui.mine.MineFragment;
import com.baidu.vrbrowser2d.ui.video.VideoTabLayoutFragment;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the main page: tabs, update prompts, push navigation and exit.
 */
public class MainPresenter
        implements Updater.UpdateListener, MainContract.Presenter {
    private static final String TAG = "MainPresenter";
    /**
     * Marker searched for in the full uri string by handleUri; everything after it becomes the
     * short link passed to the started activity.
     */
    private static final String SHORT_LINK_KEY = "shortLink=";

    /**
     * TAB_NOT_SET and TAB_NONE are negative so checks on BaseActivity.currentFragmentId can tell
     * "no tab" from a real tab; ids 0 to 4 index FRAGMENT_CLASSES and TAB_INDEX_BY_ID.
     */
    public static final int TAB_NOT_SET = -2;
    public static final int TAB_NONE = -1;
    public static final int TAB_HOME = 0;
    public static final int TAB_VIDEO = 1;
    public static final int TAB_GAME = 2;
    public static final int TAB_MINE = 3;
    public static final int TAB_SITE_GRID = 4;

    /**
     * Largest gap in milliseconds between two back presses for the second one to exit the app.
     */
    private static final long TWICE_EXIT_INTERVAL = 2 * 1000; // 2s

    /**
     * Once exit starts, the process ends at MIN_EXIT_DELAY if the exit event already arrived, as
     * soon as the event arrives after that, or at MAX_EXIT_DELAY regardless.
     */
    private static final int MIN_EXIT_DELAY = 500;
    private static final int MAX_EXIT_DELAY = 2000;

    private static final int INITIAL_TAB_ID = TAB_HOME;

    private final MainContract.MainView view;
    /**
     * Created on the constructing thread, so the exit timers run on that thread's Looper; the
     * constructor must run on a thread that has one.
     */
    private final Handler handler = new Handler();

    /**
     * Shared by handleBack's timers and onExitMessage: exitRequested records that the exit event
     * arrived, minExitDelayPassed that the short timer fired; whichever happens second calls
     * System.exit.
     */
    private boolean exitRequested = false;
    private boolean minExitDelayPassed = false;

    /**
     * Indexed by tab id, not by slot; used only to create tabs other than home and game by
     * reflection, so those classes need a public no-argument constructor.
     */
    private static final Class[] FRAGMENT_CLASSES = new Class[]{
            HomeFragment.class, VideoTabLayoutFragment.class, GameFragment.class, MineFragment.class,
                    SiteGridFragment.class
    };

    /**
     * Maps a tab id to its slot in fragments; the constructor fills the entries for TAB_IDS, and
     * an id left at TAB_NONE has no slot. Being static and public, it is shared by every instance
     * and outside readers.
     */
    public static int[] TAB_INDEX_BY_ID = new int[]{TAB_NONE, TAB_NONE, TAB_NONE, TAB_NONE, TAB_NONE};
    /**
     * Tabs that get a fragment slot, in slot order; initialize creates them in this order and
     * restore looks up their tags in this order.
     */
    public static int[] TAB_IDS = new int[] {TAB_HOME, TAB_VIDEO, TAB_GAME, TAB_MINE};

    /**
     * One fragment per entry of TAB_IDS, filled lazily by ensureFragmentCreated or from the
     * fragment manager by restore.
     */
    private Fragment[] fragments = new Fragment[] {null, null, null, null};

    /**
     * Hosts resolved by reportHostAddresses; each successful lookup produces one DNS statistic
     * event.
     */
    private static List<String> STATISTIC_HOSTS = new ArrayList<String>() {
        {
            add("downloads.example");
            add("cloud-downloads.example");
        }
    };

    /**
     * True while an update dialog from this presenter is open, so a second update result does not
     * stack another dialog; the dialog callbacks clear it.
     */
    private boolean alertShowing = false;

    /**
     * Time of the back press that showed the exit toast; it starts at 0, so the first press always
     * falls outside the interval and only shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Passed as the first argument to the updater's heartbeat listener in handleExtras.
     */
    private static final int INT_MILLI = 1000;
    public MainPresenter(MainContract.MainView mView) {
        view = mView;

        // Example: TAB_IDS {0,1,2,3} gives TAB_INDEX_BY_ID {0,1,2,3,-1}, so TAB_SITE_GRID keeps
        // TAB_NONE. Each construction writes the same values, leaving the static table unchanged.
        for (int i = 0; i < TAB_IDS.length; i++) {
            TAB_INDEX_BY_ID[TAB_IDS[i]] = i;
        }

        BookMarkManager.getInstance().setDefaultIconRes(R.drawable.bookmark_default_icon);

        // register eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration lets onExitMessage receive exit events; the isRegistered check avoids
            // the exception EventBus throws on registering the same subscriber twice.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void perform() {
    }

    @Override
    public void start() {
    }

    @Override
    public void onUpdate(final Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        // Acts only for an active view and a result that carries an update with a url and a
        // nonzero type; network errors and "no action" results are dropped.
        if (view == null || !view.isActive() || res == Updater.Result.kRequestResultNetworkError
                || res == Updater.Result.kRequestResultNoAction
                || updateInfoBean == null || TextUtils.isEmpty(updateInfoBean.getUrl())
                || updateInfoBean.getType() == 0) {
            return;
        }

        // Type 1 is the optional prompt, limited by shouldShowAlertUpdate; type 2 is the forced
        // prompt with no such limit.
        if (updateInfoBean.getType() == 1) {
            handleAlertUpdate(updateInfoBean);
        } else if (updateInfoBean.getType() == 2) {
            handleForceUpdate(updateInfoBean);
        } else if (updateInfoBean.getType() == 3) {
        }
    }

    @Override
    public void initialize() {
        // Every tab in TAB_IDS is created up front so the view receives the full array in slot
        // order.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ensureFragmentCreated(TAB_IDS[i]);
        }

        view.addFragments(fragments);
    }

    private void handleAlertUpdate(Updater.UpdateInfo updateInfoBean) {
        Logger2.debug(TAG, String.format("handleAlertUpdate:%s", updateInfoBean));

        if (view == null || !view.isActive()) {
            return;
        }

        // The check itself saves a raised count and the current time, and it runs before the
        // alertShowing test below, so a call while a dialog is already open still counts as a
        // showing.
        if (!shouldShowAlertUpdate()) {
            return;
        }

        // 避免重复弹窗 因此需要额外变量记录
        if (alertShowing) {
            return;
        }

        alertShowing = true;

        UpdateDialog.showUpdateDialog((MainActivity) view, updateInfoBean,
                new UpdateDialog.AlertUpdateCallback() {
                    @Override
                    public void onConfirm(final Updater.UpdateInfo updateInfoBean) {
                        alertShowing = false;

                        // Marks that the user accepted the optional update; while set,
                        // shouldShowAlertUpdate refuses further prompts until a successful
                        // download resets it.
                        PreferenceHelper.getInstance().putBoolean(
                                "AlertUpdateClick", true);

                        UpdateDialog.showDownloadDialog((MainActivity) view, updateInfoBean,
                                new UpdateDialog.DownloadCallback() {
                                    @Override
                                    public void onDownloadSuccess() {
                                        // Clears the flag, count and last time so the optional
                                        // prompt can appear again for a later update.
                                        resetAlertUpdateState();
                                    }

                                    @Override
                                    public void onDownloadFailure() {
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling keeps the count and time that shouldShowAlertUpdate saved, so
                        // the next prompt waits for another day.
                        alertShowing = false;
                    }
                });
    }

    /**
     * Forced updates skip the daily and count limits; only an inactive view or an open dialog
     * stops them. The callback has only an update-now path, so alertShowing is cleared only when
     * the user chooses to update.
     */
    private void handleForceUpdate(Updater.UpdateInfo updateInfoBean) {
        Logger2.debug(TAG, String.format("handleForceUpdate:%s", updateInfoBean));

        if (view == null || !view.isActive()) {
            return;
        }

        // 避免重复弹窗 因此需要额外变量记录
        if (alertShowing) {
            return;
        }

        alertShowing = true;

        UpdateDialog.showForceUpdateDialog((MainActivity) view, updateInfoBean,
                new UpdateDialog.ForceUpdateCallback() {

                    @Override
                    public void onUpdateNow(final Updater.UpdateInfo updateInfoBean) {
                        alertShowing = false;

                        UpdateDialog.showDownloadDialog((MainActivity) view, updateInfoBean,
                                new UpdateDialog.DownloadCallback() {

                                    @Override
                                    public void onDownloadSuccess() {
                                    }

                                    @Override
                                    public void onDownloadFailure() {
                                    }
                                });
                    }
                });
    }

    /**
     * Returns true only when the user has not already accepted, fewer than three prompts were
     * recorded, and none was recorded today; on true it saves the raised count and the current
     * time. Example: a stored count of 2 with a last time of yesterday saves 3 and returns true,
     * and the next day the stored 3 stops it. Each failed rule breaks out of the do-while(false)
     * with false.
     */
    private boolean shouldShowAlertUpdate() {
        boolean bRes = false;
        do {
            // 上次是否点击手动升级
            boolean updateRecommend = PreferenceHelper.getInstance().
                    getBooleanOrDefault("AlertUpdateClick", false);
            if (updateRecommend) {
                Logger2.debug(TAG, "updater last fail");
                break;
            }

            // 累计提示3次后不再提示
            int recTimes = PreferenceHelper.getInstance().getInt(
                    "AlertUpdateTimes");
            if (recTimes >= 3) {
                Logger2.debug(TAG, "updater total time > 3");
                break;
            }

            // Raised here but saved only when the same-day rule below also passes.
            recTimes++;

            // 当天提示过了 就不再提示
            long currentTimestamp = System.currentTimeMillis();
            long lastShowTime = PreferenceHelper.getInstance().getLong(
                    "lastShowTime");
            Logger2.debug(TAG, String.format("get lastShowTime:%d", lastShowTime));
            if (TimeHelper.isSameDay(currentTimestamp, lastShowTime)) {
                Logger2.debug(TAG, "updater today have alert");
                break;
            }

            saveAlertUpdateState(recTimes, currentTimestamp);

            bRes = true;
        } while (false);
        return bRes;
    }

    /**
     * Called after a successful download in the optional flow, undoing both the accepted flag and
     * the prompt limits.
     */
    private void resetAlertUpdateState() {
        // 重置
        PreferenceHelper.getInstance().putBoolean(
                "AlertUpdateClick", false);
        // 保存次数和上次时间
        PreferenceHelper.getInstance().putInt(
                "AlertUpdateTimes", 0);
        PreferenceHelper.getInstance().putLong(
                "lastShowTime", 0L);
    }

    private void saveAlertUpdateState(int recommendTimes, long lastShowTime) {
        // 保存次数和上次时间
        PreferenceHelper.getInstance().putInt(
                "AlertUpdateTimes", recommendTimes);
        PreferenceHelper.getInstance().putLong(
                "lastShowTime", lastShowTime);

        Logger2.debug(TAG,
                String.format("update lastShowTime:%d", lastShowTime));
    }

    @Override
    public void handleExtras(Bundle bundle) {
        // Posted first, so the startup statistic comes before the other startup work in this
        // method.
        EventBus.getDefault().post(new ProcessStartupEvent(ProcessStartupEvent.StartupType.kMainActivity));

        // enable baidu push
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Push registration runs on AsyncTask's shared executor so the caller is not
                // blocked.
                startPush();
            }
        });

        // Runs on the calling thread and depends on BaseActivity.pendingPushNavigation.
        handlePushNavigation(bundle);

        // This presenter is the listener, so heartbeat results come back through onUpdate.
        new Updater().listenForHeartbeatAction(INT_MILLI, null, this);

        reportHostAddresses();
    }

    private void reportHostAddresses() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Hosts are resolved in turn on a background thread because InetAddress.getByName
                // can block on a network lookup; an exception for one host is printed, no event is
                // posted for it, and the loop moves on.
                for (int i = 0; i < STATISTIC_HOSTS.size(); i++) {
                    try {
                        String hostName = STATISTIC_HOSTS.get(i);
                        InetAddress inetAddress = InetAddress.getByName(hostName);
                        // Stays empty when no address text comes back, so the event still carries
                        // the host name.
                        String ipAddress = "";
                        if (inetAddress != null) {
                            String address = inetAddress.getHostAddress();
                            if (address != null) {
                                ipAddress = address;
                            }
                        }

                        EventBus.getDefault().post(new CommonStatisticEvent.NetworkDnsEvent(hostName, ipAddress));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void switchTab(int fragmentId) {
        Logger2.debug(TAG, String.format("handleTabFragmentClick, fragmengId:%d", fragmentId));

        if (!ensureFragmentCreated(fragmentId)) {
            return;
        }

        if (view == null || !view.isActive()) {
            return;
        }

        // Reselecting the current tab does not switch; on the home tab it refreshes the feed
        // instead.
        if (fragmentId == BaseActivity.currentFragmentId) {
            if (fragmentId == TAB_HOME) {
                HomeFragment homeFragment = (HomeFragment) fragments[TAB_INDEX_BY_ID[TAB_HOME]];
                homeFragment.presenter.refreshFeeds();
            }
            return;
        }

        // Reports the time spent on the tab being left, measured from the last switch, then
        // restarts the clock. This must come before view.switchFragment because
        // reportFragmentDuration reads BaseActivity.currentFragmentId as the page id.
        if (BaseActivity.currentFragmentId !=  TAB_NOT_SET) {
            long curTimestamp = System.currentTimeMillis();
            reportFragmentDuration(BaseActivity.lastTabSwitchTime, curTimestamp);
            BaseActivity.lastTabSwitchTime = curTimestamp;
        }

        if (fragmentId == TAB_VIDEO) {
            TimeLogHelper.logTimestamp("VideoTabClick");
        } else if (fragmentId == TAB_GAME) {
            TimeLogHelper.logTimestamp("GameTabClick");
        }

        // There is no previous fragment when the current id is negative, as before the first
        // switch.
        Fragment from = (BaseActivity.currentFragmentId >= 0) ? fragments[TAB_INDEX_BY_ID[BaseActivity.currentFragmentId]] : null;
        Fragment to = fragments[TAB_INDEX_BY_ID[fragmentId]];

        view.switchFragment(from, to, fragmentId);

        // Every real switch tells the home presenter whether its feed is now visible, so the home
        // slot must hold a HomeFragment.
        if (fragmentId == TAB_HOME) {
            HomeFragment homeFragment = (HomeFragment) fragments[TAB_INDEX_BY_ID[TAB_HOME]];
            homeFragment.presenter.onFeedsShown();
        } else {
            HomeFragment homeFragment = (HomeFragment) fragments[TAB_INDEX_BY_ID[TAB_HOME]];
            homeFragment.presenter.onFeedsHidden();
        }
    }

    @Override
    public void onVrButtonClick() {
        TimeLogHelper.logTimestamp("VRButtonClick");

        // The Unity side receives one string extra, "param", holding JSON with a "scene" value
        // and, when available, a "pagelist" object; pagelist is omitted if the config has no page
        // list or reading it throws.
        Bundle bundle = new Bundle();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "MainScene");

        try {
            Gson gson = new Gson();
            PageConfigBean pageListName = CommonModelEntry.getInstance().getVideoListConfig().getPageListInfo();
            if (pageListName != null) {
                jsonObject.add("pagelist", gson.toJsonTree(pageListName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        bundle.putString("param", jsonObject.toString());
        EventBus.getDefault().post(new UnityLaunchEvent((MainActivity)view,
                bundle, CommonStatisticEvent.EnterUnity.Source.kMain));
        EventBus.getDefault().post(new HomePageEvent.HomePageEmptyEvent());
    }

    /**
     * Fills the slot for fragmentId if empty and returns true; a creation exception is only
     * printed, true is still returned and the slot stays null. Home and game fragments get their
     * presenters built here, the rest come from FRAGMENT_CLASSES by reflection. fragmentId must be
     * one listed in TAB_IDS, since the slot lookup sits outside the try.
     */
    private boolean ensureFragmentCreated(int fragmentId) {
        boolean bRes = false;
        do {
            if (fragments[TAB_INDEX_BY_ID[fragmentId]] != null) {
                bRes = true;
                break;
            }

            try {
                if (fragments[TAB_INDEX_BY_ID[fragmentId]] == null) {
                    // create fragment
                    if (fragmentId == TAB_HOME) {
                        HomeFragment homeFragment = HomeFragment.newInstance();
                        fragments[TAB_INDEX_BY_ID[fragmentId]] = homeFragment;
                        new HomePresenter(homeFragment);
                    } else if (fragmentId == TAB_GAME) {
                        GameFragment gameFragment = GameFragment.newInstance();
                        fragments[TAB_INDEX_BY_ID[fragmentId]] = gameFragment;
                        new GamePresenter(gameFragment);
                    } else {
                        fragments[TAB_INDEX_BY_ID[fragmentId]] = (Fragment)FRAGMENT_CLASSES[fragmentId].newInstance();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            bRes = true;
            break;
        } while (false);
        return bRes;
    }

    @Override
    public void resume() {
        if (view == null || !view.isActive()) {
            Logger2.debug(TAG, "handleMainActivityOnResume mView check break!");
        }
    }

    @Override
    public void onTabSelected() {
        // Posts the event that matches the tab currently in BaseActivity.currentFragmentId;
        // negative ids post nothing.
        switch (BaseActivity.currentFragmentId) {
            case TAB_HOME:
                EventBus.getDefault().post(new HomePageEvent.HomeEventStub());
                break;
            case TAB_VIDEO:
                EventBus.getDefault().post(new VideoPageStatisticEvent.VideoPlaceholderEvent());
                break;
            case TAB_GAME:
                EventBus.getDefault().post(new GameEvent.GameEmptyEvent());
                break;
            case TAB_MINE:
                EventBus.getDefault().post(new MinePageStatisticEvent.MinePageEmptyEvent());
                break;
            case TAB_SITE_GRID:
                EventBus.getDefault().post(new EmptyReport.EmptyReportItem());
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBack() {
        if (view == null || !view.isActive()) {
            return;
        }

        long mNowTime = System.currentTimeMillis();

        // Example: presses at 10000 and 11500 ms are 1500 apart, within 2000, so the second exits;
        // presses at 10000 and 12500 only show the toast again and move lastBackPressTime to
        // 12500.
        if ((mNowTime - lastBackPressTime) > TWICE_EXIT_INTERVAL) {
            CustomToast.makeText((MainActivity) view, R.string.press_one_more_to_exit_app, 0).show();
            lastBackPressTime = mNowTime;

        } else {//两次按键小于2秒时，退出应用

            view.onForegroundChanged(true);
            view.exitApp();

            EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(2));

            // Online resource caches of every type are saved before the exit timers start.
            CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceManager.CacheType.kALL,
                    OnlineResourceManager.SaveSource.kAppExit);

            // Any exit event received before this point is discarded; only one arriving after it
            // counts.
            exitRequested = false;

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Whichever of this timer and onExitMessage runs second ends the process; if
                    // the event came first, exit happens here at 500 ms.
                    minExitDelayPassed = true;

                    if (exitRequested) {
                        Logger2.debug(TAG, String.format("[onExit] min delay happened."));
                        System.exit(0);
                    }
                }
            }, MIN_EXIT_DELAY);

            // 超时后主动退出APP
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Ends the process at 2000 ms even if no exit event ever arrives.
                    Logger2.debug(TAG, String.format("[onExit] max delay happened."));
                    System.exit(0);
                }
            }, MAX_EXIT_DELAY);
        }
    }

    /**
     * Runs on the main thread for each posted CommonBase event, and with EventBus's default event
     * inheritance for its subclasses too. If the 500 ms timer has already fired it exits at once;
     * otherwise that timer exits when it runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitMessage(CommonBase event) {
        Logger2.debug(TAG, String.format("[onExit] ExitMessageEvent happened."));

        exitRequested = true;

        if (minExitDelayPassed) {
            Logger2.debug(TAG, String.format("[onExit] middle delay happened."));

            System.exit(0);
        }
    }

    /**
     * Example: begin 10000 and end 12500 ms is 2.5 s, rounded up to 3; on the video tab (id 1) the
     * event carries page id 2. Reversed timestamps or a negative current id report nothing.
     */
    private void reportFragmentDuration(long beginTimestamp, long endTimestamp) {
        Logger2.debug(TAG, String.format(" selected fragment id:%d, beginTime:%d, endTime:%d",
                BaseActivity.currentFragmentId,
                beginTimestamp, endTimestamp));

        if (endTimestamp < beginTimestamp) {
            return;
        }

        if (BaseActivity.currentFragmentId < 0) {
            return;
        }

        // + 1 表示做页面时长统计的page id要从1开始
        int duration = (int) Math.ceil((endTimestamp - beginTimestamp) / 1000.0);
        EventBus.getDefault().post(
                new UsageTimeEvent.PageUsageEvent(BaseActivity.currentFragmentId + 1, duration,
                        3));
    }

    private void startPush() {
        TimeLogHelper.getAppLaunch().addSplit("MainPresenter bindBDPush start");
        try {
            // The push api key comes from the app's channel metadata; an exception from
            // configuration or start is printed, so the background task still finishes.
            String apiKey = ChannelConfig.getMetaValue(BaseApplication.getAppContext(), "api_key");
            final boolean isDebug = true;
            PushSettings.enableDebugMode(BaseApplication.getAppContext(), isDebug);
            PushManager.startWork(BaseApplication.getAppContext(), 0, apiKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TimeLogHelper.getAppLaunch().addSplit("MainPresenter bindBDPush end");
    }

    public void handlePushNavigation(Bundle bundle) {
        if (view == null || !view.isActive()) {
            return;
        }

        if (bundle == null) {
            return;
        }

        // The flag is read here but not cleared.
        if (!BaseActivity.pendingPushNavigation) {
            return;
        }

        String url = bundle.getString("pushNavigationUrl");
        if (!TextUtils.isEmpty(url)) {
            NavigateRouter.navigate((MainActivity) view, url);
            // Startup from push is reported only when a non-empty url was actually navigated to.
            BaseActivity.reportStartupFromPush(2,
                    ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode((MainActivity) view)));
        }
    }

    @Override
    public void onVideoTabSelected() {
        if (view == null || !view.isActive()) {
            return;
        }

        // Starts the tab-duration clock only when no switch time has been recorded yet, giving a
        // later switchTab a begin time.
        if (BaseActivity.lastTabSwitchTime == 0) {
            BaseActivity.lastTabSwitchTime = System.currentTimeMillis();
            Logger2.debug(TAG, String.format("[xxx] fragment id:%d new start time:%d",
                    BaseActivity.currentFragmentId,
                    BaseActivity.lastTabSwitchTime));
        }
    }

    public void selectSecondVideoPage() {
        // Throws if the video fragment has not been created; index 1 selects the second page of
        // its tab layout.
        Preconditions.checkNotNull(fragments[TAB_INDEX_BY_ID[TAB_VIDEO]]);
        ((VideoTabLayoutFragment)fragments[TAB_INDEX_BY_ID[TAB_VIDEO]]).setCurrentTab(1);
    }

    @Override
    public void handleUri(Uri uri) {

        if (uri == null || view == null || !view.isActive()) {
            return;
        }

        // The host is treated as a fully qualified class name; if Class.forName fails, the whole
        // uri goes to NavigateRouter instead.
        String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return;
        }

        Intent intent = new Intent();
        Class<?> dest = null;
        try {
            dest = Class.forName(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // host 不是类名时按 heichaapp 路由跳转
        if (dest == null) {
            NavigateRouter.navigate((MainActivity) view, uri);
            return;
        }
        intent.setClass((MainActivity)view, dest);
        String url = uri.toString();
        // Example: for a uri string ending "?a=1&shortLink=abc&b=2" the extra is "abc&b=2",
        // everything after the marker; a query without the marker gives ""; with no query,
        // getQuery's result (null or empty) is passed as is.
        String query = uri.getQuery();
        if (!TextUtils.isEmpty(query)) {
            if (url.indexOf(SHORT_LINK_KEY) != -1) {
                query = url.substring(url.indexOf(SHORT_LINK_KEY) + SHORT_LINK_KEY.length());
            } else {
                query = "";
            }
        }
        Logger2.debug(TAG, String.format("dest=%s, query=%s", dest, query));
        intent.putExtra("shortLinkUrl", query);
        view.startIntent(intent);
    }

    @Override
    public void restore() {
        // After recreation the fragment manager still holds the tab fragments: each is found by
        // its tag, hidden so none shows before a switch, and home and game get a fresh presenter
        // as ensureFragmentCreated would give them. A slot with no tagged fragment stays null
        // until ensureFragmentCreated fills it.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = ((MainActivity)view).getSupportFragmentManager().findFragmentByTag(MainActivity.tabFragmentNames[TAB_IDS[i]]);

            if (fragments[i] != null) {
                ((MainActivity)view).getSupportFragmentManager().beginTransaction()
                        .hide(fragments[i]).commitAllowingStateLoss();

                if (i == TAB_INDEX_BY_ID[TAB_HOME]) {
                    new HomePresenter((HomeFragment)fragments[i]);
                } else if (i == TAB_INDEX_BY_ID[TAB_GAME]) {
                    new GamePresenter((GameFragment)fragments[i]);
                }
            }
        }
    }

    /**
     * Restores the saved user-chosen paths first, then calls loadIfEmpty with the view cast to
     * Context, so the view must be a Context.
     */
    private void refreshLocalVideosInternal() {
        LocalVideoPresenter.getInstance().restoreUserChoosePaths();
        LocalVideoPresenter.getInstance().loadIfEmpty((Context)view);

    }
}
