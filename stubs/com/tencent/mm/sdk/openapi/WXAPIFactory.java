package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk; not served by any registry). No WeChat app
 * is here, so the run plays it.
 * <p>
 * Test hooks: {@link #installed} (false by default: WeChat reported as not installed, sendReq
 * refuses); {@link #requests} lists every request sent while installed; {@link #answer} makes the
 * Intent with which WeChat answers a request, addressed as WeChat addresses it, to the sending app's
 * {@code <package>.wxapi.WXEntryActivity}, and {@link IWXAPI#handleIntent} turns it into the response
 * for the handler.
 */
public class WXAPIFactory {
    public static boolean installed;
    public static final List<BaseReq> requests = new ArrayList<>();
    /** package of the app that made the API: WeChat answers it */
    private static String appPackage;

    public static IWXAPI createWXAPI(Context context, String appId) {
        appPackage = context.getPackageName();
        return new Api();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }

    /** WeChat's answer to req: errCode as in BaseResp.ErrCode, code is the auth code of a SendAuth.Req */
    public static Intent answer(BaseReq req, int errCode, String code) {
        Intent intent = new Intent().setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity");
        intent.putExtra("wx_type", req.getType());
        intent.putExtra("wx_err_code", errCode);
        intent.putExtra("wx_transaction", req.transaction);
        intent.putExtra("wx_code", code);
        if (req instanceof SendAuth.Req) {
            intent.putExtra("wx_state", ((SendAuth.Req) req).state);
        }
        return intent;
    }

    public static void reset() {
        installed = false;
        requests.clear();
    }

    static class Api implements IWXAPI {
        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (installed) {
                requests.add(req);
            }
            return installed;
        }

        /** 不是微信回来的 Intent 返回 false */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_type")) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra("wx_type", 0) == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra("wx_err_code", 0);
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
