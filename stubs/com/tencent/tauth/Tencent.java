package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth; not served by any registry). No QQ app is
 * here, so the run plays it.
 * <p>
 * Test hooks: {@link #installed} (false by default: a share fails at once with onError, code
 * {@link #ERROR_NOT_INSTALLED}); {@link #requests} lists every share handed to QQ (request code
 * 10103 for QQ, 10104 for Qzone, and the params). A handed-over share starts QQ for a result with
 * that request code; QQ answers through the activity's result, which the app passes to
 * {@link #onActivityResultData} (a test may also call it directly): RESULT_OK completes,
 * RESULT_CANCELED cancels, any other code is an error.
 */
public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;
    public static boolean installed;
    public static final List<Request> requests = new ArrayList<>();
    private static IUiListener pending;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10103, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10104, params, listener);
    }

    private void share(Activity activity, int requestCode, Bundle params, IUiListener listener) {
        if (!installed) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ not installed", null));
            return;
        }
        requests.add(new Request(requestCode, params));
        pending = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                .putExtras(params), requestCode);
    }

    /** 把 QQ 的结果交给 listener，为 null 时交给发起分享时的监听；没有待答的分享时返回 false */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = listener != null ? listener : pending;
        if (target == null || (requestCode != 10103 && requestCode != 10104)) {
            return false;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(new JSONObject());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(resultCode, "share failed", null));
        }
        return true;
    }

    public static void reset() {
        installed = false;
        requests.clear();
        pending = null;
    }

    /** 交给 QQ 的一次分享 */
    public static class Request {
        public final int requestCode;
        public final Bundle params;

        Request(int requestCode, Bundle params) {
            this.requestCode = requestCode;
            this.params = params;
        }
    }
}
