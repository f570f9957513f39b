package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * Feed Dialog.
 */
public interface FeedsDialogView {
    /**
     * Show Dialog.
     */
    void show();

    /**
     * Show message.
     * @param msgId
     */
    void showMessage(final String msgId);

    /**
     * Show options.
     * @param menuItems
     */
    void showOptions(final List menuItems);

    /**
     * Show message.
     * @param msgId
     * @param message
     */
    void showMessage(final String msgId, final Bundle message);

    /**
     * Hide dialog
     */
    void dismiss();

    /**
     * Display title.
     * @param strId 标题
     */
    void showTitle(String strId);

    /**
     * 显示具体内容
     * @param strId
     */
    void showDetail(String strId);

    /**
     * 显示错误信息
     * @param strId
     */
    void showError(String strId);
}
