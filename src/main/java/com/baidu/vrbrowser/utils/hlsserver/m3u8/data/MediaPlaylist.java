/*
 * Holds the segment list built by the parser, in file order; the list is stored and returned as
 * given, not copied.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8.data;

import java.util.List;

/**
 * 媒体列表：按播放顺序的分片
 */
public class MediaPlaylist {
    private final List<Segment> segments;

    public MediaPlaylist(List<Segment> segments) {
        this.segments = segments;
    }

    public boolean hasSegments() {
        return !segments.isEmpty();
    }

    public List<Segment> getSegments() {
        return segments;
    }
}
