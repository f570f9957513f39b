/*
 * One playlist URI line, trimmed by the parser and otherwise left unresolved.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8.data;

/**
 * 一个分片，uri 按列表原样（通常相对于列表所在目录）
 */
public class Segment {
    private final String uri;

    public Segment(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
