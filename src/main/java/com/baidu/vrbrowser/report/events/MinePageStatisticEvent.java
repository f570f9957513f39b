/*
 * Holds the payloads for the "Mine" page: button clicks, cached video counts, page open, close,
 * refresh, back, enter and exit markers, settings switches, feedback, screen size choice, video
 * playback and caching, glasses calibration and screen mode. Each holder takes its values once in
 * its constructor and exposes them as public fields, and the marker classes carry no data, so only
 * their type tells those events apart. Generic holders such as SizeEvent, ResultEvent and
 * CountEvent carry one value whose meaning depends on the code that posts them.
 */
package com.baidu.vrbrowser.report.events;

public class MinePageStatisticEvent {
    // 点击按钮
    public static class PageClick {
        /**
         * Unlike most enums in these events this one has no Default entry, so the
         * Glass_Calibration button takes ordinal 0.
         */
        public enum MinePageBtnType {
            MinePageBtnType_Glass_Calibration,        // 眼镜标定
            MinePageBtnType_Phone_Setting,            // 手机设置
            MinePageBtnType_Self_Classify_Screen_size,// 自动匹配分辩率
            MinePageBtnType_Usage_Help,               // 使用帮助
            MinePageBtnType_About_Us,                 // 关于我们
            MinePageBtnType_Feedback,                 // 意见反馈
            MinePageBtnType_Update,                   // 检查更新
            MinePageBtnType_Forum,                    // 论坛
            MinePageBtnType_GlassShoppingMall,        // 商城
        }

        public MinePageBtnType type;

        public PageClick(MinePageBtnType type) {
            this.type = type;
        }
    }

    // 缓存
    public static class CachedVideoCount {
        public enum ClassifyCachedVideoCountTime {
            ClassifyCachedVideoCountTime_Default,
            ClassifyCachedVideoCountTime_Startup,           // 启动的时候
            ClassifyCachedVideoCountTime_Enter_CachePage    // 进入设置页的时候
        }
        /**
         * Tells when the count was taken, at startup or on entering the cache page, with Default
         * for neither.
         */
        public ClassifyCachedVideoCountTime classifyTime;
        public int count;

        public CachedVideoCount(ClassifyCachedVideoCountTime classifyTime, int count) {
            this.classifyTime = classifyTime;
            this.count = count;
        }
    }

    public static class MinePageCloseEvent {
    }

    public static class MinePageRefreshEvent {
    }

    public static class MinePageBackEvent {
    }

    public static class MinePageOpenEvent {
    }

    // 通知栏
    public static class SwitchEvent {
        /**
         * Only the new state of the switch is kept, not the previous one.
         */
        public boolean enabled;

        public SwitchEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    // 用户修改的反馈信息
    public static class FeedbackEvent {
        public int feedbackSource;
        /**
         * Text and contact are stored as raw strings beside an int source, with no length or
         * format check.
         */
        public String feedback;
        public String feedbackContact;

        public FeedbackEvent(int feedbackSource, String feedback, String feedbackContact) {
            this.feedbackSource = feedbackSource;
            this.feedback = feedback;
            this.feedbackContact = feedbackContact;
        }
    }

    public static class SizeEvent {
        public String size;

        public SizeEvent(String size) {
            this.size = size;
        }
    }

    public static class ResultEvent {
        public int result;

        public ResultEvent(int result) {
            this.result = result;
        }
    }

    public static class CountEvent {
        public int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }

    // 退出“我的”页面
    public static class MinePageExitEvent {

    }

    public static class MinePageEnterEvent {

    }

    // 用户选择的分辩率
    public static class ScreenSizeEvent {
        /**
         * The constructor takes height first, so swapping the arguments at a call site silently
         * swaps these fields.
         */
        public String sizeHeight;         // 分辨率高 height
        public String sizeWidth;          // 分辨率宽 width

        public ScreenSizeEvent(String height, String width) {
            this.sizeHeight = height;
            this.sizeWidth = width;
        }
    }

    public static class MinePageSourceEvent {
        public int pageFrom;

        public MinePageSourceEvent(int source) {
            this.pageFrom = source;
        }
    }

    // 查看使用帮助
    public static class MinePageEmptyEvent {

    }

    public static class VideoPlayEvent {
        public int mode;
        public String videoTitle;    // 视频标题
        public String videoId;
        public String videoType;     // 视频播放类型 (2d,360s...)
        /**
         * Held as a long, so sizes past the int limit of about 2.1 billion still fit.
         */
        public long videoSize;       // 播放视频的文件大小
        public int videoSource;      // 播放来源
        public String videoPath;

        /**
         * Arguments map one to one onto the fields in declaration order; videoId and videoType are
         * strings while mode and videoSource are ints.
         */
        public VideoPlayEvent(int mode, String videoTitle, String videoId,String videoType, long videoSize,
                              int videoSource, String videoPath) {
            this.mode = mode;
            this.videoTitle = videoTitle;
            this.videoId = videoId;
            this.videoType = videoType;
            this.videoSize = videoSize;
            this.videoSource = videoSource;
            this.videoPath = videoPath;
        }
    }

    public static class VideoCacheEvent {
        public int clickSource;
        public int videoSource;
        public String videoTitle;
        public String videoId;
        public String videoType;
        public long videoSize;;
        public String folderName;

        /**
         * Keeps clickSource and videoSource as two independent ints; the other fields match
         * VideoPlayEvent's, except that folderName takes the place of the path and there is no
         * mode.
         */
        public VideoCacheEvent(int clickSource, int videoSource, String videoTitle, String videoId,String videoType, long videoSize,
                               String folderName) {
            this.clickSource = clickSource;
            this.videoSource = videoSource;
            this.videoTitle = videoTitle;
            this.videoId = videoId;
            this.videoType = videoType;
            this.videoSize = videoSize;
            this.folderName = folderName;
        }
    }

    public static class GlassCalibration {
        public enum GlassCalibrationTime {
            GlassCalibrationTime_Default,               // 默认使用头环ID
            GlassCalibrationTime_Startup,               // 启动时
            GlassCalibrationTime_MinePage,
            GlassCalibrationTime_Unity,                 // 视频播放中
        }

        public String glassName;                 // 眼镜ID
        public GlassCalibrationTime glassCalibrationTime;
        public GlassCalibration(String name, GlassCalibrationTime glassCalibrationTime) {
            this.glassName = name;
            this.glassCalibrationTime = glassCalibrationTime;
        }
    }

    public static class ModeEvent {
        /**
         * Stores the constructor's argument unchanged, with no range check.
         */
        public int n;                 // 辅屏模式

        public ModeEvent(int n) {
            this.n = n;
        }
    }


    public static class MinePageShowEvent {

    }

}
