/*
 * Charset for decoding playlist text; M3u8Parser passes charsetName to InputStreamReader.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * 播放列表文件的字符编码
 */
public enum Encoding {
    UTF_8("UTF-8");

    public final String charsetName;

    Encoding(String charsetName) {
        this.charsetName = charsetName;
    }
}
