/*
 * Keeps a locally persisted cache of pushed notification items, split into a message queue and an
 * icon-change queue, plus the display configuration and the timestamps of the last shown actions.
 * Server data enters through updateMsgPushContent and updateShowConfig, and callers drain it
 * through popBVRPNsActions, which yields at most one message item and one icon item per call.
 * Every change to the cache is written back as Base64-encoded Gson JSON in a common file, and that
 * file is read back at init. A pop is gated by foreground/background timing, a minimum interval
 * since the previous pop and forbidden time windows. Synthesized inactivity reminders and badge
 * updates take precedence over queued items.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.base.Lifecycle;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.api.ApiConstants;
import com.baidu.vrbrowser.report.events.ShareEvent.ShareReceiveEvent;
import com.baidu.vrbrowser.report.events.ShareEvent.ShareResultEvent;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser.utils.FileHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Lifecycle so that init loads the cache before use and unInit flushes it; mCache is
 * null until init has run, so no other method may be called earlier.
 */
public class BVRPushNotificationManager implements Lifecycle {
    /**
     * Single source of state for queues, config and timestamps; replaced wholesale by loadData and
     * serialized whole by saveData.
     */
    private BVRPushNotificationCacheData mCache;
    private final String mTag;
    /**
     * Monitor held while the queues are read or mutated by the add and pop helpers and by the two
     * config getters.
     */
    private final Object mCacheLocker;


    public BVRPushNotificationManager() {
        mTag = getClass().getSimpleName();
        mCacheLocker = new Object();
    }

    @Override
    public void init() {
        // Must finish before any other call, because every other method dereferences mCache.
        loadData();
    }

    @Override
    public void unInit() {
        // Persists whatever is still queued so items survive until the next init.
        saveData();
    }

    /**
     * Message item is popped before the icon item, so both gates are checked independently and
     * both timestamps may advance in the same call. Returns null instead of an empty list when
     * neither gate lets an item through.
     */
    public List<BVRPushNotificationDataModel.PushNotificationItem> popBVRPNsActions() {
        List<BVRPushNotificationDataModel.PushNotificationItem> actions = new ArrayList<>();
        BVRPushNotificationDataModel.PushNotificationItem msgAction = popupMsgPushItem();
        if (msgAction != null) {
            actions.add(msgAction);
        }

        BVRPushNotificationDataModel.PushNotificationItem iconAction = popupIconChangeItem();
        if (iconAction != null) {
            actions.add(iconAction);
        }
        // Saved even when nothing was returned, because the pops may have dropped expired items or
        // advanced timestamps.
        saveData();

        // Callers must test for null, not for an empty list.
        if (actions.size() == 0) {
            actions = null;
        }
        return actions;
    }

    public boolean isUpdateReminderEnabled() {
        synchronized (mCacheLocker) {
            // Only the exact value 1 enables the reminder; any other value, including the default,
            // reads as disabled.
            return mCache.mConfig.enable_update_remind == 1;
        }
    }

    public int getUnreadBadgeInterval() {
        synchronized (mCacheLocker) {
            return mCache.mConfig.unread_badge_interval;
        }
    }

    /**
     * Accepts a batch from the server and routes each item by action type. Items whose type
     * matches neither constant are silently ignored. The cache is saved once after the whole
     * batch.
     */
    public void updateMsgPushContent(List<BVRPushNotificationDataModel.PushNotificationItem> data) {
        if (data == null) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            BVRPushNotificationDataModel.PushNotificationItem notificationItem = data.get(i);

            // Runs before the legality check, which is fine because checkRepeat itself returns
            // false for null or illegal items. Those items are then dropped by the next check.
            if (checkRepeat(notificationItem)) {
                continue;
            }

            // Guarantees that the add helpers receive only non-null, legal items from this path.
            if (notificationItem == null || !notificationItem.isLegal()) {
                continue;
            }

            if (notificationItem.action.type == BVRPushNotificationDataModel
                    .EBVRPushNotificationActionType.EBVRPNAT_MSG_PUSH.getValue()) {
                addToMsgPushQueue(notificationItem);
            } else if (notificationItem.action.type == BVRPushNotificationDataModel
                    .EBVRPushNotificationActionType.EBVRPNAT_ICON_MODIFICATION.getValue()) {
                addToIconChangeQueue(notificationItem);
            }
        }

        // A null batch returns early above without saving; an empty batch still rewrites the file.
        saveData();
    }

    /**
     * Replaces the whole config rather than merging it; a null config makes both timing checks
     * reject every pop.
     */
    public void updateShowConfig(BVRPushNotificationConfigModel data) {
        mCache.mConfig = data;
        saveData();
    }

    /**
     * Every missing or empty stage is only logged, and the code goes on. If parsing yields null or
     * throws, the fallback below supplies a fresh default cache.
     */
    private void loadData() {
        if (!FileHelper.isCommonFileExist(ApiConstants.pushFileName)) {
            Logger2.debug(mTag, String.format("[BVRPNs] loadData file is not exist!"));
        }
        String json = FileHelper.readFromCommonFile(ApiConstants.pushFileName);
        if (json.isEmpty()) {
            Logger2.debug(mTag, String.format("[BVRPNs] loadData json is null!"));
        }
        // The stored file holds Base64 text, so it must be decoded before Gson can parse it.
        String jsonOriginal = Base64Utils.decode(json);
        if (jsonOriginal.isEmpty()) {
            Logger2.debug(mTag, String.format("[BVRPNs] loadData jsonOriginal is null!"));
        }

        try {
            Gson gson = new Gson();
            mCache = gson.fromJson(jsonOriginal, BVRPushNotificationCacheData.class);
            Logger2.debug(mTag, String.format("[BVRPNs] loadData finished!"));
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to parse is deleted, so the next start begins from defaults
            // instead of failing again.
            FileHelper.deleteFile(ApiConstants.pushFileName);
            Logger2.error(mTag, String.format("[BVRPNs] loadData exception!"));
        }

        // Fallback cache starts with empty queues, default config and timestamps from the nested
        // constructors.
        if (mCache == null) {
            mCache = new BVRPushNotificationCacheData();
        }

        Logger2.debug(mTag, String.format("[BVRPNs] CacheData Info: msgQueue.size=%d, iconQueue.size=%d"
                , mCache.mMsgPushQueue == null ? 0 : mCache.mMsgPushQueue.size()
                , mCache.mIconChangeQueue == null ? 0 : mCache.mIconChangeQueue.size()));
    }

    /**
     * Serializes mCache to JSON, Base64-encodes it and replaces the file. Returns false when
     * either stage produces an empty string or throws. Runs without taking mCacheLocker.
     */
    private boolean saveData() {
        boolean result;

        try {
            Logger2.debug(mTag, String.format("[BVRPNs] CacheData Info: msgQueue.size=%d, iconQueue.size=%d"
                    , mCache.mMsgPushQueue == null ? 0 : mCache.mMsgPushQueue.size()
                    , mCache.mIconChangeQueue == null ? 0 : mCache.mIconChangeQueue.size()));

            Gson gson = new Gson();
            String json = gson.toJson(mCache);
            if (json.isEmpty()) {
                Logger2.warn(mTag, String.format(""));
                result = false;
            } else {
                String jsonBase64 = Base64Utils.encode(json);
                if (jsonBase64.isEmpty()) {
                    Logger2.debug(mTag, String.format("[BVRPNs] save BVRPNs Data jsonBase64 is null!"));
                    result = false;
                } else {
                    // Deletes the old content first, so the file holds only the latest snapshot.
                    FileHelper.deleteFromCommonFile(ApiConstants.pushFileName);
                    FileHelper.writeToCommonFile(ApiConstants.pushFileName, jsonBase64);

                    Logger2.debug(mTag, String.format(""));
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(mTag, String.format(""));
            result = false;
        }

        return result;
    }

    /**
     * Callers in this class pass only legal items; the else branch reports a rejected item with
     * code 2, against code 1 for an accepted one.
     */
    private void addToMsgPushQueue(BVRPushNotificationDataModel.PushNotificationItem msgPushItem) {
        synchronized (mCacheLocker) {
            if (msgPushItem != null && msgPushItem.isLegal()) {

                Logger2.debug(mTag, String.format("[BVRPNs] addToMsgPushQueue: msgId=%s, title=%s, description=%s, uri=%s, listtitle=%s"
                        , msgPushItem.id
                        , msgPushItem.action.getMsgTitle()
                        , msgPushItem.action.getMsgContent()
                        , msgPushItem.action.getMsgUri()
                        , msgPushItem.action.getListTitle()));
                // Appended at the tail; FIFO pops read from the head and LIFO pops from the tail,
                // so insertion order decides which item is shown first.
                mCache.mMsgPushQueue.add(msgPushItem);

                String msgId = msgPushItem.id;
                String msgUri = msgPushItem.action.getMsgUri();
                String content = msgPushItem.action.getMsgContent();
                // Posted after the item is queued so that subscribers observe the item as
                // received.
                EventBus.getDefault().post(new ShareReceiveEvent(msgId, msgUri, content, 1));
            } else {
                String msgId = msgPushItem.id;
                String msgUri = null;
                String content = null;
                // Action may be null for an illegal item, so uri and content stay null in the
                // event.
                if (msgPushItem.action != null) {
                    msgUri = msgPushItem.action.getMsgUri();
                    content = msgPushItem.action.getMsgContent();
                }

                EventBus.getDefault().post(new ShareReceiveEvent(msgId, msgUri, content, 2));
            }
        }
    }

    /**
     * Icon items are queued without any receive event, unlike message items. The caller has
     * already checked legality, so action is not null here.
     */
    private void addToIconChangeQueue(BVRPushNotificationDataModel.PushNotificationItem iconChangeItem) {
        synchronized (mCacheLocker) {
            Logger2.debug(mTag, String.format("[BVRPNs] addToIconChangeQueue: msgId=%s, num=%d, image=%s"
                    , iconChangeItem.id, iconChangeItem.action.getBadgeNum(), iconChangeItem.action.getIconImage()));
            mCache.mIconChangeQueue.add(iconChangeItem);
        }
    }

    /**
     * Picks at most one message item under the lock. A synthesized inactivity reminder wins over
     * the queue. Otherwise the queue is scanned by the configured priority, and expired items are
     * discarded along the way.
     */
    private BVRPushNotificationDataModel.PushNotificationItem popupMsgPushItem() {
        synchronized (mCacheLocker) {
            BVRPushNotificationDataModel.PushNotificationItem result;

            // A failed gate leaves the queue untouched, so expired items stay in it until a later
            // pop passes the gate.
            if (!checkMsgPushTiming()) {
                Logger2.warn(mTag, String.format("[BVRPNs] popupMsgPushItem check MsgPUshTiming failed"));
                result = null;
            } else {
                // Returns a reminder only when the app is in the background and a day rule
                // matches; that reminder never enters the queue.
                result = checkInactiveReminderMsg();
                if (result == null) {
                    // normal msg push.
                    if (mCache.mConfig.action_priority == BVRPushNotificationConfigModel.EBVRPushNotificationConfigPriority.EBVR_PUSH_NOTIFICATION_CONFIG_PRIORITY_FIFO.getValue()) { // remove from head.
                        // Items that cannot show yet but are still valid are skipped and kept, so
                        // a later item may be shown before them.
                        for (int i = 0; i < mCache.mMsgPushQueue.size(); ++i) {
                            BVRPushNotificationDataModel.PushNotificationItem item = mCache.mMsgPushQueue.get(i);
                            if (item.canShow()) {
                                String msgId = item.id;
                                String msgUri = item.action.getMsgUri();
                                String content = item.action.getMsgContent();
                                EventBus.getDefault().post(new ShareResultEvent(msgId, msgUri, content, 1, 1));
                                // Removed before returning, so a shown item is never offered
                                // again.
                                mCache.mMsgPushQueue.remove(i);
                                result = item;
                                break;
                            } else {
                                if (!item.isValid()) {
                                    String msgId = item.id;
                                    String msgUri = item.action.getMsgUri();
                                    String content = item.action.getMsgContent();
                                    EventBus.getDefault().post(new ShareResultEvent(msgId, msgUri, content, 2, 2));
                                    mCache.mMsgPushQueue.remove(i);
                                    // Steps back after a removal because the next item has shifted
                                    // into index i; without it, that item would be skipped.
                                    i--;
                                }
                            }
                        }
                    } else if (mCache.mMsgPushQueue != null && !mCache.mMsgPushQueue.isEmpty()) { // LIFO, remove from tail.
                        // Walking downward, a removal at i does not shift the lower indices still
                        // to be visited, so no index correction is needed.
                        for (int i = mCache.mMsgPushQueue.size() - 1; i >= 0; --i) {
                            BVRPushNotificationDataModel.PushNotificationItem item = mCache.mMsgPushQueue.get(i);
                            if (item.canShow()) {
                                String msgId = item.id;
                                String msgUri = item.action.getMsgUri();
                                String content = item.action.getMsgContent();
                                EventBus.getDefault().post(new ShareResultEvent(msgId, msgUri, content, 1, 1));
                                mCache.mMsgPushQueue.remove(i);
                                result = item;
                                break;
                            } else {
                                if (!item.isValid()) {
                                    String msgId = item.id;
                                    String msgUri = item.action.getMsgUri();
                                    String content = item.action.getMsgContent();
                                    // Expired items are reported with codes 2, 2 and shown items
                                    // with 1, 1.
                                    EventBus.getDefault().post(new ShareResultEvent(msgId, msgUri, content, 2, 2));
                                    mCache.mMsgPushQueue.remove(i);
                                }
                            }
                        }
                    }
                }

                // Any shown item, synthesized reminder included, restarts the message interval
                // gate.
                if (result != null) {
                    mCache.mAssistantParam.mLatestNormalMsgPushTime = System.currentTimeMillis();
                }
            }
            return result;
        }
    }

    /**
     * Same selection scheme as popupMsgPushItem, applied to the icon queue. A synthesized badge
     * update takes precedence, and no share events are posted.
     */
    private BVRPushNotificationDataModel.PushNotificationItem popupIconChangeItem() {
        synchronized (mCacheLocker) {
            BVRPushNotificationDataModel.PushNotificationItem result;

            if (!checkIconChangeTiming()) {
                result = null;
            } else {
                // When the badge interval is reached, a synthesized badge item is returned and
                // queued icon items wait for a later pop.
                result = checkIconBadgeUpdateNotification();

                if (result == null) {
                    // normal icon change.
                    if (mCache.mConfig.action_priority == BVRPushNotificationConfigModel.EBVRPushNotificationConfigPriority.EBVR_PUSH_NOTIFICATION_CONFIG_PRIORITY_FIFO.getValue()) { // remove from head.
                        for (int i = 0; i < mCache.mIconChangeQueue.size(); ++i) {
                            BVRPushNotificationDataModel.PushNotificationItem item = mCache.mIconChangeQueue.get(i);
                            // A valid item that cannot show yet is kept, and the scan moves on to
                            // the next one.
                            if (item.canShow()) {
                                mCache.mIconChangeQueue.remove(i);
                                result = item;
                                break;
                            } else {
                                if (!item.isValid()) {
                                    mCache.mIconChangeQueue.remove(i);
                                    // Keeps i at the slot the next item has shifted into after the
                                    // removal.
                                    i--;
                                }
                            }
                        }
                    } else { // LIFO, remove from tail.
                        for (int i = mCache.mIconChangeQueue.size() - 1; i >= 0; --i) {
                            BVRPushNotificationDataModel.PushNotificationItem item = mCache.mIconChangeQueue.get(i);
                            if (item.canShow()) {
                                mCache.mIconChangeQueue.remove(i);
                                result = item;
                                break;
                            } else {
                                if (!item.isValid()) {
                                    mCache.mIconChangeQueue.remove(i);
                                }
                            }
                        }
                    }
                }
                // Restarts both the icon interval gate and the badge interval measured from this
                // timestamp.
                if (result != null) {
                    mCache.mAssistantParam.mLatestIconChangeTime = System.currentTimeMillis();
                }
            }

            return result;
        }

    }

    /**
     * Message gate. Rejects when there is no config, when the foreground state conflicts with
     * msg_action_timing, when too little time has passed since the last message, or when the
     * current time falls in any forbidden window.
     */
    private boolean checkMsgPushTiming() {
        boolean result = true;

        if (mCache.mConfig == null) {
            result = false;
            Logger2.debug(mTag, "[BVRPNs] checkMsgPushTiming failed: mCache.mConfig == null");
        } else {
            // Only the matching "only" mode blocks; any other timing value allows both states.
            if (BaseApplication.isForeground()) {
                if (mCache.mConfig.msg_action_timing == BVRPushNotificationConfigModel.EBVRPushNotificationConfigTiming
                        .EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_BACKGROUND_ONLY.getValue()) {
                    Logger2.debug(mTag, "[BVRPNs] checkMsgPushTiming failed: EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_BACKGROUND_ONLY");
                    return false;
                }
            } else {
                if (mCache.mConfig.msg_action_timing == BVRPushNotificationConfigModel.EBVRPushNotificationConfigTiming
                        .EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_FOREGROUND_ONLY.getValue()) {
                    Logger2.debug(mTag, "[BVRPNs] checkMsgPushTiming failed: EBVR_PUSH_NOTIFICATION_CONFIG_TIMING_FOREGROUND_ONLY");
                    return false;
                }
            }

            long current = System.currentTimeMillis();
            // A last-push time of 0 makes the gap the full current epoch time, so the first
            // message always clears the interval.
            long gap = current - mCache.mAssistantParam.mLatestNormalMsgPushTime;
            // Interval is msg_action_interval units of getBVRPNsTimeUnit milliseconds. For
            // example, 30 units of 60000 ms require a gap of at least 1,800,000 ms.
            long interval = mCache.mConfig.msg_action_interval * BVRPNsConfig.getInstance().getBVRPNsTimeUnit();
            if (gap < interval) {
                result = false;
                Logger2.debug(mTag, String.format("[BVRPNs] checkMsgPushTiming failed: gap(%d) < interval(%d)", gap, interval));
            } else {
                // A null window list means no window blocks; the first matching window ends the
                // check.
                if (mCache.mConfig.forbidden_show_time != null) {
                    for (int i = 0; i < mCache.mConfig.forbidden_show_time.size(); ++i) {
                        if (mCache.mConfig.forbidden_show_time.get(i).matchCurrentTime()) {
                            result = false;
                            Logger2.debug(mTag, "[BVRPNs] checkMsgPushTiming failed : match forbindden time");
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Icon gate; same rules as checkMsgPushTiming except that the foreground state is not checked.
     */
    private boolean checkIconChangeTiming() {
        boolean result = true;

        if (mCache.mConfig == null) {
            result = false;
            Logger2.debug(mTag, "[BVRPNs] checkIconChangeTiming failed: mCache.mConfig == null");
        } else {
            long current = System.currentTimeMillis();
            long gap = current - mCache.mAssistantParam.mLatestIconChangeTime;
            long interval = mCache.mConfig.icon_action_interval * BVRPNsConfig.getInstance().getBVRPNsTimeUnit();
            // Compares a fresh clock reading against interval; gap is computed only for the log
            // line.
            if (System.currentTimeMillis() - mCache.mAssistantParam.mLatestIconChangeTime < interval) {
                result = false;
                Logger2.debug(mTag, String.format("[BVRPNs] checkIconChangeTiming failed: gap(%d) < interval(%d)", gap, interval));
            } else {
                if (mCache.mConfig.forbidden_show_time != null) {
                    for (int i = 0; i < mCache.mConfig.forbidden_show_time.size(); ++i) {
                        if (mCache.mConfig.forbidden_show_time.get(i).matchCurrentTime()) {
                            result = false;
                            Logger2.debug(mTag, "[BVRPNs] checkIconChangeTiming failed : match forbindden time");
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a one-off reminder when the app is in the background, at least one day has passed
     * since the last reminder and an inactive_reminder_config entry equals the whole days since
     * the last active action. Returns null otherwise.
     */
    private BVRPushNotificationDataModel.PushNotificationItem checkInactiveReminderMsg() {
        BVRPushNotificationDataModel.PushNotificationItem inactiveReminderMsg = null;

        // Checked before the day gate, so a foreground pop does not touch the reminder timestamp.
        if (BaseApplication.isForeground() || mCache.mConfig.inactive_reminder_config == null) {
            return inactiveReminderMsg;
        }

        long currentTimestamp = System.currentTimeMillis();
        // Limits reminders to one per getBVRPNsMillisecondPerDay; the initial timestamp of 0
        // always passes.
        if (currentTimestamp - mCache.mAssistantParam.mLatestInactiveReminderMsgPushTime >= BVRPNsConfig.getInstance().getBVRPNsMillisecondPerDay()) {
            long lastActiveActionTimestamp = PreferenceHelper.getInstance().getLong(PreferenceKeys.LAST_ACTIVE_ACTION_TIMESTAMP);
            // A missing value is stored as now, which gives dayCount 0 on this call and anchors
            // later counts.
            if (lastActiveActionTimestamp == 0) {//最新活跃时间为0的时候需要以当前时间作为最新活跃时间来计算
                lastActiveActionTimestamp = currentTimestamp;
                PreferenceHelper.getInstance().putLong(PreferenceKeys.LAST_ACTIVE_ACTION_TIMESTAMP, lastActiveActionTimestamp);
            }
            // Integer division floors: 3.5 days since the last active action gives dayCount 3,
            // which matches only an entry with day_count 3.
            int dayCount = (int) ((currentTimestamp - lastActiveActionTimestamp) / BVRPNsConfig.getInstance().getBVRPNsMillisecondPerDay());
            Logger2.debug(mTag, String.format("[BVRPNs] checkInactiveReminderMsg current(%d) - lastActive(%d) / %d= %d", currentTimestamp
                    , lastActiveActionTimestamp, BVRPNsConfig.getInstance().getBVRPNsMillisecondPerDay(), dayCount));
            // The first entry with an equal day_count wins, so duplicate day counts use the
            // earliest entry.
            for (int i = 0; i < mCache.mConfig.inactive_reminder_config.size(); ++i) {
                BVRPushNotificationConfigModel.InactiveReminderConfig config = mCache.mConfig.inactive_reminder_config.get(i);
                if (config.day_count != dayCount) {
                    continue;
                }

                // Fixed id, so checkRepeat and ShareResultEvent subscribers can tell it apart from
                // server items.
                inactiveReminderMsg = new BVRPushNotificationDataModel.PushNotificationItem();
                inactiveReminderMsg.id = "inactive_reminder_msg";
                inactiveReminderMsg.action = new BVRPushNotificationDataModel.PushAction();
                inactiveReminderMsg.action.type = 1;
                inactiveReminderMsg.action.source = 4;
                inactiveReminderMsg.action.kvpairs = new HashMap<>();
                inactiveReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msgtitle, "");

                String reminderString = config.remind_string;
                // A null remind_string falls back to the config format, then to a built-in Chinese
                // template; both receive dayCount as the only argument.
                if (reminderString == null) {
                    if (mCache.mConfig.default_inactive_reminder_format != null) {
                        reminderString = String.format(mCache.mConfig.default_inactive_reminder_format, dayCount);
                    } else {
                        reminderString = String.format("您已经有%d天没有来看我啦...我有不少有趣的变化哦，快来看看吧~~~", dayCount);
                    }
                }
                inactiveReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msgcontent, reminderString);
                inactiveReminderMsg.action.kvpairs.put(BVRPushNotificationDataModel.BVRPNsKey_msguri
                        , "heichaapp://bottomTab?name=homeTab");

                // Set only when a rule matched, so days without a match do not consume the daily
                // slot.
                mCache.mAssistantParam.mLatestInactiveReminderMsgPushTime = System.currentTimeMillis();
                break;
            }
        }
        return inactiveReminderMsg;
    }

    /**
     * Builds a badge-count item when unread_badge_interval is positive and at least that many time
     * units have passed since the last icon change. Returns null otherwise.
     */
    private BVRPushNotificationDataModel.PushNotificationItem checkIconBadgeUpdateNotification() {
        BVRPushNotificationDataModel.PushNotificationItem iconBadgeUpdateNotification = null;

        // Zero or a negative interval turns the badge update off entirely.
        if (mCache.mConfig == null
                || mCache.mConfig.unread_badge_interval <= 0) {
            return iconBadgeUpdateNotification;
        }

        long currentTimestamp = System.currentTimeMillis();
        long lastActiveActionTimestamp = mCache.mAssistantParam.mLatestIconChangeTime;
        // Measured from mLatestIconChangeTime, which popupIconChangeItem resets when it returns
        // this item, so updates repeat once per interval.
        long interval = mCache.mConfig.unread_badge_interval * BVRPNsConfig.getInstance().getBVRPNsTimeUnit();
        if (currentTimestamp - lastActiveActionTimestamp >= interval) {
            iconBadgeUpdateNotification = new BVRPushNotificationDataModel.PushNotificationItem();
            iconBadgeUpdateNotification.id = "unread_badge_num_update_notification";
            iconBadgeUpdateNotification.action = new BVRPushNotificationDataModel.PushAction();
            iconBadgeUpdateNotification.action.type = 2;
            iconBadgeUpdateNotification.action.source = 4;
            iconBadgeUpdateNotification.action.kvpairs = new HashMap<>();

            // The cast binds before %, so the low 32 bits of the timestamp become a signed int.
            // Its remainder lies in -5..5, which puts badgeNum in 5..15.
            int badgeNum = (int) currentTimestamp % 6 + 10;
            iconBadgeUpdateNotification.action.kvpairs.put(BVRPushNotificationDataModel.BVRNsKey_badgenum, String.valueOf(badgeNum));
        }

        return iconBadgeUpdateNotification;
    }

    /**
     * Reports whether a legal item's id already sits in the queue for its action type. Only ids
     * still queued count, so an id that was popped can be queued again.
     */
    private boolean checkRepeat(BVRPushNotificationDataModel.PushNotificationItem notification) {
        boolean bResult = false;
        if (notification == null || !notification.isLegal()) {
            return bResult;
        }

        if (notification.action.type == BVRPushNotificationDataModel.EBVRPushNotificationActionType.EBVRPNAT_MSG_PUSH.getValue()) {
            for (int i = 0; i < mCache.mMsgPushQueue.size(); ++i) {
                BVRPushNotificationDataModel.PushNotificationItem item = mCache.mMsgPushQueue.get(i);
                // compareTo == 0 is plain string equality; a message duplicate is reported with
                // code 3 before it is dropped.
                if (item.id.compareTo(notification.id) == 0) {
                    String msgId = notification.id;
                    String msgUri = notification.action.getMsgUri();
                    String content = notification.action.getMsgContent();
                    EventBus.getDefault().post(new ShareReceiveEvent(msgId, msgUri, content, 3));
                    bResult = true;
                    break;
                }
            }
        } else if (notification.action.type == BVRPushNotificationDataModel.EBVRPushNotificationActionType.EBVRPNAT_ICON_MODIFICATION.getValue()) {
            for (int i = 0; i < mCache.mIconChangeQueue.size(); ++i) {
                BVRPushNotificationDataModel.PushNotificationItem item = mCache.mIconChangeQueue.get(i);
                // Icon duplicates are dropped without any event.
                if (item.id.compareTo(notification.id) == 0) {
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;
    }


    /**
     * Gson-serialized root of the cache file; field names become JSON keys, so renaming them
     * orphans existing saved data.
     */
    class BVRPushNotificationCacheData {
        public BVRPushNotificationAssistantParam mAssistantParam;

        public BVRPushNotificationConfigModel mConfig;

        public List<BVRPushNotificationDataModel.PushNotificationItem> mMsgPushQueue;
        public List<BVRPushNotificationDataModel.PushNotificationItem> mIconChangeQueue;

        /**
         * Non-null defaults so that a fresh cache can be queued into and checked without null
         * tests.
         */
        public BVRPushNotificationCacheData() {
            mAssistantParam = new BVRPushNotificationAssistantParam();
            mConfig = new BVRPushNotificationConfigModel();
            mMsgPushQueue = new ArrayList<>();
            mIconChangeQueue = new ArrayList<>();
        }
    }

    /**
     * Last-action timestamps in epoch milliseconds that drive the interval gates; they are
     * persisted together with the queues.
     */
    class BVRPushNotificationAssistantParam {
        public long mLatestAppUpdatePushMsgShowTime;
        public long mLatestIconChangeTime;
        public long mLatestNormalMsgPushTime;
        public long mLatestInactiveReminderMsgPushTime;
        public String mLatestChangedIconImageUrl;


        public BVRPushNotificationAssistantParam() {
            mLatestAppUpdatePushMsgShowTime = 0;
            // Set to now rather than 0, so after a fresh cache the first icon change and badge
            // update wait a full interval, while messages may pop at once.
            mLatestIconChangeTime = System.currentTimeMillis();
            mLatestNormalMsgPushTime = 0;
            mLatestInactiveReminderMsgPushTime = 0;
            mLatestChangedIconImageUrl = null;
        }
    }
}
