/*
 * Runs gyroscope calibration for the view. After startCalibration, one task checks every 200 ms
 * whether the latest reading lies within 0.07 per axis of the mean of recent readings, while a
 * second task raises a progress counter every 49 ms. Both tasks post messages to a Handler on the
 * starting thread, which updates the view and the status. Progress reaching 100 means success; a
 * reading that moved resets progress and restarts the animation, and a move after more than 15 s
 * of sampling ends in failure. The activity calls bindSensorManager before the other sensor
 * methods and release at the end.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DeviceAdjustPresenter implements SensorEventListener, DeviceAdjustContract.Presenter {

    // 刷新频率是200ms
    private final int calibrateDurationMs = 5000;
    /**
     * Failure limit: a move fails the run once sampleCount × 200 ms exceeds 15000, that is from
     * the 76th sample (76 × 200 = 15200).
     */
    private final int timeoutMs = 15000;
    /**
     * Period of the sampling task, also the unit of the timeout check.
     */
    private final int sampleIntervalMs = 200;
    /**
     * Samples taken since startCalibration; ticks before the first sensor event are not counted.
     */
    private int sampleCount = 0;

    /**
     * Per-axis queues of recent samples, always added to, trimmed and cleared together, so the
     * same position in each queue holds one sample.
     */
    private final Deque xSamples = new LinkedList();
    private final Deque ySamples = new LinkedList();
    private final Deque zSamples = new LinkedList();
    /**
     * Written by the sensor callback and read by the timer thread; it is null until the first
     * gyroscope event, so sampling skips ticks until then.
     */
    private SensorSample latestSample;

    private final DeviceAdjustContract.DeviceAdjustView view;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Changed only through updateStatus; the handler reads it to drop stale messages.
     */
    DeviceAdjustContract.DJStatus status = DeviceAdjustContract.DJStatus.PREPARE;
    /**
     * Ticks of the 49 ms progress task; written under the lock in resetProgress from both the
     * timer thread and the handler.
     */
    private int progressCounter = 0;
    private Timer calibrationTimer;
    private Timer calibrationProgressTimer;
    private Handler calibrationHandler;

    public DeviceAdjustPresenter(DeviceAdjustContract.DeviceAdjustView view) {
        this.view = view;
    }

    @Override
    public void perform() {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only gyroscope events are kept, as a sample of the three axis values.
        float[] values = sensorEvent.values;
        int sensorType = sensorEvent.sensor.getType();
        switch (sensorType){
            case Sensor.TYPE_GYROSCOPE:
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                latestSample = new SensorSample(x, y, z);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void bindSensorManager(SensorManager s) {
        sensorManager = s;
        if(sensorManager!=null){
            sensor =  sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void checkSensorAvailable() {
        if(sensor==null){
            view.showNoGyroscope();
        }
    }

    @Override
    public void resumeSensor() {
        if(sensorManager!=null && sensor!=null){
            //添加监听器
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void pauseSensor() {
        if(sensorManager!=null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void release() {
        if(calibrationTimer!=null){
            calibrationTimer.cancel();
            calibrationProgressTimer.cancel();
        }
        if(calibrationHandler!=null){
            calibrationHandler.removeCallbacksAndMessages(null);
        }
        if(sensorManager!=null){
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onButtonClick() {
        if( DeviceAdjustContract.DJStatus.SUCCEED == status){
            view.finishWithResult();

        } else if(DeviceAdjustContract.DJStatus.FAILED == status){
            startCalibration();

        } else if( DeviceAdjustContract.DJStatus.PREPARE == status){
            startCalibration();
        }
    }

    // 定义SensorSample
    class SensorSample {
        /**
         * Half width of the match window on each axis.
         */
        private final float TOLERANCE = 0.07f;

        private final float sampleX;
        private final float sampleY;
        private final float sampleZ;

        // 由x,y,z组成一个样本点
        public SensorSample(float x, float y, float z) {
            this.sampleX = x;
            this.sampleY = y;
            this.sampleZ = z;
        }

        /**
         * True when each axis of other lies within ±0.07 of this sample; null gives false. For
         * example, an average x of 0.10 accepts a latest x of 0.16 but rejects 0.18.
         */
        public boolean matches(SensorSample other) {
            if (other != null) {
                float x = other.getX();
                float y = other.getY();
                float z = other.getZ();
                return x >= this.sampleX - this.TOLERANCE && x <= this.sampleX + this.TOLERANCE && y >= this.sampleY - this.TOLERANCE && y <= this.sampleY + this.TOLERANCE && z >= this.sampleZ - this.TOLERANCE && z <= this.sampleZ + this.TOLERANCE;
            } else {
                return false;
            }
        }

        float getX(){
            return sampleX;
        }

        float getY(){
            return sampleY;
        }

        float getZ(){
            return sampleZ;
        }
    }

    @Override
    public void startCalibration() {

        sampleCount = 0;
        updateStatus(DeviceAdjustContract.DJStatus.PROGRESS);

        final Timer timer = new Timer();
        final Timer timerProgress = new Timer();
        calibrationTimer = timer;
        calibrationProgressTimer = timerProgress;
        // Created on the calling thread, so its messages run there while both TimerTasks run on
        // the timer thread. A what=1 message carries a sample check (arg1 0 steady, -1 moved); a
        // what=2 message carries a progress tick in arg1.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message queued before the run ended (success or failure) is dropped.
                if(DeviceAdjustContract.DJStatus.PROGRESS != DeviceAdjustPresenter.this.status) {
                    return;
                }
                if(msg.what == 1) {
                    DeviceAdjustContract.DJStatus status = DeviceAdjustContract.DJStatus.PROGRESS;
                    int progress = msg.arg2;
                    if(msg.arg1 == 0) {
                        view.showProgress(progress);
                        if(progress >= 100) {
                            status = DeviceAdjustContract.DJStatus.SUCCEED;
                            // 停止动画和定时器
                            view.stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                        }
                    } else if(-1 == msg.arg1) {
                        view.showProgress(0);
                        resetProgress(true);
                        // 启动动画
                        view.startRotationAnimation();
                        // On a move, progress and animation restart from zero; after more than 15
                        // s of sampling the run fails instead.
                        if(sampleCount * sampleIntervalMs > timeoutMs) {
                            view.stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                            status = DeviceAdjustContract.DJStatus.FAILED;
                        }
                    }
                    updateStatus(status);
                } else if(2 == msg.what){
                    int progress = msg.arg1;
                    view.showProgress(progress);
                    // Progress reaches 100 after 100 ticks of 49 ms, about 4.9 s without a move,
                    // and that ends the run as success.
                    if(progress == 100){
                        // 停止动画和定时器
                        view.stopRotationAnimation();
                        timer.cancel();
                        timerProgress.cancel();
                        updateStatus(DeviceAdjustContract.DJStatus.SUCCEED);
                    }
                }
                super.handleMessage(msg);
            }
        };
        calibrationHandler = handler;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Compares the latest reading with the mean of the stored window before adding it.
                // On a move the window is cleared, so the new position becomes the reference.
                // While the window is empty, the reading counts as steady.
                if(latestSample != null) {
                    boolean rsult = true;
                    SensorSample computedSample = computeAverageSample();
                    ++sampleCount;
                    if(computedSample != null) {
                        if(computedSample.matches(latestSample)) {
                            rsult = true;
                        } else {
                            rsult = false;
                            clearSamples();
                        }
                    }
                    addSample(latestSample);

                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = rsult?0:-1;
                    // The % 101 keeps the value in 0..100.
                    message.arg2 = progressCounter % 101;
                    handler.sendMessage(message);
                }
            }
        };

        TimerTask taskProgress = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                // Advances the counter under the lock, then sends the new value.
                resetProgress(false);
                message.arg1 = progressCounter % 101;
                handler.sendMessage(message);
            }
        };

        // Both tasks start at once, sampling every 200 ms and progress every 49 ms, both on the
        // first timer.
        timer.schedule(task, 0, sampleIntervalMs);
        timer.schedule(taskProgress, 0, 49);
        // 启动动画
        view.startRotationAnimation();
    }

    /**
     * true sets the counter to 0 after a move; false adds one tick.
     */
    private void resetProgress(boolean reset){
        synchronized (this) {
            if(reset){
                progressCounter = 0;
            } else {
                ++progressCounter;
            }
        }
    }

    /**
     * Appends one sample. Once the window reaches 20 entries the oldest is dropped, so at most 19
     * remain between calls.
     */
    private void addSample(SensorSample entity) {
        xSamples.addLast(entity.getX());
        ySamples.addLast(entity.getY());
        zSamples.addLast(entity.getZ());
        if( xSamples.size() >= 20){
            xSamples.removeFirst();
            ySamples.removeFirst();
            zSamples.removeFirst();
        }
    }

    private void clearSamples() {
        xSamples.clear();
        ySamples.clear();
        zSamples.clear();
    }

    /**
     * Acts only on a change, so a SUCCEED arriving from both message kinds is shown and reported
     * once. Success posts a statistics event with 1, failure with 0.
     */
    private void updateStatus(DeviceAdjustContract.DJStatus s) {
        if(status != s) {
            status = s;
            view.showStatus(status);
            switch (status){
                case SUCCEED:
                    EventBus.getDefault().post(new MinePageStatisticEvent.ResultEvent(1));
                    break;
                case FAILED:
                    EventBus.getDefault().post(new MinePageStatisticEvent.ResultEvent(0));
                    break;
            }
        }
    }

    /**
     * Mean of the stored window on each axis, or null when the window is empty. For example, x
     * values 0.1, 0.2 and 0.3 give 0.2.
     */
    private SensorSample computeAverageSample() {
        float avgX = 0f;
        float avgY = 0f;
        float avgZ = 0f;
        SensorSample sample = null;
        int lsSize = xSamples.size();
        if(lsSize == 0) {
            return null;
        } else {
            Iterator iteratorX = xSamples.iterator();
            Iterator iteratorY = ySamples.iterator();
            Iterator iteratorZ = zSamples.iterator();

            while(iteratorX.hasNext() && iteratorY.hasNext() && iteratorZ.hasNext()) {
                avgX += (float) iteratorX.next();
                avgY += (float) iteratorY.next();
                avgZ += (float) iteratorZ.next();
            }

            avgX /= (float)lsSize;
            avgY /= (float)lsSize;
            avgZ /= (float)lsSize;
            sample = new SensorSample(avgX, avgY, avgZ);
            return sample;
        }
    }
}
