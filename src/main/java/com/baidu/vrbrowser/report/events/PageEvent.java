package com.baidu.vrbrowser.report.events;

/**
 * Page statistical event.
 */
public class PageEvent {

    /**
     * The three PageEmpty classes have no fields and differ by type only.
     */
    public static class PageEmptyEvent {
    }

    public static class PageEmptyEvent2 {
    }

    public static class PageEmptyEvent3 {
    }

    // 页面跳转源事件
    public static class PageSourceEvent {
        public int source;
        public String url;

        /**
         * source is an unchecked int, and url is kept as passed.
         */
        public PageSourceEvent(int source, String url) {
            this.source = source;
            this.url = url;
        }
    }

    // 页面 URL 和 标题
    public static class PageUrlTitleEvent {
        public String url;
        public String title;

        public PageUrlTitleEvent(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    /**
     * Page time event.
     */
    public static class PageTimeEvent {
        //页面标题.
        public String title;
        //页面url.
        public String url;
        //时长.
        public float time;

        /**
         * Constructor.
         * @param url 页面url.
         * @param title 页面标题.
         * @param time  时长.
         */
        public PageTimeEvent(String url, String title, float time) {
            // time is a float, unlike the int durations elsewhere in this package.
            this.url = url;
            this.title = title;
            this.time = time;
        }
    }

    public static class PageCodeEvent {
        public int code;
        //页面url.
        public String url;
        //页面的标题.
        public String title;

        /**
         * Constructor.
         * @param url 页面url.
         * @param title 页面的标题.
         * @param code code.
         */
        public PageCodeEvent(String url, String title, int code) {
            // The constructor takes url, title, code, while code is declared first.
            this.code = code;
            this.url = url;
            this.title = title;
        }
    }

    /**
     * Total using time.
     */
    public static class PageDurationEvent {
        //使用时长.
        public int totalUsingTime;

        /**
         * Constructor.
         * @param totalUsingTime 使用时长.
         */
        public PageDurationEvent(int totalUsingTime) {
            // The value is stored as passed, with no check for negative values.
            this.totalUsingTime = totalUsingTime;
        }
    }

}
