package com.baidu.sw.eagleeyes;

import android.content.Context;

/**
 * A module EagleEyesMgr loads by class name (voice, capture); it takes the numeric commands.
 */
public interface Device {
    void start(Context context);

    void stop();

    void sendCmd(int message);

    void sendWithInt(int msg, int value);

    void sendWithMsg(int msg, String value);
}
