/*
 * Singleton that receives UnityLaunchEvent posts and starts either the Unity activity or a guide
 * screen ahead of it. Once register3 has subscribed it, onUnityLaunchRequest runs on the main
 * thread. It reads two preference flags to decide on the glass-select guide, and a stored launch
 * count to pick the landscape guide. Every launch goes through startActivityInternal. That method
 * uses startActivityForResult only when a non-default request code comes with an Activity context.
 * Each event that passes the null check is followed by an EnterUnity statistic event.
 */
package com.baidu.vrbrowser2d.ui.unityentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.unity.datasource.UnityParamsListener;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeClockGuideActivity;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GuideGlassSelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class UnityLaunchManager {
    public static final int DEFAULT_REQUEST_CODE = -1;

    private static final String TAG = "UnityEntrance";

    /**
     * volatile makes the double-checked lazy initialization in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile UnityLaunchManager instance;

    private UnityLaunchManager() {}

    public static UnityLaunchManager getInstance() {
        if (instance == null) {
            synchronized (UnityLaunchManager.class) {
                if (instance == null) {
                    instance = new UnityLaunchManager();
                }
            }
        }
        return instance;
    }

    // Subscribes this manager to launch requests on the EventBus
    public void register3() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this when not registered does nothing; errors are printed and not rethrown.
     */
    public void unregister3() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the switch guide for the first three launches, the clock guide afterwards
    public void launch(@NonNull Context from, Bundle data, int requestCode) {
        // A missing count reads as 0. Counts 0, 1 and 2 show the switch guide, and from 3 on the
        // clock guide is shown.
        int count = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ENTER_UNITY_COUNT, 0);
        if (count < 3) {
            startActivityInternal(from, LandscapeSwitchGuideActivity.class, data, requestCode);
        } else {
            startActivityInternal(from, LandscapeClockGuideActivity.class, data, requestCode);
        }
        // The count is incremented and saved after the activity is started, so the fourth call
        // (stored count 3) is the first to show the clock guide.
        PreferenceHelper.getInstance().putInt(PreferenceKeys.ENTER_UNITY_COUNT, ++count);
    }

    // launch glass select or enter unity directly
    private void launchUnityOrGuide(@NonNull Context from, Bundle data, int requestCode) {
        // The glass-select guide takes priority over the landscape guides whenever its preference
        // check passes.
        if (shouldShowGlassGuide()) {
            launchGlassSelectGuide(from, data, requestCode);
        } else {
            launch(from, data, requestCode);
        }
    }

    public void launchUnity(@NonNull Context from, Bundle data, int requestCode) {
        startActivityInternal(from, UnityActivity.class, data, requestCode);
    }

    private void launchGlassSelectGuide(@NonNull Context from, Bundle data, int requestCode) {
        startActivityInternal(from, GuideGlassSelectActivity.class, data, requestCode);
    }

    private void startActivityInternal(@NonNull Context from, Class<?> to, Bundle data, int requestCode) {
        if (from != null) {
            // The null check guards direct callers; event-driven calls are already filtered for a
            // null context in onUnityLaunchRequest.
            Logger2.debug(TAG, String.format("startActivityInternal: from=%s", from.getClass().toString()));
            Intent intent = new Intent(from, to);
            if (data != null) {
                intent.putExtras(data);
                Logger2.debug(TAG, String.format("startActivityInternal: extras=%s", data.toString()));
            }
            // The default code -1 always uses startActivity. Any other code starts an activity
            // only when from is an Activity; for a non-Activity context nothing is launched.
            if (requestCode == UnityLaunchEvent.DEFAULT_REQUEST_CODE) {
                from.startActivity(intent);
            } else if (from instanceof Activity) {
                ((Activity) from).startActivityForResult(intent, requestCode);
            }
        }
    }

    private boolean shouldShowGlassGuide() {
        int val1 = PreferenceHelper.getInstance().getInt(PreferenceKeys.FIRST_START_AFTER_FIRST_INSTALL);
        int val2 = PreferenceHelper.getInstance().getInt(PreferenceKeys.FIRST_OPEN_GLASS_SELECT);
        // The guide shows only when neither flag equals 1; setting either one to 1 skips it.
        return val1 != 1 && val2 != 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityLaunchRequest(UnityLaunchEvent event) {
        if (event == null || event.context == null) {
            return;
        }
        // needGuide chooses between the guide-first path and opening Unity directly.
        if (event.needGuide) {
            launchUnityOrGuide(event.context, event.extras, event.requestCode);
        } else {
            launchUnity(event.context, event.extras, event.requestCode);
        }
        // Posted after the launch attempt, tagged with the event's source, even if
        // startActivityInternal started nothing.
        EventBus.getDefault().post(new CommonStatisticEvent.EnterUnity(event.source));
    }

    /**
     * Opens the glass-select screen for a result when the Unity side sends its parameters, using
     * params.mode as the request code.
     */
    public static class GlassSelectLauncher implements UnityParamsListener {

        @Override
        public void sendParams(Params params) {
            if (params == null || params.activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // params.flag is forwarded as the isFromUnity extra to the glass-select screen.
            bundle.putBoolean("isFromUnity", params.flag);
            Intent intent = new Intent(params.activity, GlassSelectActivity.class);
            intent.putExtras(bundle);
            params.activity.startActivityForResult(intent, params.mode);
        }
    }
}
