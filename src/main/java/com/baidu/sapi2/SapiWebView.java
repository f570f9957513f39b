/*
 * Hosts the login service's pages and acts as their command channel. The constructor reads the SDK
 * configuration, enables JavaScript, installs PromptClient and registers one interpreter per
 * action name. PromptClient accepts a prompt only if its message parses as a command and the page
 * has the login service's scheme and authority. It stores the prompt in aJ and returns the
 * interpreter's answer at once. The exception is an action in ANSWERED_LATER whose interpreter
 * returns null, which leaves the prompt open for a later answer. Public load methods build their
 * URLs with page, and the host supplies callbacks and handlers through setters.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.SocialType;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录 SDK 的网页视图：加载登录服务的页面，页面通过 prompt 发来命令
 * {"action":"名字","params":["参数",...]}，由 SapiWebView$5 … $27 解释，答复经 {@link #aJ} 回给页面。
 * 此类不能声明匿名类：javac 给匿名类的名字 SapiWebView$1… 会和那些解释器重名。
 */
public class SapiWebView extends WebView {
    public static final String EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN = "showSocialLogin";
    /** 稍后才经 aJ 答复页面的命令 */
    static final List<String> ANSWERED_LATER = Arrays.asList("datePicker", "pickImage",
            "biometricsIdentify", "biometricsIdentifyWithRealName", "biometricsIdentifyWithToken");

    final Map<String, AbstractInterpreter> interpreters = new HashMap<>();
    /**
     * Taken from the account manager at construction; page and the Weixin calls read its tpl and
     * wxAppID.
     */
    SapiConfiguration I;
    /**
     * setAuthorizationListener sets K and ao to the same listener.
     */
    AuthorizationListener K;
    FastRegHandler O;
    OtherLoginHandler W;
    /** 社会化登录：Message.what 为 SocialType 的编号 */
    Handler aa;
    LoadExternalWebViewCallback ab;
    PickPhotoCallback ad;
    PhoneNumberExistCallback ag;
    TitleChangeCallback ai;
    BiometricsIdentifyCallback aj;
    CoverWebBdussCallback ak;
    SwitchAccountCallback al;
    BdussChangeCallback am;
    LeftBtnVisibleCallback an;
    AuthorizationListener ao;
    /**
     * The handler and runnable for the page's delayed callback; finish and access$9800 cancel it
     * by removing aA.
     */
    final SmsHandler az = new SmsHandler();
    final Runnable aA = new SmsTimeout();
    OnBackCallback aG;
    OnFinishCallback aI;
    /** 当前命令的 prompt，异步命令在结果到来时答复它 */
    JsPromptResult aJ;
    String aM;
    int aN;
    WeixinHandler weixinHandler;

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        I = SapiAccountManager.getInstance().getSapiConfiguration();
        getSettings().setJavaScriptEnabled(true);
        // PromptClient depends on JavaScript being enabled above, because commands arrive through
        // prompt calls in page script.
        setWebChromeClient(new PromptClient());
        // Keys are the action strings the page sends. Registering a key again replaces its
        // interpreter, and unknown actions are answered with an empty string.
        interpreters.put("otherLogin", new SapiWebView$5(this));
        interpreters.put("phoneNumberExist", new SapiWebView$6(this));
        interpreters.put("finish", new SapiWebView$7(this));
        interpreters.put("fastReg", new SapiWebView$9(this));
        interpreters.put("forgetPwd", new SapiWebView$10(this));
        interpreters.put("delayedCallback", new SapiWebView$11(this));
        interpreters.put("back", new SapiWebView$12(this));
        interpreters.put("presetPhoneNumber", new SapiWebView$13(this));
        interpreters.put("datePicker", new SapiWebView$15(this));
        interpreters.put("loadExternalWebview", new SapiWebView$16(this));
        interpreters.put("pickImage", new SapiWebView$17(this));
        interpreters.put("bdussChanged", new SapiWebView$18(this));
        interpreters.put("switchAccount", new SapiWebView$19(this));
        interpreters.put("weixinSSO", new SapiWebView$20(this));
        interpreters.put("titleChange", new SapiWebView$21(this));
        interpreters.put("biometricsIdentify", new SapiWebView$22(this));
        interpreters.put("biometricsIdentifyWithRealName", new SapiWebView$23(this));
        interpreters.put("biometricsIdentifyWithToken", new SapiWebView$24(this));
        interpreters.put("leftBtnVisible", new SapiWebView$25(this));
        interpreters.put("authSuccess", new SapiWebView$26(this));
        interpreters.put("coverWebBduss", new SapiWebView$27(this));
    }

    public void setOnBackCallback(OnBackCallback callback) {
        aG = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        aI = callback;
    }

    /** 登录成功、失败和“忘记密码”都交给这一个监听 */
    public void setAuthorizationListener(AuthorizationListener listener) {
        K = listener;
        ao = listener;
    }

    public void setSocialLoginHandler(Handler handler) {
        aa = handler;
    }

    public void setWeixinHandler(WeixinHandler handler) {
        weixinHandler = handler;
    }

    /** 加载登录页，extras 里的每个开关作为参数带上 */
    public void loadLogin(int type, List<String> extras) {
        // page already ends with a tpl query, so each addition starts with '&'. Type 2 with extras
        // [a] gives page("login") + "&type=2&a=1". extras must be non-null; an empty list adds
        // nothing.
        StringBuilder url = new StringBuilder(page("login")).append("&type=").append(type);
        for (String extra : extras) {
            url.append('&').append(Uri.encode(extra)).append("=1");
        }
        loadUrl(url.toString());
    }

    /** 加载某个社会化账号的授权登录页 */
    public void loadSocialLogin(SocialType socialType, boolean showLoading) {
        loadUrl(page("social") + "&type=" + socialType.getType());
    }

    public void loadWeixinSSOLogin() {
        loadWeixinSSOLogin(false, null);
    }

    /** 请微信授权；关联时同时显示 bindUrl 页。微信未安装时交给 WeixinHandler */
    public void loadWeixinSSOLogin(boolean bind, String bindUrl) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), I.wxAppID);
        // When Weixin is not installed the method returns early, and without a WeixinHandler
        // nothing else happens.
        if (!wxApi.isWXAppInstalled()) {
            if (weixinHandler != null) {
                weixinHandler.handleNotInstall();
            }
            return;
        }
        if (bind) {
            // The bind page is loaded before the authorization request is sent.
            loadUrl(bindUrl);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is the current time in milliseconds, as text; weixinSSOLogin expects it back and
        // encodes it into the URL.
        req.state = String.valueOf(System.currentTimeMillis());
        wxApi.sendReq(req);
    }

    /** 微信授权后，用 code 和 state 在登录服务完成登录 */
    public void weixinSSOLogin(String code, String state) {
        // Both values are URL-encoded, so special characters cannot break the query.
        loadUrl(page("weixin") + "&code=" + Uri.encode(code) + "&state=" + Uri.encode(state));
    }

    /** 本视图不启动别的页面，没有要取的结果 */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    void loadFastReg() {
        loadUrl(page("reg"));
    }

    /** 登录服务上名为 name 的页面 */
    String page(String name) {
        // With tpl "a b" and name "reg" this gives the passport URL + "/sapi/reg?tpl=a%20b".
        return SapiUtils.getPassportUrl() + "/sapi/" + name + "?tpl=" + Uri.encode(I.tpl);
    }

    /** 页面结束：停掉待发的延时回调 */
    void finish() {
        // Cancels only the pending delayed callback; the page itself stays loaded.
        az.removeCallbacks(aA);
    }

    /** 本机号码，读不到时为空串 */
    String j() {
        try {
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can return null, or throw SecurityException without the phone
            // permission; both cases give an empty string.
            String number = manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            L.e(e);
            return "";
        }
    }

    /** 页面的 BDUSS 变了而应用没处理：与页面不一致的本地登录态作废 */
    void l() {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // Without a session there is nothing to compare, so there is no logout; equal values also
        // leave the session alone.
        if (session != null && !SapiUtils.getCookieBduss().equals(session.bduss)) {
            SapiAccountManager.getInstance().logout();
        }
    }

    /** 把 BDUSS 写进登录服务域名的 cookie */
    static void access$9700(SapiWebView view, Context context, String bduss) {
        // Sets only the BDUSS name and value, with no other attributes, on the login service URL.
        CookieManager.getInstance().setCookie(SapiUtils.getPassportUrl(), "BDUSS=" + bduss);
    }

    /** 取消 handler 上待发的延时回调 */
    static void access$9800(SapiWebView view, SmsHandler handler) {
        handler.removeCallbacks(view.aA);
    }

    /** 页面的返回键：有回调交给回调，否则在历史里后退 */
    static void access$9900(SapiWebView view, OnBackCallback callback) {
        // A host callback takes priority over history; with neither, the back command does
        // nothing.
        if (callback != null) {
            callback.onBack();
        } else if (view.canGoBack()) {
            view.goBack();
        }
    }

    static void access$10000(SapiWebView view, OnFinishCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** 收下页面的 prompt 命令并交给对应的解释器 */
    class PromptClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Command command = Command.parse(message);
            // Returning false leaves the prompt to the WebView's default handling, so ordinary
            // prompts and commands from other origins are not run.
            if (command == null || !fromPassport(url)) {
                return false;
            }
            // Stored before interpreting so that deferred interpreters can answer later through
            // aJ; each new command overwrites it.
            aJ = result;
            AbstractInterpreter interpreter = interpreters.get(command.action);
            String answer = null;
            try {
                if (interpreter != null) {
                    answer = interpreter.interpret(command);
                    // The deferred exit is taken only when the interpreter returns null; an
                    // immediate non-null answer is still confirmed below.
                    if (answer == null && ANSWERED_LATER.contains(command.action)) {
                        return true;
                    }
                }
            } catch (RuntimeException e) {
                // 参数个数或格式不对的命令答空
                L.e(e);
            }
            // Every other path confirms the prompt once, with an empty string for unknown actions,
            // null answers and failures.
            result.confirm(answer == null ? "" : answer);
            return true;
        }
    }

    /** url 是否与登录服务同一协议和域名 */
    private static boolean fromPassport(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri passport = Uri.parse(SapiUtils.getPassportUrl());
        // The authority includes the port, so the same host on another port is rejected; the
        // comparison ignores case.
        return passport.getScheme() != null && passport.getScheme().equalsIgnoreCase(page.getScheme())
                && passport.getAuthority() != null && passport.getAuthority().equalsIgnoreCase(page.getAuthority());
    }

    /** 页面发来的一条命令 */
    public static class Command {
        final String action;
        /**
         * parse fills this in the order the page sent the values.
         */
        final List<String> actionParams = new ArrayList<>();

        Command(String action) {
            this.action = action;
        }

        public List<String> getActionParams() {
            return actionParams;
        }

        /** 不是命令的 prompt 得到 null */
        static Command parse(String message) {
            try {
                JSONObject json = new JSONObject(message);
                // action is required; a missing key throws JSONException, which makes the message
                // not a command.
                Command command = new Command(json.getString("action"));
                // params is optional; getString also turns numbers into text, so [1] becomes "1".
                JSONArray params = json.optJSONArray("params");
                for (int i = 0; params != null && i < params.length(); i++) {
                    command.actionParams.add(params.getString(i));
                }
                return command;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** 页面 delayedCallback 命令的延时：a 为页面回调名，b 为其参数 */
    static class SmsHandler extends Handler {
        String a;
        String b;

        SmsHandler() {
            // Bound to the main looper, so the delayed callback's loadUrl runs on the UI thread.
            super(Looper.getMainLooper());
        }
    }

    /** 到时调用页面的回调 az.a(az.b) */
    class SmsTimeout implements Runnable {
        @Override
        public void run() {
            // The argument is quoted and escaped as a JSON string, but the callback name is
            // inserted as it is: a = cb and b = x run javascript:cb("x").
            loadUrl("javascript:" + az.a + "(" + JSONObject.quote(az.b) + ")");
        }
    }

    public abstract class AbstractInterpreter {
        public abstract String interpret(Command command);
    }

    public abstract class PickPhotoResult {
        public abstract void setImageData(String base64String);
    }

    public abstract class BiometricsIdentifyResult {
        public abstract void setIdentifyToken(String identifyToken);
    }

    public abstract class CoverWebBdussResult {
        public abstract void setWebBduss(String nativeBduss);
    }

    public static class LoadExternalWebViewResult {
        public String defaultTitle;
        public String externalUrl;
    }

    /** 页面切换账号；覆写带 Result 的方法才能拿到用户名 */
    public abstract static class SwitchAccountCallback {
        public abstract void onAccountSwitch();

        /**
         * A subclass that overrides only the no-argument method never sees the user name.
         */
        public void onAccountSwitch(Result result) {
            onAccountSwitch();
        }

        public static class Result {
            public String userName;
        }
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface WeixinHandler {
        void handleNotInstall();

        void handleServerError(String productLine);
    }

    public interface FastRegHandler {
        void handleFastReg();
    }

    public interface OtherLoginHandler {
        void handleOtherLogin();
    }

    public interface LoadExternalWebViewCallback {
        void loadExternalWebview(LoadExternalWebViewResult result);
    }

    public interface PickPhotoCallback {
        void onPickImage(int type, PickPhotoResult result);
    }

    public interface PhoneNumberExistCallback {
        void onPhoneNumberExist(String phoneNumber);
    }

    public interface TitleChangeCallback {
        void onTitleChange(String title);
    }

    public interface BiometricsIdentifyCallback {
        void onBiometricsIdentify(int bioType, int recordVideo, BiometricsIdentifyResult result);

        void onBiometricsIdentify(int bioType, int recordVideo, String realName, String idCardNum, BiometricsIdentifyResult result);

        void onBiometricsIdentify(int bioType, int recordVideo, String authToken, BiometricsIdentifyResult result);
    }

    public interface CoverWebBdussCallback {
        void onCoverBduss(String bduss, CoverWebBdussResult result);
    }

    public interface BdussChangeCallback {
        void onBdussChange();
    }

    public interface LeftBtnVisibleCallback {
        void onLeftBtnVisible(int visible);
    }
}
