/*
 * Lets one listener receive a Params bundle of activity, mode and flag, forwarded by sendParams.
 */
package com.baidu.vrbrowser.unity.datasource;

import android.app.Activity;

public interface UnityParamsListener {
    void sendParams(Params params);

    public class Params {
        public Activity activity;
        public int mode;
        public boolean flag;
    }
}
