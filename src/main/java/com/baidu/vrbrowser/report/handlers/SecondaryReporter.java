/*
 * Reports home-page, topic and video-IP events under id 2252, with one subscriber per event type.
 * Each subscriber builds a fresh map of decimal-string keys, runs free text through encodeUrl, and
 * calls ReportManager. Events arrive only after register2 and stop after unregister2. EventBus
 * picks a handler by its parameter type, which is why two methods can share the name
 * onHomeNewsClick. Several handlers add a fixed 1 under a key of their own beside the event's
 * title, url or id fields.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.MiscEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecondaryReporter extends BaseReporter {
    public static final String TAG = "Report2252Secondary";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicFilmShow(MiscEvent.FromEvent topicFilm) {
        Map<String, Object> reportMap = new HashMap<>();
        // The show report always carries a fixed 1 under 1501 together with the event's from value
        // under 1503. The click report that follows sends only 1502.
        reportMap.put(Integer.toString(1501), 1);
        reportMap.put(Integer.toString(1503), topicFilm.from);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicFilmClick(MiscEvent.MiscPlaceholderEvent topicFilmClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1502), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }


    /**
     * 进入热区
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterHotSite(MiscEvent.MiscEmptyEvent enterHotSite) {
        // An event with no payload goes through reportWithArgs with a single key/value pair
        // instead of a map.
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(151), 1);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeNewsClick(MiscEvent.TypeTitleUrlEvent itemClick) {
        // One news click produces two separate reports. This first one puts the encoded type under
        // 109, and the second puts a fixed 1 under 152. Both repeat the encoded title and url
        // under keys 1 and 2.
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(109), encodeUrl(itemClick.type));
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(2), encodeUrl(itemClick.url));
        ReportManager.getInstance().report(2252, reportMap);

        Map<String, Object> reportMap2 = new HashMap<>();
        reportMap2.put(Integer.toString(152), 1);
        reportMap2.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap2.put(Integer.toString(2), encodeUrl(itemClick.url));
        ReportManager.getInstance().report(2252, reportMap2);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeBannerClick(MiscEvent.TypeTitleVideoEvent itemClick) {
        Map<String, Object> reportMap = new HashMap<>();
        // Banner, item, section and sorted-news clicks each put the encoded type under their own
        // key (110, 111, 112 and 113) and share key 1 for the title. The id key differs: 4 for
        // video ids, 3 for the image id.
        reportMap.put(Integer.toString(110), encodeUrl(itemClick.type));
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(4), itemClick.videoId);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeItemClick(MiscEvent.VideoTypeEvent itemClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(111), encodeUrl(itemClick.type));
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(4), itemClick.videoId);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeSectionClick(MiscEvent.ImageEvent itemClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(112), encodeUrl(itemClick.type));
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(3), itemClick.imageId);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * This overload of onHomeNewsClick is called only for TypeTitleSortEvent posts. It sends a
     * single report and adds sortId under 18.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeNewsClick(MiscEvent.TypeTitleSortEvent itemClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(113), encodeUrl(itemClick.type));
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(4), itemClick.videoId);
        reportMap.put(Integer.toString(18), itemClick.sortId);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 主页_专题内容项点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicContentItemClick(MiscEvent.TopicEvent itemClick) {
        // The format string uses %d for id and topicId, so those fields must be integral types, or
        // String.format throws IllegalFormatConversionException before anything is reported.
        Logger2.debug(TAG, String.format("reportHomeTopicContentItemClick strTitle=%s, id = %d, topicId=%d, topicSubject = %s",
                itemClick.title, itemClick.id, itemClick.topicId, itemClick.topicSubject));
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), encodeUrl(itemClick.title));
        reportMap.put(Integer.toString(4), itemClick.id);
        reportMap.put(Integer.toString(114), itemClick.topicId);
        reportMap.put(Integer.toString(119), encodeUrl(itemClick.topicSubject));
        reportMap.put(Integer.toString(120), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoIpClick(MiscEvent.IpVideoEvent videoIPClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), encodeUrl(videoIPClick.title));
        reportMap.put(Integer.toString(2), encodeUrl(videoIPClick.url));
        reportMap.put(Integer.toString(4), videoIPClick.videoId);
        // The IP name is encoded like the title and url. ipId, videoId and duration go in as
        // given, with duration under 242.
        reportMap.put(Integer.toString(19), encodeUrl(videoIPClick.ipName));
        reportMap.put(Integer.toString(20), videoIPClick.ipId);
        reportMap.put(Integer.toString(118), 1);
        reportMap.put(Integer.toString(242), videoIPClick.duration);
        ReportManager.getInstance().report(2252, reportMap);
    }
}
