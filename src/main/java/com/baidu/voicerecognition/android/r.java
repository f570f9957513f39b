package com.baidu.voicerecognition.android;

/**
 * Marker for the SDK's parameter objects.
 */
public interface r {
}
