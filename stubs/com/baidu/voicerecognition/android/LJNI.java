package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the speech SDK's native voice detector (a device library): it keeps the audio it
 * is sent and calls a block speech (1) when its RMS is at least 300, else silence (0).
 */
public class LJNI {
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private int status;

    public int lwInit() {
        audio.reset();
        status = 0;
        return 0;
    }

    public int lwExit() {
        audio.reset();
        return 0;
    }

    public int lwSendData(short[] data, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] * data[i];
            audio.write(data[i] & 0xff);
            audio.write((data[i] >> 8) & 0xff);
        }
        status = length > 0 && Math.sqrt(sum / length) >= 300 ? 1 : 0;
        return 0;
    }

    public int lwGetCallbackData(byte[] buf, int length) {
        byte[] all = audio.toByteArray();
        int count = Math.min(length, all.length);
        System.arraycopy(all, 0, buf, 0, count);
        audio.reset();
        audio.write(all, count, all.length - count);
        return count;
    }

    public int lwDetect() {
        return status;
    }

    public int lwSetParam(int parameter, int value) {
        return 0;
    }

    public int lwGetVADVersion() {
        return 0;
    }
}
