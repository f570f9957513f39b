/*
 * Carries one click on an app item's button: where the click came from, the app's report state and
 * which app section it sits in, all fixed at construction. getBtnType maps the state's numeric
 * status to the button the user saw, and toString renders the source, app id and section as
 * numbers for logging.
 */
package com.baidu.vrbrowser.report.events;

// 应用item按钮点击
public class AppItemBtnEvent {

    public enum AppItemClickSource{
        AppItemClickSource_Default,
        AppItemClickSource_AppPage,
        AppItemClickSource_AppDetailPage,
    }

    public enum AppItemBtnType{
        AppItemBtnType_Download,
        AppItemBtnType_Install,
        AppItemBtnType_Run,
        AppItemBtnType_Pause
    }

    private final AppItemClickSource source;
    private final ReportState bean;
    private final AppPageStatisticEvent.AppMode appMode;

    public AppItemBtnEvent(AppItemClickSource source, ReportState bean, AppPageStatisticEvent.AppMode appMode) {
        this.source = source;
        this.bean = bean;
        this.appMode = appMode;
    }

    // 按下载状态决定按钮类型
    public AppItemBtnType getBtnType() {
        // Unknown status values fall through the default branch and keep this Download value, so
        // status 7 yields Download, just as 0 and 4 do.
        AppItemBtnType type = AppItemBtnType.AppItemBtnType_Download;
        switch (bean.getStatus()) {
            case 0:
                type = AppItemBtnType.AppItemBtnType_Download;
                break;
            case 1:
                type = AppItemBtnType.AppItemBtnType_Pause;
                break;
            case 2:
                type = AppItemBtnType.AppItemBtnType_Install;
                break;
            case 3:
                type = AppItemBtnType.AppItemBtnType_Run;
                break;
            case 4:
                type = AppItemBtnType.AppItemBtnType_Download;
                break;
            default:
                break;
        }
        return type;
    }

    public AppItemClickSource getSource() {
        return source;
    }

    public ReportState getBean() {
        return bean;
    }

    public AppPageStatisticEvent.AppMode getAppMode() {
        return appMode;
    }

    @Override
    public String toString() {
        // Both enums are printed by ordinal, so reordering either enum changes the logged numbers;
        // a null source, bean or appMode throws here.
        return String.format("source=%d, appId=%d, appMode=%d", source.ordinal(), bean.getId(), appMode.ordinal());
    }
}
