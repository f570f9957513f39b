package com.baidu.sapi2.passhost.pluginsdk.service;

/**
 * Stand-in for the sign-in SDK's event centre service: only the result phases of an event.
 */
public interface IEventCenterService {

    class EventResult {
        public enum PHASE {
            SUCCESS, FAILURE
        }
    }
}
