/*
 * Pairs a header with a heartbeat request body in final fields; the only constructor always fixes
 * body_type at 1.
 */
package com.baidu.vrbrowser.heartbeat.model;

/**
 * 请求包
 */

public class RequestPacket {

    private final RequestHeader header;

    // 请求包体类型，目前只有 1
    private final int body_type;

    // 请求体内容
    private final HeartbeatRequest request;

    public RequestPacket(RequestHeader header, HeartbeatRequest request) {
        this.header = header;
        this.request = request;
        this.body_type = 1;
    }
}
