// Stand-in for Netroid's LruImageCache (com.vincestyling.netroid, not served): bitmaps in memory,
// bounded by their byte size.
package com.vincestyling.netroid.a;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.vincestyling.netroid.d.f_2;

public class a_2 implements f_2.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public a_2(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
