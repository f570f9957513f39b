/*
 * Runs push notifications by joining a BVRPushNotificationManager, which stores content and config
 * and hands out due actions, with a BVRPNsNetHandler, which fetches them. init builds both
 * handlers and subscribes to setting events, and start, once the preference allows it, schedules a
 * Timer. Each tick requests fresh content and then pops pending actions, which become
 * notifications, badge counts or icon changes through PushNotificationManager. Net handler
 * callbacks feed their results back into the data handler. init must come before start, because
 * the timer task uses both handlers.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.os.AsyncTask;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser.utils.d.SettingEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushNotificationManager2 implements BVRPNsNetHandler.Listener, PushNotificationService {

    @Override
    public void init() {
        // The data handler is created before the net handler, because net callbacks write into
        // mDataHandler.
        if (!mIsInited) {
            mDataHandler = new BVRPushNotificationManager();
            if (mDataHandler != null) {
                mDataHandler.init();
            }

            mNetHandler = new BVRPNsNetHandler(this);
            if (mNetHandler != null) {
                mNetHandler.init();
            }

            // The update check runs only when the data handler reports the update reminder as
            // enabled; a found update comes back through onAppUpdateValid.
            if (mDataHandler.isUpdateReminderEnabled()) {
                mNetHandler.checkAppUpdate();
            }

            // listen for the changing of enable state
            EventBus.getDefault().register(this);

            mIsInited = true;
        }
    }

    @Override
    public void unInit() {
        if (mIsInited) {
            // Unregistering first stops a setting event from restarting the timer, and stop
            // cancels it before the handlers it uses are set to null.
            EventBus.getDefault().unregister(this);
            stop();
            if (mDataHandler != null) {
                mDataHandler.unInit();
                mDataHandler = null;
            }
            if (mNetHandler != null) {
                mNetHandler.unInit();
                mNetHandler = null;
            }
            mIsInited = false;
        }
    }

    @Override
    public synchronized void start() {
        if (!mIsStarted) {
            final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
            final boolean enableBVRPNs = preferenceHelper.getBooleanOrDefault(PreferenceKeys.ENABLE_BVRPNS, false);
            Logger2.info(mTag, String.format("[BVRPNs] BVRPushNotificationService started! (enableBVRPNs=%d)",
                    (enableBVRPNs ? 1 : 0)));
            if (enableBVRPNs) {
                startTimer();
                mIsStarted = true;
            }
        }
    }

    @Override
    public synchronized void stop() {
        // Clearing mIsStarted before cancelling the timer lets a later start schedule a new one.
        if (mIsStarted) {
            Logger2.info(mTag, "[BVRPNs] BVRPushNotificationService stop!");
            mIsStarted = false;
            stopTimer();
        }
    }

    /**
     * 清除App消息条数
     */
    @Override
    public void clearBadgeNum() {
        // The badge is removed on an AsyncTask worker rather than the calling thread, and only
        // after init.
        if (mIsInited) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    me.leolin.shortcutbadger.ShortcutBadger.removeCount(BaseApplication.getAppContext());
                }
            });
        }
    }

    @Override
    public PushNotificationService.ClickedMsgItem getCurrentClickedBVRPNItem(boolean clear) {
        if (!mIsInited) {
            return null;
        }

        PushNotificationService.ClickedMsgItem clickedItem = mCurrentClickedMsgItem;
        if (clear) {
            mCurrentClickedMsgItem = null;
        }
        return clickedItem;
    }

    @Override
    public void setCurrentClickedBVRPNItem(PushNotificationService.ClickedMsgItem clickedItem) {
        if (mIsInited) {
            mCurrentClickedMsgItem = clickedItem;
        }
    }

    @Override
    public void setNotificationRouter(PushNotificationService.NotificationRouter router) {
        // router must be non-null, since its toString() is called for the log line.
        Logger2.debug(mTag, String.format("setNotificationRouter router=%s", router.toString()));
        mRouter = router;
    }

    @Override
    public PushNotificationService.NotificationRouter getNotificationRouter() {
        return mRouter;
    }

    @Override
    public void onBVRPNsMsgContentUpdated(List<BVRPushNotificationDataModel.PushNotificationItem> content) {
        // Needs init to have run, because mDataHandler is used without a null check.
        mDataHandler.updateMsgPushContent(content);
    }

    @Override
    public void onBVRPNsMsgShowConfigUpdated(BVRPushNotificationConfigModel config) {
        mDataHandler.updateShowConfig(config);
    }

    @Override
    public void onAppUpdateValid() {
        // Builds one local message with a fixed id, action type 1, source 4, and a fixed title,
        // content and uri. It goes into the data handler by the same path as server content, so it
        // is shown only once a later tick pops it.
        BVRPushNotificationDataModel.PushNotificationItem updateReminderMsg = new BVRPushNotificationDataModel.PushNotificationItem();
        updateReminderMsg.id = "unpdate_reminder_msg";
        updateReminderMsg.action = new BVRPushNotificationDataModel.PushAction();
        updateReminderMsg.action.type = 1;
        updateReminderMsg.action.source = 4;
        updateReminderMsg.action.kvpairs = new HashMap<>();
        updateReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msgtitle, "星河浏览器");
        updateReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msgcontent, "我们更新啦~请打开星河浏览器立即体验新版本");
        updateReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msguri, "heichaapp://bottomTab?name=homeTab");

        List<BVRPushNotificationDataModel.PushNotificationItem> updateMsgList = new ArrayList<>();
        updateMsgList.add(updateReminderMsg);
        mDataHandler.updateMsgPushContent(updateMsgList);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnableBVRPNsChanged(SettingEvents.SettingChangedEvent event) {
        if (event.enabled) {
            start();
        } else {
            stop();
        }
    }

    private void startTimer() {
        // A new Timer is built on each start, because one that has been cancelled cannot schedule
        // again.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                doLooping();
            }
        };

        mTimer = new Timer();
        if (mTimer != null && mTimerTask != null) {
            // Scheduling is fixed-delay: with a 60000 ms unit, the first tick runs 5000 ms after
            // start and each later one about 60000 ms after the one before.
            mTimer.schedule(mTimerTask, mTimerDelay, mTimerDuration);
        }
    }

    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer thread. The content request is issued first, and actions are then popped
     * from what the data handler already holds.
     */
    private void doLooping() {
        mNetHandler.requestBVRPNsMsgContent();

        List<BVRPushNotificationDataModel.PushNotificationItem> actionList = mDataHandler.popBVRPNsActions();
        if (actionList != null && actionList.size() != 0) {
            handleBVRPNsActions(actionList);
        }
    }

    void handleBVRPNsActions(List<BVRPushNotificationDataModel.PushNotificationItem> actionList) {
        // Each item's action.type is compared with the enum values: a message push shows a
        // notification, and an icon modification updates the badge count, the icon image or both,
        // depending on which keys kvpairs contains. Any other type is ignored.
        for (int i = 0; i < actionList.size(); ++i) {
            BVRPushNotificationDataModel.PushNotificationItem actionItem = actionList.get(i);
            if (actionItem.action.type == BVRPushNotificationDataModel.EBVRPushNotificationActionType.EBVRPNAT_MSG_PUSH.getValue()) {
                PushNotificationManager.getInstance().showPushNotification(actionItem.id, actionItem.action.getMsgTitle(),
                        actionItem.action.getMsgContent(), actionItem.action.getMsgUri(), actionItem.action.getListTitle());
            } else if (actionItem.action.type == BVRPushNotificationDataModel.EBVRPushNotificationActionType.EBVRPNAT_ICON_MODIFICATION.getValue()) {
                if (actionItem.action.kvpairs.containsKey(BVRPushNotificationDataModel.BVRNsKey_badgenum)) {
                    PushNotificationManager.getInstance().updateIconBadgeNum(actionItem.action.getBadgeNum());
                }
                if (actionItem.action.kvpairs.containsKey(BVRPushNotificationDataModel.BVRNsKey_newicon)) {
                    PushNotificationManager.getInstance().updateIconImage(actionItem.action.getIconImage());
                }
            }
        }
    }

    private final String mTag = getClass().getSimpleName();
    private boolean mIsInited = false;
    /**
     * Read and written only inside the synchronized start and stop.
     */
    private boolean mIsStarted;
    private ClickedMsgItem mCurrentClickedMsgItem;
    private Timer mTimer;
    private int mTimerDelay = 5000; // 以ms为单位的定时器开始计时时的延后时间
    /**
     * Computed once when the object is built: 60000 ms, or 10000 ms in the legacy case.
     */
    private int mTimerDuration = BVRPNsConfig.getInstance().getBVRPNsTimeUnit() * 1; // 以ms为单位的定时器执行间隔时长
    private TimerTask mTimerTask;
    private BVRPushNotificationManager mDataHandler = null;
    private BVRPNsNetHandler mNetHandler = null;
    private NotificationRouter mRouter = null;
}
