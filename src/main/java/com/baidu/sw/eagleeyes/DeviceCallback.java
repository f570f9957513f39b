/*
 * Receives device output as raw bytes, int arrays, result codes or text.
 */
package com.baidu.sw.eagleeyes;

public interface DeviceCallback {
    void onData(byte[] data);

    void onInform(int[] data);

    void onInstruction(int result);

    void onString(String str);
}
