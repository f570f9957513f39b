/*
 * Runs a single third-party login in a SAPI web view and reports it to the caller as
 * RESULT_SUCCESS, or as RESULT_FAILED with the error code and message in extras. The social type
 * arrives as a serializable extra. Back navigation steps through web history before closing.
 */
package com.baidu.vrbrowser2d.ui.mine.login;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.utils.SapiWebViewUtils;

/**
 * 第三方社交登录页面
 */
public class SocialLoginActivity extends BaseActivity {
    public static final String EXTRA_SOCIAL_TYPE = "social_type";
    /**
     * Result codes read by LoginActivity; leaving through back or the finish callback keeps the
     * default canceled result, which LoginActivity does not act on.
     */
    public static final int RESULT_SUCCESS = 1001;
    public static final int RESULT_FAILED = 1002;
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_MSG = "result_msg";

    private SocialType socialType;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.layout_sapi_webview);
        socialType = (SocialType) getIntent().getSerializableExtra(EXTRA_SOCIAL_TYPE);
        if (socialType == null) {
            finish();
        }
        reportStartup();
    }

    protected void reportStartup() {
        final SapiWebView sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtils.setup(this, sapiWebView);

        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                // Back walks the web view's history first and closes the screen only from its
                // first page.
                if (sapiWebView.canGoBack()) {
                    sapiWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        sapiWebView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                SocialLoginActivity.this.setResult(RESULT_SUCCESS);
                finish();
            }

            @Override
            public void onFailed(int errorNo, String errorMsg) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_CODE, errorNo);
                intent.putExtra(EXTRA_RESULT_MSG, errorMsg);
                SocialLoginActivity.this.setResult(RESULT_FAILED, intent);
                finish();
            }
        });

        sapiWebView.loadSocialLogin(socialType, true);
    }
}
