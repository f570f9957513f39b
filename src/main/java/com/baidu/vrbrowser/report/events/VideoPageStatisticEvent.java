/*
 * Video statistics payloads. Playback-side events embed a VideoDetail that is created with the
 * event, so callers fill info's fields after constructing it. List and search events carry type,
 * position, sort and source ints. Several groups share one field layout and are told apart only by
 * class: click and show, the four speed, drag, load and time events, and the meta and feed events.
 * The VideoType enum and the nested RefreshSource enum give typed choices where other fields use
 * raw ints.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Video Page statistical event.
 */
public class VideoPageStatisticEvent {

    /**
     * Int source codes, 1 for player and 2 for list. They start at 1, so 0 matches neither.
     */
    public static final int SOURCE_PLAYER = 1;
    public static final int SOURCE_LIST = 2;

    // 视频类型
    public enum VideoType {
        /**
         * Constants are declared in this order, so ordinal() yields 0 for default, 1 for panoramic
         * and 2 for video. Reordering the constants changes any value derived from those ordinals.
         */
        VideoType_Default,
        VideoType_Panoramic,
        VideoType_video,
    }

    // 占位事件,相当于一个空事件
    public static class VideoPlaceholderEvent {
    }

    /**
     * The no-argument constructor leaves title, type and tag null, videoId 0 and fullScreen false.
     * The play, operation, simple-operation and error events start from this state.
     */
    public static class VideoDetail {
        public VideoDetail() {
        }

        public VideoDetail(String title, int nVideoId, VideoType type, String tag, boolean isFullScreen) {
            this.title = title;
            this.videoId = nVideoId;
            this.type = type;
            this.tag = tag;
            this.fullScreen = isFullScreen;
        }
        public String title;
        public int videoId;
        public VideoType type;
        public String tag;
        public boolean fullScreen;
    }

    /**
     * Only playtime comes from the constructor. Duration, progress, pageFrom and pageExtent start
     * at 0, and lastPosition starts at -1, until a caller assigns them.
     */
    public static class VideoPlayEvent {
        public VideoPlayEvent(int playtime) {
            this.playtime = playtime;
        }

        /**
         * Each event gets its own VideoDetail, so writing to info.title on one event does not
         * affect another. The info reference is non-null until someone replaces it.
         */
        public VideoDetail info = new VideoDetail();
        public int playtime;
        public int duration;
        public int progress;
        public int pageFrom;
        public int pageExtent;
        /**
         * Starts at -1 instead of the int default 0, so a stored 0 is distinguishable from a field
         * never set.
         */
        public int lastPosition = -1;
    }

    /**
     * Holds an operation code and its value, plus a fresh VideoDetail in info for the video's
     * details.
     */
    public static class VideoOperationEvent {
        public VideoOperationEvent(int oper, int val) {
            this.oper = oper;
            this.val = val;
        }

        public VideoDetail info = new VideoDetail();
        public int oper;
        public int val;
    }

    public static class VideoSimpleOperationEvent {
        public VideoSimpleOperationEvent(int oper) {
            this.oper = oper;
        }

        public VideoDetail info = new VideoDetail();
        public int oper;
    }

    /**
     * Records an int error type; the video's details go into the preallocated info.
     */
    public static class VideoErrorEvent {
        public VideoErrorEvent(int errorType) {
            this.errorType = errorType;
        }

        public VideoDetail info = new VideoDetail();
        public int errorType;
    }

    /**
     * The pos argument is stored in the field position. VideoShowEvent has the same six fields and
     * constructor order, so the class separates clicks from shows.
     */
    public static class VideoClickEvent {
        public VideoClickEvent(int resTypeSo, int resTypeRe, int pos, int scoreId, String title, int videoId) {
            this.resTypeSo = resTypeSo;
            this.resTypeRe = resTypeRe;
            position = pos;
            this.scoreId = scoreId;
            this.title = title;
            this.videoId = videoId;
        }

        public int resTypeSo;
        public int resTypeRe;
        public int position;
        public int scoreId;
        public String title;
        public int videoId;
    }

    public static class VideoShowEvent {

        public VideoShowEvent(int resTypeSo, int resTypeRe, int pos, int scoreId, String title, int videoId) {
            this.resTypeSo = resTypeSo;
            this.resTypeRe = resTypeRe;
            position = pos;
            this.scoreId = scoreId;
            this.title = title;
            this.videoId = videoId;
        }

        public int resTypeSo;
        public int resTypeRe;
        public int position;
        public int scoreId;
        public String title;
        public int videoId;
    }

    public static class VideoCountEvent {
        public VideoCountEvent(int _count) {
            count = _count;
        }

        public int count;
    }

    public static class VideoEmptyEvent {
    }

    /**
     * Pairs a VideoType with a tag string; the tag parameter strVideoTag is stored as videoTag.
     */
    public static class VideoTypeTag {
        public VideoType videoType;
        public String videoTag;

        public VideoTypeTag(VideoType videoType, String strVideoTag) {
            this.videoType = videoType;
            videoTag = strVideoTag;
        }
    }

    public static class VideoSearchEvent {
        /**
         * Seven arguments are stored in order. Among the ints, pageSource comes before sortId, and
         * a swap between them still compiles.
         */
        public VideoSearchEvent(String title, int videoId, String brandSource, int pageSource, int sortId, VideoType videoType, String videoTag) {
            this.title = title;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageSource = pageSource;
            this.sortId = sortId;

            this.videoType = videoType;
            this.videoTag = videoTag;
        }

        public String title;
        public int videoId;
        public String brandSource;
        public int pageSource;
        public int sortId;
        public VideoType videoType;
        public String videoTag;
    }

    /**
     * VideoDragEvent, VideoLoadEvent and VideoTimeEvent share this layout. Each takes one leading
     * int (speed, dragTime or costTime), then video id, brand source, page origin and sort id.
     */
    public static class VideoSpeedEvent {
        public VideoSpeedEvent(int speed, int videoId, String brandSource, int pageFrom, int sortId) {
            this.speed = speed;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageFrom = pageFrom;
            this.sortId = sortId;
        }
        public int speed;
        public int videoId;
        public String brandSource;
        public int pageFrom;
        public int sortId;
    }

    public static class VideoDragEvent {
        public VideoDragEvent(int dragTime, int videoId, String brandSource, int pageFrom, int sortId) {
            this.dragTime = dragTime;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageFrom = pageFrom;
            this.sortId = sortId;
        }
        public int dragTime;
        public int videoId;
        public String brandSource;
        public int pageFrom;
        public int sortId;
    }

    public static class VideoLoadEvent {
        public VideoLoadEvent(int costTime, int videoId, String brandSource, int pageFrom, int sortId) {
            this.costTime = costTime;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageFrom = pageFrom;
            this.sortId = sortId;
        }
        public int costTime;
        public int videoId;
        public String brandSource;
        public int pageFrom;
        public int sortId;
    }

    /**
     * Identical to VideoLoadEvent, including the costTime name; only the class differs.
     */
    public static class VideoTimeEvent {
        public VideoTimeEvent(int costTime, int videoId, String brandSource, int pageFrom, int sortId) {
            this.costTime = costTime;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageFrom = pageFrom;
            this.sortId = sortId;
        }
        public int costTime;
        public int videoId;
        public String brandSource;
        public int pageFrom;
        public int sortId;
    }

    /**
     * Wraps a single RefreshSource, stored as given, including null.
     */
    public static class Refresh {
        public Refresh(RefreshSource source) {
            this.source = source;
        }

        /**
         * The nested enum's constants name the pages a refresh can come from, with
         * RefreshSource_Default first at ordinal 0.
         */
        public enum RefreshSource {
            RefreshSource_Default,
            RefreshSource_HomePage,
            RefreshSource_VideoPanoramicPage,
            RefreshSource_VideoVideoPage,
            RefreshSource_AppRecommendPage,
        }

        public RefreshSource source;
    }

    public static class VideoMetaEvent {
        public String title;
        public int videoId;

        public int videoModule;
        public String videoCategory;

        public VideoMetaEvent(String videoTitle, int videoId, int videoModule, String videoCategory) {
            this.title = videoTitle;
            this.videoId = videoId;

            this.videoModule = videoModule;
            this.videoCategory = videoCategory;
        }

        @Override
        public String toString() {
            // The format ends with a trailing space. For example, title "A", id 7, module 2 and
            // category "c" give "video title:A, video id:7, videoModule:2, videoCategory:c ".
            return String.format("video title:%s, video id:%d, videoModule:%d, videoCategory:%s ",
                    title, videoId, videoModule, videoCategory);
        }
    }

    public static class VideoFeedEvent {
        public int source;
        public String title;
        public int videoId;

        public int videoModule;
        public String videoCategory;

        public VideoFeedEvent (int source, String videoTitle, int videoId, int videoModule, String videoCategory) {
            this.source = source;
            this.title = videoTitle;
            this.videoId = videoId;

            this.videoModule = videoModule;
            this.videoCategory = videoCategory;
        }

        @Override
        public String toString() {
            // Omits the source field, so VideoFeedEvent prints exactly like a VideoMetaEvent with
            // the same title, id, module and category.
            return String.format("video title:%s, video id:%d, videoModule:%d, videoCategory:%s ",
                    title, videoId, videoModule, videoCategory);
        }
    }

    /**
     * Same fields as VideoDetail minus fullScreen; its no-argument constructor leaves both strings
     * and type null and videoId 0.
     */
    public static class VideoInfo2 {
        public String title;
        public int videoId;
        public VideoType type;
        public String tag;

        public VideoInfo2() { }

        public VideoInfo2(String title, int nVideoId, VideoType type, String tag) {
            this.title = title;
            this.videoId = nVideoId;
            this.type = type;
            this.tag = tag;
        }
    }
}
