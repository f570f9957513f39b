/*
 * Pairs the mine page view with its presenter. The view is bound to a presenter through BaseView;
 * it shows the manual input mode, saves and checks the entered screen size, shows errors and can
 * close the page. The presenter receives the view's lifecycle events, the choice of manual mode
 * and the submit request.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

/**
 * 用户中心页面接口。
 */

public interface MinePageContract {
    /**
     * View
     */
    interface MinePageView extends BaseView<MinePagePresenter> {
        /**
         * 切换为手动模式。
         * */
        void showManualMode(boolean isSelectOnly);

        /**
         * 保存屏幕尺寸
         */
        void saveScreenSize(boolean isInc, String width, String height);

        /**
         * 检查用户输入。
         */
        boolean isInputValid();

        Activity getActivity();

        /**
         * 显示错误提示。
         * */
        void showErrorTip();

        /**
         * 结束当前页面。
         * */
        void finishPage();
    }

    /**
     * 用户中心业务处理接口。
     */
    interface MinePagePresenter extends Action {
        /**
         * View建立后的准备。
         */
        void onViewCreated();

        /**
         * 销毁UI时候走这个接口
         * */
        void onDestroyView();

        /**
         * 用户选择手动输入模式。
         */
        void onManualSelected();

        /**
         * 保存尺寸
         */
        void onSubmit();
    }
}
