/*
 * Watches device orientation through an OrientationEventListener and reports on the main thread
 * when the angle falls within a set amplitude of any target. Each sensor event stores the latest
 * angle in a field and posts a raw callback; the first event after each start also posts
 * onOrientationChanged. Separately, a Timer polls that field once a second, starting one second
 * after start, and on the first match cancels itself and posts onTargetReached. Calling start
 * again replaces the targets, cancels the old timer and schedules a new one, so a caller wanting
 * further matches must restart.
 */
package com.baidu.vrbrowser.utils.f;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 姿势智能识别
 *
 */
public class OrientationMonitor {
    // 每delayMillis毫秒后第一次执行，之后每periodMillis毫秒执行一次。单位毫秒。
    private final int delayMillis = 1000;
    private final int periodMillis = 1000;

    /**
     * Shared by all instances; every callback is posted here so OrientationCallback methods run on
     * the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private TimerTask timerTask;


    private final OrientationEventListener listener;
    private final OrientationCallback callback;

    /**
     * Target angles in degrees, copied from the caller's list in start; each element is cast to
     * int when compared.
     */
    private ArrayList targets;
    private ArrayList strictTargets;
    private boolean firstChange = true;
    /**
     * Tolerance in degrees on each side of a target; with 10, a target of 90 matches readings 80
     * through 100.
     */
    private int amplitude;
    /**
     * Written on the sensor thread, read by the timer thread and by main-thread callbacks; stop
     * resets it to 0.
     */
    private int orientation = 0;

    public OrientationMonitor(OrientationCallback callback, Context context) {
        this.callback = callback;

        this.listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // Runs on the sensor thread. The first-change runnable reads the field when it runs,
                // so it may see a later value than the one that fired it.
                OrientationMonitor.this.orientation = i;
                final int rawOrientation = i;

                // 第一次改变时回调
                if (firstChange) {
                    firstChange = false;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            OrientationMonitor.this.callback.onOrientationChanged(OrientationMonitor.this.orientation);
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OrientationMonitor.this.callback.onRawOrientationChanged(rawOrientation);
                    }
                });
            }
        };

        // Keeps the sensor off until start enables it.
        if (listener.canDetectOrientation()) {
            listener.disable(); // 先不启动
        }
    }

    // 判断方式只有目标方向之一，不处理strictTargets
    public boolean start(ArrayList targetOrientation, ArrayList targetOrientationStrict, int amplitude) {
        boolean isStart = false;

        // A null target list leaves the monitor untouched and returns false; a null strict list
        // keeps any strict list from an earlier start.
        if (targetOrientation != null) {
            targets = new ArrayList(targetOrientation.size());
            targets.addAll(targetOrientation);

            if (targetOrientationStrict != null) {
                strictTargets = new ArrayList(targetOrientationStrict.size());
                strictTargets.addAll(targetOrientationStrict);
            }

            // Reset so the first reading after this start is reported through
            // onOrientationChanged.
            firstChange = true;
            this.amplitude = amplitude;

            // Cancels any timer left from an earlier start; a cancelled Timer cannot schedule
            // again, so createTimer builds a new one below.
            stop();
            if (listener.canDetectOrientation()) {
                listener.enable();
                isStart = true;

                createTimer();
                scheduleTimer();
            } else {
                // Without orientation support the sensor stays off, no timer is made, and start
                // returns false.
                listener.disable();
            }
        }

        return isStart;
    }

    public void stop() {
        if (listener != null && listener.canDetectOrientation()) {
            listener.disable();
            orientation = 0;
        }


        if (timer != null) {
            timer.cancel();
        }
    }


    private void createTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Compares the field's value at this tick, not a value captured when the task was
                // made.
                if (matchesTarget()) {
                    // Cancelling stops further polling, so onTargetReached fires at most once per
                    // start.
                    timer.cancel();
                    if (callback != null && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads orientation when the runnable runs, which can differ from
                                // the value that matched.
                                callback.onTargetReached(orientation);
                            }
                        });
                    }
                }
            }
        };
        timer = new Timer();
    }

    private void scheduleTimer() {
        if (timer != null && timerTask != null) {
            // First check after 1000 ms, then one every 1000 ms.
            timer.schedule(timerTask, delayMillis, periodMillis);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    // 返回匹配的目标，没有则返回-1
    private int findStrictTarget() {
        int match = -1;

        if (strictTargets != null) {
            final int sizeStrict = strictTargets.size();
            for (int i = 0; i < sizeStrict; ++i) {
                int theOrientation = (int) strictTargets.get(i);
                if (orientation >= theOrientation - amplitude && orientation <= theOrientation + amplitude) {
                    match = theOrientation;
                    break;
                }
            }

        }

        return match;
    }


    /**
     * Matches inclusively at both ends, so 270 with amplitude 10 accepts 260 to 280; ranges do not
     * wrap past 0 or 360, so a target of 0 would not match 355. targets is set in start before the
     * timer is scheduled, so it is non-null here.
     */
    private boolean matchesTarget() {
        boolean match = false;

        final int size = targets.size();
        for (int i = 0; i < size; ++i) {
            int theOrientation = (int) targets.get(i);
            if (orientation >= theOrientation - amplitude && orientation <= theOrientation + amplitude) {
                match = true;
                break;
            }
        }

        return match;
    }


}
