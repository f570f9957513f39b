/*
 * Feed event payloads: plain holders whose constructors copy every argument into public mutable
 * fields, in parameter order. Most types repeat the same eight-field shape of feed id, resource
 * id, location, resource type, a style or banner value, title, position and origin, but only one
 * of them reuses it through inheritance. The rest are single-id or empty types that differ only by
 * class. None of the types validates its input, so null strings are kept as given.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Feed Event
 */
public class FeedEvent {

    /**
     * Has no fields, so an instance conveys only that its kind of event occurred.
     */
    public static class FeedEmptyEvent {
    }

    /**
     * Holds the eight-field feed shape shared with FeedStyleEvent, which adds nothing of its own.
     * Code that accepts a FeedBaseEvent receives FeedStyleEvent instances, but not the show, click
     * or style-click types, which copy these fields without extending this class.
     */
    public static class FeedBaseEvent {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int feedStyle;
        public String title;
        public int feedPosition;
        public int from;

        /**
         * Arguments are stored exactly in parameter order. Because feedStyle is fifth and title
         * sixth, swapping two same-typed ints such as location and resType compiles without error
         * and silently mislabels the data.
         */
        public FeedBaseEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * Carries only a feed id. FeedIdClickEvent and FeedIdOnlyEvent have the identical shape, so
     * the class alone decides which event a receiver sees.
     */
    public static class FeedIdEvent {
        public int feedId;

        public FeedIdEvent(int feedId) {
            this.feedId = feedId;
        }
    }

    /**
     * Feed显示事件.
     */
    public static class FeedShowEvent {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        /**
         * This fifth slot holds bannerDisplay, where FeedBaseEvent keeps feedStyle at the same
         * constructor position.
         */
        public int bannerDisplay;
        public String title;
        public int feedPosition;
        public int from;

        public FeedShowEvent(int feedId, String resId, int location, int resType, int bannerDisplay, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.bannerDisplay = bannerDisplay;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * Feed点击事件.
     */
    public static class FeedClickEvent {
        /**
         * Has the same fields and argument order as FeedShowEvent; only the class differs.
         */
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int bannerDisplay;
        public String title;
        public int feedPosition;
        public int from;

        public FeedClickEvent(int feedId, String resId, int location, int resType, int bannerDisplay, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.bannerDisplay = bannerDisplay;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * Adds no fields or logic. Every value is stored by the FeedBaseEvent constructor, so its
     * fields are the inherited ones.
     */
    public static class FeedStyleEvent extends FeedBaseEvent{
        public FeedStyleEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            super(feedId, resId, location, resType, feedStyle, title, feedPosition, from);
        }
    }

    /**
     * Feed风格点击事件.
     */
    public static class FeedStyleClickEvent {
        /**
         * Stores the same fields as FeedStyleEvent but declares them itself instead of extending
         * FeedBaseEvent, so an instance is not a FeedBaseEvent.
         */
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int feedStyle; // 推荐流卡片风格
        public String title;
        public int feedPosition;
        public int from;

        public FeedStyleClickEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * Feed点击事件,包含feedId.
     */
    public static class FeedIdClickEvent {
        public int feedId;

        public FeedIdClickEvent(int feedId) {
            this.feedId = feedId;
        }
    }

    /**
     * Same single-field shape as FeedIdEvent and FeedIdClickEvent. Keeping a separate class lets
     * type-based dispatch tell the three apart.
     */
    public static class FeedIdOnlyEvent {
        public int feedId;
        public FeedIdOnlyEvent(int feedId) {
            this.feedId = feedId;
        }
    }
}
