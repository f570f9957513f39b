/*
 * Turns push message events from the default EventBus into reports under id 2254, one handler per
 * event type, once register2 has subscribed this object. Message text, ids, URLs and the other
 * strings are Base64-encoded before they go into the map, while processMode and pushSource are put
 * in unencoded. The key shows the event: 1 for MessageReplyEvent, 2 for MessageEvent, 3 for
 * PushUrlEvent, and 5 to 10 for PushNotificationEvent.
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
import com.baidu.vrbrowser.report.events.PushEvent;

public class PushMessageReporter extends BaseReporter {
    public static final String TAG = "Report2254PushMessage";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgOccure(PushEvent.MessageReplyEvent event) {

        Logger2.debug(TAG, String.format("onMsgOccure reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(1), Base64Utils.encode(event.msgContent));
        // Key 4 holds the encoded message id both here and in the click report, so both reports
        // for one message carry the same id value.
        map.put(Integer.toString(4), Base64Utils.encode(event.msgId));
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgClick(PushEvent.MessageEvent event) {
        Logger2.debug(TAG, String.format("onMsgClick reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(2), Base64Utils.encode(event.msgContent));
        map.put(Integer.toString(4), Base64Utils.encode(event.msgId));
        ReportManager.getInstance().report(2254, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgForegroundClick(PushEvent.PushUrlEvent event) {
        Logger2.debug(TAG, String.format("onMsgForegroundClick reported!"));
        // Sends a single key and value through reportWithArgs instead of building a map.
        ReportManager.getInstance().reportWithArgs(2254, Integer.toString(3), Base64Utils.encode(event.url));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgClickWithLaunchApp(PushEvent.PushNotificationEvent event) {
        Logger2.debug(TAG, String.format("onMsgClickWithLaunchApp reported!"));
        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(5), event.processMode);
        map.put(Integer.toString(6), Base64Utils.encode(event.notificationContent));
        map.put(Integer.toString(7), Base64Utils.encode(event.notificationUrl));
        map.put(Integer.toString(8), Base64Utils.encode(event.processName));
        map.put(Integer.toString(9), Base64Utils.encode(event.userType));
        map.put(Integer.toString(10), event.pushSource);
        ReportManager.getInstance().report(2254, map);
    }

}
