package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.utils.SapiUtils;

/**
 * Stand-in for the sign-in SDK's account manager (the SDK is not served by any registry).
 * <p>
 * The session is "not logged in" until a sign-in page is filled ({@link SignInPage#fill}); it is
 * kept in the preferences "sapi_account" of the context given to {@link #init}, so a new run of the
 * app sees it again and a fresh test starts logged out. {@link #logout} clears it.
 * {@code getAccountService().getUserInfo} answers from the session: the session's bduss succeeds,
 * any other is "expired". No other app shares its account here, so the share listeners are only
 * kept.
 */
public class SapiAccountManager {
    private static final SapiAccountManager instance = new SapiAccountManager();
    private static SilentShareListener silentShareListener;
    private static ReceiveShareListener receiveShareListener;

    private SapiConfiguration configuration;
    private SapiAccount session;

    public interface SilentShareListener {
        void onSilentShare();
    }

    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    public static SapiAccountManager getInstance() {
        return instance;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        silentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        silentShareListener = null;
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
        receiveShareListener = listener;
    }

    /** 保存配置并读回上次的登录态 */
    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
        SharedPreferences prefs = prefs();
        session = null;
        if (prefs.contains("bduss")) {
            session = new SapiAccount();
            session.uid = prefs.getString("uid", null);
            session.displayname = prefs.getString("displayname", null);
            session.bduss = prefs.getString("bduss", null);
        }
    }

    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    /** 未登录时为 null */
    public synchronized SapiAccount getSession() {
        return session;
    }

    public synchronized void logout() {
        session = null;
        if (configuration != null) {
            prefs().edit().clear().apply();
        }
    }

    /** 登录页登录成功后设置登录态（见 SignInPage） */
    synchronized void setSession(SapiAccount account) {
        session = account;
        if (configuration != null) {
            prefs().edit().putString("uid", account.uid).putString("displayname", account.displayname)
                    .putString("bduss", account.bduss).apply();
        }
    }

    private SharedPreferences prefs() {
        return configuration.context.getSharedPreferences("sapi_account", Context.MODE_PRIVATE);
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    /** 账号服务：用户信息取自当前登录态 */
    public class AccountService {

        public void getUserInfo(GetUserInfoCallback callback, String bduss) {
            callback.onStart();
            SapiAccount account = getSession();
            GetUserInfoResult result = new GetUserInfoResult();
            if (account != null && account.bduss != null && account.bduss.equals(bduss)) {
                result.portraitHttps = SapiUtils.getPassportUrl() + "/portrait/" + account.uid + ".jpg";
                callback.onSuccess(result);
            } else {
                callback.onBdussExpired(result);
            }
            callback.onFinish();
        }
    }
}
