/*
 * Title-oriented event payloads: an empty type, title plus video id, title alone, and origin plus
 * title. Each is a public-field holder filled by its constructor.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Video title + Video ID
 */
public class VideoTitleEvents {
    public static class VideoTitleEmptyEvent {
    }

    // 视频标题+ Video ID
    public static class VideoTitleIdEvent {

        public VideoTitleIdEvent(String title, int videoId) {
            this.title = title;
            this.videoId = videoId;
        }

        public String title;
        public int videoId;
    }

    public static class TitleEvent {

        public TitleEvent(String title) {
            this.title = title;
        }

        public String title;
    }

    public static class FromTitleEvent {

        /**
         * The int origin comes first and the title second, the reverse of the field declaration
         * order.
         */
        public FromTitleEvent(int from, String title) {
            this.from = from;
            this.title = title;
        }

        public String title;
        public int from;
    }

}
