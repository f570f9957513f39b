/*
 * Turns route URIs with the app's own scheme into screen launches. Every string and Uri entry
 * point ends in navigate(Context, Uri, Bundle). That method picks a target class from the URI
 * host, copies query parameters into a Bundle, and starts the class with a new-task flag. Some
 * hosts are handled apart from that path: bottomTab selects a tab on the main screen, and webvr
 * posts a Unity launch event on EventBus instead of starting an activity. navigateWithTitle defers
 * the route to MainActivity when the main screen is not alive. getActivity reads framework
 * activity records through reflection when only a non-Activity context is at hand.
 */
package com.baidu.vrbrowser2d.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.brandzone.branddetail.BrandTypeDetailActivity;
import com.baidu.vrbrowser2d.ui.brandzone.brandtype.BrandTypeActivity;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.home.filmgrid.FilmGridActivity;
import com.baidu.vrbrowser2d.ui.home.picgrid.PicGridActivity;
import com.baidu.vrbrowser2d.ui.home.sitegrid.SiteGridActivity;
import com.baidu.vrbrowser2d.ui.home.topicfilm.TopicFilmActivity;
import com.baidu.vrbrowser2d.ui.home.videogrid.VideoGridActivity;
import com.baidu.vrbrowser2d.ui.home.zhibogrid.ZhiboGridActivity;
import com.baidu.vrbrowser2d.ui.hotvideoip.HotVideoIPActivity;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser2d.ui.mine.PhoneSettingActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.DeviceAdjustActivity;
import com.baidu.vrbrowser2d.ui.mine.feedback.FeedbackActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GuideGlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NavigateRouter {
    static private final String TAG = "Navigate Router";

    /**
     * Fallback lookup by exact host, used after the switch when no class has been chosen; keys are
     * case-sensitive, and double-brace initialisation makes each map an anonymous HashMap
     * subclass.
     */
    static private Map<String, Class> HOST_ROUTES = new HashMap<String, Class>() {{
        put("hotvideoip", HotVideoIPActivity.class);
        put("webview", WebViewActivity.class);
        put("webvr", LandscapeSwitchGuideActivity.class);
        put("video", VideoPreviewDetailActivity.class);
        put("hotvideo", TopicFilmActivity.class);
        put("picture", PicGridActivity.class);
        put("film", FilmGridActivity.class);
        put("brand", BrandTypeActivity.class);
        put("brandDetail", BrandTypeDetailActivity.class);
        put("appDetail", AppDetailActivity.class);
    }};

    /**
     * Used only by the destActivity host, keyed by its name query parameter: host destActivity
     * with name=AboutActivity starts AboutActivity, and any name not listed here starts nothing.
     */
    static private Map<String, Class> NAME_ROUTES = new HashMap<String, Class>() {{
        put("SiteGridActivity", SiteGridActivity.class);
        put("VideoGridActivity", VideoGridActivity.class);
        put("ZhiboGridActivity", ZhiboGridActivity.class);
        put("PicGridActivity", PicGridActivity.class);
        put("FilmGridActivity", FilmGridActivity.class);
        put("GuideGlassSelectActivity", GuideGlassSelectActivity.class);
        put("GlassSelectActivity", GlassSelectActivity.class);
        put("DeviceAdjustActivity", DeviceAdjustActivity.class);
        put("PhoneSettingActivity", PhoneSettingActivity.class);
        put("AboutActivity", AboutActivity.class);
        put("FeedbackActivity", FeedbackActivity.class);
        put("LocalVideoActivity", LocalVideoActivity.class);
        put("VideoCacheActivity", VideoCacheActivity.class);
        put("SearchActivity", SearchActivity.class);
        put("LoginActivity", LoginActivity.class);
    }};

    /**
     * Same as the Bundle overload with no extra arguments.
     */
    public static void navigate(Context context, Uri routeUri) {
        navigate(context, routeUri, null);
    }

    public static void navigate(Context context, String routeUriStr) {
        // A null or empty string is ignored silently; Uri.parse does not validate, so any other
        // malformed string is stopped later by the scheme or host checks.
        if (routeUriStr == null || routeUriStr.isEmpty()) {
            return;
        }
        Uri routeUri = Uri.parse(routeUriStr);
        navigate(context, routeUri, null);
    }

    /**
     * Returns without doing anything for a null context or URI, a foreign scheme, or a missing
     * host; otherwise it launches at most one target.
     */
    public static void navigate(Context context, Uri routeUri, Bundle bundle) {
        if (context == null || routeUri == null) {
            return;
        }

        Logger2.debug(TAG,  "Uri: " + routeUri.toString());
        // URIs with no scheme or any other scheme are ignored, and the scheme comparison is
        // case-sensitive.
        if (routeUri.getScheme() == null || !routeUri.getScheme().equals("heichaapp")) {
            return;
        }
        // The caller's bundle is copied into a new one, so route parameters written below never
        // modify it, though they overwrite copied entries that use the same key.
        Bundle routeBundle = new Bundle();
        if (bundle != null) {
            routeBundle.putAll(bundle);
        }
        Intent intent = new Intent();
        Class toClazz = null;
        // Set only for destActivity, so an unknown screen name does not fall back to HOST_ROUTES.
        boolean directNavigate = false;
        String hostName = routeUri.getHost();
        if (hostName == null) {
            return;
        }
        // 这里把 webview 路由劫持到 unity
        if(hostName.compareToIgnoreCase("webview") == 0
                && CloudConfigManager.globalConfigHandler.isWebviewJumpEnabled()){
            // Only this rewrite is case-insensitive: with the switch off, a host of "WebView"
            // matches no case below and is tried as a class name in the default branch.
            hostName = "webvr";
        }
        // String switch, so host matching here is case-sensitive.
        switch (hostName) {
            case "destActivity":
                directNavigate = true;
                String dest = routeUri.getQueryParameter("name");
                if (dest != null) {
                    // A missing or unlisted name leaves toClazz null, and because directNavigate
                    // is set nothing is launched.
                    toClazz = NAME_ROUTES.get(dest);
                }
                break;
            case "bottomTab":
                String tabName = routeUri.getQueryParameter("name");
                // A missing or empty tab name breaks out; no class is chosen and HOST_ROUTES has
                // no bottomTab entry, so nothing happens.
                if (tabName != null && !tabName.isEmpty()){
                    // Inside MainActivity the tab switches in place; otherwise MainActivity is
                    // started with the whole route URI as pushNavigationUrl, and SINGLE_TOP lets
                    // an instance already on top receive it instead of a new one being created.
                    if ( context instanceof MainActivity) {
                        ((MainActivity) context).selectTabByName(tabName);
                        return;
                    } else {
                        intent.setClass(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pushNavigationUrl", routeUri.toString());
                        context.startActivity(intent);
                        return;
                    }
                }
                break;
            case "hotvideoip":
                // Both parameters are optional; the target still comes from HOST_ROUTES as
                // HotVideoIPActivity.
                String hotvideoId = routeUri.getQueryParameter("id");
                String hotvideoSubject = routeUri.getQueryParameter("subject");
                if (hotvideoId != null) {
                    routeBundle.putString("hotvideoIpType", hotvideoId);
                }
                if (hotvideoSubject != null) {
                    routeBundle.putString("hotvideoIpSubject", hotvideoSubject);
                }
                break;
            case "webview": {
                String viewUrl = routeUri.getQueryParameter("url");
                String viewTitle = routeUri.getQueryParameter("viewTitle");
                // The defaults stay when a parameter is absent or not an integer, so viewTitle=abc
                // keeps 2 while viewTitle=0 gives 0; the same holds for the two button flags with
                // default 1.
                int nViewTitle = 2;
                if (viewTitle != null) {
                    nViewTitle = parseIntOrDefault(viewTitle, nViewTitle);
                }
                String viewVrBTN = routeUri.getQueryParameter("viewVrButton");
                int nViewVrBTN = 1;
                if (viewVrBTN != null) {
                    nViewVrBTN = parseIntOrDefault(viewVrBTN, nViewVrBTN);
                }
                String viewMoreBTN = routeUri.getQueryParameter("viewMoreButton");
                int nViewMoreBTN = 1;
                if (viewMoreBTN != null) {
                    nViewMoreBTN = parseIntOrDefault(viewMoreBTN, nViewMoreBTN);
                }
                String shareTitle = routeUri.getQueryParameter("shareTitle");
                String shareDesc = routeUri.getQueryParameter("shareDesc");
                String shareIcon = routeUri.getQueryParameter("shareIconUrl");
                String shareUrl = routeUri.getQueryParameter("shareUrl");
                // Without a url none of these extras is written, yet WebViewActivity is still
                // started through HOST_ROUTES.
                if (viewUrl != null) {
                    routeBundle.putString("viewUrl", viewUrl);
                    routeBundle.putInt("viewTitle", nViewTitle);
                    routeBundle.putInt("viewVrButton", nViewVrBTN);
                    routeBundle.putInt("viewMoreButton", nViewMoreBTN);
                    routeBundle.putString("shareTitle", shareTitle);
                    routeBundle.putString("shareDesc", shareDesc);
                    routeBundle.putString("shareIconUrl", shareIcon);
                    routeBundle.putString("shareUrl", shareUrl);
                }
                break;
            }
            case "webvr": {
                String siteUrl = routeUri.getQueryParameter("url");
                String siteName = routeUri.getQueryParameter("name");
                // The Unity scene description is passed as a JSON string; a missing url becomes an
                // empty string, while a missing name is added as a JSON null.
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("scene", "SiteScene");
                jsonObj.addProperty("siteurl", siteUrl == null ? "": siteUrl);
                jsonObj.addProperty("sitetitle", siteName);
                routeBundle.putString("param", jsonObj.toString());
                routeBundle.putInt("activityFrom", 1);
                routeBundle.putString("titleFrom", siteName == null ? "" : siteName);
                // The event is posted instead of starting an activity only when an Activity can be
                // found; with a non-Activity context and no activity found by reflection,
                // HOST_ROUTES starts LandscapeSwitchGuideActivity with the same bundle.
                if (context instanceof Activity) {
                    EventBus.getDefault().post(new UnityLaunchEvent((Activity)context, routeBundle, CommonStatisticEvent.EnterUnity.Source.kFeed));
                    return;
                } else {
                    Activity activity = getActivity(context);
                    if (activity != null) {
                        EventBus.getDefault().post(new UnityLaunchEvent(activity, routeBundle, CommonStatisticEvent.EnterUnity.Source.kFeed));
                        return;
                    }
                }
                // 找不到 Activity 时按普通路由打开页面
                break;
            }
            case "brand":
            case "hotvideo":
            case "picture":
            case "film":
                String topicId = routeUri.getQueryParameter("id");
                // A blank or whitespace-only id is left out, and the activity still starts from
                // HOST_ROUTES.
                if (!TextUtil.isNullOrEmptyWithTrim(topicId)) {
                    routeBundle.putString("topic_id", topicId);
                }
                break;
            case "brandDetail":
                String brandType = routeUri.getQueryParameter("brandType");
                // Stored even when the parameter is missing, giving a null string value.
                routeBundle.putString("brandType", brandType);
                routeBundle.putInt("activityFrom", 1);
                break;
            case "video":
                String idStr = routeUri.getQueryParameter("id");
                // A non-numeric id is only logged; the activity still opens, but without videoId
                // or pageFrom.
                if (!TextUtil.isNullOrEmptyWithTrim(idStr)) {
                    try {
                        int videoId = Integer.parseInt(idStr);
                        routeBundle.putInt("videoId", videoId);
                        routeBundle.putInt("pageFrom", 1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "appDetail":
                try {
                    // A missing id also ends here, since Integer.parseInt(null) throws
                    // NumberFormatException; in either case nothing is launched.
                    int appId = Integer.parseInt(routeUri.getQueryParameter("id"));
                    routeBundle.putInt("appId", appId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                break;
            default:
                // Unknown hosts are tried as fully qualified class names; a failed lookup is only
                // logged and leaves toClazz null for the HOST_ROUTES fallback below.
                String host = routeUri.getHost();
                if (TextUtils.isEmpty(host)) {
                    break;
                }
                try {
                    toClazz = Class.forName(host);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // Covers hosts that set only bundle values above, and webvr when no Activity was found.
        if (!directNavigate && toClazz == null) {
            toClazz = HOST_ROUTES.get(hostName);
        }

        if (toClazz != null) {
            intent.setClass(context, toClazz);
            intent.putExtras(routeBundle);
            // A new task is required because the context may be the application context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Routes through the application context, so webvr routes always go through the reflective
     * activity lookup; a non-null listTitle is passed as topic_title.
     */
    public static void navigateWithTitle(Context context, String routeUrl, String listTitle) {

        if (BaseActivity.mainActivityAlive) {
            if(listTitle==null) {
                NavigateRouter.navigate(context.getApplicationContext(), routeUrl);
            }else{
                Bundle routeBundle = new Bundle();
                routeBundle.putString("topic_title", listTitle);
                NavigateRouter.navigate(context.getApplicationContext(), routeUrl, routeBundle);
            }
        } else {
            // With no live main screen, MainActivity is started and given the route as
            // pushNavigationUrl; listTitle is dropped on this path.
            Intent i = new Intent();
            i.setClass(context.getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(routeUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("pushNavigationUrl", routeUrl);
                i.putExtras(bundle);
            }
            context.getApplicationContext().startActivity(i);
        }
    }

    /**
     * Same as the single-argument string overload but forwards the caller's bundle.
     */
    public static void navigate(Context context, String routeUriStr, Bundle bundle) {
        if (routeUriStr == null || routeUriStr.isEmpty()) {
            return;
        }
        Uri routeUri = Uri.parse(routeUriStr);
        navigate(context, routeUri, bundle);
    }

    public static void openWebView(Context context) {
        openWebView(context, new Bundle());
    }

    public static void openWebView(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        // Written after the bundle, so it replaces any webpagesource value the caller supplied.
        intent.putExtra("webpagesource", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Follows Application.mLoadedApk to mActivityThread to mActivities and returns the activity of
     * the last record in that map's iteration order. Any reflection failure is caught and gives
     * null, but a null application context throws before the try block.
     */
    private static Activity getActivity(Context context) {
        Activity activity = null;
        Context app = context.getApplicationContext();
        if (app == null) {
            throw new IllegalStateException("Application is null");
        }
        try {
            // 先获取到mLoadedApk对象
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(app);
            // 再获取到mActivityThread对象
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            // mActivities 可能是 ArrayMap 也可能是 HashMap
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);

            // Only ArrayMap and HashMap are handled; any other map type, or an empty map, gives
            // null.
            if (mActivities instanceof ArrayMap<?, ?>) {
                ArrayMap<Object, Object> arrayMap = (ArrayMap<Object, Object>) mActivities;
                if (Build.VERSION.SDK_INT < 19) {
                    // 低于 API 19 时不处理
                } else {
                    if (!arrayMap.values().isEmpty()) {
                        // 遍历mActivities，取最后一条记录的activity
                        Object obj = null;
                        for (Object record : arrayMap.values().toArray()) {
                            Field activityField = record.getClass().getDeclaredField("activity");
                            activityField.setAccessible(true);
                            obj = activityField.get(record);
                        }
                        // obj is overwritten on every pass, so if the last record's activity is
                        // null the result is null even when earlier records held an Activity.
                        return obj instanceof Activity ? (Activity) obj : activity;
                    }
                }

            } else if (mActivities instanceof HashMap<?, ?>) {
                HashMap<Object, Object> arrayMap = (HashMap<Object, Object>) mActivities;

                if (!arrayMap.values().isEmpty()) {
                    // 遍历mActivities，取最后一条记录的activity
                    Object obj = null;
                    for (Object record : arrayMap.values().toArray()) {
                        Field activityField = record.getClass().getDeclaredField("activity");
                        activityField.setAccessible(true);
                        obj = activityField.get(record);
                    }
                    return obj instanceof Activity ? (Activity) obj : activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * "3" gives 3, while "x" or "" gives defaultValue; Integer.parseInt does not trim, so " 3"
     * also gives the default.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
