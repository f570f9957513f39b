package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response base.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;

    /** 同 BaseReq.getType */
    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
