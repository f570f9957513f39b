package com.baidu.sapi2.shell.listener;

/**
 * Stand-in for the sign-in SDK's login result listener of the sign-in web view.
 */
public abstract class AuthorizationListener {

    public abstract void onSuccess();

    public abstract void onFailed(int errorNo, String errorMsg);

    /** 返回 true 表示应用自己处理了“忘记密码” */
    public boolean onForgetPwd() {
        return false;
    }
}
