package com.baidu.speech;

import android.content.Context;

/**
 * Makes the event manager for a name. Only "asr" (recognition sessions) is in this build; other
 * names give null. The caller's commands take the session's lock, as the modules' messages do, so
 * a cancel never interleaves with a message being handled.
 */
public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            return null;
        }
        final EventManagerAsr asr = new EventManagerAsr(context);
        return new EventManager() {
            @Override
            public void registerListener(EventListener listener) {
                asr.registerListener(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                asr.unregisterListener(listener);
            }

            @Override
            public void send(String name, String params, byte[] data, int offset, int length) {
                synchronized (asr) {
                    asr.send(name, params, data, offset, length);
                }
            }
        };
    }
}
