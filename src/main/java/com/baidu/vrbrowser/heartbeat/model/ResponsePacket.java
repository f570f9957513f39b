/*
 * Mutable holder for a received reply: a header of the same RequestHeader type used for requests,
 * plus the heartbeat response body; both stay null until set.
 */
package com.baidu.vrbrowser.heartbeat.model;

/**
 * 返回包
 */

public class ResponsePacket {

    private RequestHeader header;

    // body部分
    private HeartbeatResponse response;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public HeartbeatResponse getResponse() {
        return response;
    }

    public void setResponse(HeartbeatResponse response) {
        this.response = response;
    }
}
