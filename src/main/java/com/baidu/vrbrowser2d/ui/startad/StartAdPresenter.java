/*
 * Drives the start-up ad's countdown and user actions. perform, run from the constructor, takes
 * the ad record from the image loader's source and reports a show event. start seeds the remaining
 * seconds from the ad and starts a one-second Timer whose ticks are passed to the Handler, which
 * decrements the count, updates the skip button and skips at zero. Skip, click and back each act
 * only while the view is active, and stop reports the operation as completed and ends the
 * countdown.
 */
package com.baidu.vrbrowser2d.ui.startad;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.appmodel.model.imageloader.LoaderSrcBean;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager3;
import com.baidu.vrbrowser.common.bean.OperationBean;
import com.baidu.vrbrowser.report.events.AdEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class StartAdPresenter implements StartAdContract.Presenter {

    private static final String TAG = "StartAdPresenter";

    private final StartAdContract.View2 view;
    /**
     * 广告剩余时间,以秒为单位
     **/
    private int remainingSeconds = 5;
    /**设置显示广告剩余时间的msgId */
    private final int countdownMessage = 1;

    private OperationBean adBean = null;

    /**创建timer**/
    private Timer timer = null;

    /**创建handler消息处理机制**/
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remainingSeconds--;
                    //若当前页面处于活动状态则更新跳过按钮的倒计时数字
                    if (view != null && view.isActive()) {
                        view.updateCountdown(remainingSeconds);
                    }
                    // Example: with a show time of 5, the ticks at 0, 1, 2, 3 and 4 seconds
                    // display 4, 3, 2, 1 and 0, and the tick at 4 seconds skips to the main
                    // screen.
                    if (remainingSeconds == 0) {
                        skip(false);
                        stopTimer();//停止当前timer
                    }
                    break;
            }
        }
    };

    public StartAdPresenter(@NonNull StartAdContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    private void startTimer() {
        timer = new Timer();
        // The zero initial delay means the first decrement happens right away.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = countdownMessage;
                message.arg1 = remainingSeconds;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }

    // 停止timer
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removing queued countdown messages stops a tick already sent by the Timer from
        // decrementing after the stop.
        if (handler.hasMessages(countdownMessage)) {
            handler.removeMessages(countdownMessage);
        }

    }

    @Override
    public void perform() {
        LoaderSrcBean srcBean = ImageLoader.getInstance().getSrcBean();
        if (srcBean != null) {
            adBean = srcBean.getAdBean();
        }
        if (adBean == null) {
            Logger2.debug(TAG, "getAdBean: error");
        } else {
            int nStyle = adBean.getShowStyle();
            int nID = adBean.getOpId();
            EventBus.getDefault().post(new AdEvent.AdShowEvent(nStyle,
                    nID));
        }
    }

    @Override
    public void start() {
        if (adBean != null) {
            this.remainingSeconds = adBean.getShowTime();
        }
        startTimer();
        // 开启启动页定时器
    }

    @Override
    public void stop() {
        if (adBean != null) {
            int opId = adBean.getOpId();
            OperationManager3.getInstance().onOperationActionCompleted(opId);
        }
        stopTimer();
    }

    @Override
    public void skip(boolean bClick) {
        if (view != null && view.isActive()) {
            if (adBean != null) {
                int nStyle = adBean.getShowStyle();
                int nID = adBean.getOpId();
                EventBus.getDefault().post(new AdEvent.AdSkipEvent(nStyle,
                        nID));
            }
            view.openMain("");
        }
    }

    @Override
    public void clickAd() {
        if (view != null && view.isActive()) {
            if (adBean != null) {
                int nStyle = adBean.getShowStyle();
                int nID = adBean.getOpId();
                EventBus.getDefault().post(new AdEvent.AdClickEvent(nStyle,
                        nID));
                String uri = adBean.getRouterUri();
                // Without a router URI, the click is reported but the ad stays on screen.
                if (uri != null) {
                    view.openMain(uri);
                }
            }
        }
    }

    @Override
    public void handleBack() {
        if (view != null && view.isActive()) {
            // close finishes the page, and stopping the timer ends the remaining ticks.
            view.close();
            stopTimer();
        }
    }

    @Override
    public int getAdStyle() {
        // Style 0 matches no case in the activity's showAd, which then opens the main screen.
        return adBean != null ? adBean.getShowStyle() : 0;
    }

    @Override
    public String getAdPath() {
        //获取广告资源本地存放路径
        return adBean != null ? adBean.getPath() : "";
    }
}
