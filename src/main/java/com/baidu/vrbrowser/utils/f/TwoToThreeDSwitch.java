/*
 * Decides when to request a switch between 2D and 3D display by watching for landscape
 * orientation. startCheck runs an OrientationMonitor looking for 90 or 270 degrees within 10
 * degrees. When one is reached, onTargetReached requests the switch at once unless the app is in
 * 3D mode and the raw angle has not been near upright since the last switch. In that case it
 * restarts the monitor and starts a repeating timer that requests the switch if, after the wait,
 * the angle is still in a landscape range.
 */
package com.baidu.vrbrowser.utils.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sw.library.utils.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TwoToThreeDSwitch implements OrientationCallback {


    private static final String TAG = "TwoToThreeDSwitch";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private TimerTask timerTask;

    private OrientationMonitor monitor;
    private final WeakReference<Context> contextRef;
    private final ModeSwitchCallback callback;
    /**
     * Set by raw readings near upright and cleared in onTargetReached before it requests a switch;
     * both run on the main looper through the monitor's posts.
     */
    private boolean reachedHalf = false;
    /**
     * Delay and period of the wait timer in milliseconds; 4000 checks 4 s after the timer starts
     * and every 4 s after that.
     */
    private long waitMillis = 4000;

    public TwoToThreeDSwitch(ModeSwitchCallback cb, Context context) {
        this.contextRef = new WeakReference<>(context);
        this.callback = cb;
    }

    public TwoToThreeDSwitch(ModeSwitchCallback cb, Context context, long persistWaitSeconds) {
        this.contextRef = new WeakReference<>(context);
        this.callback = cb;
        // Used as given by the Timer schedule, which counts milliseconds.
        this.waitMillis = persistWaitSeconds;
    }

    public void startCheck() {
        Logger2.debug(TAG, "startSwitchCheck");
        if (monitor == null) {
            // The monitor is built once, with the context held at that moment; later calls reuse
            // it.
            monitor = new OrientationMonitor(this,contextRef.get());
        }

        ArrayList array = new ArrayList(2);
        // The strict list is passed along, but the monitor's matching uses only the main targets.
        ArrayList arrayStrict = new ArrayList(2);
        arrayStrict.add(45);
        arrayStrict.add(315);

        array.add(90);
        array.add(270);
        // Amplitude 10 makes the match ranges 80 to 100 and 260 to 280, the same ranges as
        // isInSwitchRange.
        monitor.start(array, arrayStrict, 10);

    }

    public void stopCheck() {
        Logger2.debug(TAG, "stopSwitchCheck");
        if(timer!= null){
            timer.cancel();
            timer = null;
        }
        if (monitor != null) {
            monitor.stop();
        }
    }


    @Override
    public void onTargetReached(int orientation) {
        if (this.callback != null) {
            Logger2.debug(TAG, "onOrientationReached");
            boolean startFrom3D = this.callback.isIn3DMode();
            // Switches at once when leaving 2D, or when leaving 3D after the device has been held
            // near upright.
            if(reachedHalf || !startFrom3D){
                reachedHalf = false;
                if(timer != null ){
                    timer.cancel();
                    timer = null;
                }
                this.callback.onSwitchRequested();
            } else {
                // Only one wait timer runs at a time, so a repeated match does not restart its
                // countdown.
                if (timer == null) {
                    Logger2.debug(TAG, "startTimer");
                    createTimer();
                    scheduleTimer();
                }
                // 继续监听方向变化
                startCheck();
            }
        }

    }

    @Override
    public void onOrientationChanged(int orientation) {

    }

    @Override
    public void onRawOrientationChanged(int realOrientation) {
        Logger2.debug(TAG, "onSensorOrientationReached:" + realOrientation);
        // Raw values run from 0 to 359, or -1 when the angle is unknown; the >= 0 check keeps -1
        // out of the near-upright range.
        if (realOrientation>= 315 ||
                (realOrientation >= 0 && realOrientation <= 45)) {
            reachedHalf = true;
            Logger2.debug(TAG, "set hasReachHalf true");
        }
    }

    private boolean isInSwitchRange(int orientation){
        return (orientation >= 80 && orientation <= 100)
                || (orientation >= 260 && orientation <= 280);
    }


    private void createTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger2.debug(TAG, "timer reached");
                if (callback != null && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {


                            // Runs on the main thread; the timer != null check skips the switch if
                            // stopCheck or an immediate switch already cleared the timer before
                            // this post ran.
                            if(isInSwitchRange(monitor.getOrientation()) &&timer != null && callback != null) {
                                timer.cancel();
                                timer = null;
                                callback.onSwitchRequested();
                            }
                        }
                    });
                }
            }
        };
        timer = new Timer();
    }

    private void scheduleTimer() {
        if (timer != null && timerTask != null) {
            // Repeats every waitMillis until a check passes or stopCheck cancels it.
            timer.schedule(timerTask, waitMillis,waitMillis);
        }
    }
}
