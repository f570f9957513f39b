/*
 * Names the keys under which settings and launch statistics are stored through PreferenceHelper.
 * The fields are public static but not final, so any code can reassign one at run time. Later
 * reads and writes would then use a different key.
 */
package com.baidu.vrbrowser.utils.b;

/**
 * Shared Preference Keys.
 *
 * Please don't change the value of those keys, otherwise may lead to upgrade problems.
 */
public class PreferenceKeys {
    public static String FIRST_START_AFTER_FIRST_INSTALL = "FirstStartAfterFirstInstall";
    /**
     * Holds the last launch date as yyyy-MM-dd, written by StartupHelper.checkDailyFirstStartup on
     * every check.
     */
    public static String DAILY_STARTUP_TIME = "DailyStartupTime";
    /**
     * An int count of launches on the current day, reset to 1 by StartupHelper on the first launch
     * of a day.
     */
    public static String DAILY_STARTUP_COUNT = "DailyStartupCount";
    /**
     * Set once by StartupHelper.recordFirstStartTime in AppConstants.DATE_TIME_PATTERN and never
     * overwritten there.
     */
    public static String FIRST_STARTUP_TIME = "FirstStartupTime";
    public static String IS_FIRST_STARTUP = "IsFirstStartup";
    public static String CACHE_ONLY_WHEN_WIFI = "CacheOnlyWhenWifi";
    public static String SCENE_3D_DISTANCE = "3DSceneDistance";
    public static String FIRST_OPEN_3D_VIDEO = "FirstOpen3DVideo";
    public static String FIRST_OPEN_FULL_VIDEO = "FirstOpenFullVideo";
    public static String FIRST_REQUEST_AUDIO_RECORD_PERMISSION = "FirstRequestAudioRecordPermission";
    public static String FIRST_OPEN_GLASS_SELECT = "FirstOpenGlassSelect";
    public static String SCREEN_SIZE_METER_BEAN = "ScreenSizeMeterBean";
    public static String GLASS_BEAN = "GlassBean";
    public static String ACCOUNT_INFO_SEX = "AccountInfoSex";
    public static String ACCOUNT_INFO_AGE = "AccountInfoAge";

    public static String QQ_GROUP = "QQGroup";
    public static String QQ_GROUP_JOIN_URL = "QQGroupJoinUrl";
    public static String PAGE_LIST_CONFIG = "PageListConfig";
    public static String NEW_USER_FIRST_REQUEST_FEEDS = "NewUserFirstRequestFeeds";
    public static String DEVELOPMENT_TOOL = "DevelopmentTool";
    public static String ENTER_UNITY_COUNT = "EnterUnityCount";

    public static String OPEN_VIDEO_RECOMMEND = "OpenVideoRecommend";
    public static String OPEN_FEED_PANORAMA = "OpenFeedPanorama";
    public static String BVRPNS_LAST_FETCH_TIMESTAMP = "BVRPNsLastFetchTimestamp";
    public static String LAST_ACTIVE_ACTION_TIMESTAMP = "LastActiveActionTimestamp";

    public static String WEBVIEW_JUMP_DISABLE_2D = "WebviewJumpDisable2D";
    public static String ENABLE_BVRPNS = "EnableBVRPNs";
}
