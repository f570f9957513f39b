/*
 * Reports game-page activity as report 2252. Entering the page sends "6001" with 1, and opening a
 * game sends its id, index, source, encoded title and URL under keys "6002" to "6006", with "6007"
 * set to 1. Handlers run in background thread mode while registered with the default EventBus.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.GameEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252统计，关于游戏页面的统计上报
 */
public class GamePageReporter extends BaseReporter {
    public static final String TAG = "Report2252GamePage";

    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGamePageEnter(final GameEvent.GameEmptyEvent enter) {
        Logger2.debug(TAG,String.format("onEnterGamePage reported!"));
        // Only the entry marker is sent; the event's contents are not read.
        ReportManager.getInstance().reportWithArgs(2252,Integer.toString(6001),1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGamePageOpenClick(final GameEvent.GameInfoEvent openClick) {
        Logger2.debug(TAG,String.format("onGamePageAppOpenClick! params:%s",openClick.toString()));
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(6002), openClick.id);
        reportMap.put(Integer.toString(6003), openClick.index);
        reportMap.put(Integer.toString(6004), openClick.nSource);
        // Both the title and the URL go through encodeUrl, while id, index and nSource are stored
        // as the event holds them.
        reportMap.put(Integer.toString(6005), encodeUrl(openClick.title));
        reportMap.put(Integer.toString(6006), encodeUrl(openClick.url));
        reportMap.put(Integer.toString(6007), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }
}
