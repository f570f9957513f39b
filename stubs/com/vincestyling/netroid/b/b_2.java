// Stand-in for Netroid's ImageRequest (com.vincestyling.netroid, not served): GET, body decoded
// into a Bitmap, scaled down by powers of two to fit maxWidth x maxHeight when they are set.
package com.vincestyling.netroid.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.g_2;

public class b_2 extends Request<Bitmap> {
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    public b_2(String url, g_2<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        super(GET, url, listener);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    @Override
    protected Bitmap parse(byte[] data, String charset) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // Shrinks only when both limits are positive, and only by the power-of-two sample;
        // Netroid's ImageRequest also honours a single limit and resizes down to the fitted size.
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new NetroidError("image decode failed: " + getUrl());
        }
        return bitmap;
    }
}
