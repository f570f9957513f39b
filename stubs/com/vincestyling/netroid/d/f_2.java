// Stand-in for Netroid's ImageLoader (com.vincestyling.netroid, not served), under its short names:
// static a(view, defaultRes, errorRes) = getImageListener, a(url, listener, maxW, maxH) = get.
// Bitmaps come from the memory cache when there, else through the request queue.
package com.vincestyling.netroid.d;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.b.b_2;
import com.vincestyling.netroid.g_2;
import com.vincestyling.netroid.l;

public class f_2 {
    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    /** ImageListener: a(bitmap, isImmediate) = onResponse (bitmap null while loading), a(error) = onError */
    public interface d_2 {
        void a(Bitmap bitmap, boolean isImmediate);

        void a(NetroidError error);
    }

    protected final l queue;
    private final ImageCache cache;

    public f_2(l queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public static d_2 a(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new d_2() {
            @Override
            public void a(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void a(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /** Returns the request started, or null when the bitmap was cached or needs none */
    public Request<Bitmap> a(final String url, final d_2 listener, int maxWidth, int maxHeight) {
        final String key = maxWidth + "x" + maxHeight + url;
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            listener.a(cached, true);
            return null;
        }
        listener.a(null, true);
        Request<Bitmap> request = makeRequest(url, maxWidth, maxHeight, new g_2<Bitmap>() {
            @Override
            public void a(Bitmap response) {
                cache.putBitmap(key, response);
                listener.a(response, false);
            }

            @Override
            public void a(NetroidError error) {
                listener.a(error);
            }
        });
        if (request != null) {
            queue.a(request);
        }
        return request;
    }

    /** The request that fetches url; null when the subclass answered the listener itself */
    protected Request<Bitmap> makeRequest(String url, int maxWidth, int maxHeight, g_2<Bitmap> listener) {
        return new b_2(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }
}
