package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

/**
 * Stand-in for the sign-in SDK's user-info callback.
 */
public interface GetUserInfoCallback {
    void onStart();

    void onFinish();

    void onBdussExpired(GetUserInfoResult result);

    void onSuccess(GetUserInfoResult result);

    void onFailure(GetUserInfoResult result);
}
