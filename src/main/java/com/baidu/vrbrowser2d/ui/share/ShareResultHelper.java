/*
 * Keeps the last share outcome for the whole process as a one-shot value. answer or setResult
 * stores an outcome and marks it fresh. consumeResult returns it once, then UNKNOWN until a new
 * outcome arrives. The instance is created lazily with double-checked locking; the fields
 * themselves are not synchronized.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.widget.Toast;

import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.VRApplication;

public class ShareResultHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ShareResultHelper instance;

    private ShareResult result;

    /**
     * Separates a fresh result from one already consumed; result itself is not cleared on consume.
     */
    private boolean hasResult = false;

    private ShareResultHelper() {
    }

    public static ShareResultHelper getInstance() {
        if (instance == null) {
            synchronized (ShareResultHelper.class) {
                if (instance == null) {
                    instance = new ShareResultHelper();
                }
            }
        }
        return instance;
    }

    public void reset() {
        hasResult = false;
        result = ShareResult.UNKNOWN;
    }

    public void setResult(ShareResult result) {
        this.result = result;
        hasResult = true;
    }

    /**
     * A share app's answer (WeChat's, Weibo's): records it, shows it as a toast and returns it for the share report
     */
    public LoginShareStatisticEvent.ShareResult answer(boolean succeeded, boolean cancelled) {
        LoginShareStatisticEvent.ShareResult shareResult;
        int text;
        // Success takes precedence: answer(true, true) records SUCCESS, and cancellation counts
        // only when succeeded is false.
        if (succeeded) {
            setResult(ShareResult.SUCCESS);
            shareResult = LoginShareStatisticEvent.ShareResult.ShareResult_SUCCESS;
            text = R.string.share_success;
        } else if (cancelled) {
            setResult(ShareResult.CANCEL);
            shareResult = LoginShareStatisticEvent.ShareResult.ShareResult_CANCEL;
            text = R.string.share_cancel;
        } else {
            setResult(ShareResult.FAIL);
            shareResult = LoginShareStatisticEvent.ShareResult.ShareResult_FAIL;
            text = R.string.share_fail;
        }
        // Uses the application context, so the toast shows even with no activity at hand.
        Toast.makeText(VRApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        return shareResult;
    }

    /**
     * After answer(false, true), the first call returns CANCEL and the next returns UNKNOWN;
     * before any result, it returns UNKNOWN and never null.
     */
    public ShareResult consumeResult() {
        ShareResult result = ShareResult.UNKNOWN;
        if (hasResult) {
            hasResult = false;
            result = this.result;
        }
        return result;
    }

    public enum ShareResult {
        SUCCESS,
        FAIL,
        CANCEL,
        UNKNOWN
    }
}
