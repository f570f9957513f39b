/*
 * Declares integer codes for player reports; as interface fields they are implicitly public static
 * final. REPORT_MID_PLAY is a report id, the REPORT_VALUE_ constants are exit outcomes, and the
 * REPORT_KID_ constants are field keys.
 */
package com.baidu.vr.vrplayer;

public interface DataReporter {
	
	final int REPORT_MID_PLAY = 2452;
	/**
	 * The exit outcomes are 1 to 3: completed, not completed, or error.
	 */
	final int REPORT_VALUE_PLAY_COMPLETION_WHEN_EXIT = 1;
	final int REPORT_VALUE_PLAY_NO_COMPLETION_WHEN_EXIT = 2;
	final int REPORT_VALUE_ERROR_WHEN_EXIT = 3;

	/**
	 * Playback field keys run without gaps from 1 to 34.
	 */
	final int REPORT_KID_PLAYER_TYPE = 1;
	final int REPORT_KID_INTERACTIVE_MODE = 2;
	final int REPORT_KID_DISPLAY_MODE = 3;
	final int REPORT_KID_SOURCE_TYPE = 4;
	final int REPORT_KID_VIDEO_VIEW_TYPE = 5;
	final int REPORT_KID_PROJECTION_MODE = 6;
	final int REPORT_KID_PLAY_URL = 7;
	final int REPORT_KID_VIDEO_DURATION = 8;
	final int REPORT_KID_VIDEO_WIDTH = 9;
	final int REPORT_KID_VIDEO_HEIGHT = 10;
	final int REPORT_KID_ERROR_CODE = 11;
	final int REPORT_KID_DETAILED_ERROR_CODE = 12;
	final int REPORT_KID_FIRST_LOAD_COST = 13; 
	final int REPORT_KID_SEEK_LOAD_ALL_COST = 14;
	final int REPORT_KID_SEEK_ALL_COST = 15;
	final int REPORT_KID_SEEK_COUNT = 16; 
	final int REPORT_KID_AVG_DOWNLOAD_SPEED = 17;
	final int REPORT_KID_MAX_DOWNLOAD_SPEED = 18;
	final int REPORT_KID_MIN_DOWNLOAD_SPEED = 19;
	final int REPORT_KID_AVG_OUTPUT_FPS = 20;
	final int REPORT_KID_AVG_BITRATE = 21;
	final int REPORT_KID_REAL_PLAY_TIME = 22;
	final int REPORT_KID_BUFFER_COUNT = 23;
	final int REPORT_KID_BUFFER_TIME = 24;
	final int REPORT_KID_VIDEO_NAME = 25;
	final int REPORT_KID_PLAY_PERCENTAGE_WHEN_EXIT = 26; //全景视频播放百分比
	final int REPORT_KID_START_PLAY_TIME = 27;
	final int REPORT_KID_VIDEO_PLAY_TIME = 28; //全景视频播放时间
	final int REPORT_KID_EXIT_MODE = 29; //退出全景视频方式
    final int REPORT_KID_PAUSE_COUNT = 30;
	final int REPORT_KID_AVG_DECODE_FPS = 31; //全景视频平均解码帧率
	final int REPORT_KID_AVG_RENDER_FPS = 32; //全景视频平均渲染帧率
	final int REPORT_KID_AVG_RENDER_LOOP_TIME = 33; //全景视频平均渲染一帧耗时
	final int REPORT_KID_AVG_FRAMES_PER_SECOND = 34; //全景视频平均每秒传输帧数

	/**
	 * Network and decoder keys run from 60 to 69, leaving 35 to 59 unused, and no key value
	 * repeats across the two ranges.
	 */
	final int REPORT_KID_HTTP_URL = 60;
	final int REPORT_KID_HTTP_CODE = 61;//http状态
	final int REPORT_KID_HTTP_ERROR = 62;//error状态

	final int REPORT_KID_REMOTE_IP = 63;//服务器IP
	final int REPORT_KID_REMOTE_PORT = 64;//端口

	final int REPORT_KID_TCP_FAMILY = 65;

	final int REPORT_KID_TCP_ERROR = 66;//tcp error 错误

	final int REPORT_KID_MEDIA_INFO_VIDEO_DECODE_ERROR = 67;
	final int REPORT_KID_MEDIA_INFO_VIDEO_DECODER_INIT = 68;

	final int REPORT_KID_IS_RESTART = 69;
}
