package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * STRICT：每个分片地址前必须有 #EXTINF；LENIENT：没有 #EXTINF 的地址也当作分片
 */
public enum ParsingMode {
    STRICT,
    LENIENT
}
