/*
 * Keeps one timing helper per label in a lazily created static map, so call sites asking for the
 * same label share one helper and its TimeLogger. A helper records nothing until start creates a
 * logger; addSplit, restart and dump forward to it only while it exists, and stop dumps it and
 * then drops it. releaseAll stops every helper, which dumps any that were started, then discards
 * the map so later lookups build fresh helpers. logTimestamp stands apart from the map and writes
 * a one-line wall-clock mark.
 */
package com.baidu.vrbrowser.utils.e;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimeLogHelper {


    private static final String DEFAULT_LABEL = "TimeLogHelper";
    private static final String APP_LAUNCH_LABEL = "App Launch";

    private static final String TAG = "DallaVio-Performance";

    private TimeLogger logger;
    private String label;

    private static class TimeLogHelperRegistry {

        /**
         * Null until the first lookup, and null again after clearAll.
         */
        private static Map<String, TimeLogHelper> registry = null;

        public static TimeLogHelper getOrCreate(String label) {

            if (registry == null) {
                registry = new HashMap<>();
            }

            // A label seen before returns the existing helper, keeping any logger it has already
            // started.
            if (!registry.containsKey(label)) {
                TimeLogHelper helper = new TimeLogHelper();
                helper.setLabel(label);
                registry.put(label, helper);
            }

            return registry.get(label);
        }

        public static void clearAll() {

            if (registry != null) {

                Iterator<Map.Entry<String, TimeLogHelper>> it = registry.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, TimeLogHelper> entry = it.next();
                    TimeLogHelper helper = entry.getValue();
                    if (helper != null) {
                        helper.stop();
                    }
                }
                registry.clear();
                registry = null;
            }
        }
    }


    public static void logTimestamp(String label) {

        //输出  Label=xx|CurrentTimeMillis=xx|ProcessType=xx

        ProcessUtils.ProcessType type = ProcessUtils.getCurrentProcessType();
        // ProcessType is logged by ordinal, so the number depends on the enum's declaration order.
        Logger2.debug(
                TAG,
                String.format(
                        "Label=%s|CurrentTimeMillis=%d|ProcessType=%d",
                        label,
                        System.currentTimeMillis(),
                        type.ordinal()));
    }


    public static TimeLogHelper getDefault() {
        return TimeLogHelperRegistry.getOrCreate(DEFAULT_LABEL);
    }

    public static TimeLogHelper getAppLaunch() {
        return TimeLogHelperRegistry.getOrCreate(APP_LAUNCH_LABEL);
    }

    public static TimeLogHelper getByLabel(String label) {
        return TimeLogHelperRegistry.getOrCreate(label);
    }

    public static void releaseAll() {
        TimeLogHelperRegistry.clearAll();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void start() {
        // Each start replaces any running logger without dumping it, so its splits are lost.
        logger = new TimeLogger(label);
    }

    public void stop() {

        if (logger != null) {
            logger.dump();
            logger = null;
        }
    }

    public void addSplit(String label) {
        if (logger != null) {
            logger.addSplit(label);
        }
    }

    /**
     * Keeps the logger but clears its splits, resets its tag to the TimeLogger default and uses
     * this label in later dumps; the helper's own label is unchanged.
     */
    public void restart(String label) {
        if (logger != null) {
            logger.begin(label);
        }
    }

    public void dump() {
        if (logger != null) {
            logger.dump();
        }
    }
}
