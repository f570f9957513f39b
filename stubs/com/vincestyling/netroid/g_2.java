// Stand-in for Netroid's Listener (com.vincestyling.netroid, not served), under its short name:
// a() = onPreExecute, a(T) = onSuccess, a(NetroidError) = onError, b() = onCancel, c() = onFinish,
// a(long, long) = onProgressChange. Every callback runs on the main thread.
package com.vincestyling.netroid;

public abstract class g_2<T> {
    public void a() {
    }

    public void a(T response) {
    }

    public void a(NetroidError error) {
    }

    public void b() {
    }

    public void c() {
    }

    public void a(long fileSize, long downloadedSize) {
    }
}
