package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk; not served by any registry). No Weibo app
 * is here, so the run plays it.
 * <p>
 * Test hooks: {@link #installed} (false by default: Weibo reported as not installed, sendRequest
 * refuses); {@link #requests} lists every request sent while installed; {@link #answer} makes the
 * Intent with which Weibo answers a request, back to the activity that sent it (which takes it in
 * onNewIntent), and {@link IWeiboShareAPI#handleResponse} turns it into the response for the handler.
 */
public class WeiboShareSDK {
    public static boolean installed;
    public static final List<SendMultiMessageToWeiboRequest> requests = new ArrayList<>();
    /** the activity that sent each request: Weibo answers it */
    private static final Map<SendMultiMessageToWeiboRequest, ComponentName> senders = new IdentityHashMap<>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api();
    }

    /** Weibo's answer to request: errCode as in ShareResponse */
    public static Intent answer(SendMultiMessageToWeiboRequest request, int errCode) {
        return new Intent().setComponent(senders.get(request)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("weibo_err_code", errCode).putExtra("weibo_transaction", request.transaction);
    }

    public static void reset() {
        installed = false;
        requests.clear();
        senders.clear();
    }

    static class Api implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return installed;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (installed) {
                requests.add(request);
                senders.put(request, activity.getComponentName());
            }
            return installed;
        }

        @Override
        public boolean handleResponse(Intent intent, Response handler) {
            if (intent == null || !intent.hasExtra("weibo_err_code")) {
                return false;
            }
            ShareResponse response = new ShareResponse();
            response.errCode = intent.getIntExtra("weibo_err_code", ShareResponse.FAIL);
            response.transaction = intent.getStringExtra("weibo_transaction");
            handler.onResponse(response);
            return true;
        }
    }
}
