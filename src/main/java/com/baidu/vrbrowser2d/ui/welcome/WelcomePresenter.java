/*
 * Shows the welcome image and reports how far the user paged through the welcome screen. The
 * constructor hands this presenter to the view and posts an empty user event. perform() either
 * shows a bitmap the shared image loader already holds or registers as its observer, so that
 * onImageLoaded shows it later. onPageChanged keeps the highest page seen, and onEnterClicked
 * posts that number on EventBus.
 */
package com.baidu.vrbrowser2d.ui.welcome;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.report.events.UserEvent;

import org.greenrobot.eventbus.EventBus;

public class WelcomePresenter implements ImageLoader.ImageLoadListener, WelcomeContract.Presenter {

    private static final String TAG = "WelcomePresenter";
    private final WelcomeContract.View2 view;
    private int maxPage = 0; //本次欢迎页显示的最大Page数；

    public WelcomePresenter(@NonNull WelcomeContract.View2 view) {
        this.view = view;
        // The view receives the presenter before the constructor returns, so the view can call
        // back into it as soon as it is built.
        this.view.setPresenter(this);
        EventBus.getDefault().post(new UserEvent.UserEmptyEvent());
    }

    /**
     * 取已加载的图片，还没有时注册监听等待加载完成
     */
    @Override
    public void perform() {
        Bitmap bm = ImageLoader.getInstance().getBitmap();
        if (bm == null) {
            // 还没有加载完
            Logger2.debug(TAG, String.format("getBp null"));
            // No bitmap yet, so the loader calls onImageLoaded with the finished bitmap instead of
            // the view being updated here.
            ImageLoader.getInstance().attachObserver(this);
        } else {
            Logger2.debug(TAG, String.format("getBp set"));
            this.view.showBitmap(bm);
        }
    }

    @Override
    public void onViewReady() {

    }

    /**
     * 资源加载完成
     */
    @Override
    public void onImageLoaded(Bitmap bm) {
        Logger2.debug(TAG, String.format("loaderFinish"));
        this.view.showBitmap(bm);
    }

    /* 释放方法 */
    @Override
    public void release() {
        // Releases the shared loader singleton itself, not just this presenter's registration,
        // which affects every other user of ImageLoader.getInstance().
        ImageLoader.getInstance().release();
    }

    //通过Eventbus上报本次欢迎页显示的最大Page数。
    @Override
    public void onEnterClicked() {
        EventBus.getDefault().post(new UserEvent.PageNumberEvent(maxPage));
    }

    @Override
    public void onWelcomeFinished() {
        //记录首次加载为否。
        ImageLoader.getInstance().setFirstLoad(false);
    }

    @Override
    public void onPageChanged(int nPage) {
        // Only a larger page replaces the stored value, so pages 0, 2, 1 in that order leave
        // maxPage at 2.
        if (nPage > maxPage) {
            maxPage = nPage;
        }
    }
}
