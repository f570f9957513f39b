/*
 * Defines the contract for the welcome screen: the view reports page changes, the enter click and
 * completion to the presenter, and the presenter can push a bitmap back for display.
 */
package com.baidu.vrbrowser2d.ui.welcome;

import android.graphics.Bitmap;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface WelcomeContract {
    //欢迎界面的基本行为
    interface Presenter extends Action {
        //切换页面回调
        void onPageChanged(int position);

        void onViewReady();

        //释放相关资源
        void release();

        //进入主界面
        void onEnterClicked();

        //欢迎界面完成
        void onWelcomeFinished();
    }

    interface View2 extends BaseView<Presenter> {
        //显示Bitmap
        void showBitmap(Bitmap bitmap);
    }
}
