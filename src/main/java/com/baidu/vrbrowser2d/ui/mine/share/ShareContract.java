/*
 * Pairs the share presenter with its fragment view: the presenter decodes input and reacts to
 * dialog choices, while the view shows result dialogs, launches screens and copies the extract
 * code.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface ShareContract {


    public interface Presenter extends Action {

        void decode(String shortLinkUrl);

        void onConfirm();

        void onUrlClick();

        void openWebView();

    }

    public interface View2 extends BaseView<Presenter> {


        void showDecodeSuccess(String url, String extractCode);

        void startActivity2(Class<?> clazz, Bundle bundle);

        /**
         * The presenter checks this before most view calls, so work arriving after detach does
         * nothing.
         */
        boolean isViewAdded();

        void showDecodeFail();

        void openWebView(String resourceUrl, String resourceCode);

        void showNoCloudDiskDialog(String resourceUrl, String resourceCode);

        void copyExtractCode(String resourceCode);
    }


}
