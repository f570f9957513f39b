package com.baidu.sapi2;

/**
 * Stand-in for the sign-in SDK's account of a session: set when the sign-in page is filled
 * (see {@link SignInPage}).
 */
public class SapiAccount {
    public String uid;
    public String displayname;
    public String bduss;
}
