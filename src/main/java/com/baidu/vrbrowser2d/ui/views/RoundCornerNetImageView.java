/*
 * Image view that loads from the network and can clip itself to a rounded rectangle or a circle.
 * The shape mode and corner radius come from XML or setters. When a layout changes the size,
 * onLayout builds an opaque mask of the shape at the view's size, and onDraw draws the image and
 * then the mask with DST_IN so that only the part under the mask stays visible. Mode 0 or any
 * other value draws the image without clipping.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.vrbrowser2d.R;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.Arrays;

/**
 * 支持圆角或圆形的NetworkImageView
 */
public class RoundCornerNetImageView extends NetworkImageView {

    private static final int SHAPE_ROUND_RECT = 1;
    private static final int SHAPE_CIRCLE = 2;

    /**
     * 0 is not one of the two shape constants, so by default no mask is drawn.
     */
    private int shapeMode = 0;
    private float radius = 0;
    private Shape shape;
    private Bitmap mask;
    private Paint paint;

    public RoundCornerNetImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public RoundCornerNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RoundCornerNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Draws into an offscreen hardware layer, so DST_IN blends with this view's pixels
            // only and not with whatever is behind it.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerNetImageView);
            shapeMode = typedArray.getInt(R.styleable.RoundCornerNetImageView_shape_mode, 0);
            radius = typedArray.getDimension(R.styleable.RoundCornerNetImageView_cornerRadius, 0);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Only the alpha of the mask matters to DST_IN; the opaque colour keeps the paint fully
        // effective.
        paint.setColor(0xFF000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeMode(int shapeMode){
        this.shapeMode = shapeMode;
    }

    /**
     * Must be called before the first layout to have an effect, because the shape is created only
     * once.
     */
    public void setRadius(int radius){
        this.radius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            switch (shapeMode){
                case SHAPE_CIRCLE:
                    // For a 100x80 view the radius becomes 40; only a square view gives a true
                    // circle, a wider one gives pill-shaped ends.
                    int w = Math.min(getWidth(), getHeight());
                    radius = w / 2.0f;
                    break;
            }

            // Created once, with the radius known at that moment; later layouts only resize it.
            if(shape == null){
                float[] radii = new float[8];
                Arrays.fill(radii, radius);
                shape = new RoundRectShape(radii, null, null);
            }

            shape.resize(getWidth(), getHeight());
            if (getWidth() > 0 && getHeight() > 0) {
                // DST_IN keeps the image only where the mask is opaque; a mask as large as the view
                // also clears the corners outside the shape.
                mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                shape.draw(new Canvas(mask), new Paint(Paint.ANTI_ALIAS_FLAG));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The saved count is restored after drawing, so any save left by the base onDraw is undone
        // as well.
        int saved = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        switch (shapeMode){
            case SHAPE_ROUND_RECT:
            case SHAPE_CIRCLE:
                // The mask is null until a layout with a positive width and height has happened,
                // and until then the image is drawn unclipped.
                if(mask != null){
                    canvas.drawBitmap(mask, 0, 0, paint);
                }
                break;
        }

        canvas.restoreToCount(saved);
    }

}
