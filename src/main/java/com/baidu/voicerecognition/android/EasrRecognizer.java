/*
 * Feeds 16-bit audio blocks to a native segmenter while copying them as little-endian bytes into a
 * CycleBuffer. Each block's native result updates a status code read through detect(): 0 silence,
 * 1 speech started, 2 speech ended, 3 error. setModelPath must come before init(), which builds
 * the buffer and reader and initializes the native side, and init() must precede sendData().
 * Buffered audio is handed out through getCallbackData() only after speech has started.
 */
package com.baidu.voicerecognition.android;

import com.baidu.speech.easr.EasrFactory;
import com.baidu.speech.easr.EasrNativeJniInterface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class EasrRecognizer implements VoiceDetector.MineContract {
    static EasrNativeJniInterface jni = EasrFactory.makeJni();

    private static String modelPath;

    public static void setModelPath(String modelPath) {
        EasrRecognizer.modelPath = modelPath;
    }

    CycleBuffer buffer;
    private CycleBuffer.Reader reader;
    boolean isSpeaking;
    boolean isSpeakOver;
    int byteCount;
    int status;

    /**
     * Each call replaces the buffer and reader, dropping previously stored audio.
     */
    public int init() {
        buffer = new CycleBuffer();
        reader = this.buffer.newReader();
        jni.AudioSegInitial(EasrRecognizer.modelPath, 0);
        return 0;
    }

    public int exit() {
        jni.AudioSegFree();
        return 0;
    }

    public int sendData(short[] pDataBuf, int iLen) {

        // iLen counts samples, so iLen * 2 bytes are taken from the converted array.
        buffer.write2(toBytes(pDataBuf, null, ByteOrder.LITTLE_ENDIAN), 0,
                iLen * 2);// short-bytes;

        // Tracks total bytes written, matching the buffer's write position.
        byteCount += iLen * 2;


        String result = EasrRecognizer.jni.AudioSegDetect(pDataBuf, iLen, false);
        // Expects at least two space-separated integers; other text makes parseInt or indexing
        // throw.
        String[] results = result.split(" ");


        int res0 = Integer.parseInt(results[0]);
        int res1 = Integer.parseInt(results[1]);

        if (res0 == -4) { // ERR
            status = 3;
        } else if (res0 < 0 && res1 < 0) {// silent
            status = 0;
        } else if (res0 >= 0 && res1 < 0) {// speaking
            if (!isSpeaking) {
                isSpeaking = true;
                status = 1;
                // On first speech onset the reader moves to byteCount - 32000, clamped at 0, so
                // earlier audio is returned too. isSpeaking is never reset, so this happens once.
                reader.setReadPos(Math.max(0, byteCount - 16000 * 2));
            }
        } else {// speech over
            // Status 2 is set once; later blocks of this kind leave status unchanged.
            if (!isSpeakOver) {
                isSpeakOver = true;
                status = 2;
            }
        }

        return 0;
    }

    public int getCallbackData(byte[] pDataBuf, int iLen) {
        // Returns 0 until speech begins, then reads from the reader's current position.
        return isSpeaking ? this.reader.read2(pDataBuf, 0, iLen) : 0;
    }

    public int detect() {
        return status;
    }

    /**
     * setParam, getParam and the mode setters below have no effect and return 0.
     */
    public int setParam(int iParameter, int iValue) {
        return 0;
    }

    public int getParam(int iParameter) {
        return 0;
    }

    @Override
    public int setEnergyMode(boolean isEnergy) {
        return 0;
    }

    @Override
    public void setLevel(int iLevel) {

    }

    public int getVadVersion() {
        return 0;
    }

    private static byte[] toBytes(short[] shorts, ByteBuffer buf,
            ByteOrder order) {
        int num = shorts.length;
        if (buf == null || buf.capacity() < num * 2) {
            // Callers pass null, so a new array of two bytes per sample is always allocated here.
            buf = ByteBuffer.allocate(shorts.length * 2);
        }
        ((Buffer) buf).clear();
        buf.order(order);
        for (int i = 0; i < num; ++i) {
            // Absolute putShort ignores the buffer position, so the clear above does not affect
            // placement.
            buf.putShort(i * 2, shorts[i]);
        }

        return buf.array();
    }

}
