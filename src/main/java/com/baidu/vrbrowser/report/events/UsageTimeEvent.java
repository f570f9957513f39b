/*
 * Usage-time event payloads: per-page time, total time, process run time and process live time,
 * each paired with a reportSource int and given a toString for logging. Two separate page-type
 * tables exist, the outer one numbered 0 to 5 and the nested one numbered 0 to 4, and they assign
 * different numbers to the same page kinds.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Page Using Time Report Event.
 */
public class UsageTimeEvent {
    /**
     * Outer page-type codes: 0 default, 1 home, 2 video, 3 panoramic, 4 live and 5 other.
     */
    public static final int PAGE_TYPE_DEFAULT = 0;
    public static final int PAGE_TYPE_HOME = 1;
    public static final int PAGE_TYPE_VIDEO = 2;
    public static final int PAGE_TYPE_PANORAMIC = 3;
    public static final int PAGE_TYPE_LIVE = 4;
    public static final int PAGE_TYPE_OTHER = 5;

    /**
     * Page Using Time Report Event.
     */
    public static class PageUsageEvent {
        /**
         * These codes do not line up with the outer table: home is 0 here but 1 there, and live is
         * 2 here but 4 there. A pageType of 2 therefore reads as video under the outer constants
         * but as live under these, and only the caller's choice of table settles it.
         */
        public static final int PAGE_TYPE_HOME_SINGLE = 0;
        public static final int PAGE_TYPE_VIDEO_SINGLE = 1;
        public static final int PAGE_TYPE_LIVE_SINGLE = 2;
        public static final int PAGE_TYPE_PANORAMIC_SINGLE = 3;
        public static final int PAGE_TYPE_OTHER_SINGLE = 4;

        /**
         * @param pageType 页面类型。
         * @param singlePageUsingTime 单页面使用时长。
         */
        public PageUsageEvent(int pageType, int singlePageUsingTime, int reportSource) {
            // Stores pageType unchecked, so any int, including values outside both tables, is
            // kept.
            this.pageType = pageType;
            this.singlePageUsingTime = singlePageUsingTime;
            this.reportSource = reportSource;
        }

        @Override
        public String toString() {
            // Prints the using time before the page type, the reverse of the constructor order.
            // For example, arguments (1, 30, 0) print "singlePageUsingTime=30, pageType=1,
            // reportSource=0".
            return String.format("singlePageUsingTime=%d, pageType=%d, reportSource=%d",
                    singlePageUsingTime, pageType, reportSource);
        }

        public int pageType;
        public int singlePageUsingTime;
        /**
         * The class has only one constructor, and it assigns this field, so the 0 initializer is
         * overwritten at construction. The same holds in the three types below.
         */
        public int reportSource = 0;
    }

    /**
     * Total Using Time Report Event.
     */
    public static class TotalUsageEvent {

        /**
         * @param totalUsingTime 总使用时长。
         */
        public TotalUsageEvent(int totalUsingTime, int reportSource) {
            this.totalUsingTime = totalUsingTime;
            this.reportSource = reportSource;
        }

        @Override
        public String toString() {
            return String.format("totalUsingTime=%d, reportSource=%d",
                    totalUsingTime, reportSource);
        }

        public int totalUsingTime;
        public int reportSource = 0;
    }

    /**
     * Process Using Time Report Event.
     */
    public static class ProcessUsingTimeEvent {

        /**
         * @param totalUsingTime 本次运行时长。
         */
        public ProcessUsingTimeEvent(int totalUsingTime, int reportSource) {
            this.totalUsingTime = totalUsingTime;
            this.reportSource = reportSource;
        }

        @Override
        public String toString() {
            // The text label says processUsingTime, but the value comes from the field named
            // totalUsingTime.
            return String.format("processUsingTime=%d, reportSource=%d",
                    totalUsingTime, reportSource);
        }

        public int totalUsingTime;
        public int reportSource = 0;
    }

    /**
     * Process Live Using Time Report Event.
     */
    public static class ProcessLiveTimeEvent {

        /**
         * @param totalUsingTime 本次运行时长。
         */
        public ProcessLiveTimeEvent(int totalUsingTime, int reportSource) {
            this.totalUsingTime = totalUsingTime;
            this.reportSource = reportSource;
        }

        @Override
        public String toString() {
            // The label reads processLiveTime while the value is the totalUsingTime field, as in
            // the process using-time event.
            return String.format("processLiveTime=%d, reportSource=%d",
                    totalUsingTime, reportSource);
        }

        public int totalUsingTime;
        public int reportSource = 0;
    }
}
