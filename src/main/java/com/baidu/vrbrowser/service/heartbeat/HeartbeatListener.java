/*
 * Receives heartbeat results: onProcessDead is required, onProcessAlive defaults to nothing.
 */
package com.baidu.vrbrowser.service.heartbeat;

/**
 * 心跳包检测回调
 */
public abstract class HeartbeatListener {

    public abstract void onProcessDead();

    public void onProcessAlive() {

    }
}
