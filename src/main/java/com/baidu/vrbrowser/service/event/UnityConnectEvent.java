/*
 * Holds one public, mutable Reason value, and the enum names the main process and main service
 * states.
 */
package com.baidu.vrbrowser.service.event;

public class UnityConnectEvent {

    public enum Reason {
        kMainProcessRunning,

        kMainProcessRerunning,

        kMainProcessDeaded,

        kMainServiceBindFailed,

        kMainServiceConnected,

        kMainServiceDisconnected;
    }

    public Reason reason;
}
