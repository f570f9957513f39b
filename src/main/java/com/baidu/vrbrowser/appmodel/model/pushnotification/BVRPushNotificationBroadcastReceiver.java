/*
 * Handles the broadcast sent when the user taps a push notification built by
 * PushNotificationManager. It reads the message extras, posts a share request on the default
 * EventBus, records the clicked message on the push service, and passes the uri and list title to
 * the service's router.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.report.events.ShareEvent;

import org.greenrobot.eventbus.EventBus;

public class BVRPushNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msgId");
        String uri = intent.getStringExtra("uri");
        String content = intent.getStringExtra("content");
        String listTitle = intent.getStringExtra("listTitle");

        EventBus.getDefault().post(new ShareEvent.ShareRequestEvent(msgId, uri, content));

        PushNotificationService.ClickedMsgItem item = new PushNotificationService.ClickedMsgItem(msgId, content, uri);
        ModelEntry.getInstance().getPushService().setCurrentClickedBVRPNItem(item);
        PushNotificationService.NotificationRouter router = ModelEntry.getInstance().getPushService().getNotificationRouter();
        // With no router registered, the click is still recorded and reported, but nothing is
        // opened.
        if(router != null) {
            router.route(context, uri, listTitle);
        }
    }
}
