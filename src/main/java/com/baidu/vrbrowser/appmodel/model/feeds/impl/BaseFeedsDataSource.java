/*
 * Keeps the feed list and a separate versioned extra list in memory, and turns server JSON
 * responses into typed feed items for subclasses. Subclasses call parseResponse, use
 * needsExtraUpdate to decide whether the returned extra list is newer than the held one, and store
 * it with setExtra. The list edit methods act on the same feeds list that getFeeds hands out.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedsDataSource implements FeedsDataSource {

    /**
     * Request type codes; the main implementation sends TYPE_FIRST as refreshType for refresh and
     * TYPE_SECOND for loadMore.
     */
    protected static final int TYPE_NONE = 0;
    protected static final int TYPE_FIRST = 1;
    protected static final int TYPE_SECOND = 2;
    protected static final int TYPE_THIRD = 3;
    protected static final int TYPE_FOURTH = 4;

    protected List<FeedItem> feeds = new ArrayList<>();
    /**
     * Version of the list held in extraFeeds. It starts at 0 and reset() sets it to -1, so after a
     * reset any version of 0 or above from the server counts as newer.
     */
    protected int fixedDataVersion;
    protected List<FeedItem> extraFeeds;
    protected Map<String, ?> params;

    @Override
    public void prepare() {
        // do nothing
    }

    /**
     * Returns the held list itself, so changes the caller makes show up here.
     */
    @Override
    public List<FeedItem> getFeeds() {
        return feeds;
    }

    @Override
    public void replaceFeeds(List<FeedItem> feeds) {
        this.feeds.clear();
        if (feeds != null) {
            this.feeds.addAll(feeds);
        }
    }

    /**
     * Unlike replaceFeeds, this does not treat a null list as empty, because ArrayList.addAll
     * throws on null.
     */
    @Override
    public void prependFeeds(List<FeedItem> feeds) {
        this.feeds.addAll(0, feeds);
    }

    @Override
    public void appendFeeds(List<FeedItem> feeds) {
        this.feeds.addAll(feeds);
    }

    @Override
    public void removeFeed(FeedItem feedItem) {
        feeds.remove(feedItem);
    }

    @Override
    public void reset() {
        feeds.clear();
        extraFeeds = null;
        fixedDataVersion = -1;
    }

    @Override
    public List<FeedItem> getExtraFeeds() {
        return extraFeeds;
    }

    @Override
    public void setParams(Map<String, ?> params) {
        this.params = params;
    }

    /**
     * Returns null when code is not 0 or the JSON is malformed. Otherwise it returns a five-slot
     * array that callers read by position: [0] needRefresh, [1] feed offset object, [2] feed list,
     * [3] extra version, [4] extra list. Absent keys leave false, null, null, -1 and null.
     */
    protected Object[] parseResponse(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code != 0) {
                return null;
            }
            JSONObject data = response.getJSONObject("data");
            boolean needRefresh = false;
            JSONObject feedsOffset = null;
            List<FeedItem> feeds = null;
            List<FeedItem> extraFeeds = null;
            int extraVersion = -1;
            if (!data.isNull("needRefresh")) {
                needRefresh = data.getBoolean("needRefresh");
            }
            if (!data.isNull("feedData")) {
                JSONObject feedData = data.getJSONObject("feedData");
                if (!feedData.isNull("feedOffset")) {
                    feedsOffset = feedData.getJSONObject("feedOffset");
                }
                if (!feedData.isNull("data")) {
                    JSONArray dataArray = feedData.getJSONArray("data");
                    feeds = parseFeeds(dataArray);
                }
            }
            if (!data.isNull("fixedData")) {
                JSONObject fixedData = data.getJSONObject("fixedData");
                if (!fixedData.isNull("version")) {
                    extraVersion = fixedData.getInt("version");
                }
                if (!fixedData.isNull("data")) {
                    JSONArray dataArray = fixedData.getJSONArray("data");
                    extraFeeds = parseFeeds(dataArray);
                }
            }
            return new Object[]{needRefresh, feedsOffset, feeds, extraVersion, extraFeeds};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each element's type is matched against the FeedType values, and Gson maps its data object
     * into that type's class. Elements with unmatched types are dropped, and a malformed element
     * makes the whole call return null.
     */
    private List<FeedItem> parseFeeds(JSONArray jsonArray) {
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            List<FeedItem> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                FeedItem feed = null;
                JSONObject item = jsonArray.getJSONObject(i);
                int type = item.getInt("type");
                for (FeedType feedType : FeedType.values()) {
                    if (type == feedType.getType()) {
                        feed = gson.fromJson(item.getJSONObject("data").toString(),
                                feedType.getFeedClass());
                        feed.seteType(feedType);
                        break;
                    }
                }
                if (feed != null) {
                    list.add(feed);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the version is compared. For example, a new version 3 against a held 2 returns true and
     * against a held 3 returns false; a missing version (-1) never counts as newer.
     */
    protected boolean needsExtraUpdate(int newVersion, List<FeedItem> newExtra) {
        return newVersion > fixedDataVersion;
    }

    protected void setExtra(int version, List<FeedItem> extraFeeds) {
        this.extraFeeds = extraFeeds;
        this.fixedDataVersion = version;
    }
}
