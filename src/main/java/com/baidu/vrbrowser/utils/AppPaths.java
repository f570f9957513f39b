/*
 * Re-exports the constants of utils.b through one class. Implementing AppConstants makes their
 * names usable without qualification, and the nested types extend the originals without adding
 * members.
 */
package com.baidu.vrbrowser.utils;

import java.io.File;

/**
 * utils.b 中路径和偏好键的入口
 */
public class AppPaths implements com.baidu.vrbrowser.utils.b.AppConstants {
    public static final File BOOKMARK_ICON_DIR = BOOKMARK_DIR_FILE;

    public interface AppConstants extends com.baidu.vrbrowser.utils.b.AppConstants {
    }

    public static class PreferenceKeys extends com.baidu.vrbrowser.utils.b.PreferenceKeys {
    }
}
