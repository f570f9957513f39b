/*
 * Carries no data; its arrival alone signals a changed network type.
 */
package com.baidu.vrbrowser.utils.d;

/**
 * EventBus对应的事件
 *
 */
public class NetworkChangedEvent {
    public NetworkChangedEvent() {}
}
