/*
 * Adapts the MineContract interface to an LJNI engine: init, exit, data input, callback data,
 * detection, setParam and version queries pass straight through to the matching lw methods and
 * return their results. getParam, setEnergyMode and setLevel have no engine counterpart and only
 * log a message, with the two int methods returning 0.
 */
package com.baidu.voicerecognition.android;

import android.util.Log;

class LwAdapter implements VoiceDetector.MineContract {

    /**
     * Each adapter owns its own engine instance, created when the adapter is constructed.
     */
    private LJNI engine = new LJNI();

    @Override
    public int init() {
        return engine.lwInit();
    }

    @Override
    public int exit() {
        return engine.lwExit();
    }

    @Override
    public int sendData(short[] pDataBuf, int iLen) {
        return engine.lwSendData(pDataBuf, iLen);
    }

    @Override
    public int getCallbackData(byte[] pDataBuf, int iLen) {
        return engine.lwGetCallbackData(pDataBuf, iLen);
    }

    @Override
    public int detect() {
        return engine.lwDetect();
    }

    @Override
    public int setParam(int iParameter, int iValue) {
        return engine.lwSetParam(iParameter, iValue);
    }

    @Override
    public int getParam(int iParameter) {
        Log.d("LW", "The method is invalid in MFE LIB");
        return 0;
    }

    @Override
    public int setEnergyMode(boolean isEnergy) {
        Log.d("LW", "The method is invalid in MFE LIB");
        return 0;
    }
    
    @Override
    public void setLevel(int iLevel) {

        Log.d("LW", "The method is invalid in MFE LIB");
    }

    @Override
    public int getVadVersion() {
        return engine.lwGetVADVersion();
    }

    public LwAdapter() {

    }
}
