/*
 * Declares the two roles of the account info screen: the view shows sex, age and messages and can
 * close itself, and the presenter saves an edited sex and age.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface AccountInfoContract {

    interface View2 extends BaseView<Presenter> {
        void showSex(int sex);
        void showAge(String age);
        void showMessage(int resId, boolean isLong);
        void close();
    }

    interface Presenter extends Action {
        void saveAccountInfo(int sex, String age);
    }
}
