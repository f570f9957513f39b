package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for Weibo's answer to a share request: errCode ({@link #OK}, {@link #CANCEL} or
 * {@link #FAIL}) and the request's transaction.
 */
public class ShareResponse {
    public static final int OK = 0;
    public static final int CANCEL = 1;
    public static final int FAIL = 2;

    public int errCode;
    public String transaction;
}
