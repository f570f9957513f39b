package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;

import com.baidu.sw.library.base.BaseView;

/**
 * 分享面板（ShareDialogFragment）与 SharePresenter 之间的约定
 */
public interface ShareContract {

    /**
     * 面板以 setPresenter(Object) 接收 Presenter
     */
    interface ShareView extends BaseView<Object> {
        void disableWechatSession();

        void disableWechatTimeline();

        void disableQqSession();

        void disableQzoneTimeline();

        void disableSinaTimeline();

        void showToast(int resId);

        void cancelToast();

        Activity getHostActivity();

        void dismissShareDialog();
    }

    interface Presenter {
        /**
         * 面板每次 onResume 调用：绑定宿主 Activity，未安装的渠道置灰
         */
        void start();

        void stop();

        /**
         * 渠道：1 微信好友，2 QQ，3 朋友圈，4 微博，5 QQ空间
         */
        void share(int shareScene);
    }
}
