/*
 * Derives a device id by hashing the ANDROID_ID with SHA-1 and printing the 20 bytes as 40
 * upper-case hex digits.
 */
package com.baidu.sw.eagleeyes;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备唯一标识: the SHA-1 of the ANDROID_ID, 40 upper-case hex digits.
 */
public class UniversalID {

    public static String getUniversalID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // String.valueOf turns a null ANDROID_ID into the text "null", so a hash is still
            // made; the text is hashed as UTF-8 bytes.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(String.valueOf(androidId).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02X keeps the leading zero, so byte 0x0A gives "0A" and -1 gives "FF".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
