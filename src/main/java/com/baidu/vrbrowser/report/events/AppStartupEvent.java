/*
 * Immutable value object for an app start report. The constructor stores seven values with no
 * validation or conversion, and each one is returned unchanged by its getter. Five of the
 * parameters are Strings and two are ints, so swapping two arguments of the same type still
 * compiles. Callers must keep the parameter order exactly.
 */
package com.baidu.vrbrowser.report.events;

/**
 * 应用启动事件：各参数按上报字段 1~6、11 的顺序传入
 */
public class AppStartupEvent {
    private final int appVersion;
    private final int channel;
    private final String deviceInfo;
    private final String networkInfo;
    private final String systemInfo;
    private final String location;
    private final String extraInfo;

    public AppStartupEvent(int appVersion, int channel, String deviceInfo, String networkInfo,
                           String systemInfo, String location, String extraInfo) {
        this.appVersion = appVersion;
        this.channel = channel;
        this.deviceInfo = deviceInfo;
        this.networkInfo = networkInfo;
        this.systemInfo = systemInfo;
        this.location = location;
        this.extraInfo = extraInfo;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getChannel() {
        return channel;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public String getLocation() {
        return location;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
