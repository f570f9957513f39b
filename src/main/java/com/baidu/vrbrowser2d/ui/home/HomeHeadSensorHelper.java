/*
 * Shifts a head image a few pixels as the device tilts, but only while the image is fully opaque
 * and wider than the screen. The constructor reads the screen width and the head and app-bar sizes
 * once. onSensorChanged drops small changes, clamps the first two sensor values to a window around
 * a resting point, scales them to pixel offsets and passes them to updateMargins. Callers can also
 * call updateMargins directly to place the image.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.R;

/**
 * Helper for update head view.
 */
class HomeHeadSensorHelper implements SensorEventListener {

    private static final String TAG = "HomeHeadMargin";

    private final ImageView imageView;
    private final Activity activity;

    /**
     * Pixel sizes are read once in the constructor and are not refreshed if the display size
     * changes later.
     */
    int screenWidth;
    int headWidth;
    int headHeight;
    int appBarHeight;

    /**
     * The last readings that passed the noise filter. Both start at zero, so the first event is
     * skipped only if both axes read within 1.0 of zero.
     */
    float lastSensorX = 0.0f;
    float lastSensorY = 0.0f;

    public HomeHeadSensorHelper(@NonNull ImageView imageView, @NonNull Activity activity) {
        this.imageView = imageView;
        this.activity = activity;

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        headWidth = activity.getResources().getDimensionPixelSize(R.dimen.home_head_width);
        headHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_head_height);
        appBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_appbar_height);

    }

    public boolean isHeadOverflowing() {
        // If either condition fails, onSensorChanged ignores every event.
        return imageView.getAlpha() >= 1 && headWidth > screenWidth;
    }

    public void updateMargins(int offsetX, int offsetY) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView
                    .getLayoutParams();
            // A narrower head is placed at the frame origin. Equal widths fall to the else branch,
            // where the centering term is zero.
            if (headWidth < screenWidth) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                // Centers the head horizontally and lets it hang above the app bar by the height
                // difference. Example: screen 1080 and head 1200 give a left margin of -60 +
                // offsetX.
                layoutParams.setMargins((screenWidth - headWidth) / 2 + offsetX, appBarHeight
                            - headHeight + offsetY, 0, 0);
            }
            Logger2.debug(TAG,
                    String.format("init %d,%d", layoutParams.leftMargin, layoutParams.topMargin));
            imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isHeadOverflowing()) {
            int maxXMove = (int) ConvertUtils.dpToPx(10);
            int maxYMove = (int) ConvertUtils.dpToPx(10);
            float deltaAcc = 1.0f;

            float centerAccX = 0;
            float centerAccY = 5.0f;

            float deltaAccX = 3.0f;
            float deltaAccY = 3.0f;

            // An event is dropped only when both axes moved less than deltaAcc from the last kept
            // reading; a change of 1.0 or more on either axis is enough.
            if (Math.abs(lastSensorX - event.values[0]) < deltaAcc
                    && Math.abs(lastSensorY - event.values[1]) < deltaAcc) {
                // Ignore sensor noise
                return;
            }
            lastSensorX = event.values[0];
            lastSensorY = event.values[1];

            float sensorX = event.values[0];
            float sensorY = event.values[1];
            // Clamps X to [-3, 3] and Y to [2, 8]. For example, a Y reading of 9.8 becomes 8.
            if (sensorX > centerAccX + deltaAccX) {
                sensorX = centerAccX + deltaAccX;
            } else if (sensorX < centerAccX - deltaAccX) {
                sensorX = centerAccX - deltaAccX;
            }
            if (sensorY > centerAccY + deltaAccY) {
                sensorY = centerAccY + deltaAccY;
            } else if (sensorY < centerAccY - deltaAccY) {
                sensorY = centerAccY - deltaAccY;
            }
            // Maps the clamped range onto plus or minus maxMove. If dpToPx(10) is 30, then X = 1.5
            // gives (1.5/3)*30 = 15, and Y = 8 gives (3/3)*30 = 30.
            int offsetX = (int) ((sensorX - centerAccX) / deltaAccX * maxXMove);
            int offsetY = (int) ((sensorY - centerAccY) / deltaAccY * maxYMove);

            updateMargins(offsetX, offsetY);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
