/*
 * Gathers process performance figures and posts them on EventBus at a fixed period. Frame counts
 * and frame timings arrive through recordFrame and updatePerformanceData into a shared FrameStats,
 * guarded by the instance lock. A Timer task samples the process's CPU share from /proc and its
 * private dirty memory. Under the same lock it then takes a snapshot of the frame figures and
 * resets them, and it posts a PerformanceEvent. start has to run before stop, and each start
 * builds a fresh Timer and task.
 */
package com.baidu.vrbrowser.unity.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class PerformanceHelper {
    /**
     * Private, so instances come only through getInstance; stats is created here so frame reports
     * have a target from the first call.
     */
    private PerformanceHelper() {
                stats = new FrameStats();
    }

    public static PerformanceHelper getInstance() {
        if (instance == null) {
            instance = new PerformanceHelper();
        }
        
        return instance;
    }

    /**
     * A new TimerTask and Timer are built on each call because a cancelled Timer cannot schedule
     * again; createTimerTask must come first because scheduleTask skips a null timer or task.
     */
    public void start() {

        createTimerTask();
        
        scheduleTask();
    }

    /**
     * Cancels the Timer from the last start, so no further reports are posted until start runs
     * again.
     */
    public void stop() {
        timer.cancel();
    }

    private void createTimerTask() {

        task = new TimerTask() {
            @Override
            public void run() {

                // CPU and memory are sampled outside the lock because CPU sampling sleeps at least
                // 360 ms, and holding the lock that long would block frame recording.
                float cpuCost = getCpuRate();
                float memCost = getUssMemory();
                int fps = 0;
                int minFrameTime;
                int maxFrameTime;
                int sceneState;
                
                synchronized (PerformanceHelper.this) {
                    if (stats.frameCount != 0) {
                        // Integer mean of the frame times summed under type "6" over the frames
                        // counted by recordFrame, e.g. 3300 over 200 frames gives 16; it stays 0
                        // when no frame was counted, which also avoids dividing by zero.
                        fps = stats.frameTimeSum / stats.frameCount;
                    }
                    minFrameTime = stats.minFrameTime;
                    maxFrameTime = stats.maxFrameTime;
                    sceneState = stats.sceneState;
                    
                    // Clearing together with the read makes each report cover only one interval.
                    stats.reset();
                }
                
                // Posting happens after the lock is released, so subscribers do not hold up
                // recordFrame or updatePerformanceData.
                EventBus.getDefault().post(new CommonStatisticEvent.PerformanceEvent(cpuCost, memCost, fps, minFrameTime, maxFrameTime,
                        sceneState));
            }
        };

        timer = new Timer();
    }

    private void scheduleTask() {

        if (timer != null && task != null) {
            // The first run waits reportIntervalMs and later runs repeat every sampleIntervalMs,
            // both five minutes; Timer.schedule uses a fixed delay, so a slow run pushes the next
            // one back.
            timer.schedule(task, reportIntervalMs, sampleIntervalMs);
        }
    }

    /**
     * 采样一次，不为正值时再采样一次
     * @return CPU 使用率, 值 >= 0
     */
    public float getCpuRate() {
        float cpuRate = sampleCpuRate();

        // Samples once more when a sample is not positive. A failed read makes a sample 0, so it
        // is retried too.
        if (cpuRate <= 0.0f) {
            cpuRate = sampleCpuRate();
        }

        return cpuRate;
    }

    private float sampleCpuRate() {
        float cpuRate = 0;
        
        // Reads the total and the process CPU time, waits 360 ms, then reads both again; the rate
        // is the process's share of all CPU time that passed in that window.
        float totalCpuTime1 = readTotalCpuTime();
        float appCpuTime1 = readAppCpuTime();
        
        try {
            Thread.sleep(360);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        float totalCpuTime2 = readTotalCpuTime();
        float appCpuTime2 = readAppCpuTime();
        
        // A zero reading marks a failed read, and a zero total delta would divide by zero, so
        // either case leaves the rate at 0.
        if (totalCpuTime1 != 0
                && totalCpuTime2 != 0
                && appCpuTime1 != 0
                && appCpuTime2 != 0
                && (totalCpuTime2 - totalCpuTime1) != 0) {
            // Percent of total CPU time, e.g. 9 process ticks out of 300 total ticks gives 3.0;
            // the aggregate line counts all cores together.
            cpuRate = 100 * (appCpuTime2 - appCpuTime1) / (totalCpuTime2 - totalCpuTime1);
        }
        
        Logger2.debug(TAG, "getProcessCpuRate with cpuRate: " + cpuRate);
        
        return cpuRate;
    }

    /**
     * Sums the time counters of the aggregate cpu line in /proc/stat.
     */
    private long readTotalCpuTime() {
        String[] cpuInfos = null;
        
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // Only the first line, the aggregate cpu line, is read, and it is split on single
            // spaces.
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        long totalCpu = 0;
        
        if (cpuInfos != null) {
            // The aggregate line starts with its label followed by two spaces, which leaves an
            // empty token at index 1, so the nine counters summed start at index 2.
            totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    +  Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                    +  Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8])
                    +  Long.parseLong(cpuInfos[9])+  Long.parseLong(cpuInfos[10]);
        }
        
        Logger2.debug(TAG, "getTotalCpuTime with totalCpu: " + totalCpu);
        
        return totalCpu;
    }

    /**
     * Sums utime, stime, cutime and cstime from /proc/&lt;pid&gt;/stat.
     */
    private long readAppCpuTime() {
        String[] cpuInfos = null;
        
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // Splitting on spaces assumes the command name field holds no space, since one there
            // would shift every index that follows.
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // On a failed read the sum stays 0, which sampleCpuRate treats as a failed sample.
        long appCpuTime = 0;
        if (cpuInfos != null) {
            appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        }
        
        Logger2.debug(TAG, "getAppCpuTime with appCpuTime: " + appCpuTime);
        
        return appCpuTime;
    }

    /**
     * Unique Set Size
     * @return 返回值 0.0 <= uss
     */
    public float getUssMemory() {
        // Takes the process's total private dirty memory from ActivityManager in kB and divides it
        // by 1024 to give MB, e.g. 51200 kB gives 50.0; an empty result array leaves 0.
        ActivityManager activityManager = (ActivityManager) ProcessUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        float uss = 0.0f;
        if (memoryInfoArray.length != 0) {
            uss = (float) memoryInfoArray[0].getTotalPrivateDirty() / 1024;
        }
        
        Logger2.debug(TAG, "getProcessUSSMem with uss: " + uss);
        
        return uss;
    }

    /**
     * Counts the entries under /sys/devices/system/cpu named cpu followed by one digit; any
     * exception, including one from a null listing, falls back to 1.
     */
    private int getCoreCount() {
        int cores = 1;
        
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuCoreFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            File[] files = dir.listFiles(new CpuCoreFilter());
            cores = files.length;
            
            Logger2.debug(TAG, "getNumCores CPU Count: " + cores);
        } catch (Exception e) {
            Logger2.debug(TAG, "CPU Count: Failed.");
            e.printStackTrace();
            cores = 1;
        }
        
        return cores;
    }

    /**
     * Synchronized with the timer task's read-and-reset, so counting never interleaves with that
     * snapshot.
     */
    public synchronized void recordFrame() {
        if (stats != null) {
            stats.frameCount++;
        }
    }
    
    /**
     * Type "6" adds to the frame time sum, "7" and "8" keep the minimum and maximum frame time,
     * and "9" stores the scene state; other types are ignored, and values are read from the JSON
     * element as ints.
     */
    public synchronized void updatePerformanceData(String type, JsonElement data) {       
        if (stats != null) {
            switch (type) {
                case "6": {
                    stats.frameTimeSum += data.getAsInt();
                    break;
                }
                case "7": {
                    // While frameCount is 0 the value is taken as it is, so the first report after
                    // a reset replaces the zeroed minimum instead of losing to it; this depends on
                    // recordFrame not having run yet in the interval.
                    if (stats.frameCount == 0) {
                        stats.minFrameTime = data.getAsInt();
                    } else {
                        if (stats.minFrameTime > data.getAsInt()) {
                            stats.minFrameTime = data.getAsInt();
                        }
                    }
                    break;
                }
                case "8": {
                    if (stats.frameCount == 0) {
                        stats.maxFrameTime = data.getAsInt();
                    } else {
                        if (stats.maxFrameTime < data.getAsInt()) {
                            stats.maxFrameTime = data.getAsInt();
                        }
                    }
                    break;
                }
                case "9": {
                    if (stats.sceneState != data.getAsInt()) {
                        stats.sceneState = data.getAsInt();
                    }
                    break;
                }
            }
        } else {
            Logger2.debug(TAG, "performanceData is null!");
        }
    }

    /**
     * Per-interval accumulators that the timer task reads and zeroes together; the constructor and
     * reset set the same values.
     */
    private class FrameStats {
        FrameStats() {
            cpuRate = 0.0f;
            memoryUsage = 0.0f;
            frameTimeSum = 0;
            maxFrameTime = 0;
            minFrameTime = 0;
            sceneState = 0;
            frameCount = 0;
        }
        
        public void reset() {
            cpuRate = 0.0f;
            memoryUsage = 0.0f;
            frameTimeSum = 0;
            maxFrameTime = 0;
            minFrameTime = 0;
            sceneState = 0;
            frameCount = 0;
        }
        
        public float cpuRate;
        public float memoryUsage;
        public int frameTimeSum;
        public int maxFrameTime;
        public int minFrameTime;
        public int sceneState;
        public int frameCount;
    }

    private static String TAG = "UnityPerformanceHelper";
    
    private static PerformanceHelper instance = null;

    /**
     * Used as the delay before the first report, while sampleIntervalMs is the period between
     * later reports.
     */
    private final int reportIntervalMs = 5 * 60 * 1000;
    private final int sampleIntervalMs = 5 * 60 * 1000;
    
    private TimerTask task;
    private Timer timer;
    
    public FrameStats stats;
}
