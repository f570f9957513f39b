/*
 * Polls on a java.util.Timer thread whether a process of a given type is still running, through
 * ProcessUtils.isProcessTypeRunning. Each tick stores the result in processDead and calls the
 * current listener's alive or dead callback. start and stop bracket the polling. stop also drops
 * the listener, so it must be set again after each restart.
 */
package com.baidu.vrbrowser.service.heartbeat;

import com.baidu.vrbrowser.utils.ProcessUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进程心跳包检测类
 */
public class ProcessHeartbeat {

    private static volatile ProcessHeartbeat instance;
    private static String TAG = "ProcessHeartbeat";

    /**
     * One check per minute (60 000 ms); a delay of 0 runs the first check at once.
     */
    private final int period = 60 * 1000;
    private final int delay = 0;

    private Timer timer;
    private TimerTask task;
    /**
     * volatile because it is written on the caller's thread and read on the Timer thread.
     */
    private volatile HeartbeatListener listener;

    private boolean started = false;
    private ProcessUtils.ProcessType processType = ProcessUtils.ProcessType.kProcessTypeUnknow;
    /**
     * Read by isProcessDead from any thread and written on the Timer thread.
     */
    private volatile boolean processDead = false;

    private ProcessHeartbeat() {

    }

    public static ProcessHeartbeat getInstance() {
        if (instance == null) {
            synchronized (ProcessHeartbeat.class) {
                if (instance == null) {
                    instance = new ProcessHeartbeat();
                }
            }
        }
        return instance;
    }

    public void start(ProcessUtils.ProcessType type) {
        // Repeat calls while running and the unknown type are both ignored.
        if (!started && type != ProcessUtils.ProcessType.kProcessTypeUnknow) {
            processType = type;

            // A cancelled Timer or TimerTask cannot be scheduled again, so the old pair is
            // discarded and a fresh pair is built on every start.
            cancelTask();
            createTask();
            scheduleTask();
            started = true;
        }
    }

    public void stop() {
        if (started) {
            started = false;
            cancelTask();
            // A later start runs with no listener until setListener is called again.
            listener = null;
            processType = ProcessUtils.ProcessType.kProcessTypeUnknow;
        }
    }

    private void cancelTask() {

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * False until the first failed check. It keeps its last value after stop, since stop does not
     * reset it.
     */
    public boolean isProcessDead() {
        return processDead;
    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    private void createTask() {

        task = new TimerTask() {
            @Override
            public void run() {

                // 检测进程是否挂掉
                if (processType != ProcessUtils.ProcessType.kProcessTypeUnknow) {
                    boolean ret = ProcessUtils.isProcessTypeRunning(processType);
                    // Reads the volatile field once, so a stop that clears it mid-tick cannot
                    // cause a null call between the check and the callback.
                    HeartbeatListener current = listener;
                    if (ret) {
                        processDead = false;
                        if (current != null) {
                            current.onProcessAlive();
                        }
                    } else {
                        processDead = true;
                        if (current != null) {
                            current.onProcessDead();
                        }
                    }
                }
            }
        };

        timer = new Timer();
    }

    private void scheduleTask() {

        if (timer != null && task != null) {
            // Fixed-delay schedule: each run starts one period after the previous run, beginning
            // immediately.
            timer.schedule(task, delay, period);
        }
    }

}
