/*
 * Time event payloads: one carries a count, the other a duration in seconds plus a title. Both are
 * plain public-field holders.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Time statistical event.
 */
public class TimeEvent {

    public static class TimeCountEvent {
        public TimeCountEvent(int count) {
            this.count = count;
        }

        public int count;
    }

    public static class TimeTitleEvent {
        /**
         * The seconds come first in the constructor, although title is declared first among the
         * fields.
         */
        public TimeTitleEvent(int timeSec, String title) {
            this.timeSec = timeSec;
            this.title = title;
        }

        public String title;
        public int timeSec;
    }
}
