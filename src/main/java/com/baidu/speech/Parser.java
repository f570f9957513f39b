package com.baidu.speech;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a decoder server answer: {"err_no":0, "idx":n, "result":{"word":[...]}}. A negative idx
 * answers the last packet and carries the final result; words on other packets are a running
 * result; no words is an acknowledgement. A last packet without words throws (no match).
 */
public class Parser {

    public Results.Result parse(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        int errNo = json.optInt("err_no", 0);
        if (errNo != 0) {
            throw new Exception("server error,reason: " + errNo + ", " + json.optString("err_msg"));
        }
        JSONObject result = json.optJSONObject("result");
        JSONArray word = result == null ? null : result.optJSONArray("word");
        Results.Result r;
        if (json.optInt("idx") < 0) {
            if (word == null || word.length() == 0) {
                throw new Exception("no words in the final result");
            }
            r = new Results.FinalResult();
        } else if (word != null && word.length() > 0) {
            r = new Results.RunningResult();
        } else {
            r = new Results.Result();
        }
        for (int i = 0; word != null && i < word.length(); i++) {
            r.words.add(word.getString(i));
        }
        return r;
    }

    public static Bundle convertToBundler(Results.Result result) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("results_recognition", result.words);
        return bundle;
    }
}
