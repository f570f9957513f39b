package com.baidu.voicerecognition.android;

/**
 * Marker for the objects and listeners handed to 1.x callers.
 */
public interface RecognitionCallback {
}
