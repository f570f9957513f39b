/*
 * Declares the mine page contract: the presenter handles account refresh, update checks and login
 * or account clicks. The view shows account info, navigates to the login or account pages, and
 * exposes its host activity and whether it is attached.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;

import com.baidu.sw.library.base.BaseView;

/**
 * 我的页面的 View 与 Presenter 接口
 */
public interface MineContract {

    interface MineViewContract extends BaseView<MinePresenterContract> {

        boolean isViewAttached();

        Activity getHostActivity();

        void updateAccountInfo(boolean isLogin, String nickName, String portraitUrl);

        void navigateToLogin();

        void navigateToAccountInfo();

        void setShouldUpdate(boolean shouldUpdate);
    }

    interface MinePresenterContract {

        void refreshAccountInfo();

        void checkUpdate();

        void onLoginClicked();

        void onUserClicked();

        void onLoggedInClicked();
    }
}
