/*
 * Shows the gyroscope calibration screen and hands every decision to a presenter. The activity
 * builds the presenter in onCreate and forwards lifecycle steps and button clicks to it: the
 * availability check on start, sensor register and unregister on resume and pause, and cleanup on
 * destroy. The presenter calls back through the view methods to set progress, the state layout,
 * the rotation animation and the finishing result. Calibration state lives in the presenter; the
 * activity only updates widgets.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;

public class DeviceAdjustActivity extends BaseActivity2 implements DeviceAdjustContract.DeviceAdjustView {

    /**
     * Log tag passed to Logger2 by the rotation animation methods.
     */
    private static String TAG8 = "DeviceAdjustActivity";

    /**
     * Intent extra key; when the boolean under it is true, onCreate shows the close button and
     * hides the app bar.
     */
    public static String EXTRA_FROM_GUIDE = "FromGuide";

    CircleProgressBar progressBar;
    LinearLayout     progressLayout;
    TextView         progressPercent;
    Button           startButton;
    TextView         helpTip;
    TextView         progressTip;
    ImageButton      closeImage;
    private FrameLayout rotationFrame;
    private RotateAnimation rotationAnimation;

    private DeviceAdjustContract.Presenter presenter;

    @Override
    public void setPresenter(DeviceAdjustContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * setPresenter delegates here, while onCreate assigns its own presenter directly.
     */
    public void attachPresenter(DeviceAdjustContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the presenter when no gyroscope was found: it hides the progress area, shows a red
     * warning and disables the start button so calibration cannot be started.
     */
    @Override
    public void showNoGyroscope() {
        progressLayout.setVisibility(View.GONE);
        helpTip.setVisibility(View.VISIBLE);
        helpTip.setWidth(549);// 设置控件的宽度，才能控制分行
        helpTip.setText(R.string.device_adjust_without_Gryoscope);
        helpTip.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
        startButton.setEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = (CircleProgressBar) findView(R.id.progress_bar);
        progressLayout = (LinearLayout) findView(R.id.progress);
        progressPercent = (TextView) findView(R.id.progress_percent);
        startButton = (Button) findView(R.id.btnStart);
        helpTip = (TextView) findView(R.id.help_tip);
        progressTip = (TextView) findView(R.id.progress_tip);
        closeImage = (ImageButton) findView(R.id.close_img);
        rotationFrame = (FrameLayout) findView(R.id.frame_rotation);

        // When opened from the guide flow, the close button replaces the app bar as the way out,
        // and it finishes with RESULT_OK just as a completed calibration does.
        if( getIntent().getBooleanExtra(EXTRA_FROM_GUIDE, false)){
            closeImage.setVisibility(View.VISIBLE);
            appBarContainer.setVisibility(View.GONE);
        }

        // The presenter is built here with this activity as its view; it must exist before
        // onStart, onResume, onPause and onDestroy call into it.
        presenter = new DeviceAdjustPresenter(this);

        // Binding looks up the gyroscope and starts listening at once; a missing sensor stays null
        // for the onStart check.
        presenter.bindSensorManager((SensorManager) getSystemService(Context.SENSOR_SERVICE));

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the no-gyroscope warning appears whenever the screen becomes
        // visible without a sensor.
        presenter.checkSensorAvailable();
    }

    @Override
    protected void onResume() {
        // Sensor listening follows the visible lifetime: it is registered again here and
        // unregistered in onPause.
        presenter.resumeSensor();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.pauseSensor();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter cancel its timers and queued messages so no view updates arrive after
        // destruction.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showProgress(int progress) {
        progressPercent.setText(String.format("%d", progress));
        progressBar.setProgress(progress);
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showStatus(DeviceAdjustContract.DJStatus status) {

        switch (status) {
            case PREPARE:
                startButton.setText(R.string.device_adjust_btn_start);
                progressBar.setProgress(0);
                progressPercent.setText(R.string.device_adjust_textview_1_zero);
                progressLayout.setVisibility(View.GONE);
                helpTip.setVisibility(View.VISIBLE);
                helpTip.setText(R.string.device_adjust_help_tip);
                helpTip.setTextSize(12);
                break;

            case PROGRESS:
                startButton.setText(R.string.device_adjust_btn_progress);
                startButton.setEnabled(false);
                progressLayout.setVisibility(View.VISIBLE);
                helpTip.setVisibility(View.GONE);
                progressTip.setText(R.string.device_adjust_help_tip);
                progressTip.setTextSize(12);
                break;

            case SUCCEED:
                startButton.setText(R.string.device_adjust_btn_complete);
                startButton.setEnabled(true);
                progressBar.setProgress(100);
                progressPercent.setText(R.string.device_adjust_textview_1_hundred);
                progressLayout.setVisibility(View.VISIBLE);
                helpTip.setVisibility(View.GONE);
                progressTip.setText(R.string.device_adjust_help_tip_success);
                progressTip.setTextSize(14);
                break;

            case FAILED:
                startButton.setText(R.string.device_adjust_btn_retry);
                startButton.setEnabled(true);
                progressBar.setProgress(0);
                progressPercent.setText("" + 0);
                progressLayout.setVisibility(View.GONE);
                helpTip.setVisibility(View.VISIBLE);
                helpTip.setText(R.string.device_adjust_help_tip_failed);
                helpTip.setTextSize(14);
                break;
        }
    }

    @Override
    public void startRotationAnimation() {

        Logger2.debug(TAG8, "startRotationAnimation");

        rotationAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setDuration(4900);
        rotationAnimation.setRepeatCount(0);
        rotationAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        rotationAnimation.setInterpolator(lin);
        rotationFrame.setAnimation(rotationAnimation);
        rotationAnimation.start();
    }

    @Override
    public void stopRotationAnimation() {
        Logger2.debug(TAG8, "stopRotationAnimation");
        if ( rotationAnimation != null) {
            rotationAnimation.cancel();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_device_adjust;
    }

    /**
     * Takes a View to fit the click-handler signature; closing returns the same OK result as
     * finishing a calibration.
     */
    public void onCloseClick(View v) { finishWithResult(); }

    /**
     * The presenter decides by its state whether to start, retry, finish, or ignore the click
     * while running.
     */
    public void onButtonClick(View v) {
        presenter.onButtonClick();
    }

}
