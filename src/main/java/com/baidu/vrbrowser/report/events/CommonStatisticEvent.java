/*
 * Gathers the shared report payloads that are not tied to one page: performance samples, free-form
 * JSON, title counts, upgrades, exit modes, Unity service failures, DNS lookups, Unity entry
 * sources and physical button presses. Each nested class keeps its constructor arguments in
 * public, mutable fields, and the nested enums name the reasons, sources and buttons that some of
 * them carry.
 */
package com.baidu.vrbrowser.report.events;

import org.json.JSONObject;

/**
 * 上报一些公用事件统计
 */

public class CommonStatisticEvent {

    public static class PerformanceEvent {
        public float cpuCost;
        public float memCost;
        public int averageFrames; // 平均帧率
        public int minFrames; // 最小帧率
        public int maxFrames; // 最大帧率
        /**
         * The scene is a bare int with no enum here, so its meaning is set by whoever posts the
         * event.
         */
        public int scene; // 场景

        public PerformanceEvent(float cpuCost, float memCost, int averageFrames, int minFrames, int maxFrames, int scene) {
            this.cpuCost = cpuCost;
            this.memCost = memCost;
            this.averageFrames = averageFrames;
            this.minFrames = minFrames;
            this.maxFrames = maxFrames;
            this.scene = scene;
        }
    }

    public static class JsonStatisticEvent {
        /**
         * Keeps the given JSONObject reference itself, so later changes the caller makes to that
         * object show up in the event.
         */
        public JSONObject json;

        public JsonStatisticEvent(JSONObject jsonObject) {
            this.json = jsonObject;
        }
    }

    public static class TitleCountEvent {
        public String title;
        public int count;

        public TitleCountEvent(String title, int count) {
            this.title = title;
            this.count = count;
        }
    }

    // 升级
    public static class UpgradeEvent {
        public String fromVersion;
        public String toVersion;
        public int result;

        public UpgradeEvent(String fromversion, String toVersion, int result) {
            this.fromVersion = fromversion;
            this.toVersion = toVersion;
            this.result = result;
        }
    }

    // APP退出方式
    public static class AppExitEvent {
        public int exitMode; // 退出方式

        public AppExitEvent(int exitMode) {
            this.exitMode = exitMode;
        }
    }

    // Unity进程意外退出
    public static class UnityServiceExecption {
        public enum  Reason {
            kDefault,
            kMainProcessDeaded,            // 主进程挂掉
            kMainServiceBindFailed,        // 绑定UnityService失败
            kMainServiceDisconnected,      // 无法连接主进程service
            kReachMaxConnectCout           // 到达最大连接次数
        }
        /**
         * Only the reason is kept, with no count or timestamp, so repeated failures can be told
         * apart only by how many events are posted.
         */
        public Reason reason;

        public UnityServiceExecption(Reason reason) {
            this.reason = reason;
        }
    }

    // DNS解析域名-IP对
    public static class NetworkDnsEvent {
        public String hostName;
        public String ipAddress;

        /**
         * The address parameter is stored as ipAddress; both strings are kept as given, with no
         * check that they form a valid host name and IP.
         */
        public NetworkDnsEvent(String hostName, String address) {
            this.hostName = hostName;
            this.ipAddress = address;
        }
    }

    // 进入unity来源
    public static class EnterUnity {
        /**
         * kDefault marks an unknown entry point, and each other value names the screen the user
         * came from.
         */
        public enum Source {
            kDefault, // 未知
            kMain, // 首页
            kVideoPreview, // 视频
            kWebView,      // 网页
            kSearch,       // 导航
            kFeed, // 资讯
            kHotVideo,     // 热点
            kPic,          // 图片
            kZhibo,        // 直播
            kVideoCache    // 缓存
        }
        public Source source;

        public EnterUnity(Source source) {
            this.source = source;
        }
    }

    public static class PhysicalBtnClick {
        public enum PhysicalBtn {
            PhysicalBtn_Default,
            PhysicalBtn_Menu, // 菜单
            PhysicalBtn_Home, // 首页
            PhysicalBtn_Back, // 返回
        }
        public PhysicalBtn physicalBtn;

        public PhysicalBtnClick(PhysicalBtn physicalBtn) {
            this.physicalBtn = physicalBtn;
        }
    }

}
