package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's entry point (the maker's SDK, not served by any registry). No push
 * server is reached: startWork binds at once and setTags keeps the tags; each answers the app's
 * {@link PushMessageReceiver} by a broadcast to its own package, as the SDK does.
 */
public class PushManager {
    public static String apiKey;
    public static final List<String> tags = new ArrayList<String>();

    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
        String channelId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        context.sendBroadcast(PushMessageReceiver.result(context, PushMessageReceiver.METHOD_BIND, 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, key)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, channelId)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
    }

    public static void setTags(Context context, List<String> newTags) {
        tags.addAll(newTags);
        context.sendBroadcast(PushMessageReceiver.result(context, PushMessageReceiver.METHOD_SET_TAGS, 0)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(newTags)));
    }

    /**
     * The notification the push server sent is tapped: the SDK tells the app's receiver.
     */
    public static void clickNotification(Context context, String title, String description, String customContent) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
    }
}
