/*
 * Home page event payloads, each holding what its constructor is given in public mutable fields.
 * Several types share a shape, such as title plus video id or an empty body, and are told apart
 * only by class. Nothing here validates or copies its arguments.
 */
package com.baidu.vrbrowser.report.events;

/**
 * HomePage statistical event.
 */
public class HomePageEvent {
    private static final String TAG = "HomePageStatisticEvent";

    /**
     * This and the next two types are empty, like HomePageEmptyEvent, so each instance marks an
     * occurrence without data.
     */
    public static class HomeEventMarker {
    }

    public static class HomeEventStub {
    }

    public static class HomeEventPlaceholder {
        }

    // 首页空事件
    public static class HomePageEmptyEvent {
    }

    public static class TitleOnlyEvent {
        public TitleOnlyEvent(String title) {
            this.title = title;
        }

        public String title;
    }

    // 首页 Banner 区事件
    public static class BannerEvent {
        /**
         * Order is title, url, banner type, video id. Only the two ints can be swapped without a
         * compile error.
         */
        public BannerEvent(String title, String url, int bannerType, int videoId) {
            this.title = title;
            this.url = url;
            this.bannerType = bannerType;
            this.videoId = videoId;
        }

        public String title;
        public String url;
        public int bannerType;
        public int videoId;
    }

    // 首页 模块 事件
    public static class ModuleEvent {
        /**
         * Takes the subject last, after three ints. The three ints can be mixed up silently,
         * because the compiler checks only their types.
         */
        public ModuleEvent(String title, int videoId, int moduleId, int modulePos, String subject) {
            this.title = title;
            this.videoId = videoId;
            this.moduleId = moduleId;
            this.modulePos = modulePos;
            this.subject = subject;
        }

        public String title;
        public int videoId;
        public int moduleId;
        public int modulePos;
        public String subject;
    }

    // 首页 专题 事件
    public static class SubjectEvent {
        public SubjectEvent(String title, int videoId, String subject) {
            this.title = title;
            this.videoId = videoId;
            this.subject = subject;
        }

        public String title;
        public int videoId;
        public String subject;
    }

    // 首页 视频 事件
    public static class HomeVideoClickEvent {
        /**
         * Same two fields as HomeVideoEvent, so the class is the only thing that distinguishes a
         * click from the other video event.
         */
        public HomeVideoClickEvent(String title, int videoId) {
            this.title = title;
            this.videoId = videoId;
        }

        public String title;
        public int videoId;
    }

    // 首页 视频 事件
    public static class HomeVideoEvent {
        public HomeVideoEvent(String title, int videoId) {
            this.title = title;
            this.videoId = videoId;
        }

        public String title;
        public int videoId;
    }
}
