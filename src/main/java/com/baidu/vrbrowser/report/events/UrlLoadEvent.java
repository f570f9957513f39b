/*
 * Two holders pairing an int mode with either a url or a count, stored in public mutable fields.
 */
package com.baidu.vrbrowser.report.events;

/**
 * url Load.
 */
public class UrlLoadEvent {
    public static class UrlModeEvent {
        public UrlModeEvent(String url, int mode) {
            this.url = url;
            this.mode = mode;
        }

        public String url;
        public int mode;
    }

    public static class ModeCountEvent {
        /**
         * The count comes first and the mode second; both are ints, so swapping them compiles
         * silently.
         */
        public ModeCountEvent(int count, int mode) {
            this.count = count;
            this.mode = mode;
        }

        public int count;
        public int mode;
    }
}
