/*
 * Receives raw Message objects; UnityResponseMessenger registers one with MessengerService.
 */
package com.baidu.vrbrowser.service.messenger;

import android.os.Message;

/**
 * IPC通信接收回调
 */
public abstract class MessageCallback {

    public abstract void handleMessage(Message msg);

}
