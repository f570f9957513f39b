/*
 * Turns login and share events posted on the default EventBus into statistics reports: share and
 * login actions go under id 2252 and the login-page events under 2257. Handlers keep no state.
 * Each one builds key/value pairs from its event and hands them to the ReportManager singleton,
 * either as alternating arguments to reportWithArgs or as a map to report. Enum fields are sent as
 * their ordinal, so reordering those enum constants changes the numbers reported. Two handlers
 * start from a JSON string carried by the event and add one result field before sending.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginShareReporter extends BaseReporter {
	private static final String TAG = "Report2252LoginShare";

	@Override
	public void register2() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void unregister2() {
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onLoginAction(LoginShareStatisticEvent.ShareSourceEvent loginAction) {
		// After the report id, reportWithArgs takes keys and values in turn: here "1029"→1 and
		// "1043"→source.
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(1029), 1,
				Integer.toString(1043), loginAction.source);
	}

	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onLoginResult(LoginShareStatisticEvent.ShareSuccessEvent loginResult) {
		// The boolean is flattened to 1 for success and 0 for failure under "1030".
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(1030), loginResult.success ? 1 : 0);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onShareAction(LoginShareStatisticEvent.ShareStartEvent shareAction) {
		// Web shares send four pairs, and every other source also sends the video id "4" and the
		// resource type "24". A source with ordinal 2 puts 2 under "1602".
		if (shareAction.source == LoginShareStatisticEvent.ShareSource.ShareSouce_Web) {
			ReportManager.getInstance().reportWithArgs(
					2252,
					Integer.toString(1601), 1,
					Integer.toString(1602), shareAction.source.ordinal(),
					Integer.toString(1607), shareAction.content,
					Integer.toString(1), encodeUrl(shareAction.title));
		} else {
			ReportManager.getInstance().reportWithArgs(
					2252,
					Integer.toString(1601), 1,
					Integer.toString(1602), shareAction.source.ordinal(),
					Integer.toString(1607), shareAction.content,
					Integer.toString(1), encodeUrl(shareAction.title),
					Integer.toString(4), shareAction.videoId,
					Integer.toString(24), shareAction.resourceType);
		}
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onSharedResult(LoginShareStatisticEvent.ShareEvent sharedResult) {
		// Destination and result are both sent by ordinal, so the order of their enum constants
		// fixes the values sent.
		ReportManager.getInstance().reportWithArgs(
				2252,
				Integer.toString(1604), sharedResult.destination.ordinal(),
				Integer.toString(1605), sharedResult.type,
				Integer.toString(1607), sharedResult.content,
				Integer.toString(1606), sharedResult.result.ordinal(),
				Integer.toString(1), encodeUrl(sharedResult.title));
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onShareCancel(LoginShareStatisticEvent.ShareCancelEvent shareCancel) {
		ReportManager.getInstance().reportWithArgs(2252,
				Integer.toString(1608), shareCancel.transaction);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onLoginItemClick(LoginShareStatisticEvent.LogoutEvent itemClick) {
		Map<String, Object> reportMap = new HashMap<String, Object>();

		reportMap.put(Integer.toString(101), 1);
		// Each 2257 report carries BaseApplication.getCuid under "103" next to a flag unique to
		// its handler: "101" here, and "102", "105" and "107" in the others.
		reportMap.put(Integer.toString(103), BaseApplication.getCuid());
		
		ReportManager.getInstance().report(2257, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onLoginDisplay(LoginShareStatisticEvent.LoginSuccessEvent display) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(102), 1);
		reportMap.put(Integer.toString(103), BaseApplication.getCuid());
		
		ReportManager.getInstance().report(2257, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onDecodeClick(LoginShareStatisticEvent.LoginUrlEvent decodeClick) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(103), BaseApplication.getCuid());
		// Besides the flag "105", this report carries the url under "104" and the event timestamp
		// under "106".
		reportMap.put(Integer.toString(104), decodeClick.url);
		reportMap.put(Integer.toString(105), 1);
		reportMap.put(Integer.toString(106), decodeClick.timestamp);
		
		ReportManager.getInstance().report(2257, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onShareResult(LoginShareStatisticEvent.LoginEmptyEvent shareRes) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(107), 1);
		reportMap.put(Integer.toString(103), BaseApplication.getCuid());
		
		ReportManager.getInstance().report(2257, reportMap);
	}
	
	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onWxEntryResp(LoginShareStatisticEvent.ShareResultEvent wxEntryResp) {
		// Gson parses the transaction JSON into a Map, with JSON numbers coming back as Double.
		// The result ordinal is added under "1606", overwriting any value the JSON had there, and
		// the whole map is sent as report 2252.
		Map<String, Object> reportData = new Gson().fromJson(wxEntryResp.transaction, Map.class);
		reportData.put(Integer.toString(1606), wxEntryResp.result.ordinal());
		ReportManager.getInstance().report(2252, reportData);
	}

	@Subscribe(threadMode=ThreadMode.BACKGROUND)
	public void onWeiboEntryResp(LoginShareStatisticEvent.WeiboShareResultEvent weiboEntryResp) {
		// Works the same way as onWxEntryResp, but for the other share-result event type.
		Map<String, Object> reportData = new Gson().fromJson(weiboEntryResp.transaction, Map.class);
		reportData.put(Integer.toString(1606), weiboEntryResp.result.ordinal());
		ReportManager.getInstance().report(2252, reportData);
	}
}
