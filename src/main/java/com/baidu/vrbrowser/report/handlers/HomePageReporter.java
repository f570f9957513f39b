/*
 * Turns home-page events posted on the default EventBus into statistics reports under report id
 * 2252, sent through the ReportManager singleton. Handlers fire only while the instance is
 * registered, so register2 has to run first, and unregister2 stops delivery. Handlers share no
 * state. Simple events send one key through reportWithArgs, while events that carry a title, id or
 * module data fill a fresh HashMap of string keys and send it through report. Text fields pass
 * through Base64Utils.encode before they are reported, and numeric ids go in as they are.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.HomePageEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageReporter extends BaseReporter {
	public static final String TAG = "Report2252" + "HomePage";
	
	@Override
	public void register2() {
		// Registering subscribes every @Subscribe method of this instance. EventBus throws if the
		// same instance is registered twice, so each call should be paired with unregister2.
		EventBus.getDefault().register(this);
	}

	@Override
	public void unregister2() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * BACKGROUND mode keeps reporting off the main thread. EventBus runs the handler on its
	 * background thread when the event is posted from the main thread, and otherwise on the
	 * posting thread.
	 */
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onEnterHomePage(HomePageEvent.HomeEventStub enter) {
		Logger2.debug(TAG, String.format("onEnterHomePage reported!"));
		// reportWithArgs takes the report id followed by a key and its value. Keys are strings
		// built with Integer.toString, so this sends "101"→1.
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(101),
				1);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onHotVideoClick(HomePageEvent.HomeVideoClickEvent hotVideoClick) {
		Logger2.debug(TAG, String.format("onHomePageHotVideoClick! video title = %s, video id = %d",
				hotVideoClick.title, hotVideoClick.videoId));
		// The map is local to each call, so concurrent background deliveries never write to the
		// same map.
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// For title "abc" and id 7, the map becomes {"1": encode("abc"), "4": 7, "104": 1}.
		reportMap.put(Integer.toString(1), Base64Utils.encode(hotVideoClick.title));
		reportMap.put(Integer.toString(4), hotVideoClick.videoId);
		reportMap.put(Integer.toString(104), 1);
		
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onMoreVideosClick(HomePageEvent.HomeEventMarker moreVideosClick) {
		Logger2.debug(TAG, String.format("onHomePageMoreVideosClick reported!"));
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(105),
				1);
	}
	
	
	/**
	 * Same shape as onHotVideoClick, but the id goes under key "5" and the fixed flag under "106".
	 */
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onHotAppClick(HomePageEvent.HomeVideoEvent hotAppClick) {
		Logger2.debug(TAG, String.format("onHomePageHotAppClick! app title = %s, app id = %d",
				hotAppClick.title, hotAppClick.videoId));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), Base64Utils.encode(hotAppClick.title));
		reportMap.put(Integer.toString(5), hotAppClick.videoId);
		reportMap.put(Integer.toString(106), 1);
		
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onMoreAppsClick(HomePageEvent.HomeEventPlaceholder moreAppsClick) {
		Logger2.debug(TAG, String.format("onHomePageMoreAppsClick reported!"));
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(107),
				1);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onNaviSitesClick(HomePageEvent.TitleOnlyEvent sitesClick) {
		Logger2.debug(TAG, String.format("onHomePageNaviSitesClick reported! site name:%s",
				sitesClick.title));
		// Unlike the other single-key reports, the value here is the encoded site title rather
		// than 1.
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(108),
				Base64Utils.encode(sitesClick.title));
	}

	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onDisplayAllClick(HomePageEvent.SubjectEvent displayAllClick) {
		Logger2.debug(TAG, String.format("onHomePageDisplayAllClick! title = %s, module id = %d, module name:%s",
				displayAllClick.title, displayAllClick.videoId, displayAllClick.subject));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// The module id "114" and the encoded subject "119" share their keys with
		// onModuleItemClick; key "115"→1 marks this event.
		reportMap.put(Integer.toString(1), Base64Utils.encode(displayAllClick.title));
		reportMap.put(Integer.toString(114), displayAllClick.videoId);
		reportMap.put(Integer.toString(119), Base64Utils.encode(displayAllClick.subject));
		reportMap.put(Integer.toString(115), 1);
		
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onModuleItemClick(HomePageEvent.ModuleEvent moduleItemClick) {
		Logger2.debug(TAG, String.format("onHomePageModuleItemClick! title = %s, item id:%s,module id = %d, module pos:%d, module name:%s",
				moduleItemClick.title, moduleItemClick.videoId, moduleItemClick.moduleId, moduleItemClick.modulePos, moduleItemClick.subject));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// No fixed flag key is set here; the item id "4" and the module position "116" go in
		// alongside the module fields.
		reportMap.put(Integer.toString(1), Base64Utils.encode(moduleItemClick.title));
		reportMap.put(Integer.toString(4), moduleItemClick.videoId);
		reportMap.put(Integer.toString(114), moduleItemClick.moduleId);
		reportMap.put(Integer.toString(116), moduleItemClick.modulePos);
		reportMap.put(Integer.toString(119), Base64Utils.encode(moduleItemClick.subject));
		
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onBannerClick(HomePageEvent.BannerEvent bannerClick) {
		Logger2.debug(TAG, String.format("onHomePageBannerClick! title = %s, url:%s,",
				bannerClick.title, bannerClick.url));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Both title and url are encoded, and bannerType is always reported under "117".
		reportMap.put(Integer.toString(1), Base64Utils.encode(bannerClick.title));
		reportMap.put(Integer.toString(2), Base64Utils.encode(bannerClick.url));
		reportMap.put(Integer.toString(117), bannerClick.bannerType);
		
		// Only bannerType 2 adds the video id under "4". A type-1 banner sends three entries and a
		// type-2 banner sends four.
		if (bannerClick.bannerType == 2) {
			reportMap.put(Integer.toString(4), bannerClick.videoId);
		}
		
		ReportManager.getInstance().report(2252, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onVRButtonClick(HomePageEvent.HomePageEmptyEvent vrButtonClick) {
		Logger2.debug(TAG, String.format("onVRButtonClick reported!"));
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(216),
				1);
	}	
	
}
