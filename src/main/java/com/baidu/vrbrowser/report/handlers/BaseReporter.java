/*
 * Base for the reporters: subclasses define register2 and unregister2 to hook into and out of
 * event delivery, and encodeUrl gives them UTF-8 URL encoding.
 */
package com.baidu.vrbrowser.report.handlers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseReporter {

    public abstract void register2();

    public abstract void unregister2();

    // 对输入字符串进行URL编码, null 返回空串
    public static String encodeUrl(String strWord) {
        String strEncodedWord = "";
        if (strWord != null) {
            try {
                // Encodes as form data, so a space becomes a plus sign and "a b" yields "a+b".
                strEncodedWord = URLEncoder.encode(strWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strEncodedWord;
    }
}
