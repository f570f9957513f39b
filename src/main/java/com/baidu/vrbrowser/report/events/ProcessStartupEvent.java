/*
 * Announces which process or activity has just started, and toString prints the startup type by
 * ordinal, for example kMainActivity as 2.
 */
package com.baidu.vrbrowser.report.events;

// 不同的进程或Activity启动时触发
public class ProcessStartupEvent {
    public enum StartupType {
        kUnknow,        // 未知类型
        kMainProcess,   // 主程序的application创建
        kMainActivity,  // 主程序的MainActivity创建
        kUnityProcess,  // Unity程序的application创建
    }

    public StartupType startupType;

    public ProcessStartupEvent(StartupType type) {
        this.startupType = type;
    }

    @Override
    public String toString() {
        return String.format("ProcessType = %d", startupType.ordinal());
    }
}
