package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * 播放列表格式：扩展 M3U（首行 #EXTM3U）
 */
public enum Format {
    EXT_M3U
}
