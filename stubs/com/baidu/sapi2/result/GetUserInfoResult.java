package com.baidu.sapi2.result;

/**
 * Stand-in for the sign-in SDK's user-info result.
 */
public class GetUserInfoResult {
    public String portraitHttps;
}
