// Stand-in for the Netroid HTTP library (com.vincestyling.netroid, not served on Maven Central):
// a request with headers, a force-update flag, a disk-cache lifetime and cancel, under the short
// names the app calls (a(k, v) = addHeader, a(boolean) = setForceUpdate, a(unit, n) =
// setCacheExpireTime, i() = cancel).
package com.vincestyling.netroid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Request<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    protected final g_2<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    private boolean forceUpdate;
    private long cacheExpireMillis;
    private volatile boolean canceled;
    private Object tag;

    public Request(int method, String url, g_2<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    /** addHeader */
    public void a(String key, String value) {
        headers.put(key, value);
    }

    /** setForceUpdate: skip a fresh disk-cache entry and always ask the network */
    public void a(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /** setCacheExpireTime: keep the response in the disk cache this long */
    public void a(TimeUnit unit, int amount) {
        cacheExpireMillis = unit.toMillis(amount);
    }

    /** cancel: no callback is delivered afterwards */
    public void i() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public long getCacheExpireMillis() {
        return cacheExpireMillis;
    }

    /** Request body, or null for none */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Turns the response body into the result; throws when it can't */
    protected abstract T parse(byte[] data, String charset) throws Exception;
}
