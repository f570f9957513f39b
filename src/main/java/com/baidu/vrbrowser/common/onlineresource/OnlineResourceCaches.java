/*
 * Base types shared by the online-resource caches: ResourceCache carries the unsaved-change flag
 * and file name, CacheOperations declares the load, save and expiry calls, and ExpirableCache
 * holds a timestamp checked against a fixed lifetime.
 */
package com.baidu.vrbrowser.common.onlineresource;

public class OnlineResourceCaches {
    public static abstract class ResourceCache {
        protected boolean updated;
        protected String fileName;

        public abstract void init();

        public abstract void release();
    }

    public interface CacheOperations {
        boolean load();

        boolean save();

        boolean removeExpired();
    }

    public static class ExpirableCache {
        /**
         * 1000 * 60 * 60 * 24 milliseconds, which is one day.
         */
        protected static final long EXPIRE_DURATION = 1000 * 60 * 60 * 24;
        protected long timestamp;

        public ExpirableCache() {
        }

        public void markUpdated() {
            timestamp = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // timestamp starts at 0, so data that was never marked updated counts as expired.
            return System.currentTimeMillis() - timestamp > EXPIRE_DURATION;
        }
    }
}
