/*
 * Holds shared constants as interface fields, so each one is implicitly public, static and final.
 * They cover small numbered short codes in groups, error message texts, date-time strings, the
 * default bookmark icon asset URL, JSON key names and the names of JSON data files.
 */
package com.baidu.vrbrowser.common.config;

public interface AppConstants {
    /**
     * Values are distinct within each numbered group, but the same numbers repeat across groups.
     * GROUP1 and GROUP3 even hold identical values, so a value only has meaning together with the
     * group it came from.
     */
    public static final short GROUP1_VALUE_4 = 4;
    public static final short GROUP1_VALUE_5 = 5;
    public static final short GROUP1_VALUE_6 = 6;

    public static final short GROUP2_VALUE_0 = 0;
    public static final short GROUP2_VALUE_1 = 1;
    public static final short GROUP2_VALUE_2 = 2;
    public static final short GROUP2_VALUE_3 = 3;

    public static final short GROUP3_VALUE_4 = 4;
    public static final short GROUP3_VALUE_5 = 5;
    public static final short GROUP3_VALUE_6 = 6;

    public static final short GROUP4_VALUE_0 = 0;
    public static final short GROUP4_VALUE_1 = 1;
    public static final short GROUP4_VALUE_2 = 2;

    /**
     * Fixed texts for a duplicate key in a key-value config and for failures to parse or convert
     * operation info JSON.
     */
    public static final String ERROR_KV_CONFIG_DUPLICATE = "KVConfig contains multiple KeyValue";
    public static final String ERROR_OPERATION_INFO_PARSE = "OperationInfo Json Parse Failed";
    public static final String ERROR_OPERATION_INFO_CONVERT = "OperationInfo Json convert to bean Failed";
    /**
     * Both strings use the year-month-day hour:minute:second layout with a four-digit year, so
     * they compare correctly as plain strings against other values in that layout.
     */
    public static final String DEFAULT_DATE_TIME = "1970-01-01 00:00:00";
    public static final String MAX_DATE_TIME = "2970-01-01 00:00:00";
    public static final String DEFAULT_BOOKMARK_ICON_URL = "file:///android_asset/bookmark_default_icon.jpg";
    public static final String ERROR_CODE_KEY = "errorCode";

    public static final long LONG_VALUE_0 = 0;
    public static final long LONG_VALUE_1 = 1;
    public static final long LONG_VALUE_2 = 2;

    /**
     * Field names used when reading or building JSON objects.
     */
    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_VERSION = "version";
    public static final String JSON_KEY_TYPE = "type";

    /**
     * File names for JSON data. Changing one makes readers and writers use a different file.
     */
    public static final String HOME_HOT_SITES_FILE = "homeHotSites.json";
    public static final String HOME_TOPIC_LIST_FILE = "homeTopicList.json";
    public static final String VIDEO_DETAIL_LIST_FILE = "videoDatailList_v2.json";
    public static final String APP_DETAIL_LIST_FILE = "appDatailList.json";
    public static final String GAME_DETAIL_LIST_FILE = "gameDatailList.json";
    public static final String PANORAMA_DATA_LIST_FILE = "panoramaDataList.json";


    public static final short GROUP5_VALUE_0 = 0;
    public static final short GROUP5_VALUE_1 = 1;
    public static final short GROUP5_VALUE_2 = 2;
    public static final short GROUP5_VALUE_3 = 3;

    public static final String DATA_INFO_KEY = "DataInfo";
    public static final String HISTORY_DATA_LIST_KEY = "historyDataList";

    public static final short GROUP6_VALUE_0 = 0;
    public static final short GROUP6_VALUE_1 = 1;
    public static final short GROUP6_VALUE_2 = 2;
    public static final short GROUP6_VALUE_3 = 3;
    public static final short GROUP6_VALUE_4 = 4;
    public static final short GROUP6_VALUE_5 = 5;

    public static final short GROUP7_VALUE_0 = 0;
    public static final short GROUP7_VALUE_1 = 1;
    public static final short GROUP7_VALUE_2 = 2;
    public static final short GROUP7_VALUE_3 = 3;


}
