package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk; not served by any registry). No Weibo app
 * is here, so the run plays it.
 * <p>
 * Test hooks: {@link #installed} (false by default: Weibo reported as not installed, sendRequest
 * refuses); {@link #requests} lists every request sent while installed. The app registers no
 * Weibo response handler, so nothing answers a request.
 */
public class WeiboShareSDK {
    public static boolean installed;
    public static final List<SendMultiMessageToWeiboRequest> requests = new ArrayList<>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api();
    }

    public static void reset() {
        installed = false;
        requests.clear();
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
            }
            return installed;
        }
    }
}
