/*
 * Tracks one session between vad.start and the first vad.finish or cancel; the finished flag makes
 * data, stop and a second endpoint do nothing afterwards.
 */
package com.baidu.speech;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Energy voice activity detection. Audio is dropped until a frame is loud enough; then vad.begin
 * (sentence 0) and every frame as vad.data follow, until "vad.endpoint-timeout" ms of quiet
 * audio (0: never) or vad.stop give vad.end and vad.finish. vad.cancel ends silently.
 */
public class EventManagerVadModule extends EventManagerSubModuleBase {
    /**
     * RMS of 16-bit samples above which a frame counts as speech.
     */
    private static final float SPEECH_POWER = 300;

    private final EventContext context;
    private final String pref;
    private boolean begun;
    private boolean finished;
    private int endpointBytes;
    private int quietBytes;

    public EventManagerVadModule(EventContext context, String pref) {
        this.context = context;
        this.pref = pref;
    }

    /**
     * computePower reads from index 0, so a slice at a nonzero offset is copied out first.
     */
    protected boolean isSpeech(byte[] data, int offset, int length) {
        byte[] frame = data;
        if (offset != 0) {
            frame = new byte[length];
            System.arraycopy(data, offset, frame, 0, length);
        }
        return context.computePower(frame, length) >= SPEECH_POWER;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ((pref + ".start").equals(name)) {
            JSONObject json;
            try {
                json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            } catch (Exception e) {
                json = new JSONObject();
            }
            int sample = json.optInt("sample", 16000);
            // Milliseconds become bytes of 16-bit audio: 800 ms at 16000 Hz gives 800 * 16000 * 2
            // / 1000 = 25600.
            endpointBytes = json.optInt("vad.endpoint-timeout", 0) * sample * 2 / 1000;
            begun = false;
            finished = false;
            quietBytes = 0;
        } else if ((pref + ".data").equals(name) && !finished) {
            boolean speech = isSpeech(data, offset, length);
            // Quiet frames before speech are dropped and do not count towards the endpoint.
            if (!begun) {
                if (!speech) {
                    return;
                }
                begun = true;
                post(pref + ".begin", new JSONObject(Collections.singletonMap("sentence-id", 0)).toString(), null, 0, 0);
            }
            post(pref + ".data", null, data, offset, length);
            // Any loud frame resets the quiet count, so only consecutive quiet audio ends the
            // sentence.
            quietBytes = speech ? 0 : quietBytes + length;
            if (endpointBytes > 0 && quietBytes >= endpointBytes) {
                finish();
            }
        } else if ((pref + ".stop").equals(name) && !finished) {
            finish();
        } else if ((pref + ".cancel").equals(name)) {
            // Cancel marks the session finished but posts nothing.
            finished = true;
        }
    }

    private void finish() {
        finished = true;
        // A stop before any speech gives vad.finish alone, with no vad.end.
        if (begun) {
            post(pref + ".end", null, null, 0, 0);
        }
        post(pref + ".finish", null, null, 0, 0);
    }
}
