package com.baidu.speech;

/**
 * Receives the events of an EventManager: a name such as "asr.finish", its JSON params and an
 * optional data slice.
 */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
