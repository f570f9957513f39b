/*
 * Key names and numeric codes that reporting code puts into report data maps, so senders share one
 * spelling for each field. String constants name fields, and each numbered int group lists the
 * values used under the key declared just above it. CUID_QUERY is the only value computed at run
 * time.
 */
package com.baidu.vrbrowser.report.constants;

import com.baidu.sw.library.base.BaseApplication;

/**
 * 数据上报常量定义
 */
public class ReportConstants {
	public static final String TOPIC_ID = "topic_id";
	public static final String TOPIC_TITLE = "topic_title";
	public static final String TOPIC_CLICK_FROM = "topic_click_from";
	
	/**
	 * ACTIVITY_FROM_1 to ACTIVITY_FROM_6 are the values placed under this key.
	 */
	public static final String ACTIVITY_FROM = "activityFrom";
	public static final int ACTIVITY_FROM_1 = 1;
	public static final int ACTIVITY_FROM_2 = 2;
	public static final int ACTIVITY_FROM_3 = 3;
	public static final int ACTIVITY_FROM_4 = 4;
	public static final int ACTIVITY_FROM_5 = 5;
	public static final int ACTIVITY_FROM_6 = 6;

	public static final String API_KEY = "api_key";
	public static final String PARAM = "param";

	public static final String SCENE = "scene";

	public static final String MAIN_SCENE = "MainScene";

	public static final String START_FROM_3D = "startFrom3D";
	public static final String PLAY_ERROR_CODE = "playErrorCode";
	public static final String PUSH_NAVIGATION_URL = "pushNavigationUrl";

	public static final String BOOKMARK_SOURCE_KEY = "bookmarksource";
	public static final int BOOKMARK_SOURCE_1 = 1;
	public static final int BOOKMARK_SOURCE_2 = 2;

	public static final String WEBPAGE_SOURCE = "webpagesource";
	
	public static final int WEBPAGE_SOURCE_1 = 1;
	public static final int WEBPAGE_SOURCE_2 = 2;
	public static final int WEBPAGE_SOURCE_3 = 3;
	public static final int WEBPAGE_SOURCE_4 = 4;
	public static final int WEBPAGE_SOURCE_5 = 5;
	/**
	 * -1, outside the 1 to 7 and 999 values of the webpage-source codes around it.
	 */
	public static final int INVALID_ID = -1;
	public static final int WEBPAGE_SOURCE_6 = 6;
	public static final int WEBPAGE_SOURCE_7 = 7;
	/**
	 * Holds the same number as WEBPAGE_SOURCE_6, so a report carries 6 whichever of the two built
	 * it.
	 */
	public static final int WEBPAGE_SOURCE_ALT_6 = 6;
	/**
	 * A separate catch-all value, apart from the 1 to 7 range.
	 */
	public static final int WEBPAGE_SOURCE_OTHER = 999;


	public static final String VIEW_TITLE = "viewTitle";
	public static final String VIEW_MORE_BUTTON = "viewMoreButton";
	public static final String VIEW_VR_BUTTON = "viewVrButton";

	public static final String SHARE_TITLE = "shareTitle";
	public static final String SHARE_DESC = "shareDesc";
	public static final String SHARE_ICON_URL = "shareIconUrl";
	public static final String SHARE_URL = "shareUrl";
	public static final int SHARE_TYPE_1 = 1;
	public static final int SHARE_TYPE_2 = 2;
	public static final int SHARE_TYPE_3 = 3;

	public static final String SEARCH_FROM = "searchFrom";
	public static final int SEARCH_FROM_1 = 1;
	public static final int SEARCH_FROM_2 = 2;
	public static final int SEARCH_FROM_3 = 3;

	public static final String VIDEO_ID = "videoId";
	public static final String VIDEO_NAME = "videoName";

	public static final String NO_NETWORK_KEY = "NoNetWork";

	public static final String APP_ID = "appId";

	public static final String PAGE_FROM = "pageFrom";
	public static final int PAGE_FROM_1 = 1;
	public static final int PAGE_FROM_2 = 2;
	public static final int PAGE_FROM_3 = 3;
	public static final int PAGE_FROM_4 = 4;
	public static final int PAGE_FROM_5 = 5;
	public static final int PAGE_FROM_6 = 6;
	public static final int PAGE_FROM_7 = 7;

	public static final String PAGE_EXTENT = "pageExtent";

	public static final String VIDEO_ID_LIST = "videoIdList";

	public static final String VIEW_URL = "viewUrl";

	/**
	 * Evaluated once, when ReportConstants is first loaded. It keeps whatever getEncodedCuid()
	 * returned at that moment, even if the cuid changes later.
	 */
	public static final String CUID_QUERY = "?cuid=" + BaseApplication.getEncodedCuid();

	/**
	 * These three *_BASE_URL_KEY strings are lookup names whose values are identifiers, not URLs.
	 */
	public static final String LIVE_BASE_URL_KEY = "XBASE_URL_ZHIBO";

	public static final String GALLERY_BASE_URL_KEY = "XBASE_URL_GALLERY";

	public static final String MOVIE_BASE_URL_KEY = "XBASE_URL_MOVIE_NORMAL";
	
	public static final String DATA = "data";

	public static final String TOPIC_SUBJECT = "topic_subject";
}
