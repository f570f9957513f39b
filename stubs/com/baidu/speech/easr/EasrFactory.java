package com.baidu.speech.easr;

/**
 * Stand-in for the offline engine's native loader (a device library): makes the stand-in
 * segmenter.
 */
public class EasrFactory {

    public static EasrNativeJniInterface makeJni() {
        return new EasrNativeJniInterface();
    }
}
