package com.baidu.vrbrowser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片采样与缩放
 */
public class BitmapSampler {
    /**
     * 分享缩略图的最长边（像素）
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 不小于所需宽高的最大 2 的幂采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the rate while both halved dimensions still meet the request. Example: 4000x3000
        // with a 1000x700 request goes 1, 2, 4; at 8 the width would be 500, below 1000, so 4 is
        // returned. A zero or negative request keeps 1.
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 等比缩放到最长边不超过 THUMB_SIZE；null 原样返回
     */
    public static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= THUMB_SIZE) {
            return bitmap;
        }
        // Integer math rounds each side down; for example 600x400 has max 600, giving 600*150/600
        // = 150 by 400*150/600 = 100.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * THUMB_SIZE / max,
                bitmap.getHeight() * THUMB_SIZE / max, true);
    }
}
