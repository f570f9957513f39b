package com.baidu.vrbrowser.service.messenger;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * IPC连接状态回调
 */
public abstract class ServiceConnectionCallback {

    /**
     * 已连接到服务
     */
    public abstract void onConnected(ComponentName className, IBinder iBinder);

    /**
     * 已断开到服务
     */
    public void onDisconnected(ComponentName className) {
    }

}
