/*
 * Singleton over the SapiAccountManager session that answers login state, uid and display name,
 * and fetches the user's portrait address. Sex and age are cached in PreferenceHelper: fetchSexAge
 * reads them from the server and updateSexAge writes them, each queuing a request on
 * RequestQueueManager and refreshing the cache only when the reply has code 0. Request URLs come
 * from buildUrl, which fills {key} placeholders or appends query parameters. Registered
 * LoginListeners hear of login changes through notifyLoginChanged, which logout calls with false.
 */
package com.baidu.vrbrowser.appmodel.model.account;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.appmodel.api.ApiConstants;
import com.baidu.vrbrowser.download.RequestQueueManager;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.b.d_2;
import com.vincestyling.netroid.g_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static volatile UserManager instance;

    public interface LoginListener {
        void onLogin();
        void onLogout();
    }

    private UserManager() {}

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from the account manager counts as logged out, so getUid and getDisplayName
     * return null in that case.
     */
    public boolean isLoggedIn() {
        boolean result = false;
        try {
            result = SapiAccountManager.getInstance().isLogin();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The cached sex and age are removed, so later local loads report the 0,0 defaults; listeners
     * then get onLogout.
     */
    public void logout() {
        SapiAccountManager.getInstance().logout();
        //清除性别年龄缓存
        PreferenceHelper.getInstance().remove(PreferenceKeys.ACCOUNT_INFO_SEX);
        PreferenceHelper.getInstance().remove(PreferenceKeys.ACCOUNT_INFO_AGE);
        notifyLoginChanged(false);
    }

    public String getUid() {
        SapiAccount session;
        if (!isLoggedIn()) {
            return null;
        } else {
            session = SapiAccountManager.getInstance().getSession();
            return session.uid;
        }
    }

    public String getDisplayName() {
        SapiAccount session;
        if (!isLoggedIn()) {
            return null;
        } else {
            session = SapiAccountManager.getInstance().getSession();
            return session.displayname;
        }
    }

    public void fetchUserInfo(final UserCallbacks.UserInfoCallback callback) {
        // With no session nothing is requested and the callback is never invoked.
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        if(session != null) {
            SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onBdussExpired(GetUserInfoResult getUserInfoResult) {
                }

                @Override
                public void onSuccess(GetUserInfoResult getUserInfoResult) {
                    // On success the result string is the HTTPS portrait address.
                    callback.onResult(getUserInfoResult.portraitHttps,true);
                }

                @Override
                public void onFailure(GetUserInfoResult getUserInfoResult) {
                    callback.onResult(null,false);
                }
            }, session.bduss);
        }
    }
    /**
     * 获取本地存储的性别和年龄
     * @param listener
     */
    public void loadLocalSexAge(final UserCallbacks.SexAgeListener listener){
        // 0 is returned for a value never stored or removed by logout.
        int sex = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_SEX, 0);
        int age = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_AGE, 0);
        listener.onSexAgeLoaded(sex, age);
    }

    /**
     * 获取性别和年龄
     * @param callback
     */
    public void fetchSexAge(final UserCallbacks.SexAgeCallback callback){

        // When logged out it answers (0, 0, false) at once without a request.
        if (!this.isLoggedIn()) {
            callback.onResult(0, 0, false);
        } else {
            // The cached values are captured so every failure path reports the last known sex and
            // age.
            final int sex = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_SEX, 0);
            final int age = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_AGE, 0);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(ApiConstants.bduidKey, getUid());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(sex, age, false);
                return;
            }
            //拼接URL
            Map<String, Object> params = new HashMap<>();
            // The uid fills the {bduid} placeholder, e.g. getUserUrl ending "api/v1/user/{bduid}"
            // with uid "123" becomes ".../api/v1/user/123".
            params.put(ApiConstants.bduidKey, this.getUid());
            String url = this.buildUrl(ApiConstants.getUserUrl, params);
            d_2 request = new d_2(0,
                    url,
                    jsonObject,
                    new g_2<JSONObject>() {
                        @Override
                        public void a(JSONObject jsonObject) {
                            try {
                                int code = jsonObject.getInt(ApiConstants.codeKey);
                                // Only code 0 is success: the new values are stored and returned
                                // with true; any other code, or a missing field caught below,
                                // returns the cached values with false.
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject(ApiConstants.dataKey);
                                    int newSex = data.getInt(ApiConstants.sexKey);
                                    int newAge = data.getInt(ApiConstants.ageKey);
                                    PreferenceHelper.getInstance().putInt(PreferenceKeys.ACCOUNT_INFO_SEX, newSex);
                                    PreferenceHelper.getInstance().putInt(PreferenceKeys.ACCOUNT_INFO_AGE, newAge);
                                    callback.onResult(newSex, newAge, true);
                                }else{
                                    callback.onResult(sex, age, false);
                                }
                            } catch (JSONException e) {
                                callback.onResult(sex, age, false);
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void a(NetroidError error) {
                            super.a(error);
                            // Network errors also fall back to the cached values with false.
                            callback.onResult(sex, age, false);
                        }
                    });
            request.a(ApiConstants.cuidKey, SystemUtils.getCuid());
            request.a(true);
            RequestQueueManager.getInstance().add(request);
        }
    }
    /**
     * 更新性别和年龄
     * @param sex
     * @param age
     * @param callback
     * @return bUpdate 需要更新返回true，否则返回false
     */
    public boolean updateSexAge(final int sex, final int age,final UserCallbacks.BooleanCallback callback){
        boolean bUpdate = false;
        final int lastSex = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_SEX, 0);
        final int lastAge = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.ACCOUNT_INFO_AGE, 0);
        // A request is sent only when a value differs from the cache; e.g. cached sex 1, age 20
        // and a call with (1, 20) returns false and the callback is never invoked.
        if (sex != lastSex || age != lastAge) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(ApiConstants.nicknameKey, this.getDisplayName());
                jsonObject.put(ApiConstants.sexKey, sex);
                jsonObject.put(ApiConstants.ageKey, age);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(false);
                return true;
            }
            //拼接URL
            Map<String, Object> params = new HashMap<>();
            params.put(ApiConstants.bduidKey, this.getUid());
            String url = this.buildUrl(ApiConstants.updateUserUrl, params);
            d_2 request = new d_2(1,
                    url,
                    jsonObject,
                    new g_2<JSONObject>() {
                        @Override
                        public void a(JSONObject jsonObject) {
                            try {
                                int code = jsonObject.getInt(ApiConstants.codeKey);
                                if (code == 0) {
                                    // The cache is written only after the server accepts the
                                    // change, so it mirrors the last accepted values.
                                    PreferenceHelper.getInstance().putInt(PreferenceKeys.ACCOUNT_INFO_SEX, sex);
                                    PreferenceHelper.getInstance().putInt(PreferenceKeys.ACCOUNT_INFO_AGE, age);
                                    callback.onResult(true);
                                }else{
                                    callback.onResult(false);
                                }
                            } catch (JSONException e) {
                                callback.onResult(false);
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void a(NetroidError error) {
                            super.a(error);
                            callback.onResult(false);
                        }
                    });
            request.a(ApiConstants.cuidKey, SystemUtils.getCuid());
            request.a(true);
            RequestQueueManager.getInstance().add(request);
            // True means a request was queued; the outcome arrives later through the callback.
            bUpdate = true;
        }
        return bUpdate;
    }

    /**
     * For each entry with non-null key and value, the value is URL-encoded as UTF-8 and replaces
     * the first "{key}" in the pattern, or else is appended as a query parameter. E.g. "a/{bduid}"
     * with bduid "x y" and k 1 gives "a/x+y?k=1". Appended parameters follow HashMap iteration
     * order; null or empty params return the pattern unchanged.
     */
    private String buildUrl(String urlPattern, Map<String, Object> params) {
        String finalUrl = urlPattern;
        final String leftBrace = "{";
        final String rightBrace = "}";
        if (params != null && !params.isEmpty()) {
            // Checked on the pattern as given, so a pattern that already has a query string gets
            // '&' before its first appended parameter instead of a second '?'.
            boolean hasParam = -1 != urlPattern.indexOf('?');
            StringBuilder builder = new StringBuilder(urlPattern);
            Map.Entry<String, ?> entry;
            for (Iterator<?> it = params.entrySet().iterator(); it.hasNext(); ) {
                entry = (Map.Entry<String, ?>) it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    String s = "";
                    try {
                        s = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String placeholder = new StringBuilder()
                            .append(leftBrace)
                            .append(entry.getKey())
                            .append(rightBrace).toString();
                    int index = builder.indexOf(placeholder);
                    if(index >= 0) {
                        builder.replace(index, index + placeholder.length(), s);
                    }else{
                        builder.append(hasParam ? '&' : '?').append(entry.getKey()).append('=').append(s);
                        // From here on each appended parameter is joined with '&'.
                        hasParam = true;
                    }
                }
            }
            finalUrl = builder.toString();
        }
        return finalUrl;
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once.
     */
    private final Set<LoginListener> listeners = new HashSet<>();

    public void addListener(LoginListener l) {
        listeners.add(l);
    }

    public void removeListener(LoginListener l) {
        listeners.remove(l);
    }

    /**
     * Each registered listener gets onLogin for true and onLogout for false.
     */
    public void notifyLoginChanged(Boolean loginStatus) {
        for (LoginListener listener : listeners) {
            if(loginStatus) {
                listener.onLogin();
            }
            else {
                listener.onLogout();
            }
        }
    }
}
