/*
 * Pairs a request type with an optional completion listener. Each static factory builds a config
 * of one type with no listener.
 */
package com.baidu.vrbrowser.common.onlineresource;

public class RequestConfig {
    /**
     * Stays null unless the two-argument constructor supplies one, so code calling onComplete must
     * check for null first.
     */
    public RequestListener listener = null;
    public RequestType type;

    public interface RequestListener {
        void onComplete();
    }

    public enum RequestType {
        kDefault,
        kNormal,
        kRefresh,
    }

    public RequestConfig(RequestType type) {
        this.type = type;
    }

    public RequestConfig(RequestType type, RequestListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public static RequestConfig createDefault() {
        return new RequestConfig(RequestType.kDefault);
    }

    public static RequestConfig createNormal() {
        return new RequestConfig(RequestType.kNormal);
    }

    public static RequestConfig createRefresh() {
        return new RequestConfig(RequestType.kRefresh);
    }
}
