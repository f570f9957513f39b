/*
 * Holds the key strings for the Bundle fields that the event classes exchange, plus integer mode
 * and state codes. The int mode codes 0 to 3 match the WorkMode ordinals in declaration order, so
 * kLocal's ordinal equals LOCAL_MODE.
 */
package com.baidu.vrbrowser.service.constants;

public interface ServiceConst {
    //uri
    String URI_KEY = "uri";
    String BOOKMARK_ID_KEY = "bookmarkid";
    String BOOKMARK_NODE_JSON_KEY = "bookmarknodejson";

    /**
     * Equals the highest mode code, which is both REMOTE_MODE and kRemote's ordinal.
     */
    int MODE_LIMIT = 3;
    enum WorkMode {
        kUnknow,
        kMain,
        kLocal,
        kRemote,
    }

    int UNKNOWN_MODE = 0;
    int MAIN_MODE = 1;
    /**
     * The state codes are separate from the mode codes, although both sets use 0 and 1.
     */
    int DEFAULT_STATE = 0;
    int ENABLED_STATE = 1;


    int LOCAL_MODE = 2;
    int REMOTE_MODE = 3;

    String TIMESTAMPS_KEY = "timestamps";
    String UNITY_CLIENT_CONNECTED_KEY = "unityclient_connected";
    String UNITY_CLIENT_CONNECTED_CONFIRM_KEY = "unityclient_connected_confirm";

    String PROCESS_ID_KEY = "processid";

    String UNITY_REQUEST_KEY = "unity_request";
    String UNITY_RESPONSE_KEY = "unity_response";

    String ID_KEY = "id";
    String CMD_ID_KEY = "cmdid";
    String DATA_KEY = "data";
    String KEYWORD_KEY = "keyword";
    String TEST_MODE_KEY = "testmode";

    String JSON_KEY = "json";
    String ERROR_KEY = "error";

    String TAG_NAME_KEY = "tagname";
    String SUB_TAG_NAME_KEY = "subtagname";

    String START_KEY = "start";
    String LIMIT_KEY = "limit";
    String SIZE_KEY = "size";
    String END_KEY = "end";
}
