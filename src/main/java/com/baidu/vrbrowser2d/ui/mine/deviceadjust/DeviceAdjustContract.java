/*
 * Declares the view and presenter roles for device calibration and the four states that the
 * presenter reports to the view through showStatus.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.hardware.SensorManager;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface DeviceAdjustContract {

    interface DeviceAdjustView extends BaseView<Presenter> {

        void showStatus(DJStatus status);

        void showProgress(int progress);

        void showNoGyroscope();

        void finishWithResult();

        void startRotationAnimation();

        void stopRotationAnimation();

    }

    interface Presenter extends Action {

        void bindSensorManager(SensorManager s);

        void checkSensorAvailable();

        void resumeSensor();

        void pauseSensor();

        void release();

        void startCalibration();

        void onButtonClick();


    }

    /**
     * A normal run is PREPARE before the first click, PROGRESS while sampling, then SUCCEED or
     * FAILED; a click on FAILED returns to PROGRESS.
     */
    enum DJStatus{
        PREPARE, PROGRESS, SUCCEED, FAILED;
    }

}
