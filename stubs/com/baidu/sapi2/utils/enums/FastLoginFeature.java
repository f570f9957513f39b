package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the sign-in SDK's social login entries shown on the sign-in page.
 */
public enum FastLoginFeature {
    SINA_WEIBO_WEBVIEW, TX_QQ_WEBVIEW, TX_WEIXIN_SSO
}
