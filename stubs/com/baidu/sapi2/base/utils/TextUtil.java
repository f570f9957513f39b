package com.baidu.sapi2.base.utils;

/**
 * Stand-in for the sign-in SDK's text helper (the SDK is not served by any registry).
 */
public class TextUtil {

    /** null、空串或只有空白时为 true */
    public static boolean isNullOrEmptyWithTrim(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** null 或空串时为 true，空白不算空 */
    public static boolean isNullOrEmptyWithoutTrim(String text) {
        return text == null || text.length() == 0;
    }
}
