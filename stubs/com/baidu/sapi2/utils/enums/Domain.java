package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the sign-in SDK's runtime environments: the sign-in service's address.
 */
public enum Domain {
    DOMAIN_ONLINE("https://passport.example");

    private final String url;

    Domain(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
