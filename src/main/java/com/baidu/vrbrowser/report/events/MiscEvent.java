/*
 * Miscellaneous event payloads: small holders that copy constructor arguments into public mutable
 * fields. Several share the type, title and id shape, with type kept as a String and the numeric
 * id naming a video, image or sort value. Empty types carry nothing but their class.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Misc. Feature Event
 */
public class MiscEvent {

    /**
     * Has no fields; MiscPlaceholderEvent below is likewise empty.
     */
    public static class MiscEmptyEvent {
    }

    public static class MiscPlaceholderEvent {
    }

    /**
     * Holds a single int origin value, stored as given.
     */
    public static class FromEvent {
        public int from;

        public FromEvent(int from) {
            this.from = from;
        }
    }

    public static class TypeTitleUrlEvent {
        public TypeTitleUrlEvent(String strType, String strTitle, String strUrl) {
            type = strType;
            title = strTitle;
            url = strUrl;
        }

        public String type;
        public String title;
        public String url;
    }

    /**
     * Same constructor and fields as VideoTypeEvent, so the two differ only by class.
     */
    public static class TypeTitleVideoEvent {
        public TypeTitleVideoEvent(String strType, String strTitle, int nVideoId) {
            this.type = strType;
            this.title = strTitle;
            this.videoId = nVideoId;
        }
        public String type;
        public String title;
        public int videoId;
    }

    public static class VideoTypeEvent {
        public VideoTypeEvent(String strType, String strTitle, int nVideoId) {
            this.type = strType;
            this.title = strTitle;
            this.videoId = nVideoId;
        }
        public String type;
        public String title;
        public int videoId;
    }

    /**
     * Follows the type-title-id pattern, but the int is stored as imageId rather than a video id.
     */
    public static class ImageEvent {
        public ImageEvent(String strType, String strTitle, int nImageId) {
            this.type = strType;
            this.title = strTitle;
            this.imageId = nImageId;
        }
        public String type;
        public String title;
        public int imageId;
    }

    /**
     * Extends the type-title-video pattern with a fourth int, sortId. Swapping nVideoId and
     * nSortId compiles and mislabels both values.
     */
    public static class TypeTitleSortEvent {
        public TypeTitleSortEvent(String strType, String strTitle, int nVideoId, int nSortId) {
            this.type = strType;
            this.title = strTitle;
            this.videoId = nVideoId;
            this.sortId = nSortId;
        }
        public String type;
        public String title;
        public int videoId;
        public int sortId;
    }

    public static class TopicEvent {
        public TopicEvent(String strTitle, int nId, int nTopicId, String strTopicSubject) {
            this.title = strTitle;
            this.id = nId;
            this.topicId = nTopicId;
            this.topicSubject = strTopicSubject;
        }
        public String title;
        public int id;
        public int topicId;
        public String topicSubject;
    }

    /**
     * The order is title, url, video id, IP name, IP id and duration, with Strings and ints
     * interleaved. A misplaced int among videoId, ipId and duration still compiles.
     */
    public static class IpVideoEvent {
        public IpVideoEvent(String strTitle, String strUrl, int nVideoId, String strIpName, int nIpId, int nDuration) {
            this.title = strTitle;
            this.url = strUrl;
            this.videoId = nVideoId;
            this.ipName = strIpName;
            this.ipId = nIpId;
            this.duration = nDuration;
        }
        public String title; // 视频标题
        public String url; // 视频地址
        public int videoId; // 视频ID
        public String ipName; // Ip名字
        public int ipId; // IP ID
        public int duration; // 视频时长
    }
}
