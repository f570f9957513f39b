package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base (the SDK is not served by any registry).
 */
public abstract class BaseReq {
    public String transaction;

    /** 1 授权，2 发送消息 */
    public abstract int getType();
}
