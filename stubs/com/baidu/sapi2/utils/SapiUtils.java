package com.baidu.sapi2.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;

/**
 * Stand-in for the sign-in SDK's utilities (the SDK is not served by any registry).
 */
public class SapiUtils {

    /** 11 位、1 开头的手机号 */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** 登录页所在域名下 cookie 里的 BDUSS，没有时为空串 */
    public static String getCookieBduss() {
        String cookies = CookieManager.getInstance().getCookie(getPassportUrl());
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && "BDUSS".equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    /** 登录服务的地址，取配置的环境，未初始化时为线上环境 */
    public static String getPassportUrl() {
        SapiConfiguration config = SapiAccountManager.getInstance().getSapiConfiguration();
        return (config == null ? Domain.DOMAIN_ONLINE : config.environment).getURL();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
