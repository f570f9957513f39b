package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message of a share: a web page and an optional image.
 */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
