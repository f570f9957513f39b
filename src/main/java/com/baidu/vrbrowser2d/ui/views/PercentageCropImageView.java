/*
 * Computes its own image matrix, so every constructor switches to MATRIX scale type. The matrix is
 * rebuilt whenever the frame, the drawable or the crop percentage changes, and building is skipped
 * while any size is unknown.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 铺满裁剪的图片：等比放大到填满视图，竖直方向以图片高度的某个百分比处为裁剪中心（默认 0.5 即居中）
 */
public class PercentageCropImageView extends ImageView {
    private float cropYCenterOffsetPct = 0.5f;

    public PercentageCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * pct 为 0-1：0.33 表示图片上三分之一处落在视图中线上（到边为止）
     */
    public void setCropYCenterOffsetPct(float pct) {
        cropYCenterOffsetPct = pct;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns early when there is no drawable, the view is unmeasured, or the drawable has no
        // intrinsic size, such as a color; a later setFrame tries again.
        if (drawable == null || viewW <= 0 || viewH <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes both sides cover the view and crops the other axis; a 200x100
        // view with a 100x100 image gives scale 2 and a 200x200 image.
        float scale = Math.max((float) viewW / drawable.getIntrinsicWidth(), (float) viewH / drawable.getIntrinsicHeight());
        float scaledW = drawable.getIntrinsicWidth() * scale;
        float scaledH = drawable.getIntrinsicHeight() * scale;
        float dy = viewH / 2f - scaledH * cropYCenterOffsetPct;
        // Clamped to between viewH - scaledH and 0 so no gap shows; in that example pct 0.5 gives
        // 50 - 100 = -50, and pct 0 gives 50, clamped to 0.
        dy = Math.max(viewH - scaledH, Math.min(0, dy));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The horizontal crop is always centred.
        matrix.postTranslate((viewW - scaledW) / 2f, dy);
        setImageMatrix(matrix);
    }
}
