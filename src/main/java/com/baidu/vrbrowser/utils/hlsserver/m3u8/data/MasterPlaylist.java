/*
 * Wraps the parse result; mediaPlaylist is null when the input listed only variant streams, so
 * check hasMediaPlaylist before getMediaPlaylist.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8.data;

/**
 * 解析结果；码率主列表没有 MediaPlaylist
 */
public class MasterPlaylist {
    private final MediaPlaylist mediaPlaylist;

    public MasterPlaylist(MediaPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
    }

    public boolean hasMediaPlaylist() {
        return mediaPlaylist != null;
    }

    public MediaPlaylist getMediaPlaylist() {
        return mediaPlaylist;
    }
}
