/*
 * Contract shared by the local, client and service messengers: connect, disconnect, report state,
 * send one UnityEvent.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;

import com.baidu.vrbrowser.service.event.UnityEvent;

public interface IMessenger {

    /**
     * 建立通信
     */
    boolean init(Context context);

    /**
     * 断开通信
     */
    void release();

    /**
     * 是否准备好发送消息了
     */
    boolean isReady();

    /**
     * 是否连接服务
     */
    boolean isConnected();

    /**
     * 发送数据
     */
    void send2(UnityEvent event);

}
