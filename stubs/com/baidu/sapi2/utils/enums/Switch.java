package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the sign-in SDK's on/off option.
 */
public enum Switch {
    ON, OFF
}
