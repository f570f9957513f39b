/*
 * Receives the result codes, int arrays, text and bytes relayed by the manager.
 */
package com.baidu.sw.eagleeyes;

public interface EagleCallback {
    void callback(int result);

    void inform(int[] data);

    void passmsg(String msg);

    void receive(byte[] data);
}
