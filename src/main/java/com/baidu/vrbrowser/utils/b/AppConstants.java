/*
 * Holds server base URLs, storage locations, local server ports, file names and a date format
 * shared across the app. Interface fields are implicitly public static final. The File fields, and
 * the paths built from them, call BaseApplication.getAppContext().getFilesDir() when the interface
 * is first initialized. Reading a plain string or int constant is inlined at compile time and does
 * not trigger that initialization.
 */
package com.baidu.vrbrowser.utils.b;

import com.baidu.sw.library.base.BaseApplication;

import java.io.File;

public interface AppConstants {
    public static final String OFFICIAL_BASE_URL = "https://vr.example/";
    public static final String TEST_BASE_URL = "http://vrtest.example/";
    public static final String QA_BASE_URL = "http://qa.example:8839/";
    public static final String GLASS_BASE_URL = "https://glass.example/";
    public static final String GLASS_QA_BASE_URL = "http://glass-qa.example:8694/";

    public static final String GLASS_BASE_URL_FALLBACK = GLASS_BASE_URL;

    public static final String DATA_DIR_PATH = "/storage/emulated/0/Android/data/com.baidu.vrbrowser";
    File APP_DIR_FILE = new File(BaseApplication.getAppContext().getFilesDir(), "app");
    File COMMON_DIR_FILE = new File(BaseApplication.getAppContext().getFilesDir(), "common");
    File OP_RES_DIR_FILE = new File(BaseApplication.getAppContext().getFilesDir(), "opRes");
    File PANORAMA_DIR_FILE = new File(BaseApplication.getAppContext().getFilesDir(), "panorama");
    /**
     * The four directories above sit under the app's internal files directory, but this one is
     * built from the fixed external path DATA_DIR_PATH.
     */
    File BOOKMARK_DIR_FILE = new File(DATA_DIR_PATH + "/bookmarkDir");

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;

    public static final String LOCAL_SERVER_URL = "http://127.0.0.1";
    public static final int LOCAL_HTTP_PORT = 8083;
    public static final int LOCAL_SECOND_PORT = 8084;

    public static final String XBASE_JS_FILE_NAME = "xbaseJS.data";
    public static final String XBASE_CONFIG_FILE_NAME = "xbaseConfig.data";
    public static final String XBASE_JS_DATA_PATH = COMMON_DIR_FILE.getAbsolutePath() + "/" + XBASE_JS_FILE_NAME;
    public static final String JS_CLOUD_DIR_NAME = "jscloud";
    public static final String XBASE_CONFIG_DATA_PATH = COMMON_DIR_FILE.getAbsolutePath() + "/" + XBASE_CONFIG_FILE_NAME;

    public static final String XBASE_CLOUD_CONFIG_KEY = "XBaseCloudConfig";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * Used by StartupHelper.recordFirstStartTime to format the stored first launch time.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    String BOOKMARK_DEFAULT_ICON_NAME = "bookmarkdefaulticon";
    String BOOKMARK_DEFAULT_ICON_PATH = BOOKMARK_DIR_FILE.getAbsolutePath() + "/" + BOOKMARK_DEFAULT_ICON_NAME;
}
