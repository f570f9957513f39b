package com.baidu.mobstat;

/**
 * Stand-in for the mobile statistics SDK's log sending strategies (not served by any registry).
 */
public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
