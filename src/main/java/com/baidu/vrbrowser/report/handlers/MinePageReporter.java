/*
 * Turns events from the mine page into statistics reports, covering its buttons, storage and glass
 * settings and cached-video list. Every report goes under id 2252 except the calibration result,
 * which goes under 2253. Once register2 has subscribed the instance to the default EventBus, each
 * handler runs on a background delivery thread and shares no state with the others. Button and
 * cache-count events pick their key through a switch on an enum; plain events send one key set to
 * 1; richer events fill a fresh HashMap. Titles, paths, feedback and video ids pass through the
 * inherited encodeUrl, while counts and sizes go in as they are.
 */
package com.baidu.vrbrowser.report.handlers;

import android.text.TextUtils;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.report.events.TimeEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinePageReporter extends BaseReporter {
	public static final String TAG = "Report2252" + "MinePage";
	
	@Override
	public void register2() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void unregister2() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEnterMinePage(MinePageStatisticEvent.MinePageEmptyEvent enter) {
		Logger2.debug(TAG, String.format("onEnterMinePage reported!"));
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(161), 
				1);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onPageClick(MinePageStatisticEvent.PageClick pageClick) {
		String reportKey = "";
		// Each button type picks its own key, sent with value 1. For example,
		// MinePageBtnType_Update sends "177"→1. The keys do not follow case order: Feedback is
		// "179" and Forum is "176".
		switch (pageClick.type) {
		case MinePageBtnType_Glass_Calibration :
			reportKey = Integer.toString(166);
			break;
		case MinePageBtnType_Phone_Setting :
			reportKey = Integer.toString(169);
			break;
		case MinePageBtnType_Self_Classify_Screen_size :
			reportKey = Integer.toString(171);
			break;
		case MinePageBtnType_Usage_Help :
			reportKey = Integer.toString(174);
			break;
		case MinePageBtnType_About_Us :
			reportKey = Integer.toString(175);
			break;
		case MinePageBtnType_Feedback :
			reportKey = Integer.toString(179);
			break;
		case MinePageBtnType_Forum :
			reportKey = Integer.toString(176);
			break;
		case MinePageBtnType_Update :
			reportKey = Integer.toString(177);
			break;
		case MinePageBtnType_GlassShoppingMall :
			reportKey = Integer.toString(1031);
			break;
		default :
			break;
		}
		ReportManager.getInstance().reportWithArgs(
				2252, 
				reportKey, 
				1);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onOfflineWifiClick(MinePageStatisticEvent.SwitchEvent offlineWifiClick) {
		// Enabled is reported as 1 and disabled as 2, not 0.
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(165),
				offlineWifiClick.enabled ? 1 : 2);
	}
	
	/**
	 * Feedback: feedbackSource, feedback, feedbackContact
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onContentEvent(MinePageStatisticEvent.FeedbackEvent content) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// The source goes in raw under "180", while the feedback text "178" and the contact "181"
		// go through encodeUrl.
		reportMap.put(Integer.toString(180), content.feedbackSource);
		
		reportMap.put(Integer.toString(178), encodeUrl(content.feedback));
		
		reportMap.put(Integer.toString(181), encodeUrl(content.feedbackContact));
		
		ReportManager.getInstance().report(2252,	reportMap);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onJoinQQGroup(MinePageStatisticEvent.MinePageExitEvent joinQQGroup) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(182),
				1);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onStorageMenuClick(MinePageStatisticEvent.MinePageOpenEvent storageMenuClick) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(185),
				1);
	}
	

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onStorageSelectShow(MinePageStatisticEvent.MinePageRefreshEvent storageSelectShow) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(186),
				1);
	}
	
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onStorageSelectPhone(MinePageStatisticEvent.MinePageCloseEvent storageSelectPhone) {
		// Phone storage reports "188" while onStorageSelectSD reports "187", so the keys do not
		// follow handler order.
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(188),
				1);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onStorageSelectSD(MinePageStatisticEvent.MinePageBackEvent storageSelectSD) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(187),
				1);
	}

	/**
	 * 缓存视频数量，且按照时机区分
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onCachedVideoCount(MinePageStatisticEvent.CachedVideoCount cachedVideoCount) {
		String reportKey = "";
		// The same count field goes under a different key depending on when it was taken. Five
		// videos counted at startup send "162"→5, and the same count on entering the cache page
		// sends "163"→5.
		switch (cachedVideoCount.classifyTime) {
		case ClassifyCachedVideoCountTime_Startup:
			reportKey = Integer.toString(162);
			break;
		case ClassifyCachedVideoCountTime_Enter_CachePage:
			reportKey = Integer.toString(163);
			break;
		default:
			break;
		}
		ReportManager.getInstance().reportWithArgs(
				2252, 
				reportKey,
				cachedVideoCount.count);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGlassCalibration(MinePageStatisticEvent.GlassCalibration calibration) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// The glass name is encoded under "167". The calibration time is sent by ordinal under
		// "168", so its enum order decides the number.
		reportMap.put(Integer.toString(167), encodeUrl(calibration.glassName));
		reportMap.put( Integer.toString(168), calibration.glassCalibrationTime.ordinal());
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onScreenSize(MinePageStatisticEvent.SizeEvent screenSize) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(170),
				screenSize.size);
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onScreenSizeChange(MinePageStatisticEvent.ScreenSizeEvent screenSize) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// Key "171" is the same key onPageClick sends for the screen-size button; here it comes
		// with height "172" and width "173".
		reportMap.put(Integer.toString(171), 1); 
		reportMap.put(Integer.toString(172), screenSize.sizeHeight);
		reportMap.put(Integer.toString(173), screenSize.sizeWidth);
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	
	
	/**
	 * 眼镜选购页面来源
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGlassSelectPage(MinePageStatisticEvent.MinePageSourceEvent glassSelectPage) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(193),
				glassSelectPage.pageFrom);
	}
	
	
	
	
	/**
	 * 校准结果
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onCalibrationResult(MinePageStatisticEvent.ResultEvent calibrationResult) {
		// This is the only handler that reports under id 2253; the result value goes under key
		// "3".
		ReportManager.getInstance().reportWithArgs(
				2253,
				Integer.toString(3), 
				calibrationResult.result);
	}
	
	
	/**
	 * 视频管理页面
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoCount(MinePageStatisticEvent.CountEvent videoCount) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		reportMap.put(Integer.toString(190), videoCount.count);
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	/**
	 * 视频管理页面
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoClick(MinePageStatisticEvent.MinePageShowEvent videoClick) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		reportMap.put(Integer.toString(1032), 1);
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	/**
	 * 视频列表上报
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onListItemClick(MinePageStatisticEvent.VideoCacheEvent listItem) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// Click source "1034" and video source "1033" go in raw, while the title, id and type go
		// through encodeUrl.
		reportMap.put(Integer.toString(1034), listItem.clickSource);
		reportMap.put(Integer.toString(1033), listItem.videoSource);
		reportMap.put(Integer.toString(191), encodeUrl(listItem.videoTitle));
		reportMap.put(Integer.toString(1035), encodeUrl(listItem.videoId));
		reportMap.put(Integer.toString(1036), encodeUrl(listItem.videoType));
		reportMap.put(Integer.toString(1037), listItem.videoSize);
		reportMap.put(Integer.toString(1033), listItem.videoSource);
		// The folder name "1042" is added only when it is neither null nor empty, since
		// TextUtils.isEmpty covers both cases.
		if (!TextUtils.isEmpty(listItem.folderName)) {
			reportMap.put(Integer.toString(1042), encodeUrl(listItem.folderName));				
		}
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	/**
	 * 视频列表按钮上报
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onItemBtnClick(MinePageStatisticEvent.ModeEvent click) {
		ReportManager.getInstance().reportWithArgs(
				2252, 
				Integer.toString(1040),
				click.n);
	}
	
	
	/**
	 * 视频列表上报
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onListItemReport(MinePageStatisticEvent.VideoPlayEvent event) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// The play is flagged with "1039"→1 and the mode is sent under "1038". Here the video path
		// always fills "1042", whereas onListItemClick adds that key only for a non-empty folder
		// name.
		reportMap.put(Integer.toString(1039), 1);
		reportMap.put(Integer.toString(1038), event.mode);
		reportMap.put(Integer.toString(191), encodeUrl(event.videoTitle));
		reportMap.put(Integer.toString(1035), encodeUrl(event.videoId));
		reportMap.put(Integer.toString(1036), encodeUrl(event.videoType));
		reportMap.put(Integer.toString(1037), event.videoSize);
		reportMap.put(Integer.toString(1033), event.videoSource);
		reportMap.put(Integer.toString(1042), encodeUrl(event.videoPath));
		ReportManager.getInstance().report(2252, reportMap);
	}	
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onTimeCount(TimeEvent.TimeCountEvent event) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		reportMap.put(Integer.toString(1038), event.count);
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	/**
	 * 上报title和时长
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onTimeTitle(TimeEvent.TimeTitleEvent event) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// The title is encoded under "191", the same key the list reports use for the video title,
		// and the duration in seconds goes under "192".
		reportMap.put(Integer.toString(191), encodeUrl(event.title));
		reportMap.put(Integer.toString(192), event.timeSec);
		ReportManager.getInstance().report(2252, reportMap);
	}	

}
