/*
 * Groups the plain data holders posted when the app pages are opened, clicked, exited or used to
 * download or view an app, along with the enums naming the app section and the way a page was
 * left. Each holder only stores its constructor arguments in public fields, and nothing here reads
 * them back.
 */
package com.baidu.vrbrowser.report.events;

// 应用页面统计
public class AppPageStatisticEvent {

    public enum AppMode {
        AppMode_Default,        // 应用是在推荐还是已下载 应用模块
        AppMode_Recommend,
        AppMode_Downloaded,
    }

    public enum BackMode {
        BackMode_Default,
        BackMode_AppBar,
        BackMode_PhysicalKey
    }

    // 点击应用页面
    public static class AppPageClickEvent {
        public String title;   // 应用页面toptab名称
        public int appId;      // 应用id
        /**
         * Stored as a plain int, unlike the AppMode fields of the sibling holders, so any number
         * is accepted without checking.
         */
        public int appMode;    // 应用是在推荐还是已下载 应用模块
        public BackMode backMode;   // 退出应用各tab页面的方式为 点击返回键还是点击系统

        public AppPageClickEvent(String title, int appId, int appMode, BackMode backMode) {
            this.title = title;
            this.appId = appId;
            this.appMode = appMode;
            this.backMode = backMode;
        }

    }

    public static class AppDownloadEvent {
        public String title;   // 应用在哪个toptab名称下载
        public int appId;       //应用id
        public AppMode appMode;     //应用模块

        public AppDownloadEvent(String title, int appId, AppMode appMode) {
            this.title = title;
            this.appId = appId;
            this.appMode = appMode;
        }
    }

    // 退出应用
    public static class AppPageExitEvent {
    }

    // 应用页面打开量
    public static class AppPageShowEvent {
        public int count;        // 展示应用图标个数
        public int source;

        public AppPageShowEvent(int count, int source) {
            this.count = count;
            this.source = source;
        }

    }

    // 应用详情页打开量
    public static class AppDetailEvent {
        public String title;        // 应用名称
        public int appId;        // 应用id
        public AppMode appMode;        // 应用module

        public AppDetailEvent(String title, int appId, AppMode appMode) {
            this.title = title;
            this.appId = appId;
            this.appMode = appMode;
        }

        @Override
        public String toString() {
            // The section is logged by ordinal, for example 1 for AppMode_Recommend; a null
            // appMode throws here.
            return String.format("app title:%s, app id:%d, appModule:%d", title, appId, appMode.ordinal());
        }
    }

}
