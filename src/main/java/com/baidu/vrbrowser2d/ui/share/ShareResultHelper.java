package com.baidu.vrbrowser2d.ui.share;

/**
 * Process-wide holder for one share outcome, which is set once and consumed once.
 */
public class ShareResultHelper {

    private static volatile ShareResultHelper instance;

    private ShareResult result;

    private boolean hasResult = false;

    private ShareResultHelper() {
    }

    public static ShareResultHelper getInstance() {
        // Double-checked locking. The volatile field makes the constructed instance visible to
        // other threads.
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

    public ShareResult consumeResult() {
        // Returns the stored result once, then UNKNOWN until the next setResult.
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
