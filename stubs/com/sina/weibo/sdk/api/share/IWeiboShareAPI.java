package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's share API; made by {@link WeiboShareSDK}, which says how it behaves.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Hands Weibo's answer in intent to handler; false when the intent is not one */
    boolean handleResponse(Intent intent, Response handler);

    /** Receives Weibo's answer to a request */
    interface Response {
        void onResponse(ShareResponse response);
    }
}
