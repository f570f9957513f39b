/*
 * Posts system notifications for push messages and sets the launcher badge count, both on
 * AsyncTask's shared background executor so that callers return at once. A single instance,
 * created lazily under a lock, holds the NotificationManager obtained from the application
 * context. Each notification gets a fresh number from the static counter, used both as the
 * PendingIntent request code and as the notification id. Tapping it broadcasts to
 * BVRPushNotificationBroadcastReceiver with the extras that receiver reads.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.R;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Push notification action processor: shows push notifications and updates the launcher icon badge.
 */

public class PushNotificationManager {

    private static PushNotificationManager sInstance = null;
    private static Object mCacheLocker = new Object();

    /**
     * Starts at 0 and is pre-incremented, so the first notification uses 1.
     */
    private static int sId = 0;

    NotificationManager mNotificationManager = null;

    private PushNotificationManager() {
        mNotificationManager = (NotificationManager) BaseApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PushNotificationManager getInstance() {
        synchronized (mCacheLocker) {
            if (sInstance == null) {
                sInstance = new PushNotificationManager();
            }
            return sInstance;
        }
    }

    public void showPushNotification(final String msgId, final String title, final String description, final String uri, final String listTitle) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("BVRPushNotificationActionProcesser", String.format("[BVRPNs] showPushNotification: msgId=%s, title=%s, description=%s, uri=%s, listtitle=%s", msgId, title, description, uri, listTitle));

                Intent intentClicked = new Intent(BaseApplication.getAppContext(), BVRPushNotificationBroadcastReceiver.class);
                intentClicked.setAction("notification_clicked");
                intentClicked.putExtra("msgId", msgId);
                intentClicked.putExtra("uri", uri);
                intentClicked.putExtra("listTitle", listTitle);
                intentClicked.putExtra("content", description);
                // PendingIntent matching ignores extras, so a distinct request code per
                // notification keeps an earlier tap target from being reused with stale extras.
                // FLAG_ONE_SHOT lets each one fire only once.
                PendingIntent pendingIntentClicked = PendingIntent.getBroadcast(BaseApplication.getAppContext(), ++sId, intentClicked, PendingIntent.FLAG_ONE_SHOT);

                Notification notification = new Notification.Builder(BaseApplication.getAppContext())
                        .setSmallIcon(R.mipmap.ic_launcher)  // the status icon
                        .setAutoCancel(true)
                        .setTicker(String.format("%s:%s", title, description))  // the status text
                        .setContentTitle(title)  // the label of the entry
                        .setContentText(description)  // the contents of the entry
                        .setContentIntent(pendingIntentClicked)  // The intent to send when the entry is clicked
                        .build();

                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;

                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // alert only once, not on updates

                // Using the counter as the id makes every message a separate entry instead of one
                // that replaces the last.
                mNotificationManager.notify(sId, notification);
            }
        });
    }

    public void updateIconBadgeNum(final int num) {
        // Only counts from 1 to 99 are applied. 0, negatives and 100 or more return without
        // touching the badge, so this method never clears it.
        if (num <= 0 || num >=100) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // ShortcutBadger reports whether the current launcher accepted the count, and the
                // result is only logged.
                boolean result = ShortcutBadger.applyCount(BaseApplication.getAppContext(), num);

                Logger2.debug("BVRPushNotificationActionProcesser", String.format("[BVRPNs] set icon badge(%d), reuslt = %d", num, result ? 1 : 0));
            }
        });
    }

    public void updateIconImage(String newIcon) {

    }

}
