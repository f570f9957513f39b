/*
 * Defines the payloads posted around login and sharing: login start, type, success and logout, and
 * for sharing the start, outcome, cancel and per-platform callback results. Three enums name where
 * content was shared to, which screen started the share and the callback outcome. The result and
 * cancel holders pair a transaction string with a ShareResult, while ShareEvent records
 * destination, type, content, title and result in one object.
 */
package com.baidu.vrbrowser.report.events;

public class LoginShareStatisticEvent {
    public enum ShareDestination {
        ShareDestination_Default,
        ShareDestination_Wechat,            // 微信
        ShareDestination_WechatTimeline,    // 朋友圈
        ShareDestination_Weibo,             // 微博
        ShareDestination_QQ,               // qq
        ShareDestination_QZone,            // QQ空间
    }

    public enum ShareSource {
        ShareSource_Default,                // setting设置页
        ShareSource_VideoPreview,           // 视频分享
        ShareSource_FE,                     // 分享时的数据和UI都自己处理
        ShareSouce_Web,
    }

    public enum ShareResult {
        /**
         * Declaration order gives the ordinals the comment lists, Default 0, SUCCESS 1, FAIL 2,
         * CANCEL 3, so inserting a value before CANCEL would shift those numbers.
         */
        ShareResult_Default,           // 分享回调结果, 默认0, 成功 1, 失败 2, 取消 3
        ShareResult_SUCCESS,
        ShareResult_FAIL,
        ShareResult_CANCEL,
    }

    // 输入用户名和密码后点击登录
    public static class LoginEmptyEvent {

    }

    // 唤起系统浏览器登录时, 标识登录start
    public static class LoginUrlEvent {
        public String url;
        /**
         * The timestamp is a caller-supplied long whose unit is not fixed here.
         */
        public long timestamp;
        public LoginUrlEvent(String url,
                             long timestamp) {
            this.url = url;
            this.timestamp = timestamp;
        }
    }

    // 获取登录类型
    public static class LoginTypeEvent {
        public int type;

        public LoginTypeEvent(int type) {
            this.type = type;
        }
    }

    // 用户登录账号成功量
    public static class LoginSuccessEvent {
    }

    // 账号登出
    public static class LogoutEvent {
    }

    // 分享开始
    public static class ShareStartEvent {
        public ShareSource source;
        public String content;
        public String title;
        public int videoId;
        public int resourceType;

        /**
         * Full form: vid goes into videoId and type into resourceType.
         */
        public ShareStartEvent(ShareSource source, String content, String title, int vid, int type) {
            this.source = source;
            this.content = content;
            this.title = title;
            this.videoId = vid;
            this.resourceType = type;
        }

        /**
         * Short form leaves videoId and resourceType at the int default 0, so a reader cannot tell
         * a missing video from an id of 0.
         */
        public ShareStartEvent(ShareSource source, String content, String title) {
            this.source = source;
            this.content = content;
            this.title = title;
        }
    }

    // 分享成功的次数
    public static class ShareSuccessEvent {
        public boolean success;

        public ShareSuccessEvent(boolean success) {
            this.success = success;
        }
    }

    // 分享到社交平台的结果
    public static class ShareSourceEvent {
        /**
         * Kept as a bare int although the ShareSource enum exists, so values are not checked
         * against it.
         */
        public int source;

        public ShareSourceEvent(int source) {
            this.source = source;
        }
    }

    // 分享取消
    public static class ShareCancelEvent {
        public String transaction;
        public ShareResult result;

        public ShareCancelEvent(String transaction, ShareResult result) {
            this.transaction = transaction;
            this.result = result;
        }
    }

    // 分享点击和分享结果
    public static class ShareEvent {
        public ShareDestination destination;    // 分享到哪里的
        /**
         * The type is an unchecked int, while the destination and result use the enums above.
         */
        public int type;                        // 类型
        public String content;                   // 分享内容
        public ShareResult result;// 分享结果 1.成功 2.失败 3.取消
        public String title;       // 标题

        public ShareEvent(ShareDestination destination, int type, String content, String title, ShareResult result) {
            this.destination = destination;
            this.type = type;
            this.content = content;
            this.result = result;
            this.title = title;
        }
    }

    // 分享到某个平台的回调结果
    public static class ShareResultEvent {
        public String transaction;
        public ShareResult result;

        public ShareResultEvent(String transaction, ShareResult result) {
            this.transaction = transaction;
            this.result = result;
        }
    }

    public static class WeiboShareResultEvent {
        public String transaction;
        public ShareResult result;

        public WeiboShareResultEvent(String transaction, ShareResult result) {
            this.transaction = transaction;
            this.result = result;
        }
    }
}
