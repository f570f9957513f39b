/*
 * Two parsing-mode constants that callers pick from to choose how M3u8Parser treats URIs that lack
 * #EXTINF.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * 解析模式的默认值：视频缓存下载用宽松模式，运营资源用严格模式
 */
public final class M3u8Defaults {
    public static final ParsingMode PARSING_MODE = ParsingMode.LENIENT;
    public static final ParsingMode DEFAULT_MODE = ParsingMode.STRICT;

    private M3u8Defaults() {
    }
}
