/*
 * Holds push-notification timing values and the push server address as one lazily created shared
 * instance. The constructor fixes the time unit and day length once from
 * SupplyHelper.isLegacySupply(), while getBVRPNsDomain repeats that check on every call.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import com.baidu.vrbrowser.utils.SupplyHelper;

public class BVRPNsConfig {

    private int timeUnit;
    private int millisecondPerDay;

    private String mBVRPNsDomain = "https://push.example/";

    private String mBVRPNsDomainTest = "http://push-test.example:8195/";

    private BVRPNsConfig() {
        // The legacy branch shortens both values: a 10000 ms unit and a 60000 ms day, against
        // 60000 ms and 86400000 ms otherwise.
        if (SupplyHelper.isLegacySupply()) {
            timeUnit = 10 * 1000;
            millisecondPerDay = 1 * 60 * 1000;
        } else {
            timeUnit = 60 * 1000;   //一分钟
            millisecondPerDay = 24 * 60 * 60 * 1000;
        }
    }

    public static BVRPNsConfig getInstance() {
        // Building the instance under mLocker stops two first callers from each creating one.
        synchronized (mLocker) {
            if (sInstance == null) {
                sInstance = new BVRPNsConfig();
            }
            return sInstance;
        }
    }

    public int getBVRPNsTimeUnit() {
        return timeUnit;
    }

    public int getBVRPNsMillisecondPerDay() {
        return millisecondPerDay;
    }

    public String getBVRPNsDomain() {
        if (SupplyHelper.isLegacySupply()) {
            return mBVRPNsDomainTest;
        } else {
            return mBVRPNsDomain;
        }
    }


    private static BVRPNsConfig sInstance = null;
    private static final Object mLocker = new Object();

}
