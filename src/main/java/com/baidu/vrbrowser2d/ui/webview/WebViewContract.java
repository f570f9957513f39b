/*
 * Declares the contract between the web page screen and its presenter: the presenter adds
 * bookmarks and injects or unregisters the script bridge, while the view runs script functions,
 * injects objects, opens pages and shows messages or share sheets.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface WebViewContract {
    interface Presenter extends Action {
        void attachView(View2 view);

        void addBookmark(String webUrl, String title, String webIcoUrl);

        void addJavascriptInterface();

        void onResume();

        void unregisterBridge();
    }

    interface View2 extends BaseView<Presenter> {
        /**
         * call javascript function
         *
         * @param fuction
         * @param value
         */
        void callJavascript(String fuction, String value);

        void injectJavascriptObject(Object object, String name);

        void openPage(String url);

        void showMessage(int fileSavedTo);

        void showShare(Bundle args);
    }
}
