/*
 * Converts between text and Base64 through UTF-8 bytes.
 */
package com.baidu.sw.library.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 字符串与 Base64 文本互转（UTF-8）
 */
public class Base64Utils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line; decoding with DEFAULT accepts that form as well as
        // wrapped input.
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), UTF8);
    }
}
