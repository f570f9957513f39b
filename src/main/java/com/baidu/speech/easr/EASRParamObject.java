/*
 * Holds one parameter value as an int, float or string; each constructor first sets all three
 * fields to the defaults -1, -1.0f and an empty string, then stores only its own argument.
 */
package com.baidu.speech.easr;

import com.baidu.voicerecognition.android.r;

public class EASRParamObject implements r {
    public int intValue;
    public float floatValue;
    public String stringValue;

    public EASRParamObject(int intValue) {
        this.intValue = -1;
        this.floatValue = -1.0f;
        this.stringValue = "";
        this.intValue = intValue;
    }

    public EASRParamObject(String stringValue) {
        this.intValue = -1;
        this.floatValue = -1.0f;
        this.stringValue = "";
        this.stringValue = stringValue;
    }

    public EASRParamObject(float floatValue) {
        this.intValue = -1;
        this.floatValue = -1.0f;
        this.stringValue = "";
        this.floatValue = floatValue;
    }
}
