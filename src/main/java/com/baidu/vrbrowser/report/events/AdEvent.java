/*
 * Four ad event types (click, close, show and skip), each built from an ad style and an ad id that
 * it keeps in public mutable fields. The types share no state and have no behaviour beyond their
 * constructors, so only the class tells one interaction from another.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Ad statistical event.
 */
public class AdEvent {

    public static class AdClickEvent {
        /**
         * The parameter is spelled adID but the value lands in the field adId. Code that reads the
         * event must use the lower-case spelling, as must the three sibling types.
         */
        public AdClickEvent(int adStyle, int adID) {
            this.adStyle = adStyle;
            this.adId = adID;
        }

        public int adStyle;
        public int adId;
    }

    public static class AdCloseEvent {
        public AdCloseEvent(int adStyle, int adID) {
            this.adStyle = adStyle;
            this.adId = adID;
        }

        public int adStyle;
        public int adId;
    }

    public static class AdShowEvent {
        public AdShowEvent(int adStyle, int adID) {
            this.adStyle = adStyle;
            this.adId = adID;
        }

        public int adStyle;
        public int adId;
    }

    public static class AdSkipEvent {
        public AdSkipEvent(int adStyle, int adID) {
            this.adStyle = adStyle;
            this.adId = adID;
        }

        public int adStyle;
        public int adId;
    }
}
