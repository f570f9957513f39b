/*
 * Defines the pair of roles for the main screen: the view exposes fragment switching, activity
 * launches and exit, which the presenter drives, while the presenter takes tab clicks, back
 * presses, launch extras, URIs and lifecycle steps that MainActivity forwards to it.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

/**
 * 首页的 view 与 Presenter 的行为约定
 */
public interface MainContract {

    interface MainView extends BaseView<Presenter> {

        boolean isActive();

        void exitApp();

        void startIntent(Intent intent);

        void startIntentForResult(Intent intent, int requestCode);

        void switchFragment(Fragment from, Fragment to, int toFragmentId);

        void onForegroundChanged(boolean reportFromForeground);

        /**
         * MainActivity places fragments[i] in the slot for tab MainPresenter.TAB_IDS[i].
         */
        void addFragments(Fragment[] fragments);

        void openActivity(Class<?> cls);
    }

    interface Presenter extends Action {

        /**
         * 处理返回动作
         */
        void handleBack();

        /**
         * 切换到指定索引的面板
         *
         * @param fragmentId 面板的索引
         */
        void switchTab(int fragmentId);

        /**
         * 选中 tab
         *
         */
        void onTabSelected();

        /**
         * 点击底栏的 VR 按钮（tab_vr）：进入 Unity 主场景
         *
         */
        void onVrButtonClick();

        /**
         * 恢复 tab
         */
        void restore();

        /**
         * 初始化 tab
         */
        void initialize();

        /**
         * 处理启动时传入的参数
         */
        void handleExtras(Bundle extras);

        /**
         * MainActivity passes Intent.getData, which is null when the intent carries no data, from
         * both onCreate and onNewIntent.
         */
        void handleUri(Uri uri);

        void onVideoTabSelected();

        void resume();

        void start();
    }
}
