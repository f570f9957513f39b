/*
 * Forwards each of the four levels, d, i, w and e, to the matching Logger2 method with the same
 * tag and message, and adds no filtering or formatting of its own.
 */
package com.baidu.bbs.xbase;

import com.baidu.sw.library.utils.Logger2;

/**
 * XBase 的日志入口，交给 Logger2 输出。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
