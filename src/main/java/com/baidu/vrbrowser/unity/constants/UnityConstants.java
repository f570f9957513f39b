/*
 * Holds a shared integer constant whose default value is zero.
 */
package com.baidu.vrbrowser.unity.constants;

public interface UnityConstants {
    int DEFAULT_VALUE = 0;
}
