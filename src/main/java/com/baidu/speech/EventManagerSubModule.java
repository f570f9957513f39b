package com.baidu.speech;

/**
 * A part of a session (mic, vad, dec). It sends its events to its owner; with no owner they are
 * dropped.
 */
public interface EventManagerSubModule extends EventManager {
    void setOwner(EventManager owner);
}
