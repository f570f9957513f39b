package com.baidu.vrbrowser2d.ui.startad;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

/**
 * Contract between the start-ad view and its presenter.
 */
public interface StartAdContract {

    interface View2 extends BaseView<Presenter> {

        Context getContext();

        /**
         * 显示图片
         */
        void showBitmap(Bitmap bm);

        /**
         * 打开主界面
         */
        void openMain(String url);

        /**
         * @return Returns true if the page is still active (not finishing).
         */
        boolean isActive();

        /**
         * 更新跳过按钮上倒计时的数字
         */
        void updateCountdown(int countdown);

        /**
         * 关闭广告页
         */
        void close();
    }

    /**
     * When there is no ad bean, getAdStyle returns 0 and getAdPath returns "". The view treats
     * both as nothing to show and finishes.
     */
    interface Presenter extends Action {

        /**
         * 跳过广告
         */
        void skip(boolean clickSkip);

        /**
         * start begins the one-second countdown. stop reports the ad operation as completed.
         */
        void start();

        void stop();

        /**
         * response click ad button
         */
        void clickAd();

        /**
         * 处理返回键
         */
        void handleBack();

        /**
         * 获取广告的类型
         */
        int getAdStyle();

        /**
         * 获取广告的本地路径
         */
        String getAdPath();
    }

}
