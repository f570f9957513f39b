/*
 * Runs the WeChat callback screen for account authorization and sharing. When launched with
 * EXTRA_LOAD_WEIXIN, it stores the business type and a return component in static fields and has
 * the SapiWebView start WeChat SSO. WeChat later delivers its result through onCreate or
 * onNewIntent into handleIntent, which calls onResp. A successful authorization either goes out as
 * a WX_LOGIN_ACTION broadcast (binding) or back into the web view (login), whose
 * AuthorizationListener then closes the screen. Share results become a statistics event on
 * EventBus, and every other outcome ends in finish().
 */
package com.baidu.vrbrowser.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;
import com.baidu.vrbrowser2d.utils.SapiWebViewUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String WX_LOGIN_ACTION = "com.baidu.sapi2.action.wxlogin";

    public static final String EXTRA_BUSINESS_FROM = "extra_business_from";
    public static final int BUSINESS_BIND = 1;      //微信关联业务
    public static final int BUSINESS_LOGIN = 2;     //微信登录业务

    public static final String EXTRA_WEIXIN_BIND_URL = "extra_weixin_bind_url";

    public static final String EXTRA_LOAD_WEIXIN = "extra_load_weixin";                 // 是否启动微信授权
    public static final String EXTRA_LOGIN_COMPONENT = "extra_login_component";         // 微信授权时需要返回的界面

    /**
     * Static so that values stored by the launching instance can still be read by whichever
     * instance receives WeChat's response; loginComponent is restarted on login failure or
     * cancellation.
     */
    private static ComponentName loginComponent;
    private static int businessFrom;

    /**
     * State and code from the last successful SendAuth response, passed on to either the broadcast
     * or the web view.
     */
    private static String wxState;
    private static String wxCode;

    private IWXAPI wxApi;
    private SapiWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);

        // The WeChat app ID is read from the SAPI configuration, so SapiAccountManager must
        // already be initialized; VRApplication does this in the main process.
        wxApi = WXAPIFactory.createWXAPI(this, SapiAccountManager.getInstance().getSapiConfiguration().wxAppID, false);
        // Runs before the web view callbacks are attached and before businessFrom is reassigned
        // below, so a response dispatched during this call sees the business type stored by an
        // earlier launch.
        wxApi.handleIntent(getIntent(), this);

        SapiWebViewUtils.setup(this, webView);
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                finish();
            }
        });
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

            @Override
            public void onFinish() {
                finish();
            }
        });
        webView.setWeixinHandler(new SapiWebView.WeixinHandler() {
            @Override
            public void handleNotInstall() {
                Toast.makeText(WXEntryActivity.this, "微信未安装", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void handleServerError(String productLine) {
                Toast.makeText(WXEntryActivity.this, "服务错误", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        webView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailed(int resultCode, String resultMsg) {
                // For example, code 5 with message "x" shows 登录失败(5:x); it then returns to the
                // stored login screen if one was accepted.
                Toast.makeText(WXEntryActivity.this, String.format("登录失败(%d:%s)", resultCode, resultMsg), Toast.LENGTH_SHORT).show();
                if (loginComponent != null) {
                    Intent intent = new Intent();
                    intent.setComponent(WXEntryActivity.loginComponent);
                    startActivity(intent);
                }
                finish();
            }
        });

        // A missing extra yields -1, which is not BUSINESS_BIND, so onResp treats it as login.
        WXEntryActivity.businessFrom = getIntent().getIntExtra(EXTRA_BUSINESS_FROM, -1);

        if (getIntent().getBooleanExtra(EXTRA_LOAD_WEIXIN, false)) {
            Parcelable component = getIntent().getParcelableExtra(EXTRA_LOGIN_COMPONENT);
            // The component is kept only if it is a ComponentName inside this app's own package;
            // anything else becomes null, so no outside activity is started on failure.
            loginComponent = (component instanceof ComponentName
                    && getPackageName().equals(((ComponentName) component).getPackageName()))
                    ? (ComponentName) component : null;
            if (businessFrom == BUSINESS_BIND) {
                String weixinBindUrl = getIntent().getStringExtra(EXTRA_WEIXIN_BIND_URL);
                // Binding passes the bind URL from the intent; any other business value uses the
                // plain SSO login.
                webView.loadWeixinSSOLogin(true, weixinBindUrl);
            } else {
                webView.loadWeixinSSOLogin();
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the newly delivered WeChat
        // response.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The cast to SendAuth.Resp below holds only on this type-1 branch.
        if (1 == baseResp.getType()) { // 微信授权
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) { //成功
                wxState = ((SendAuth.Resp) baseResp).state;
                wxCode = ((SendAuth.Resp) baseResp).code;
                if (businessFrom == BUSINESS_BIND) { //关联业务
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("wx_state", wxState);
                    bundle.putString("wx_code", wxCode);
                    intent.putExtras(bundle);
                    intent.setAction(WX_LOGIN_ACTION);
                    sendBroadcast(intent);
                    finish();
                } else { //登录业务
                    // The activity stays open here until the AuthorizationListener above reports
                    // success or failure and calls finish().
                    webView.weixinSSOLogin(wxCode, wxState);
                }

            } else {
                // Any non-OK code, including user cancel, returns to the stored login screen and
                // marks a binding flow as cancelled.
                if (loginComponent != null) {
                    Intent intent = new Intent();
                    intent.setComponent(WXEntryActivity.loginComponent);
                    startActivity(intent);
                }
                if (businessFrom == BUSINESS_BIND) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        } else if (2 == baseResp.getType()) {
            //分享结果
            LoginShareStatisticEvent.ShareResult shareResult = ShareResultHelper.getInstance().answer(
                    BaseResp.ErrCode.ERR_OK == baseResp.errCode, BaseResp.ErrCode.ERR_USER_CANCEL == baseResp.errCode);
            // ShareResultHelper maps the two flags (success, user cancel) to a share result, which
            // is posted together with the response's transaction id.
            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareResultEvent(baseResp.transaction, shareResult));

            if (businessFrom == BUSINESS_BIND) {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            // Other response types only close the screen and report cancellation to a binding
            // caller.
            if (businessFrom == BUSINESS_BIND) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
