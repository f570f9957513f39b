/*
 * Translates feed-stream events into report 2252 rows. Each handler sets one marker key to 1 that
 * names the action: 11 for loading new feeds, 1103 feed display, 1104 content click, 1105 content
 * display, 1044 card display, 1108 left-swipe end, 1109 left-swipe refresh. It then adds feed
 * fields under shared keys: "21" for feedId, "22" to "25" for resId, location, resType and
 * feedStyle, "1" for the encoded title, "27" for position and "28" for from. The content handlers
 * build the same map apart from the marker, and the Alt variants also fix the style value and add
 * key "1106". Handlers run in background thread mode while registered.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.FeedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:feed流类型的上报
 */

public class FeedReporter extends BaseReporter{

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载新feeds
     * @param loadNewFeeds
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoadNewFeeds(final FeedEvent.FeedEmptyEvent loadNewFeeds) {
        // Only "11" with 1 is sent; the event carries nothing used here.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(11), 1);
    }

    /**
     * feed展示的时候上报
     * @param feedDisplay
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedDisplay(final FeedEvent.FeedIdOnlyEvent feedDisplay) {
        // Marker "1103" with the feed id under "21".
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1103),1,
                Integer.toString(21), feedDisplay.feedId);
    }

    /**
     *feed页面点击事件上报
     * @param feedContentClick
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentClick(final FeedEvent.FeedStyleClickEvent feedContentClick) {

        // The same nine keys appear in the display and card handlers below, which differ only in
        // the marker key, so a key added or renamed here has to be matched there to keep the rows
        // alike.
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1104), 1);
        reportMap.put(Integer.toString(21), feedContentClick.feedId);
        reportMap.put(Integer.toString(22), feedContentClick.resId);
        reportMap.put(Integer.toString(23), feedContentClick.location);
        reportMap.put(Integer.toString(24), feedContentClick.resType);
        reportMap.put(Integer.toString(25), feedContentClick.feedStyle);
        // The title goes through encodeUrl before it is stored, unlike the other fields, which are
        // stored as the event holds them.
        reportMap.put(Integer.toString(1), encodeUrl(feedContentClick.title));
        reportMap.put(Integer.toString(27), feedContentClick.feedPosition);
        reportMap.put(Integer.toString(28), feedContentClick.from);
        ReportManager.getInstance().report(2252, reportMap);
    }



    /**
     *feed页面展现事件上报  1105  展现
     * @param feedContentDisplay
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentDisplay(final FeedEvent.FeedBaseEvent feedContentDisplay) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1105), 1);
        reportMap.put(Integer.toString(21), feedContentDisplay.feedId);
        reportMap.put(Integer.toString(22), feedContentDisplay.resId);
        reportMap.put(Integer.toString(23), feedContentDisplay.location);
        reportMap.put(Integer.toString(24), feedContentDisplay.resType);
        reportMap.put(Integer.toString(25), feedContentDisplay.feedStyle);
        reportMap.put(Integer.toString(1), encodeUrl(feedContentDisplay.title));
        reportMap.put(Integer.toString(27), feedContentDisplay.feedPosition);
        reportMap.put(Integer.toString(28), feedContentDisplay.from);
        ReportManager.getInstance().report(2252, reportMap);
    }
    /**
     *feed卡片事件上报  1044
     * @param feedContentDisplay
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedCardDisplay(final FeedEvent.FeedStyleEvent feedContentDisplay) {
        Map<String, Object> reportMap = new HashMap<>();
        // "1044" marks a card display; the remaining keys match the 1105 display row.
        reportMap.put(Integer.toString(1044), 1);
        reportMap.put(Integer.toString(21), feedContentDisplay.feedId);
        reportMap.put(Integer.toString(22), feedContentDisplay.resId);
        reportMap.put(Integer.toString(23), feedContentDisplay.location);
        reportMap.put(Integer.toString(24), feedContentDisplay.resType);
        reportMap.put(Integer.toString(25), feedContentDisplay.feedStyle);
        reportMap.put(Integer.toString(1), encodeUrl(feedContentDisplay.title));
        reportMap.put(Integer.toString(27), feedContentDisplay.feedPosition);
        reportMap.put(Integer.toString(28), feedContentDisplay.from);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     *feed页面点击事件上报  1104  点击
     * @param feedContentClick
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentAltClick(final FeedEvent.FeedClickEvent feedContentClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1104), 1);
        reportMap.put(Integer.toString(21), feedContentClick.feedId);
        reportMap.put(Integer.toString(22), feedContentClick.resId);
        reportMap.put(Integer.toString(23), feedContentClick.location);
        reportMap.put(Integer.toString(24), feedContentClick.resType);
        // Key "25" is fixed at 4 instead of taken from an event field, and "1106" carries
        // bannerDisplay. Otherwise this row matches the 1104 click above.
        reportMap.put(Integer.toString(25), 4);
        reportMap.put(Integer.toString(1106), feedContentClick.bannerDisplay);
        reportMap.put(Integer.toString(1), encodeUrl(feedContentClick.title));
        reportMap.put(Integer.toString(27), feedContentClick.feedPosition);
        reportMap.put(Integer.toString(28), feedContentClick.from);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     *feed页面展现事件上报  1105  展现
     * @param feedContentDisplay
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentAltDisplay(final FeedEvent.FeedShowEvent feedContentDisplay) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1105), 1);
        reportMap.put(Integer.toString(21), feedContentDisplay.feedId);
        reportMap.put(Integer.toString(22), feedContentDisplay.resId);
        reportMap.put(Integer.toString(23), feedContentDisplay.location);
        reportMap.put(Integer.toString(24), feedContentDisplay.resType);
        // Same pattern as the Alt click: "25" is forced to 4 and "1106" is added to a 1105 display
        // row.
        reportMap.put(Integer.toString(25), 4);
        reportMap.put(Integer.toString(1106), feedContentDisplay.bannerDisplay);
        reportMap.put(Integer.toString(1), encodeUrl(feedContentDisplay.title));
        reportMap.put(Integer.toString(27), feedContentDisplay.feedPosition);
        reportMap.put(Integer.toString(28), feedContentDisplay.from);
        ReportManager.getInstance().report(2252, reportMap);
    }



    /**
     * 左滑动feed流到底时，展现事件上报
     * @param pullLeftEnd
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPullLeftEnd(final FeedEvent.FeedIdClickEvent pullLeftEnd) {
        Map<String, Object> reportMap = new HashMap<>();
        // Marker "1108" with only the feed id; no position or title is sent.
        reportMap.put(Integer.toString(1108), 1);
        reportMap.put(Integer.toString(21), pullLeftEnd.feedId);

        ReportManager.getInstance().report(2252, reportMap);


    }

    /**
     * 左滑动feed刷新事件上报
     * @param pullLeftRefresh
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPullLeftRefresh(final FeedEvent.FeedIdEvent pullLeftRefresh) {

        Map<String, Object> reportMap = new HashMap<>();
        // "1109" with 1 plus the feed id under "21", shaped like the 1108 row.
        reportMap.put(Integer.toString(1109), 1);
        reportMap.put(Integer.toString(21), pullLeftRefresh.feedId);
        ReportManager.getInstance().report(2252, reportMap);
    }
}
