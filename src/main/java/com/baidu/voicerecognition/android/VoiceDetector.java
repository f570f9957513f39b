package com.baidu.voicerecognition.android;

/**
 * Holds the contract of the voice activity detectors (LwAdapter, EasrRecognizer).
 */
public final class VoiceDetector {

    interface MineContract {
        int init();

        int exit();

        int sendData(short[] pDataBuf, int iLen);

        int getCallbackData(byte[] pDataBuf, int iLen);

        /**
         * 0 silence, 1 speech begun, 2 speech over, 3 error.
         */
        int detect();

        int setParam(int iParameter, int iValue);

        int getParam(int iParameter);

        int setEnergyMode(boolean isEnergy);

        void setLevel(int iLevel);

        int getVadVersion();
    }
}
