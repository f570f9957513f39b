/*
 * Fetches the main feed through the online resource manager and keeps two cursors: one for
 * requests at the top of the list (refresh) and one for requests at the bottom (loadMore). load()
 * may start a preload whose parsed result is held until the first refresh applies it, and a
 * FeedsUpdatedEvent on the EventBus announces the outcome. When a refresh request fails and no
 * items are held, refresh falls back to a response cached in preferences. Successful responses
 * that bring items update that cache.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedsDataSourceImpl extends BaseFeedsDataSource {

    private static final String TAG = "MainFeedsDataSourceImpl";
    /**
     * Raw preload response and its parsed form. They are set when a preload succeeds before the
     * first refresh and cleared once that refresh consumes them.
     */
    private JSONObject preloadResponse;
    private Object[] preloadObjs;
    /**
     * feedOffset is sent with top-of-list requests (TYPE_FIRST) and lastFeedOffset with
     * bottom-of-list requests (TYPE_SECOND); both are taken from the feedOffset object of
     * responses.
     */
    private JSONObject feedOffset = null;
    private JSONObject lastFeedOffset = null;
    /**
     * True until the first refresh; while it is true, preload results are kept and
     * FeedsUpdatedEvent is posted.
     */
    private boolean active = true;

    /**
     * A null offset is sent as an empty JSON object, and types other than TYPE_FIRST and
     * TYPE_SECOND send no offset. fixedDataVersion goes with every request.
     */
    private JSONObject buildRequest(int type) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("refreshType", type);
            jsonRequest.put("fixedDataVersion", fixedDataVersion);
            jsonRequest.put("cuid", BaseApplication.getCuid());
            jsonRequest.put("userId", ModelEntry.getInstance().getUserManager().getUid());
            if (type == TYPE_FIRST) {
                jsonRequest.put("feedOffset", feedOffset == null ? new JSONObject() :
                        feedOffset);
            } else if (type == TYPE_SECOND) {
                jsonRequest.put("feedOffset", lastFeedOffset == null ? new JSONObject() :
                        lastFeedOffset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRequest;
    }

    @Override
    public void load() {
        // Offline, no preload is tried, and listeners are notified straight away if still active.
        if (NetworkUtils.isNetworkConnected()) {
            preloadFromNet();
        } else {
            postUpdate();
        }
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void unInit() {
        // do nothing
    }

    @Override
    public boolean hasPreloaded() {
        // Can be true even when parsing the preload failed, which is why tryUsePreload checks
        // preloadObjs as well.
        return preloadResponse != null;
    }

    private void preloadFromNet() {
        JSONObject jsonRequest = buildRequest(TYPE_FIRST);
        CommonModelEntry.getInstance().getOnlineResourceManager().loadFromJson(jsonRequest, new
                OnlineResourceManager.DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                TimeLogHelper.getAppLaunch().addSplit("preloadFeedsFromNet onSuccess");
                // A preload that arrives after the first refresh is dropped, so it can never be
                // applied later.
                if (active) {
                    preloadResponse = response;
                    preloadObjs = parseResponse(preloadResponse);
                } else {
                    preloadResponse = null;
                    preloadObjs = null;
                }
                postUpdate();
                TimeLogHelper.getAppLaunch().addSplit("preloadFeedsFromNet parseResponse");
                Logger2.debug(TAG, "[preload] preloadFeedsFromNet finished.");
            }

            @Override
            public void onError(String error) {
                TimeLogHelper.getAppLaunch().addSplit("preloadFeedsFromNet onError");
                preloadResponse = null;
                preloadObjs = null;
                postUpdate();
                Logger2.debug(TAG, "[preload] preloadFeedsFromNet error.");
            }
        });
    }

    private void postUpdate() {
        if (active) {
            EventBus.getDefault().post(new FeedsDataSource.FeedsUpdatedEvent());
        }
    }

    /**
     * Works only once: the first call clears active whether or not a preload has arrived. A
     * preload still in flight is then discarded when it returns, and refresh goes to the network
     * instead.
     */
    private boolean tryUsePreload(final ResultCallback callback) {
        if (active) {
            active = false;
            if (preloadResponse != null && preloadObjs != null) {
                handleResponse(preloadResponse, preloadObjs, callback, true);
                preloadResponse = null;
                preloadObjs = null;
                return true;
            }
        }

        return false;
    }

    @Override
    public void refresh(final ResultCallback callback) {
        if (tryUsePreload(callback)) {
            // The badge is cleared only after fresh data is applied, not when the cache is used or
            // the request fails.
            ModelEntry.getInstance().getPushService().clearBadgeNum();
        } else {
            JSONObject jsonRequest = buildRequest(TYPE_FIRST);
            CommonModelEntry.getInstance().getOnlineResourceManager().loadFromJson(jsonRequest, new
                    OnlineResourceManager.DataCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            handleResponse(response, null, callback, true);
                            ModelEntry.getInstance().getPushService().clearBadgeNum();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            JSONObject cachedResponse = null;
                            // The cache is read only when no items are held, so a failed refresh
                            // never mixes cached items into a live list. The cached response is
                            // applied with saveCache false, which also marks the result as
                            // immediate and keeps it from being rewritten.
                            if (feeds.isEmpty()) {
                                String resp = PreferenceHelper.getInstance().getString("feedsCache");
                                if (resp != null && !resp.isEmpty()) {
                                    try {
                                        cachedResponse = new JSONObject(resp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (cachedResponse != null) {
                                handleResponse(cachedResponse, null, callback, false);
                            } else {
                                callback.onResult(null, LoadMethod.NONE,
                                        false, null, null, errorMsg, false);
                            }
                        }
                    });
        }
    }

    /**
     * When the result comes from the preload, objs is the already-parsed form of response, which
     * saves a second parse; otherwise response is parsed here.
     */
    private void handleResponse(JSONObject response, Object[] objs, final ResultCallback
            callback, boolean saveCache) {
        Object[] ret = objs;
        if (ret == null) {
            ret = parseResponse(response);
            TimeLogHelper.getAppLaunch().addSplit("parseResponse");
        }
        if (ret != null) {
            // feedOffset follows every response. lastFeedOffset is taken only on the first
            // response or when the list is replaced, so after a replace loadMore continues from
            // the new list's offset.
            feedOffset = (JSONObject) ret[1];
            if (lastFeedOffset == null) {
                lastFeedOffset = feedOffset;
            }
            int extraVersion = (int) ret[3];
            List<FeedItem> extraFeeds = (List<FeedItem>) ret[4];
            boolean shouldUpdateExtraFeeds = needsExtraUpdate(extraVersion, extraFeeds);
            List<FeedItem> feeds = (List<FeedItem>) ret[2];
            // Example: with needRefresh false, 5 items are prepended and PREPEND is reported,
            // while no items leave the list untouched and NONE is reported. With needRefresh true,
            // the list is replaced even when there are no items, and an empty batch is reported.
            LoadMethod loadMethod = LoadMethod.NONE;
            boolean needRefresh = (boolean) ret[0];
            if (needRefresh) {
                loadMethod = LoadMethod.REPLACE;
                replaceFeeds(feeds);
                if (feeds == null) {
                    feeds = new ArrayList<>();
                }
                lastFeedOffset = feedOffset;
            } else {
                if (feeds != null && !feeds.isEmpty()) {
                    loadMethod = LoadMethod.PREPEND;
                    prependFeeds(feeds);
                }
            }
            // The callback gets only the new batch, not the whole list, and runs before setExtra,
            // so getExtraFeeds still returns the old extra list during it. immediate is true only
            // for cached results.
            callback.onResult(feeds, loadMethod, shouldUpdateExtraFeeds,
                    extraFeeds, null, null, !saveCache);
            if (shouldUpdateExtraFeeds) {
                setExtra(extraVersion, extraFeeds);
            }
            // Only responses that brought items are cached, so an empty replace does not overwrite
            // an existing cache.
            if (saveCache && feeds != null && !feeds.isEmpty()) {
                PreferenceHelper.getInstance().putString("feedsCache", response.toString());
            }
        } else {
            callback.onResult(null, LoadMethod.NONE, false, null, null, null, false);
        }
    }

    /**
     * Mirrors handleResponse with the cursors swapped: lastFeedOffset follows each response, and
     * feedOffset is seeded if unset and moved to the new offset on a replace. New items are
     * appended rather than prepended. There is no cache fallback, and errors go straight to the
     * callback.
     */
    @Override
    public void loadMore(final LoadCallback callback) {
        JSONObject jsonRequest = buildRequest(TYPE_SECOND);
        CommonModelEntry.getInstance().getOnlineResourceManager().loadFromJson(jsonRequest, new
                OnlineResourceManager.DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Object[] ret = parseResponse(response);
                if (ret != null) {
                    lastFeedOffset = (JSONObject) ret[1];
                    if (MainFeedsDataSourceImpl.this.feedOffset == null) {
                        MainFeedsDataSourceImpl.this.feedOffset = lastFeedOffset;
                    }
                    int extraVersion = (int) ret[3];
                    List<FeedItem> extraFeeds = (List<FeedItem>) ret[4];
                    boolean shouldUpdateExtraFeeds = needsExtraUpdate(extraVersion, extraFeeds);
                    List<FeedItem> feeds = (List<FeedItem>) ret[2];
                    LoadMethod loadMethod = LoadMethod.NONE;
                    boolean needRefresh = (boolean) ret[0];
                    if (needRefresh) {
                        loadMethod = LoadMethod.REPLACE;
                        replaceFeeds(feeds);
                        if (feeds == null) {
                            feeds = new ArrayList<>();
                        }
                        MainFeedsDataSourceImpl.this.feedOffset = lastFeedOffset;
                    } else {
                        if (feeds != null && !feeds.isEmpty()) {
                            loadMethod = LoadMethod.APPEND;
                            appendFeeds(feeds);
                        }
                    }
                    callback.onResult(feeds, loadMethod, shouldUpdateExtraFeeds,
                            extraFeeds, null);
                    if (shouldUpdateExtraFeeds) {
                        setExtra(extraVersion, extraFeeds);
                    }
                } else {
                    callback.onResult(null, LoadMethod.NONE, false, null, null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onResult(null, LoadMethod.NONE, false, null, errorMsg);
            }
        });
    }

    @Override
    public void reset() {
        // Clearing both cursors makes the next requests send empty offsets. The -1 version set by
        // super.reset() makes fixed data with any version of 0 or above count as newer.
        super.reset();
        feedOffset = null;
        lastFeedOffset = null;
    }
}
