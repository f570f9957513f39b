/*
 * Filters android.util.Log calls by one global minimum level. Each v/d/i/w/e wrapper forwards only
 * when logLevel is at most its own level constant, and log routes a numeric level to the matching
 * wrapper.
 */
package com.baidu.vr.vrplayer;

import android.util.Log;

class LogUtils {

	public static final int LOG_LEVEL_V = 0;
	public static final int LOG_LEVEL_D = 1;
	public static final int LOG_LEVEL_I = 2;
	public static final int LOG_LEVEL_W = 3;
	public static final int LOG_LEVEL_E = 4;
	
	/**
	 * The default -1 is below LOG_LEVEL_V, so everything is logged until setLogLevel is called.
	 * setLogLevel(3) keeps only w and e, and any value above 4 silences all output.
	 */
	private static int logLevel = -1;

	static void setLogLevel(int level) {
		logLevel = level;
	}

	static void v(String tag, String msg) {
		if (logLevel <= LOG_LEVEL_V) {
			Log.v(tag, msg);
		}
	}
	
	static void v(String tag, String msg, Throwable tr) {
		if (logLevel <= LOG_LEVEL_V) {
			Log.v(tag, msg, tr);
		}
	}
	
	static void d(String tag, String msg) {
		if (logLevel <= LOG_LEVEL_D) {
			Log.d(tag, msg);
		}
	}
	
	static void d(String tag, String msg, Throwable tr) {
		if (logLevel <= LOG_LEVEL_D) {
			Log.d(tag, msg, tr);
		}
	}
	
	static void i(String tag, String msg) {
		if (logLevel <= LOG_LEVEL_I) {
			Log.i(tag, msg);
		}
	}
	
	static void i(String tag, String msg, Throwable tr) {
		if (logLevel <= LOG_LEVEL_I) {
			Log.i(tag, msg, tr);
		}
	}

	static void w(String tag, String msg) {
		if (logLevel <= LOG_LEVEL_W) {
			Log.w(tag, msg);
		}
	}
	
	static void w(String tag, String msg, Throwable tr) {
		if (logLevel <= LOG_LEVEL_W) {
			Log.w(tag, msg, tr);
		}
	}

	static void e(String tag, String msg) {
		if (logLevel <= LOG_LEVEL_E) {
			Log.e(tag, msg);
		}
	}

	static void e(String tag, String msg, Throwable tr) {
		if (logLevel <= LOG_LEVEL_E) {
			Log.e(tag, msg, tr);
		}
	}
	
	/**
	 * A level outside 0 to 4 matches no branch, and the message is dropped.
	 */
	public static void log(int level, String tag, String msg) {
		if (level == LOG_LEVEL_V) {
			v(tag, msg);
		} else if (level == LOG_LEVEL_D) {
			d(tag, msg);
		} else if (level == LOG_LEVEL_I) {
			i(tag, msg);
		} else if (level == LOG_LEVEL_W) {
			w(tag, msg);
		} else if (level == LOG_LEVEL_E) {
			e(tag, msg);
		}
	}

}
