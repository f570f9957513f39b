package com.baidu.speech;

/**
 * A module driven by named commands with JSON params; it answers through its listeners.
 */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
