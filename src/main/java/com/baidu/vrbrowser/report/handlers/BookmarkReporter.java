/*
 * Reports bookmark display and bookmark clicks as report 2252. Both rows carry the mode under key
 * "2404" and differ in the second pair: a count under "2401" or a URL under "2403".
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.UrlLoadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarkReporter extends BaseReporter{
    private static final String TAG = "Report2252Bookmark";
    @Override
    public void register2() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookmarkDisplay(final UrlLoadEvent.ModeCountEvent display) {
        // Arguments after 2252 pair up as key then value, so this sends "2404" with mode and
        // "2401" with count.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(2404), display.mode,
                Integer.toString(2401), display.count);
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookmarkTypeClick(final UrlLoadEvent.UrlModeEvent typeClick) {
        // Same mode key as the display row, but the second pair is the URL under "2403", passed
        // without encoding.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(2404), typeClick.mode,
                Integer.toString(2403), typeClick.url);
    }

}
