/*
 * Presenter that sits between a view and the data source reached through UnityModelEntry. Most
 * request methods pass the call straight to the data source and return nothing, while
 * getPreferenceSettingData and getServiceConnectStatus read their result synchronously. Results
 * come back through the UnityEventListener callbacks, which pass JSON strings to the view held in
 * activityRef, and through EventBus subscriptions for battery and network changes. The only state
 * kept here is tagPositions: the list callbacks write it and requestMoreVideoList reads it to page
 * onward. Each startListening call must be paired with a stopListening call.
 */
package com.baidu.vrbrowser.unity.ui;

import android.support.annotation.NonNull;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.unity.UnityModelEntry;
import com.baidu.vrbrowser.unity.datasource.UnityEventListener;
import com.baidu.vrbrowser.unity.datasource.UnityParamsListener;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.BatteryLevelEvent;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves two roles: it is the view's presenter and the data source's event listener, so one
 * instance carries requests out and brings results back.
 */
public class UnityPresenter implements UnityEventListener,
        UnityUiContract.Presenter {

    private static final String TAG = "UnityPresenter";

    /**
     * Held weakly so the presenter does not keep the view alive. Every use re-checks get() for
     * null, because the view can be collected at any time after its last strong reference is gone.
     */
    private final WeakReference<UnityUiContract.UnityViewListener> activityRef;

    // Number of items already loaded per tag + sub tag, used as the start position for paging
    private final HashMap<String, Integer> tagPositions = new HashMap<>();

    /**
     * The view is handed its presenter here, so a presenter is ready to use as soon as it is
     * built. At this point get() cannot return null, because the caller's argument still holds the
     * view strongly.
     */
    public UnityPresenter(@NonNull UnityUiContract.UnityViewListener unityActivity) {
        Logger2.debug(TAG, "bindUnityActivity. Presenter this = " + toString());
        activityRef = new WeakReference<>(unityActivity);
        activityRef.get().setPresenter(this);
    }

    @Override
    public void startListening() {
        // greenrobot EventBus throws if the same subscriber registers twice, so every
        // startListening() must be matched by stopListening() before the next one. Battery and
        // network events reach this presenter only between the two.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ProcessStartupEvent(ProcessStartupEvent.StartupType.kUnityProcess));
        PerformanceHelper.getInstance().start();
        // From here data-source callbacks are routed to this presenter until stopListening() clears
        // the listener.
        UnityModelEntry.getInstance().getDataSource().setEventListener(this);
    }

    @Override
    public void stopListening() {
        // Undoes each step of startListening except the startup event, which is a one-off post.
        PerformanceHelper.getInstance().stop();
        EventBus.getDefault().unregister(this);
        // Clears the listener set in startListening, so later data-source callbacks no longer
        // route here.
        UnityModelEntry.getInstance().getDataSource().setEventListener(null);
    }

    @Override
    public void notifyWillDestroy() {
        // Only forwards the signal. It neither unregisters from EventBus nor clears the listener;
        // stopListening does that.
        UnityModelEntry.getInstance().getDataSource().notifyWillDestroy();
    }

    @Override
    public void perform() {

    }

    @Override
    public void requestVideoPlayDetail(int id) {
        Logger2.debug(TAG,"requestNavSceneInfo in UnityPresenter, id = " + id);
        // The detail arrives later through one of the listener callbacks, not as a return value.
        UnityModelEntry.getInstance().getDataSource().requestVideoPlayDetail(id);
    }

    @Override
    public void checkUpdate() {
        UnityModelEntry.getInstance().getDataSource().checkUpdate();
    }

    @Override
    public void installApp() {
        UnityModelEntry.getInstance().getDataSource().installApp();
    }

    @Override
    public void downloadUpdateFile() {
        UnityModelEntry.getInstance().getDataSource().downloadUpdateFile();
    }

    @Override
    public void requestKeyword(int request_id, String keyword) {
        UnityModelEntry.getInstance().getDataSource().requestKeyword(request_id, keyword);
    }

    @Override
    public void requestKeywordTest(int request_id, String keyword) {
        UnityModelEntry.getInstance().getDataSource().requestKeywordTest(request_id, keyword);
    }

    @Override
    public void requestHotWords() {
        UnityModelEntry.getInstance().getDataSource().requestHotWords();
    }

    @Override
    public void requestBookmarks() {
        UnityModelEntry.getInstance().getDataSource().requestBookmarks();
    }

    @Override
    public void requestUserConfig() {
        UnityModelEntry.getInstance().getDataSource().requestUserConfig();
    }

    @Override
    public void requestSettings() {
        UnityModelEntry.getInstance().getDataSource().requestSettings();
    }

    @Override
    public void requestNewVideoList(String keyword, String keyword2) {
        String timeLog = String.format("MainScene Request Start [%s-%s]", keyword, keyword2);
        TimeLogHelper.logTimestamp(timeLog);
        // The "Request Start" timestamp pairs with the "Will Display" timestamp in onCodeEvent for
        // the same keyword pair. Together they let the log show how long the first page took to
        // reach the view.
        UnityModelEntry.getInstance().getDataSource().requestNewVideoList(keyword, keyword2);
    }

    @Override
    public void requestMoreVideoList(String tagTitle, String id) {
        // Only asks for more once a page for this tag has been loaded. With no recorded
        // position the call does nothing.
        Integer position = tagPositions.get(tagTitle + id);
        // Keys are the tag title and id joined with no separator, exactly as onCodeEvent and
        // onPagedEvent build them. For example, a position recorded for ("Movies", "3") is read
        // back under "Movies3".
        if (position != null) {
            int pos = position;
            UnityModelEntry.getInstance().getDataSource().requestMoreVideoList(tagTitle, id, pos);
        }
    }

    @Override
    public void requestVideoListSize(String tagName, String subTagName) {
        UnityModelEntry.getInstance().getDataSource().requestVideoListSize(tagName, subTagName);
    }

    @Override
    public void setUserConfig(int request_id, String keyword) {
        UnityModelEntry.getInstance().getDataSource().setUserConfig(request_id, keyword);
    }

    @Override
    public int getServiceConnectStatus() {
        // Passes back the data source's int status unchanged. This class gives no meaning to its
        // values.
        return UnityModelEntry.getInstance().getDataSource().isConnected();
    }

    @Override
    public void requestAllBookmarks() {
        UnityModelEntry.getInstance().getDataSource().requestAllBookmarks();
    }

    @Override
    public void requestBookmarkList(int startIndex, int count) {
        UnityModelEntry.getInstance().getDataSource().requestBookmarkList(startIndex, count);
    }

    @Override
    public void checkBookmarkExists(String bookmark) {
        // Only forwards the request. Whether the bookmark exists is reported through a later
        // callback, not returned here.
        UnityModelEntry.getInstance().getDataSource().isExistBookmarkNode(bookmark);
    }

    @Override
    public void addBookmark(String bookmark) {
        UnityModelEntry.getInstance().getDataSource().addBookmarkNode(bookmark);
    }

    @Override
    public void deleteBookmark(int id) {
        UnityModelEntry.getInstance().getDataSource().deleteBookmarkNode(id);
    }

    @Override
    public void updateBookmark(String bookmark) {
        UnityModelEntry.getInstance().getDataSource().updateBookmarkNode(bookmark);
    }

    @Override
    public void requestBookmarkCount() {
        UnityModelEntry.getInstance().getDataSource().requestBookmarkCount();
    }

    /**
     * Unlike the other requests, this one gets its result synchronously and pushes it to the view
     * in the same call. If the view is gone, the result is dropped.
     */
    @Override
    public void getPreferenceSettingData(int cmd) {
        String valStr = UnityModelEntry.getInstance().getDataSource().getCommandResult(cmd);

        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdatePreferenceSettingData(valStr);
        }
    }

    /**
     * Input must be a JSON object, because parse throws on malformed text and getAsJsonObject
     * throws when the top level is not an object. Command 2253 sends every entry to
     * PerformanceHelper and then records one frame, even when the object is empty. Any other
     * command reports the whole object as one map, or an empty map when there are no entries.
     */
    @Override
    public void reportCommonData(int cmdID, String jsonString) {
        Logger2.debug(TAG,
                "[title check]CommonDataReport with cmdID: " + cmdID + ", json: " + jsonString);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, JsonElement> en = iterator.next();
            String key = en.getKey();
            // Command 2253 carries performance data instead of report values
            if (cmdID == 2253) {
                JsonElement value = en.getValue();
                PerformanceHelper.getInstance().updatePerformanceData(key, value);
            } else {
                JsonElement value = en.getValue();
                // Each value must be a JSON primitive. getAsString throws for nested objects and
                // for JSON null, which aborts the whole report.
                String stringValue = value.getAsString();
                String tmp = null;
                try {
                    // The value is URL-encoded as UTF-8 before it goes into the report map. For
                    // example, "a b&c" becomes "a+b%26c".
                    tmp = URLEncoder.encode(stringValue, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger2.debug(TAG,
                        "[title check] add key" + key + " value=" + stringValue + " encodedVal:"
                                + tmp);
                map.put(key, tmp);
            }
        }

        // Reporting happens once, after the loop, so all keys of one call go out together in a
        // single report.
        if (cmdID != 2253) {
            ReportManager.getInstance().report(cmdID, map);
        } else {
            PerformanceHelper.getInstance().recordFrame();
        }
    }

    /**
     * Each UnityEventListener callback from here on follows the same pattern: if the view is still
     * alive it gets the result string, otherwise the result is logged and dropped. Nothing is
     * queued for a later view.
     */
    @Override
    public void onStringEvent(String result) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onShowVRScene(result);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onKeyedEvent(String keyword, String result) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdateSearchResult(keyword, result);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onCodeEvent(String keyword, String id, int pos, String result) {
        if (activityRef != null && activityRef.get() != null) {
            // A pos of -1 leaves any stored position as it was. Any other value replaces it
            // outright, because a new list starts paging from scratch. For example, pos 20 for
            // ("Movies", "3") stores 20. The position is recorded only while the view is alive.
            if (pos != -1) {
                tagPositions.put(keyword + id, pos);
            }
            activityRef.get().setNewVideoTagList(result);
            String timeLog = String.format("MainScene Will Display [%s-%s]", keyword, id);
            TimeLogHelper.logTimestamp(timeLog);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onPagedEvent(String keyword, String id, int pos, String result) {
        if (activityRef != null && activityRef.get() != null) {
            // Paged results add to the stored position instead of replacing it. For example, a
            // stored 20 plus a pos of 10 gives 30, which the next requestMoreVideoList sends as
            // its start. If nothing is stored yet, pos itself becomes the position.
            if (pos != -1) {
                Integer position = tagPositions.get(keyword + id);
                if (position != null) {
                    int pos2 = position;
                    tagPositions.put(keyword + id, pos2 + pos);
                } else {
                    tagPositions.put(keyword + id, pos);
                }
            }
            // The page is appended to what the view already shows, whereas onCodeEvent replaces
            // the list with setNewVideoTagList.
            activityRef.get().appendMoreVideoTagList(result);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onVideoListSizeEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().setVideoTagListSize(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onHotWordEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdateHotSearchWord(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onWebListEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdateWebList(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUserConfigEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdateUserConfigure(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onPageListConfigEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdatePageListConfigure(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUpdateInfoEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onGetUpdateInfo(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDownloadUpdateFileEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onDownloadUpdateFileResult(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDownloadProgressEvent(String message) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onProgressChange(message);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onServiceException() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onServiceDisconnected();
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onBookmarkAllListEvent(String jsonString) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onGetAllBookmark(jsonString);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onBookmarkListEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onGetBookmark(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onIsExistBookmarkNodeEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onIsExistBookmark(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onAddBookmarkNodeEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onAddBookmark(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDeleteBookmarkEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onDeleteBookmark(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUpdateBookmarkNodeEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onUpdataBookmark(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onBookmarkGetCountEvent(String json) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onGetBookmarkCount(json);
        } else {
            Logger2.debug(TAG, "Unity Activity view is null");
        }
    }

    /**
     * POSTING runs this handler on whichever thread posted the event, so the view callback runs on
     * that thread too. It receives JSON such as {"level":57}. If the view is gone, the event is
     * dropped without a log line.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBatteryChanged(BatteryLevelEvent batteryChangedEvent) {
        int level = batteryChangedEvent.getLevel();
        Logger2.debug(TAG, String.format("batteryChangedEvent: level is:%d", level));
        JsonObject jb = new JsonObject();
        jb.addProperty("level", level);
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onBatteryChange(jb.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkChanged(NetworkChangedEvent connectivityChangedEvent) {
        Logger2.debug(TAG, "network status changed. Presenter this = " + toString());
        if (activityRef != null) {
            JsonObject jsonObject;
            boolean bNetworkFailed = false;
            jsonObject = new JsonObject();
            if (!NetworkUtils.isNetworkConnected()) {
                bNetworkFailed = true;
            }
            // Every notification carries the cache-only-on-Wi-Fi preference, which defaults to
            // true when it has never been set.
            jsonObject.addProperty("cacheOnlyWifi", PreferenceHelper.getInstance()
                    .getBooleanOrDefault(PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true));
            // Three outcomes, each sent as one JSON message to the view. With no connection, cmd
            // is 0 and msg is "NetworkConnectionFailed". On Wi-Fi, cmd is 2 and msg is
            // "NetworkConnectionRestored". On any other connection, cmd is 1 and msg is
            // "NetworkSwitchToTelNet".
            if (bNetworkFailed) {
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                Logger2.debug(TAG, "connection failed: " + jsonObject.toString());
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            } else {
                boolean wifiAvailable = NetworkUtils.isWifi();
                if (wifiAvailable) {
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    Logger2.debug(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                } else {
                    Logger2.debug(TAG, "connected  wifi not Available:");
                    jsonObject.addProperty("cmd", 1);
                    jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                }
            }
        } else {
            Logger2.debug(TAG, "unity activity view is null!");
        }
    }

    @Override
    public void setCallback(UnityParamsListener.Params params) {
        // Forwards the params object to the data source and does not look at its contents.
        UnityModelEntry.getInstance().getDataSource().sendParams(params);
    }
}
