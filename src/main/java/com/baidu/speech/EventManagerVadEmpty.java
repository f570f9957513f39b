package com.baidu.speech;

/**
 * The "touch" mode: no detection, all audio from the first frame to vad.stop is speech.
 */
public class EventManagerVadEmpty extends EventManagerVadModule {

    public EventManagerVadEmpty(String pref) {
        super(null, pref);
    }

    @Override
    protected boolean isSpeech(byte[] data, int offset, int length) {
        return true;
    }
}
