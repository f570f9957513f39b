/*
 * Reports entry to the navigate page. While the instance is registered on the default EventBus,
 * each EmptyReport.EmptyReportItem posted produces one report 2252 with key "151" set to 1, sent
 * from a background delivery thread.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.EmptyReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigatePageReporter extends BaseReporter {
	public static final String TAG = "Report2252" + "NavigatePage";
	
	@Override
	public void register2() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void unregister2() {
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onEnterNavigatePage(EmptyReport.EmptyReportItem enter) {
		Logger2.debug(TAG, String.format("onEnterNavigatePage reported!"));
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(151),
				1);
	}
	
}
