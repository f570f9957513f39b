/*
 * Records named split times from SystemClock.elapsedRealtime and writes them to the debug log as a
 * table. begin re-reads whether logging is on, stores the tag and label, and reset empties the
 * lists and records the starting stamp. When logging is off, addSplit and dump do nothing, so the
 * lists stay empty.
 */
package com.baidu.vrbrowser.utils.e;

import android.os.SystemClock;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.SupplyHelper;

import java.util.ArrayList;

// 时间消耗统计工具
public class TimeLogger {
    private static final String TAG = "TimeLogger";
    /**
     * Parallel lists: splitLabels at index i names the stamp at index i, and index 0 is the start
     * stamp with a null label.
     */
    ArrayList<Long> timestamps;
    ArrayList<String> splitLabels;

    private String label;
    private String tag;
    private boolean disabled = true;

    public TimeLogger(String label) {
        begin(TAG, label);
    }

    public TimeLogger(String tag, String label) {
        begin(tag, label);
    }

    public void begin(String label) {
        begin(TAG, label);
    }

    public void begin(String tag, String label) {
        // Logging is on only when SupplyHelper.isSupplyTypeZero() returns true at begin time.
        disabled = !SupplyHelper.isSupplyTypeZero();
        this.tag = tag;
        this.label = label;
        reset();
    }

    public void reset() {
        if (timestamps == null) {
            timestamps = new ArrayList<Long>();
            splitLabels = new ArrayList<String>();
        } else {
            timestamps.clear();
            splitLabels.clear();
        }
        addSplit(null);
    }

    public void addSplit(String label) {
        if (!disabled) {
            final long stamp = SystemClock.elapsedRealtime();
            timestamps.add(stamp);
            splitLabels.add(label);
        }
    }

    public void dump() {
        if (!disabled) {
            Logger2.debug(tag, label + ": begin  total      once       label");

            // Example: start at 1000, splits at 1030 and 1250, dump at 1300 gives rows of 30/30
            // and 250/220 ms, then an end of 300 ms.
            final long first = timestamps.get(0);
            final long endStamp = SystemClock.elapsedRealtime();
            for (int i = 1; i < timestamps.size(); ++i) {
                final long thisTime = timestamps.get(i);
                final String thisLabel = splitLabels.get(i);
                final long lastTime = timestamps.get(i - 1);
                final long costTotal = thisTime - first;
                final long costOnce = thisTime - lastTime;

                Logger2.debug(tag, label + ":        " + costTotal + " ms," + padding(costTotal) + costOnce + " ms," + padding(costOnce) + thisLabel);
            }
            Logger2.debug(tag, label + ": end, " + (endStamp - first) + " ms");
        }
    }

    /**
     * Pads so a number and its padding fill seven characters for values under 1,000,000; for
     * example, 5 gets six spaces and 250 gets four, while larger values keep the six-space
     * default.
     */
    private String padding(long time) {
        String pad = "      ";
        if (time < 10) {
            pad = "      ";
        } else if (time < 100) {
            pad = "     ";
        } else if (time < 1000) {
            pad = "    ";
        } else if (time < 10000) {
            pad = "   ";
        } else if (time < 100000) {
            pad = "  ";
        } else if (time < 1000000) {
            pad = " ";
        }
        return pad;
    }
}
