/*
 * Hashes text as UTF-8 bytes with MD5 and prints the result as 32 lower-case hex digits.
 */
package com.baidu.sw.library.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的 MD5 摘要，32 位小写十六进制
 */
public class DigestUtils {

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits, so 0x05 gives "05" and the result is always
                // 32 characters; MD5 is a standard algorithm, so the catch is not expected to run.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
