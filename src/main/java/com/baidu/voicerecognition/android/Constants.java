package com.baidu.voicerecognition.android;

/**
 * Defaults of the 1.x configuration: decoder url, protocol and the product ids of the two VAD
 * modes (the same ids the 2.x session picks for Mandarin).
 */
public class Constants {
    public static final String DEFAULT_DECODER_URL = "http://vop.baidu.com/echo.fcgi";
    public static final int DEFAULT_DECODER_PTC = 1;
    public static final int PRODUCT_ID_MODE0_MANDARIN = 1536;
    public static final int PRODUCT_ID_MODE0_DEFAULT = 1536;
    public static final int PRODUCT_ID_MODE1_MANDARIN = 521;
}
