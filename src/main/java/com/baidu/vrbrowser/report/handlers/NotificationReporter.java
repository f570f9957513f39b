/*
 * Reports a notification's life under id 2254: when one is received, shown and clicked, each
 * arriving as its own ShareEvent type on the default EventBus. Each handler Base64-encodes the id,
 * URI and content into keys 301 to 303, so the three reports for one notification share those
 * values, and then adds the key for its own stage. register2 has to be called before posting for
 * the handlers to run.
 */
package com.baidu.vrbrowser.report.handlers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.ShareEvent;

public class NotificationReporter extends BaseReporter {


    public static final String TAG = "Report2254BVRNotification";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNotificationReceived(ShareEvent.ShareReceiveEvent event) {

        Logger2.debug(TAG, String.format("onNotificationReceived reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(301), Base64Utils.encode(event.id));
        map.put(Integer.toString(302), Base64Utils.encode(event.uri));
        map.put(Integer.toString(303), Base64Utils.encode(event.content));
        // Key 304 carries the receive result and appears only in this report.
        map.put(Integer.toString(304), event.receiveResult);
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNotificationShown(ShareEvent.ShareResultEvent event) {
        Logger2.debug(TAG, String.format("onNotificationShown reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(301), Base64Utils.encode(event.id));
        map.put(Integer.toString(302), Base64Utils.encode(event.uri));
        map.put(Integer.toString(303), Base64Utils.encode(event.content));
        map.put(Integer.toString(305), event.showResult);
        // Show reports add both the result under 305 and an error value under 307.
        map.put(Integer.toString(307), event.showError);
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNotificationClicked(ShareEvent.ShareRequestEvent event) {
        Logger2.debug(TAG, String.format("onNotificationClicked reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(301), Base64Utils.encode(event.id));
        map.put(Integer.toString(302), Base64Utils.encode(event.uri));
        map.put(Integer.toString(303), Base64Utils.encode(event.content));
        // Click reports carry the share type under 306 instead of a result.
        map.put(Integer.toString(306), event.shareType);
        ReportManager.getInstance().report(2254, map);
    }

}
