/*
 * Reports how a share resource decode ended: onSuccess receives the parsed result, and onFailure
 * carries no detail.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

public interface ResultCallback<T> {


    /**
     * 分享资源解析成功回调
     */
    void onSuccess(T result);

    /**
     * 分享资源解析失败回调
     */
    void onFailure();


}
