/*
 * Reports video-page activity under id 2252: page entry, clicks, tab switches, load and playback
 * timings, recommendations, errors and play time. Each BACKGROUND-mode subscriber builds a fresh
 * key map or a key/value list and hands it to ReportManager. Handlers whose event carries a
 * VideoDetail info first call addCommonFields, so title, id, type, tag and screen mode land under
 * the same keys every time, and then add their own keys. Delivery starts with register2 and ends
 * with unregister2.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPageReporter extends BaseReporter {
    public static final String TAG = "Report2252VideoPage";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }
    /**
     * 影视页面_进入页面
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterVideoPage(VideoPageStatisticEvent.VideoPlaceholderEvent enter) {
        Logger2.debug(TAG, String.format("onEnterVideoPage reported!"));
        // Entry reads nothing from the event. Only the fixed pair 121 → 1 is sent.
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(121), 1);
    }
    /**
     * 影视页面上_热片点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotVideoClick(VideoPageStatisticEvent.VideoMetaEvent itemClick) {
        Logger2.debug(TAG, String.format("onVideoPageHotVideoClick! params:%s", itemClick.toString()));
        Map<String, Object> reportMap = new HashMap<>();
        // On this path titles and categories go through Base64Utils.encode. Most handlers further
        // down use encodeUrl for the same keys 1 and 128.
        reportMap.put(Integer.toString(1), Base64Utils.encode(itemClick.title));
        reportMap.put(Integer.toString(4), itemClick.videoId);
        // Key 122 holds videoModule here, but a count or an enum ordinal in other handlers of this
        // class.
        reportMap.put(Integer.toString(122), itemClick.videoModule);
        reportMap.put(Integer.toString(128), Base64Utils.encode(itemClick.videoCategory));
        reportMap.put(Integer.toString(124), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视页面_影视按钮点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoButtonClick(VideoPageStatisticEvent.VideoFeedEvent btnClick) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1), Base64Utils.encode(btnClick.title));
        reportMap.put(Integer.toString(4), btnClick.videoId);
        reportMap.put(Integer.toString(122), btnClick.videoModule);
        reportMap.put(Integer.toString(128), Base64Utils.encode(btnClick.videoCategory));
        // Sends the same fields as onHotVideoClick; only the flag key differs, 2004 here against
        // 124 there.
        reportMap.put(Integer.toString(2004), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视页面_刷新点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRefresh(VideoPageStatisticEvent.Refresh refresh) {
        // The raw ordinal is sent without an offset, so the first source constant is reported as 0
        // and the third as 2.
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(11), refresh.source.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoPosition(VideoPageStatisticEvent.VideoCountEvent videoPos) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(122), videoPos.count);
        reportMap.put(Integer.toString(123), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视子标签页切换点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoTagSwitched(VideoPageStatisticEvent.VideoTypeTag videoTagSwitched) {
        Logger2.debug(TAG, "reportVideoTagSwitched: video tag" + videoTagSwitched.videoTag);
        Map<String, Object> reportMap = new HashMap<>();
        // The ordinal of videoType, not its name, goes under 122. Reordering that enum's constants
        // therefore changes the numbers reported.
        reportMap.put(Integer.toString(122), videoTagSwitched.videoType.ordinal());
        reportMap.put(Integer.toString(128), encodeUrl(videoTagSwitched.videoTag));
        reportMap.put(Integer.toString(129), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视详情页_点击事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoDetailPage(VideoPageStatisticEvent.VideoSearchEvent videoDetailPage) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(130), 1);
        reportMap.put(Integer.toString(1), encodeUrl(videoDetailPage.title));
        reportMap.put(Integer.toString(4), videoDetailPage.videoId);
        reportMap.put(Integer.toString(16), encodeUrl(videoDetailPage.brandSource));
        reportMap.put(Integer.toString(17), videoDetailPage.pageSource);
        reportMap.put(Integer.toString(18), videoDetailPage.sortId);
        reportMap.put(Integer.toString(122), videoDetailPage.videoType.ordinal());
        reportMap.put(Integer.toString(128), encodeUrl(videoDetailPage.videoTag));
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 视频加载速度信息的上报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadSpeed(VideoPageStatisticEvent.VideoSpeedEvent downloadSpeed) {
        Map<String, Object> reportMap = new HashMap<>();
        // The speed, drag, first-frame and completion reports each pair videoId under key 4 with
        // one measurement under 5001 to 5004. Values pass through unchanged, so their units are
        // whatever the posting code used.
        reportMap.put(Integer.toString(5001), downloadSpeed.speed);
        reportMap.put(Integer.toString(4), downloadSpeed.videoId);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 进度条拖动时长信息的上报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDragTimeLength(VideoPageStatisticEvent.VideoDragEvent dragTimeLength) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(4), dragTimeLength.videoId);
        reportMap.put(Integer.toString(5002), dragTimeLength.dragTime);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 从点击开始播放到视频出现画面之间的时长信息的上报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFirstFrame(VideoPageStatisticEvent.VideoLoadEvent firstFrame) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(4), firstFrame.videoId);
        reportMap.put(Integer.toString(5003), firstFrame.costTime);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 把视频从开始到结束之间花费的时间信息进行上报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCompleteCostTime(VideoPageStatisticEvent.VideoTimeEvent completeCostTime) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(4), completeCostTime.videoId);
        reportMap.put(Integer.toString(5004), completeCostTime.costTime);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视页面_推荐内容点击
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecommendClick(VideoPageStatisticEvent.VideoShowEvent recommendClick) {
        // The click and show reports send the same seven fields and differ only in the flag key:
        // 1721 here, 1720 in onRecommendShow. Only the title is encoded.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1721), 1,
                Integer.toString(1702), recommendClick.resTypeSo,
                Integer.toString(1701), recommendClick.resTypeRe,
                Integer.toString(1723), recommendClick.position,
                Integer.toString(1724), recommendClick.scoreId,
                Integer.toString(1), encodeUrl(recommendClick.title),
                Integer.toString(4), recommendClick.videoId
        );
    }


    /**
     * 影视页面_推荐内容曝光
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecommendShow(VideoPageStatisticEvent.VideoClickEvent recommendShow) {
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(1720), 1,
                Integer.toString(1702), recommendShow.resTypeSo,
                Integer.toString(1701), recommendShow.resTypeRe,
                Integer.toString(1723), recommendShow.position,
                Integer.toString(1724), recommendShow.scoreId,
                Integer.toString(1), encodeUrl(recommendShow.title),
                Integer.toString(4), recommendShow.videoId
        );
    }

    /**
     * 影视页面_观看引导页出现
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowNewGuide(VideoPageStatisticEvent.VideoEmptyEvent showNewGuide) {
        Map<String, Object> reportMap = new HashMap<>();
        // Only the fixed pair 2101 → 1 is sent; the event's contents are not read.
        reportMap.put(Integer.toString(2101), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * Fills the five keys shared by the detail-based handlers. Key 2001 records screen mode as 2
     * for full screen and 1 otherwise. Callers add their own keys afterwards, so a later put with
     * one of these keys replaces the common value. info must be non-null, or the first line throws
     * NullPointerException.
     */
    private void addCommonFields(Map<String, Object> reportMap, VideoPageStatisticEvent.VideoDetail info) {
        reportMap.put(Integer.toString(1), encodeUrl(info.title));
        reportMap.put(Integer.toString(4), info.videoId);
        reportMap.put(Integer.toString(122), info.type.ordinal());
        reportMap.put(Integer.toString(128), encodeUrl(info.tag));
        reportMap.put(Integer.toString(2001), info.fullScreen ? 2 : 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoOperation(VideoPageStatisticEvent.VideoSimpleOperationEvent videoOperation) {
        Map<String, Object> reportMap = new HashMap<>();
        addCommonFields(reportMap, videoOperation.info);
        // The event chooses the key: oper becomes its decimal string and is given a 1, so an oper
        // of 2005 yields "2005" → 1. An oper of 1, 4, 122, 128 or 2001 would overwrite a common
        // field, because this put runs after addCommonFields.
        reportMap.put(Integer.toString(videoOperation.oper), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoOperationWithValue(VideoPageStatisticEvent.VideoOperationEvent videoOperation) {
        Map<String, Object> reportMap = new HashMap<>();
        addCommonFields(reportMap, videoOperation.info);
        // Same as onVideoOperation, but stores the event's val instead of the fixed 1.
        reportMap.put(Integer.toString(videoOperation.oper), videoOperation.val);
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视页面_播放时长和页面信息上报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoPlaytime(VideoPageStatisticEvent.VideoPlayEvent videoPlaytime) {
        Map<String, Object> reportMap = new HashMap<>();
        addCommonFields(reportMap, videoPlaytime.info);
        reportMap.put(Integer.toString(2009), videoPlaytime.playtime);
        // Key 17 carries duration here, while onVideoDetailPage uses 17 for pageSource.
        reportMap.put(Integer.toString(17), videoPlaytime.duration);
        // A lastPosition of -1 leaves key 21 out of the map entirely, so the report has no
        // last-position entry instead of sending -1.
        if (videoPlaytime.lastPosition != -1) {
            reportMap.put(Integer.toString(21), videoPlaytime.lastPosition);
        }
        reportMap.put(Integer.toString(2014), videoPlaytime.progress);

        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 影视页面_影片加载失败
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowErrorPage(VideoPageStatisticEvent.VideoErrorEvent showErrorPage) {
        Map<String, Object> reportMap = new HashMap<>();
        addCommonFields(reportMap, showErrorPage.info);
        reportMap.put(Integer.toString(2010), 1);
        // errorType goes under 2011, next to the fixed 1 under 2010.
        reportMap.put(Integer.toString(2011), showErrorPage.errorType);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoPlaying(VideoPageStatisticEvent.VideoInfo2 videoPlaying) {
        //影视开始播放视频
        Map<String, Object> reportMap = new HashMap<>();
        // Writes title, id, type and tag by hand under the same keys as addCommonFields, but sends
        // no 2001 screen-mode key.
        reportMap.put(Integer.toString(140), 1);
        reportMap.put(Integer.toString(1), encodeUrl(videoPlaying.title));
        reportMap.put(Integer.toString(4), videoPlaying.videoId);
        reportMap.put(Integer.toString(122), videoPlaying.type.ordinal());
        reportMap.put(Integer.toString(128), encodeUrl(videoPlaying.tag));
        ReportManager.getInstance().report(2252, reportMap);
    }
}
