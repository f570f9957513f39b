// Stand-in for Netroid's RequestQueue (com.vincestyling.netroid, not served), under its short name:
// a() = start, a(request) = add, a(tag) = cancelAll, b() = stop. Requests run on a thread pool;
// a request with a cache lifetime is answered from the disk cache while fresh (unless forced),
// and results are delivered on the main thread.
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request runs on a plain thread pool made by start, in place of RequestQueue's cache and
 * network dispatchers.
 */
public class l {
    private final i_2 network;
    private final int poolSize;
    private final com.vincestyling.netroid.a.b_2 cache;
    private final Set<Request<?>> current = ConcurrentHashMap.newKeySet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService pool;

    public l(i_2 network, int poolSize, com.vincestyling.netroid.a.b_2 cache) {
        this.network = network;
        this.poolSize = poolSize;
        this.cache = cache;
    }

    /** start */
    public void a() {
        pool = Executors.newFixedThreadPool(poolSize);
    }

    /** add */
    public <T> Request<T> a(final Request<T> request) {
        // Needs start first: with no pool this throws, while RequestQueue holds requests that are
        // added before start.
        current.add(request);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /** cancelAll requests carrying this tag */
    public void a(Object tag) {
        for (Request<?> request : current) {
            if (tag != null && tag.equals(request.getTag())) {
                request.i();
            }
        }
    }

    /** stop: pending requests are dropped */
    public void b() {
        if (pool != null) {
            // Unlike RequestQueue, whose stop only halts its dispatchers, this also cancels and
            // forgets every pending request.
            pool.shutdownNow();
        }
        for (Request<?> request : current) {
            request.i();
        }
        current.clear();
    }

    public i_2 getNetwork() {
        return network;
    }

    private <T> void perform(final Request<T> request) {
        try {
            if (request.isCanceled()) {
                return;
            }
            boolean cacheable = request.getCacheExpireMillis() > 0 && cache != null;
            byte[] data = null;
            if (cacheable && !request.isForceUpdate()) {
                data = cache.get(request.getUrl());
            }
            if (data == null) {
                data = network.a(request);
                if (cacheable) {
                    cache.put(request.getUrl(), data, System.currentTimeMillis() + request.getCacheExpireMillis());
                }
            }
            final T result = request.parse(data, network.b());
            deliver(request, new Runnable() {
                @Override
                public void run() {
                    request.listener.a(result);
                    request.listener.c();
                }
            });
        } catch (Exception e) {
            final NetroidError error = e instanceof NetroidError ? (NetroidError) e : new NetroidError(e);
            deliver(request, new Runnable() {
                @Override
                public void run() {
                    request.listener.a(error);
                    request.listener.c();
                }
            });
        } finally {
            current.remove(request);
        }
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        if (request.listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }
}
