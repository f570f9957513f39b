/*
 * Contract for a share backend: bind it to an activity, share a chosen channel with a result
 * listener, and query whether the WeChat, QQ and Sina apps are installed.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;

public interface ShareService {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    int REQUEST_CODE_QQ = 10103;

    int REQUEST_CODE_QZONE = 10104;

    void bindActivity(Activity activity);

    /**
     * The channel is an int; ShareDialogFragment passes values 1 to 5.
     */
    void share(int channel, ShareListener listener);

    boolean isWechatInstalled();

    boolean isQqInstalled();

    boolean isSinaInstalled();

    interface ShareListener {
        /**
         * Reports the service, the channel and the ShareBean that was shared.
         */
        void onShareResult(ShareService service, int channel, ShareBean shareBean);
    }
}
