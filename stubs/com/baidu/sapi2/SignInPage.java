package com.baidu.sapi2;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stand-in for the sign-in service's web pages that a {@link SapiWebView} shows (login, social
 * login, WeChat sign-in, registration: {@code https://passport.example/sapi/<login|social|weixin|reg>?tpl=...},
 * the view's last loaded URL). No page runs here, so the run fills them.
 * <p>
 * Test hooks:
 * <ul>
 * <li>{@link #fill}: the user signs in on the page. The service sets the session
 * ({@link SapiAccountManager#getSession()}) and the BDUSS cookie, and the page sends its
 * "authSuccess" command, which calls the view's AuthorizationListener.onSuccess.</li>
 * <li>{@link #fail}: the service refuses the sign-in: AuthorizationListener.onFailed.</li>
 * <li>{@link #command}: the page sends any command ({@code {"action":..,"params":[..]}}) through
 * the view's JS prompt; the returned prompt result holds the answer
 * ({@code getStringResult()}, null until answered).</li>
 * </ul>
 */
public class SignInPage {

    public static void fill(SapiWebView view, String bduss, String uid, String displayname) {
        SapiAccount account = new SapiAccount();
        account.bduss = bduss;
        account.uid = uid;
        account.displayname = displayname;
        SapiAccountManager.getInstance().setSession(account);
        SapiWebView.access$9700(view, view.getContext(), bduss);
        command(view, "authSuccess");
    }

    public static void fail(SapiWebView view, int errorNo, String errorMsg) {
        view.K.onFailed(errorNo, errorMsg);
    }

    public static JsPromptResult command(SapiWebView view, String action, String... params) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        try {
            String message = new JSONObject().put("action", action)
                    .put("params", new JSONArray(Arrays.asList(params))).toString();
            view.getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }
}
