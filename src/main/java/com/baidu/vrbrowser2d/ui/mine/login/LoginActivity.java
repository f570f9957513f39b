/*
 * Hosts the account login web page and turns its outcome into a result for the caller. One
 * listener handles both the web view's outcome and results coming back from the social login
 * screen; it shows a toast, posts a statistics event and finishes. When opened from the account
 * center, success returns the session's bduss extra with RESULT_OK and failure returns
 * RESULT_CANCELED. WeChat hands off to a separate activity and closes this one, while other social
 * types run in SocialLoginActivity for a result.
 */
package com.baidu.vrbrowser2d.ui.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.wxapi.WXEntryActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.utils.SapiWebViewUtils;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key holding the launch source, compared with FROM_ACCOUNT_CENTER.
     */
    public static final String EXTRA_FROM_ACCOUNT_CENTER = "extra_from_account_center";
    public static final int FROM_ACCOUNT_CENTER = 1;
    private static final int REQUEST_SOCIAL_LOGIN = 1001;

    private SapiWebView sapiWebView;
    /**
     * Set to -1 when the extra is missing, so no explicit result is set for callers other than the
     * account center.
     */
    private int launchFrom;
    private final AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareSuccessEvent(true));
            // Announces the logged-in state before finishing so listeners are updated even if no
            // result is returned.
            UserManager.getInstance().notifyLoginChanged(true);
            if (launchFrom == FROM_ACCOUNT_CENTER) {
                final SapiAccount account = SapiAccountManager.getInstance().getSession();
                final Intent intent = new Intent();
                intent.putExtra("bduss", account.bduss);
                LoginActivity.this.setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void onFailed(int errorNo, String errorMsg) {
            if (launchFrom == FROM_ACCOUNT_CENTER) {
                LoginActivity.this.setResult(Activity.RESULT_CANCELED);
            }
            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareSuccessEvent(false));
            Toast.makeText(LoginActivity.this, String.format("登录失败(%d:%s)", errorNo, errorMsg), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            return false;
        }
    };

    @Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.layout_sapi_webview);
		// Reads the launch source and wires the web view; it must follow setContentView so the
		// view can be found.
		reportStartup();
	}

    protected void reportStartup() {
        // 拉起activity的原因
        launchFrom = getIntent().getIntExtra(EXTRA_FROM_ACCOUNT_CENTER, -1);

        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtils.setup(this, sapiWebView);
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                LoginActivity.this.finish();
            }
        });

        sapiWebView.setAuthorizationListener(authorizationListener);

        sapiWebView.setSocialLoginHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // WeChat goes through WXEntryActivity, which is given this component; this screen
                // closes at once, so that flow does not come back through onActivityResult.
                if (msg.what == SocialType.WEIXIN.getType()) {
                    Intent intent = new Intent(LoginActivity.this, WXEntryActivity.class);
                    intent.putExtra("extra_load_weixin", true);
                    intent.putExtra("extra_login_component", getComponentName());

                    startActivity(intent);
                    // 关闭登录页
                    finish();
                } else {
                    // Other social types come back as RESULT_SUCCESS, or RESULT_FAILED with code
                    // and message extras, handled in onActivityResult.
                    Intent intent = new Intent(LoginActivity.this, SocialLoginActivity.class);
                    intent.putExtra(SocialLoginActivity.EXTRA_SOCIAL_TYPE, SocialType.getSocialType(msg.what));
                    startActivityForResult(intent, REQUEST_SOCIAL_LOGIN);
                }
            }
        });

        // 加载登录页，并显示社会化登录入口
        sapiWebView.loadLogin(1, Collections.singletonList(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view sees every result first; only then are social results mapped onto the
        // shared listener.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SOCIAL_LOGIN) {
            if (resultCode == SocialLoginActivity.RESULT_SUCCESS) {
                authorizationListener.onSuccess();
            }
            if (resultCode == SocialLoginActivity.RESULT_FAILED) {
                // Falls back to -100 when the code extra is absent.
                authorizationListener.onFailed(data.getIntExtra(SocialLoginActivity.EXTRA_RESULT_CODE, -100),
                        data.getStringExtra(SocialLoginActivity.EXTRA_RESULT_MSG));
            }
        }
    }
}
