/*
 * Hosts the Unity 3D player and serves as the two-way bridge between Unity scripts and the Android
 * side. Methods called from Unity (marked unity2android) are logged and handed to a presenter;
 * answers come back through the UnityViewListener callbacks, each of which passes a string,
 * usually JSON, to sendMessageToUnity, which delivers it to the Unity object "VRPresenter" under a
 * named function. Lifecycle methods register and later release broadcast receivers for network
 * changes, the home key and auto-test input, plus a proximity-sensor listener and a head tracker.
 * onPause and onResume record timestamps in static fields that reportUseTime and reportStartup
 * turn into EventBus statistics events. mAudioManager, mPresenter and headTracker are assigned in
 * onCreate, so the Unity-facing methods that use them depend on creation having finished.
 */
package com.baidu.vrbrowser.unity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.unity.datasource.UnityParamsListener;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.UsageTimeEvent;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.unity.UnityModelEntry;
import com.baidu.vrbrowser.unity.tracking.HeadPose;
import com.baidu.vrbrowser.unity.tracking.HeadTracker;
import com.baidu.vrbrowser.utils.AudioPermissionUtils;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.StackTraceParser;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchManager;
import com.google.gson.JsonObject;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * UnityActivity 用于承载Unity3D。
 */
public class UnityActivity extends GoogleUnityActivity implements UnityUiContract.UnityViewListener {
    private static final String TAG = "UnityActivity";
    private final boolean bDelayExit = false;
    /**
     * Created in onCreate and replaceable through setPresenter; most Unity-facing methods check it
     * for null and do nothing when it is absent.
     */
    private UnityUiContract.Presenter mPresenter;
    private HomeKeyReceiver mHomeKeyClickReceiver = null;

    /**
     * onActivityResult matches this request code to pick up the glass-selection result and its
     * "glassInfo" extra.
     */
    private final static int REQUEST_CODE_GLASS_SELECT_ACTIVITY = 1;

    /**
     * Registered in onCreate for the Wi-Fi and connectivity actions and unregistered in onDestroy.
     */
    private UnityBroadcastReceiver mUnityBroadcastReceiver = null;

    /**
     * Stays null unless the auto-test receiver is enabled and the app is debuggable; onDestroy
     * checks for null before unregistering it.
     */
    private AutoTestReceiver mAutoTestBroadcastReceiver = null;

    private AudioManager mAudioManager = null;
    /**
     * -1 means the maximum has not been read yet; setStreamMusicVolume does nothing while it holds
     * that value.
     */
    private int mMaxStreamMusicVolume = -1;

    /**
     * 音频录制权限请求标识值
     */
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 0;

    /**
     * 每次回到前台，如果超过这个时间值，则上报活跃，毫秒
     */
    private static long timerDuration = 30 * 1000;
    /**
     * SystemClock.elapsedRealtime() at the most recent pause or resume. 0 means neither has
     * happened yet, so the first onResume in a process never reports a startup. Because it is
     * static, the value survives the activity being recreated within the same process.
     */
    private static long sElapsedTimeSinceLastPause = 0;

    /**
     * Null on devices without a proximity sensor; in that case no listener is created or
     * registered.
     */
    private Sensor mProximitySensor;
    private SensorManager mSensorManager;
    private SensorEventListener mProximityListener;

    // 标示是否为测试模式
    private static boolean isTestMode = false;

    /**
     * Wall-clock milliseconds: start is set in onResume and end in onPause. reportUseTime reports
     * the gap and then sets start to end, so the same interval is never reported twice.
     */
    private static long activityStartTime = 0;
    private static long activityEndTime = 0;

    /**
     * Created in onCreate but not started; tracking begins lazily on the first getHeadView call
     * and stops in onPause.
     */
    private HeadTracker headTracker;

    /**
     * Setup order matters: the audio manager is fetched before the max volume is read, and
     * navScene runs last, after the presenter and receivers exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // 与主进程同在一个进程时（未运行在 :unity 进程），请求经 ServiceManager 的本地模式交给本进程的接收器，
        // 眼镜设置也由本进程打开
        if (ProcessUtils.getCurrentProcessType() == ProcessUtils.ProcessType.kProcessTypeMain) {
            ServiceManager.getInstance().stopRemoteMode();
            ServiceManager.getInstance().startLocalMode(this);
            UnityModelEntry.getInstance().getDataSource().setParamsListener(new UnityLaunchManager.GlassSelectLauncher());
        }

        // The presenter receives this activity as its view listener; startListening here is paired
        // with stopListening in onDestroy.
        mPresenter = new UnityPresenter(this);
        mPresenter.startListening();

        // Keeps the display from sleeping for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Any of these three actions triggers UnityBroadcastReceiver, which re-reads the current
        // network state rather than the intent contents.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mUnityBroadcastReceiver = new UnityBroadcastReceiver();
        registerReceiver(mUnityBroadcastReceiver, filter);

        // Requires both the compile-time switch and FLAG_DEBUGGABLE in the application flags, so a
        // non-debuggable build never registers this receiver.
        if (AutoTestReceiver.ENABLED
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mAutoTestBroadcastReceiver = new AutoTestReceiver();
            registerReceiver(mAutoTestBroadcastReceiver, new IntentFilter(
                    AutoTestReceiver.AUTO_TEST_ACTION));
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reads and caches the maximum music-stream volume once; this must follow the
        // mAudioManager assignment, because the getter dereferences it while the cache is -1.
        mMaxStreamMusicVolume = getMaxStreamMusicVolume();

        // A home-key press is detected as ACTION_CLOSE_SYSTEM_DIALOGS carrying the reason
        // "homekey".
        mHomeKeyClickReceiver = new HomeKeyReceiver();
        registerReceiver(mHomeKeyClickReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        headTracker = HeadTracker.createFromContext(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (mProximitySensor != null) {
            mProximityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float[] its = event.values;
                    if (its.length > 0) {
                        float value = its[0];
                        float maxRange = mProximitySensor.getMaximumRange();
                        JsonObject jsonObject = new JsonObject();
                        // Values within 1e-6 of the maximum range are treated as "far"
                        // (sensorClose 0) and anything lower as "near" (1). For example, with
                        // maxRange 5.0 a reading of 5.0 gives 0 and a reading of 0.0 gives 1; the
                        // tolerance absorbs float rounding at the maximum.
                        if (value >= maxRange - 0.000001) {
                            jsonObject.addProperty("sensorClose", 0);
                        } else {
                            jsonObject.addProperty("sensorClose", 1);
                        }

                        // Sends {"sensorClose":0} or {"sensorClose":1} to Unity on every sensor
                        // event, even when the value has not changed.
                        sendMessageToUnity("onSensorChanged", jsonObject.toString());
                        Logger2.debug(TAG, "onSensorChanged value:" + value + ", maxRange:"
                                + maxRange);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // Registered at SENSOR_DELAY_GAME rate; removed in onDestroy.
            mSensorManager.registerListener(mProximityListener, mProximitySensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }

        // Requests microphone permission up front; Unity can later ask for the result through
        // getPermissionAllowed with id 0.
        AudioPermissionUtils.requestAudioPermission(this);

        // Sends the script paths and the initial scene request to Unity.
        navScene();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.debug(TAG, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");

        if (mPresenter != null) {
            mPresenter.stopListening();
        }
        // onPause has already run reportUseTime and set start equal to end, so this call posts
        // events only if activityEndTime is still ahead of activityStartTime.
        reportUseTime(true);

        if (mAutoTestBroadcastReceiver != null) {
            unregisterReceiver(mAutoTestBroadcastReceiver);
            mAutoTestBroadcastReceiver = null;
        }

        // Unregistered without a null check because onCreate always creates and registers both
        // receivers.
        unregisterReceiver(mHomeKeyClickReceiver);
        unregisterReceiver(mUnityBroadcastReceiver);

        if (mProximityListener != null) {
            mSensorManager.unregisterListener(mProximityListener);
            // Cleared so that the listener reference is not kept after destruction.
            mProximityListener = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(TAG, "onNewIntent");
        /*
         * If you intent to send new intents to this activity later, you should
         * also call this setIntent(Intent).
         */
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.debug(TAG, "onKeyDown");
        // Menu and Back post statistics events, Back also posts AppExitEvent(2) and starts exit().
        // Every key, matched or not, still reaches super.onKeyDown, so default handling runs as
        // well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                Logger2.debug(TAG, "onKeyDown + KEYCODE_MENU");
                EventBus.getDefault().post(
                        new CommonStatisticEvent.PhysicalBtnClick(
                                CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Menu));
                break;
            case KeyEvent.KEYCODE_BACK:
                Logger2.debug(TAG, "onKeyDown + KEYCODE_BACK");
                EventBus.getDefault().post(
                        new CommonStatisticEvent.PhysicalBtnClick(
                                CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Back));
                EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(2));
                exit();
                break;
            default:
                Logger2.debug(TAG, "onKeyDown no match");
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(UnityUiContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Null strings are dropped without a message. The receiving Unity object is always
     * "VRPresenter", and funcName selects the Unity-side method.
     */
    private void sendMessageToUnity(String funcName, String jsonStr) {
        if (jsonStr != null) {
            Logger2.debug(TAG, String.format("[android2unity] [funcName = %s] [json = %s]",
                    funcName, jsonStr));
            UnityPlayer.UnitySendMessage("VRPresenter", funcName, jsonStr);
        }
    }

    /**
     * android2unity - 通知3D端“2D到3D切换状态变化”
     * 
     * @param jsonStr
     */
    @Override
    public void onCommonNotificationFrom2DTo3D(String jsonStr) {
        sendMessageToUnity("onCommonNotificationFrom2DTo3D", jsonStr);
    }

    /**
     * android2unity - 通知3D端“电池电量变化”
     * 
     * @param jsonStr
     */
    @Override
    public void onBatteryChange(String jsonStr) {
        sendMessageToUnity("onBatteryChange", jsonStr);
    }

    /**
     * unity2android - 获取Android端的最大音量
     * 
     * @return Android端的最大音量
     */
    public int getMaxStreamMusicVolume() {
        // On first use the value comes from AudioManager and is cached; for example, a device
        // maximum of 15 is stored, and later calls return 15 without querying again.
        if (mMaxStreamMusicVolume == -1)
            mMaxStreamMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Logger2.debug(TAG, "unity calls getMaxStreamMusicVolume, return value is: "
                + mMaxStreamMusicVolume);
        return mMaxStreamMusicVolume;
    }

    /**
     * unity2android - 获取Android端的当前音量
     * 
     * @return Android端的当前音量
     */
    public int getCurrentStreamMusicVolume() {
        Logger2.debug(TAG,
                String.format("[unity2Android] [funcName = %s]", "getCurrentStreamMusicVolume"));
        // Returns -1 when the audio manager is not available.
        int jsonStrResult = -1;
        if (mAudioManager != null)
            jsonStrResult = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger2.debug(TAG, "unity calls getCurrentStreamMusicVolume, return value is: "
                + jsonStrResult);
        return jsonStrResult;
    }

    /**
     * unity2android - 设置Android端的音量
     * 
     * @param volume 将要被设置的音量
     */
    public void setStreamMusicVolume(int volume) {
        Logger2.debug(TAG, "unity calls setStreamMusicVolume, input value is: " + volume);
        Logger2.debug(TAG,
                String.format("[unity2Android] [funcName = %s] [volume = %d]",
                        "setStreamMusicVolume", volume));
        // Clamps the requested volume into 0..max before applying it: with max 15, a request of 20
        // becomes 15 and -3 becomes 0. Flags 0 means no system volume UI is shown.
        if (mAudioManager != null && mMaxStreamMusicVolume != -1) {
            if (volume < 0) {
                volume = 0;
            } else if (volume > mMaxStreamMusicVolume) {
                volume = mMaxStreamMusicVolume;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            Logger2.debug(TAG, "unity calls setStreamMusicVolume success!");
        }
    }

    /**
     * unity2android - 进入子页面眼镜选择
     */
    public void launchGlassSetting() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "launchGlassSetting"));
        // The work is posted to the UI thread of UnityPlayer.currentActivity; if no current
        // activity is set, the request is dropped.
        if (UnityPlayer.currentActivity != null) {

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds fixed params (this activity, flag true, mode 1) and hands them to the
                    // presenter, which decides what to open.
                    UnityParamsListener.Params params = new UnityParamsListener.Params();
                    params.activity = UnityActivity.this;
                    params.flag = true;
                    params.mode = 1;

                    if (mPresenter != null) {
                        mPresenter.setCallback(params);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the presenter is asked for fresh user config, and any non-empty "glassInfo"
        // string is also pushed straight to Unity through onUpdateUserConfigure.
        if (requestCode == REQUEST_CODE_GLASS_SELECT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.requestUserConfig();

                String glassConfig = data.getStringExtra("glassInfo");
                if (!TextUtils.isEmpty(glassConfig)) {
                    Logger2.debug(TAG, String.format("onActivityResult glassConfig, %s",
                            glassConfig));
                    onUpdateUserConfigure(glassConfig);
                }
            }
        }
    }

    /**
     * Posts a startup event carrying the current process name and the run state derived from the
     * version code; onResume calls it only after more than timerDuration has passed since the last
     * pause.
     */
    private void reportStartup() {
        EventBus.getDefault().post(
                new AppStartupEvent(1, 1, "", ProcessUtils.getCurrentProcessName(), "", "",
                        ApplicationUtils.AppRunState.toString(
                                ApplicationUtils.getAppRunStateByVersionCode(this))));
    }

    /**
     * unity2android - 退出unity3D应用
     * 
     */
    public void exit() {
        Logger2.debug(TAG, "exit 3d");

        // Set before finishing so that the following onPause reports with the exit type (4), which
        // also includes process live time. onResume clears it.
        isExiting = true;

        // The presenter is notified before finish() is posted, so it can act while the activity
        // still exists.
        if (mPresenter != null)
            mPresenter.notifyWillDestroy();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result intent carries startFrom3D=true with RESULT_OK for whoever started
                // this activity.
                Intent intent = new Intent();
                intent.putExtra("startFrom3D", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * unity2android - 获取面板UrlCollectionListPanel信息
     * 
     */
    public void getWebList() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "getWebList"));
        if (mPresenter != null)
            mPresenter.requestBookmarks();
    }

    /**
     * android2unity - 面板UrlCollectionListPanel信息回调
     * 
     * @param jsonStr
     */
    @Override
    public void onUpdateWebList(String jsonStr) {
        sendMessageToUnity("updateWebList", jsonStr);
    }

    /**
     * unity2android - 更新面板TitleCollectionListPanel信息
     * 
     * @param strTagName 对应于"UP主名字"或"新闻"或"视频"
     * @param strSubTagName 对应于预定义的子标签，用于扩展
     */
    public void loadNewVideoTagList(String strTagName, String strSubTagName) {
        Logger2.debug(
                TAG,
                String.format(
                        "[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]",
                        "loadNewVideoTagList", strTagName, strSubTagName));

        if (mPresenter != null)
            mPresenter.requestNewVideoList(strTagName, strSubTagName);
    }

    /**
     * unity2android - 加载更多面板TitleCollectionListPanel信息
     * 
     * @param strTagName 对应于"UP主名字"或"新闻"或"视频"
     * @param strSubTagName 对应于预定义的子标签，用于扩展
     */
    public void loadMoreVideoTagList(String strTagName, String strSubTagName) {
        Logger2.debug(
                TAG,
                String.format(
                        "[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]",
                        "loadMoreVideoTagList", strTagName, strSubTagName));
        if (mPresenter != null)
            mPresenter.requestMoreVideoList(strTagName, strSubTagName);
    }

    /**
     * android2unity - 加载面板TitleCollectionListPanel信息回调
     * 
     * @param jsonStr
     */
    @Override
    public void setNewVideoTagList(String jsonStr) {
        sendMessageToUnity("setNewVideoTagList", jsonStr);
    }

    /**
     * android2unity - 加载更多面板TitleCollectionListPanel信息回调
     * 
     * @param jsonStr
     */
    @Override
    public void appendMoreVideoTagList(String jsonStr) {
        sendMessageToUnity("appendMoreVideoTagList", jsonStr);
    }

    // 提供获取面板TitleCollectionListPanel中web的数目信息
    /**
     * unity2android - 获取面板TitleCollectionListPanel中web的数目信息
     * 
     * @param strTagName 对应于"UP主名字"或"新闻"或"视频"
     * @param strSubTagName 对应于预定义的子标签，用于扩展
     */
    public void getVideoTagListSize(String strTagName, String strSubTagName) {
        Logger2.debug(
                TAG,
                String.format(
                        "[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]",
                        "getVideoTagListSize", strTagName, strSubTagName));
        if (mPresenter != null)
            mPresenter.requestVideoListSize(strTagName, strSubTagName);
    }

    /**
     * android2unity - 更新Home主界面的VideoTagList的信息
     */
    @Override
    public void setVideoTagListSize(String jsonStr) {
        sendMessageToUnity("setVideoTagListSize", jsonStr);
    }

    /******* 以下是3D视频相关功能 ************************************************************ **/
    // 启动导航场景
    /**
     * 初次启动3D场景
     */
    public void navScene() {
        // Both data paths are sent before the scene request, so Unity has them when the scene is
        // shown.
        sendMessageToUnity("SetXBaseJSFilePath", AppConstants.XBASE_JS_DATA_PATH);
        sendMessageToUnity("SetXBaseConfigFilePath", AppConstants.XBASE_CONFIG_DATA_PATH);
        String _jsonStr = getIntent().getStringExtra("param");

        // Without a "param" extra the default request is {"scene":"MainScene"}; otherwise the
        // extra is passed to Unity unchanged.
        if (_jsonStr == null) {
            JsonObject params = new JsonObject();
            params.addProperty("scene", "MainScene");
            _jsonStr = params.toString();
        }

        onShowVRScene(_jsonStr);
    }

    /**
     * requestNavSceneInfo 用于3D导航界面
     * 
     * @param id 图标的id
     */
    public void requestNavSceneInfo(int id) {
        Logger2.debug(TAG,
                String.format("[unity2Android] [funcName = %s] [id = %d]", "requestNavSceneInfo", id));
        if (mPresenter != null)
            mPresenter.requestVideoPlayDetail(id);
    }

    /**
     * 在3D页面显示场景
     * 
     * @param strJson 场景信息，如 {"scene": "MainScene"}
     */
    @Override
    public void onShowVRScene(String strJson) {
        sendMessageToUnity("ShowVRScene", strJson);
    }

    /******* 以下是设置子页面的信息流相关功能 ***************************************************** **/
    /**
     * unity2android - 获取眼镜初始化参数
     * 
     */
    public void getUserConfigure() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "getUserConfigure"));
        if (mPresenter != null)
            mPresenter.requestUserConfig();
    }

    /**
     * unity2android - 获取设置面板的配置参数
     * 
     */
    public void getPageListConfigure() {
        Logger2.debug(TAG,
                String.format("[unity2Android] [funcName = %s]", "getPageListConfigure"));
        if (mPresenter != null)
            mPresenter.requestSettings();
    }

    // 提供设置信息给控制端
    /**
     * android2unity - 提供User配置信息给控制端
     * 
     * @param jsonStr
     */
    @Override
    public void onUpdateUserConfigure(String jsonStr) {
        sendMessageToUnity("UpdateUserConfigure", jsonStr);
    }

    // 提供设置信息给控制端
    /**
     * android2unity - 提供设置面板的配置参数给控制端
     * 
     * @param jsonStr
     */
    @Override
    public void onUpdatePageListConfigure(String jsonStr) {
        sendMessageToUnity("UpdatePageListConfigure", jsonStr);
    }

    /**
     * unity2android - 上传回溯栈
     * 
     */
    public void uploadUnityException(String errorMessage, String errorStack) {

        // Turns Unity's stack text into Java frames; if the parser returns null, nothing is
        // uploaded. Otherwise a Throwable with Unity's message and those frames is sent through
        // the same exception upload used for Java errors.
        StackTraceElement[] parseStackTrace = StackTraceParser.parseStackTrace(errorStack);
        if (parseStackTrace != null) {
            Throwable throwable = new Throwable(errorMessage);
            throwable.setStackTrace(parseStackTrace);
            Logger2.info("StackTrace", "uploadException");
            SystemUtils.uploadException(throwable);
        }
    }

    /**
     * unity2android - 通用数据上报
     * 
     */
    public void CommonDataReport(int cmdId, String jsonStr) {
        Logger2.debug(TAG, String.format(
                "[unity2Android] [funcName = %s] [cmdId = %d, json = %s]", "CommonDataReport",
                cmdId, jsonStr));
        if (mPresenter != null) {
            mPresenter.reportCommonData(cmdId, jsonStr);
        }
    }

    /**
     * True from exit() until the next onResume, so it marks the pause caused by leaving through
     * exit().
     */
    private boolean isExiting = false;

    /**
     * Matrix holder that getHeadView fills from the tracker on each call.
     */
    private final HeadPose head = new HeadPose();
    /**
     * True until tracking has started; onPause sets it back to true so that the next getHeadView
     * call restarts the tracker.
     */
    private boolean firstGetLastHeadView = true;

    /**
     * Posts up to three durations, in whole seconds, for the interval that ended at
     * activityEndTime. The type is 4 when exiting and 5 otherwise.
     */
    private static void reportUseTime(boolean exit) {
        // Nothing is reported unless a pause happened after the last resume. For example, with
        // start 1,000,000 and end 1,095,000 the gap is 95,000 ms, giving a TotalUsageEvent of 95
        // seconds (95,999 ms would also give 95).
        if (activityEndTime > activityStartTime) {
            long tmp = activityEndTime - activityStartTime;
            int type_Init = exit ? 4 : 5;
            if (tmp > 0) {
                Logger2.debug(TAG, String.format("3D duration time:%d", tmp / 1000));
                EventBus.getDefault().post(
                        new UsageTimeEvent.TotalUsageEvent((int) tmp / 1000, type_Init));
            }

            // Measured from the application's last-active time, which onResume sets to the same
            // value as activityStartTime.
            tmp = activityEndTime - BaseApplication.getLastActiveTime();
            if (tmp > 0) {
                Logger2.debug(TAG, String.format("3D duration time:%d", tmp / 1000));
                EventBus.getDefault().post(
                        new UsageTimeEvent.ProcessUsingTimeEvent((int) tmp / 1000, type_Init));
            }

            // Measured from the process launch time, but posted only on exit, with type 4.
            tmp = activityEndTime - BaseApplication.getLaunchTime();
            if (tmp > 0) {
                Logger2.debug(TAG, String.format("3D duration time:%d", tmp / 1000));
                // 进程存活时长只在前台退出时上报
                if (exit) {
                    EventBus.getDefault().post(
                            new UsageTimeEvent.ProcessLiveTimeEvent((int) tmp / 1000, 4));
                }
            }
            // Collapses the interval so that a repeat call, such as the one in onDestroy, does not
            // post the same time again.
            activityStartTime = activityEndTime;
        }
    }

    /**
     * unity2android - 设置偏好数据
     * 
     * @param cmdId
     * @param jsonStr 偏好数据
     */
    public void setPreferenceSettingData(int cmdId, String jsonStr) {
        Logger2.debug(TAG, String.format(
                "[unity2Android] [funcName = %s] [cmdId = %d, json = %s]", "setPreferenceSettingData",
                cmdId, jsonStr));
        if (mPresenter != null) {
            mPresenter.setUserConfig(cmdId, jsonStr);
        }
    }

    /**
     * unity2android - 获取偏好数据
     * 
     * @param cmdId
     */
    public void getPreferenceSettingData(int cmdId) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s] [cmdId = %d]",
                "getPreferenceSettingData", cmdId));
        if (mPresenter != null) {
            mPresenter.getPreferenceSettingData(cmdId);
        }
    }

    /**
     * android2unity - 更新偏好数据
     * 
     * @param jsonStr
     */
    @Override
    public void onUpdatePreferenceSettingData(String jsonStr) {
        sendMessageToUnity("updatePreferenceSettingData", jsonStr);
    }

    /**
     * unity2android - 是否返回服务当前的链接状态
     * 
     * @return 无presenter时返回0
     */
    public int getServiceConnectStatus() {
        // Returns 0 when no presenter exists.
        if (mPresenter != null)
            return mPresenter.getServiceConnectStatus();
        return 0;
    }

    /**
     * unity2android - 检查升级
     * 
     */
    public void checkUpdate() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "checkUpdate"));
        if (mPresenter != null)
            mPresenter.checkUpdate();
    }

    /**
     * unity2android - 下载升级文件
     * 
     */
    public void downloadUpdateFile() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "downloadUpdateFile"));
        if (mPresenter != null) {
            // Unlike the other presenter calls, the download is posted to the UI thread of
            // UnityPlayer.currentActivity.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mPresenter.downloadUpdateFile();
                }
            });

        }
    }

    /**
     * unity2android - 安装升级
     * 
     */
    public void installApp() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "installApp"));
        if (mPresenter != null)
            mPresenter.installApp();
    }

    /**
     * android2unity - 更新检查结果
     * 
     * @param jsonStr
     */
    @Override
    public void onGetUpdateInfo(String jsonStr) {
        sendMessageToUnity("onGetUpdateInfo", jsonStr);
    }

    /**
     * android2unity - 下载文件结果
     * 
     * @param jsonStr
     */
    @Override
    public void onDownloadUpdateFileResult(String jsonStr) {
        sendMessageToUnity("onDownloadUpdateFileResult", jsonStr);
    }

    /**
     * 安装app进度回调
     * 
     * @param jsonStr
     */
    @Override
    public void onProgressChange(String jsonStr) {
        sendMessageToUnity("onProgressChange", jsonStr);
    }

    /**
     * android2unity - 服务没有链接
     */
    @Override
    public void onServiceDisconnected() {
        // A fixed plain-text string rather than JSON.
        String jsonStr = "Disconnected";
        sendMessageToUnity("onServiceDisconnected", jsonStr);
    }

    /**
     * android2unity - 获取所有bookmark的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onGetAllBookmark(String jsonStr) {
        sendMessageToUnity("onGetAllBookmark", jsonStr);
    }

    /**
     * android2unity - 获取bookmark的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onGetBookmark(String jsonStr) {
        sendMessageToUnity("onGetBookmark", jsonStr);
    }

    /**
     * android2unity - 判断是否存在收藏
     * 
     * @param jsonStr
     */
    @Override
    public void onIsExistBookmark(String jsonStr) {
        sendMessageToUnity("onIsExistBookmark", jsonStr);
    }

    /**
     * android2unity - 添加bookmark 成功或失败的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onAddBookmark(String jsonStr) {
        sendMessageToUnity("onAddBookmark", jsonStr);
    }

    /**
     * android2unity - 删除bookmark 成功或失败的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onDeleteBookmark(String jsonStr) {
        sendMessageToUnity("onDeleteBookmark", jsonStr);
    }

    /**
     * android2unity - 更新bookmark 成功或失败的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onUpdataBookmark(String jsonStr) {
        sendMessageToUnity("onUpdataBookmark", jsonStr);
    }

    /**
     * android2unity - 获取所有bookmark的数目的结果
     * 
     * @param jsonStr
     */
    @Override
    public void onGetBookmarkCount(String jsonStr) {
        sendMessageToUnity("onGetBookmarkCount", jsonStr);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Wall-clock time is used for the reported durations, while elapsedRealtime, which is
        // unaffected by clock changes, drives the 30-second startup check in onResume.
        activityEndTime = System.currentTimeMillis();

        sElapsedTimeSinceLastPause = SystemClock.elapsedRealtime();
        Logger2.debug(TAG, "onPause activityEndTime:" + activityEndTime);

        // Reports with type 4 if exit() led to this pause, or 5 for an ordinary trip to the
        // background.
        reportUseTime(isExiting);

        // Tracking stops while paused; resetting the flag makes the next getHeadView call start it
        // again.
        if (headTracker != null) {
            headTracker.stopTracking();
            firstGetLastHeadView = true;
        }

        CrabSDK.onPause(this);
        // CrabSDK is always notified, but StatService only when the app id is at least 10000;
        // onResume uses the same rule so the calls stay paired.
        if (BaseApplication.getAppId() >= 10000) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that a later ordinary pause is not reported as an exit.
        isExiting = false;

        activityStartTime = System.currentTimeMillis();
        // Shares the resume time with BaseApplication, from which reportUseTime later measures
        // ProcessUsingTimeEvent.
        BaseApplication.setLastActiveTime(activityStartTime);

        long curTime = SystemClock.elapsedRealtime();
        // Both conditions must hold. For example, paused at 100,000 ms and resumed at 140,000 ms:
        // 40,000 > 30,000 and the pause time is above 0, so a startup is reported. On the first
        // resume of the process the stored value is 0, so nothing is reported.
        if (curTime - sElapsedTimeSinceLastPause > timerDuration && sElapsedTimeSinceLastPause > 0) {
            reportStartup();
        }

        // Also updated on resume, so the next gap is measured from whichever of the last pause or
        // resume came later.
        sElapsedTimeSinceLastPause = curTime;

        Logger2.debug(TAG, "onResume activityStartTime:" + activityStartTime);

        CrabSDK.onResume(this);
        if (BaseApplication.getAppId() >= 10000) {
            StatService.onResume(this);
        }
    }

    /**
     * unity2android - 获取音频权限
     */
    public void getPermissionAllowed(int permission) {
        Logger2.debug(TAG, String.format("getPermissionAllowed with permissionId = %d", permission));
        boolean hasPermission = false;
        // Only id 0 (record audio) is checked; any other id is reported as not granted.
        switch (permission) {
            case REQUEST_PERMISSION_RECORD_AUDIO:
                hasPermission = AudioPermissionUtils.hasAudioPermission(this);
                break;
            default:
                break;
        }

        // Unity receives {"permission":<id>,"hasPermission":<bool>}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("permission", permission);
        jsonObject.addProperty("hasPermission", hasPermission);

        sendMessageToUnity("onUpdatePermission", jsonObject.toString());
    }

    /**
     * unity2android - 请求搜索结果
     * 
     * @param request_id 请求id
     */
    public void requestSearchResult(int request_id, String keyWord) {
        Logger2.debug(
                TAG,
                String.format("[unity2Android] [funcName = %s] [id = %d, keyWord = %s testMode = %d]",
                        "requestSearchResult", request_id, keyWord, isTestMode ? 1 : 0));
        if (mPresenter != null) {
            // isTestMode is static and only ever set to true, so once setTestMode is called, every
            // search in the process goes to requestKeywordTest.
            if (isTestMode) {
                mPresenter.requestKeywordTest(request_id, keyWord);
            } else {
                mPresenter.requestKeyword(request_id, keyWord);
            }
        }
    }

    /**
     * android2unity - 返回搜索结果
     */
    @Override
    public void onUpdateSearchResult(String keyWord, String searchResult) {
        Logger2.debug(TAG, String.format("onUpdateSearchResult with keyword: %s, result is:%s",
                keyWord, searchResult));
        // The keyword is only logged; only the result string reaches Unity.
        sendMessageToUnity("onUpdateSearchResult", searchResult);
    }

    public void setTestMode() {
        isTestMode = true;
    }

    /**
     * unity2android - 请求热词
     */
    public void requestHotSearchWord() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "requestHotSearchWord"));
        if (mPresenter != null)
            mPresenter.requestHotWords();
    }

    /**
     * android2unity - 返回热词
     */
    @Override
    public void onUpdateHotSearchWord(String hotwordsResult) {
        sendMessageToUnity("onUpdateHotSearchWord", hotwordsResult);
    }

    /**
     * Maps the current network state to a notification whose cmd is 0 (no connection), 2 (Wi-Fi)
     * or 1 (connected without Wi-Fi), and always adds the "cacheOnlyWifi" preference, which
     * defaults to true. Because the action is ignored, several broadcasts for one change send the
     * same message several times.
     */
    private class UnityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "dynamic broadcast receiver!");
            JsonObject jsonObject = new JsonObject();
            boolean isConnectionFailed = !NetworkUtils.isNetworkConnected();
            jsonObject.addProperty(
                    "cacheOnlyWifi",
                    PreferenceHelper.getInstance().getBooleanOrDefault(
                            PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true));
            if (isConnectionFailed) {
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                Logger2.debug(TAG, "connection failed: " + jsonObject.toString());
                onCommonNotificationFrom2DTo3D(jsonObject.toString());
            } else {
                boolean wifiAvailable = NetworkUtils.isWifi();
                if (wifiAvailable) {
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    Logger2.debug(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                } else {
                    Logger2.debug(TAG, "connected  wifi not Available:");
                    jsonObject.addProperty("cmd", 1);
                    jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            }
        }
    }

    /**
     * Counts a home-key press only while the application reports itself in the foreground.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        String reasonKey = "reason";
        String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    if (BaseApplication.isForeground()) {
                        Logger2.debug(TAG, "onKeyDown + SYSTEM_HOME_KEY");
                        EventBus.getDefault().post(
                                new CommonStatisticEvent.PhysicalBtnClick(
                                        CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Home));
                    }
                }
            }
        }
    }

    /**
     * Accepts two input forms: if an "Operation" extra exists, every extra is copied by key into a
     * JSON object; otherwise the raw "JsonInput" string is used. Either way the text is sent to
     * Unity as the "msg" string inside {"cmd":3,...}, so object input arrives as escaped JSON
     * text.
     */
    private class AutoTestReceiver extends BroadcastReceiver {
        public static final boolean ENABLED = true;
        public static final String AUTO_TEST_ACTION = "com.baidu.vrbrowser.autotest";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b == null) {
                Logger2.debug(TAG,
                        "AutoTest broadcast received. Extra parameters shall not be empty.");
            } else {
                String msg = null;

                if (b.getString("Operation") == null) {
                    msg = b.getString("JsonInput");
                    if (msg == null) {
                        Logger2.debug(TAG,
                                "AutoTest broadcast received. Extra parameter \"Operation\" shall not be null.");
                        return;
                    }
                } else {
                    Set<String> keySet = b.keySet();
                    JsonObject tmpJsonObject = new JsonObject();
                    for (String key : keySet) {
                        tmpJsonObject.addProperty(key, b.getString(key));
                    }

                    msg = tmpJsonObject.toString();
                }

                JsonObject j = new JsonObject();
                j.addProperty("cmd", 3);
                j.addProperty("msg", msg);

                String jsonObject = j.toString();

                UnityActivity.this.onCommonNotificationFrom2DTo3D(jsonObject);
                Logger2.debug(TAG, "AutoTest broadcast received. JsonObject is : " + jsonObject
                        + ".");
            }
        }
    }

    /**
     * Returns 1 or 0 instead of a boolean for the Unity caller.
     */
    public int isOfflineChannel() {
        return SupplyHelper.isLegacySupply() ? 1 : 0;
    }

    /**
     * The first call after creation or after a pause starts the tracker, and each call then fills
     * the head matrix with the latest view.
     */
    public float[] getHeadView() {
        if (firstGetLastHeadView) {
            headTracker.startTracking();
            firstGetLastHeadView = false;
            Logger2.debug(TAG, "startTracking");
        }
        
        float[] mViewMat = head.getMatrix();
        headTracker.getLastHeadView(mViewMat, 0);
        
        // 如果矩阵全部为 NaN 则需要重置 headtracker
        if(isNaNArray(mViewMat)) {
            // The reset takes effect only when every element is NaN, so a matrix with any finite
            // value is returned as is. This call still returns whatever head.getMatrix() yields;
            // the reset only affects later reads.
            headTracker.resetTracker();
        } 
        
        return head.getMatrix();
    }
    
    /**
     * Returns true for an empty array, since no element is found that is not NaN.
     */
    private boolean isNaNArray(float[] data) {
        for (int i = 0; i < data.length; ++i) {
            if (!Float.isNaN(data[i])) {
                return false;
            }
        }
        return true;
    }

    public void requestAllBookmark() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "requestAllBookmark"));
        if (mPresenter != null)
            mPresenter.requestAllBookmarks();
    }

    // 游标索引
    public void requestBookmark(int startIndex, int count) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "requestBookmark"));
        if (mPresenter != null)
            mPresenter.requestBookmarkList(startIndex, count);
    }

    public void getBookmarkCount() {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "requestBookmark"));
        if (mPresenter != null)
            mPresenter.requestBookmarkCount();
    }

    /**
     * The title is passed unchanged to the presenter's existence check.
     */
    public void isExistBookmark(String title) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "isExitBookmark"));
        if (mPresenter != null)
            mPresenter.checkBookmarkExists(title);
    }

    /**
     * The serialized bookmark string is passed to the presenter without parsing here.
     */
    public void addBookmark(String objectString) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "addBookmark"));
        if (mPresenter != null)
            mPresenter.addBookmark(objectString);
    }

    /**
     * The id is passed unchanged to the presenter's delete.
     */
    public void deleteBookmark(int tabId) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "deleteBookmark"));
        if (mPresenter != null)
            mPresenter.deleteBookmark(tabId);
    }

    /**
     * Like addBookmark, the string is forwarded unparsed, here to the presenter's update.
     */
    public void updataBookmark(String objectString) {
        Logger2.debug(TAG, String.format("[unity2Android] [funcName = %s]", "updataBookmark"));
        if (mPresenter != null)
            mPresenter.updateBookmark(objectString);
    }
}
