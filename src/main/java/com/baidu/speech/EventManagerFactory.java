package com.baidu.speech;

import android.content.Context;

/**
 * Makes the event manager for a name. Only "asr" (recognition sessions) is in this build; other
 * names give null.
 */
public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new EventManagerAsr(context);
        }
        return null;
    }
}
