package com.baidu.voicerecognition.android;

/**
 * Stand-in for the speech SDK's native BV audio encoder (libBDVoiceRecognitionClient_MFE_V1_s2,
 * a device library): "encoding" copies the PCM unchanged.
 */
public class MJNI {

    public int bvEncoderInit() {
        return 0;
    }

    public int bvEncoderExit() {
        return 0;
    }

    public int pcm2bv(byte[] src, int srcLength, byte[] dst, int dstLength, int codeFormat, boolean last) {
        int count = Math.min(srcLength, dstLength);
        System.arraycopy(src, 0, dst, 0, count);
        return count;
    }
}
