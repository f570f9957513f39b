/*
 * Defines the contract between presenter and view: the presenter runs and releases per-process
 * initialization, and the view, implemented by the Application, reports foreground state.
 */
package com.baidu.vrbrowser2d.application;

import android.content.Context;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface ApplicationContract {

    interface Presenter extends Action {

        /**
         * 释放资源
         */
        void release();

        boolean isAppForeground();

        boolean isProcessReady();

        /**
         * 获取应用运行上下文
         *
         * @return ApplicationContext
         */
        Context getAppContext();
    }

    interface View2 extends BaseView<Presenter> {
        boolean isAppForeground();
    }
}
