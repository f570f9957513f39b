/*
 * Shared base for the app's activities that tracks usage sessions and posts statistics events on
 * EventBus. All session state is static, so every activity instance reads and updates the same
 * timestamps. onPause schedules an alarm backgroundTimeoutMs ahead. If it fires, AlarmReceiver
 * sends MSG_SESSION_END to messageHandler, which marks the session inactive and calls
 * reportUseTime(false). onResume cancels the pending alarm; if the session had ended, it reports a
 * startup and restarts the timers. It also reports back, menu and home presses, push-launched
 * starts, and hands Weibo and Tencent share results to their SDKs.
 */
package com.baidu.vrbrowser2d.ui.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationService;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.PushEvent;
import com.baidu.vrbrowser.report.events.UsageTimeEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.application.ApplicationPresenterProvider;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;
import com.baidu.vrbrowser2d.utils.UseTimeReporter;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.ShareResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends com.baidu.sw.library.base.BaseActivity {

	public static final String TAG = "BaseStatActivity";
	/**
	 * Message code that AlarmReceiver sends to messageHandler when the background timeout expires.
	 */
	public static final int MSG_SESSION_END = 102;
	public static long reportTime = 0;
	/**
	 * Start of the current usage period; reportUseTime treats 0 here or in totalStart as nothing
	 * to report.
	 */
	public static long foregroundStart = 0;
	public static long totalStart = 0;
	// Id of the fragment currently shown, -1 if none
	public static int currentFragmentId = -1;

	public static boolean reportPending = false;

	/**
	 * When true, reportStartupFromPush reports pushTitle and pushUri once and then clears all
	 * three fields.
	 */
	public static boolean fromPush = false; 
	public static String pushTitle = null;
	public static String pushUri = null;

	// MainActivity 存活期间为 true，推送点击据此决定直接跳转还是先启动 MainActivity
	public static boolean mainActivityAlive = false;
	// 上次切换底部 tab 的时间，用于页面时长统计
	public static long lastTabSwitchTime = 0;
	// 启动时是否还要处理推送跳转
	public static boolean pendingPushNavigation = false;
	// 在开屏广告页按了返回键
	public static boolean sIsBackPressednInWelcomeActivity = false;
	
	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that initialises
	 * this class.
	 */
	public static final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SESSION_END:
				Thread thread = Thread.currentThread();
				long threadid = thread.getId();

				Logger2.debug(TAG, "handle timertask, session end and reportUserTimer,tid:" + threadid);

				// Cleared before reporting, so the next onResume sees an ended session, reports a
				// startup and resets the start times.
				sessionActive = false;
				// false means the app has already been in the background for backgroundTimeoutMs,
				// so reportUseTime subtracts that time from each duration.
				reportUseTime(false);
				EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(1));
				break;
			default:
				break;
			}
		}
	};

	private static AlarmManager mAlarmManager;
	private static PendingIntent mAlarmIntent;
	/**
	 * Both the alarm delay set in onPause and the amount reportUseTime(false) subtracts.
	 */
	private static long backgroundTimeoutMs = 30000;

	private static boolean sessionActive = false;
	
	/**
	 * When true, onPause schedules no alarm, so the session cannot end through AlarmReceiver.
	 */
	protected static boolean timerDisabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched by the first activity and kept statically for all later ones.
		if(mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		if (savedInstanceState != null) {
			currentFragmentId = savedInstanceState.getInt("curFragmentId");
			Logger2.debug(TAG, "onCreate curFragmentId:" + currentFragmentId);
		}
		
		// Registered per instance here and unregistered in onDestroy, so each activity holds
		// exactly one HomeKeyReceiver.
		homeKeyReceiver = new HomeKeyReceiver();
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("curFragmentId", currentFragmentId);
		Logger2.debug(TAG, "onSaveInstanceState curFragmentId:" + currentFragmentId);	
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key statistics are posted only while the app is in the foreground.
		if (ApplicationPresenterProvider.getPresenter().isAppForeground() == false) {
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Back));
                break;
            case KeyEvent.KEYCODE_MENU:
                EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Menu));
                break;
            default:
                Logger2.debug(TAG, "没有匹配的");
                break;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		try {
			// Cancels any earlier alarm, so a new pause restarts the timeout instead of adding
			// another alarm.
			if (mAlarmManager != null && mAlarmIntent != null)
				mAlarmManager.cancel(mAlarmIntent);
			
			if(!timerDisabled) {
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
				intent.setAction(AlarmReceiver.alarmAction);
				mAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
				// Fires backgroundTimeoutMs after the pause on the elapsed-realtime clock, waking
				// the device if needed.
				mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backgroundTimeoutMs, mAlarmIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceHelper.getInstance().putLong(PreferenceKeys.LAST_ACTIVE_ACTION_TIMESTAMP, System.currentTimeMillis());
		super.onPause();
	}

	@Override
	protected void onResume() {
		boolean needReportStartUp = false;

		UseTimeReporter.clearUseTime();

		try {
			// A pending alarm means some activity paused before this resume. Switching activities
			// within the timeout finds sessionActive true and reports nothing. After the alarm has
			// fired, mAlarmIntent is still set and sessionActive is false, so a startup is
			// reported. On the first launch mAlarmIntent is null, so no startup is reported here.
			if (mAlarmManager != null && mAlarmIntent != null) {
				needReportStartUp = true;
				mAlarmManager.cancel(mAlarmIntent);
				mAlarmIntent = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		long nowtime = System.currentTimeMillis();

		PreferenceHelper.getInstance().putLong(PreferenceKeys.LAST_ACTIVE_ACTION_TIMESTAMP, nowtime);

		if (sessionActive == false) {
			Logger2.debug(TAG, "退出超过30s, report startup");
			if (needReportStartUp) {
				reportStartup();
				BaseApplication.setLastActiveTime(System.currentTimeMillis());
			}

			// A new session starts counting from this resume.
			foregroundStart = nowtime;
			totalStart = foregroundStart;
		}

		String uType = ApplicationUtils.AppRunState.toString(ApplicationUtils
				.getAppRunStateByVersionCode(this));
		// Runs on every resume; it reports only if a push launch is recorded.
		reportStartupFromPush(1, uType);

		super.onResume();

		// Set after super.onResume, so the checks above still see the previous session state.
		sessionActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when the whole app has gone to the background does this record use time for the
		// current page (currentFragmentId + 1) and save all online-resource caches.
		if (ApplicationPresenterProvider.getPresenter().isAppForeground() == false) {
			UseTimeReporter.recordUseTime(foregroundStart, totalStart,
					BaseApplication.getLastActiveTime(), BaseApplication.getLaunchTime(), currentFragmentId + 1);
			CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceManager.CacheType.kALL,
					OnlineResourceManager.SaveSource.kAppBackgroud);
		}
	}

	/**
	 * 微博把分享结果交回发出分享的页面：与微信的分享结果一样提示、记下并上报
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// errCode is reduced to two flags, OK and CANCEL, and ShareResultHelper turns them into
		// the result posted with the response's transaction.
		WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY").handleResponse(intent, new IWeiboShareAPI.Response() {
			@Override
			public void onResponse(ShareResponse response) {
				LoginShareStatisticEvent.ShareResult shareResult = ShareResultHelper.getInstance().answer(
						ShareResponse.OK == response.errCode, ShareResponse.CANCEL == response.errCode);
				EventBus.getDefault().post(new LoginShareStatisticEvent.WeiboShareResultEvent(response.transaction, shareResult));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request codes are forwarded to Tencent.onActivityResultData.
		if( 10103 == requestCode || 10104 == requestCode){
			Tencent.onActivityResultData(requestCode,resultCode,data,null);
		}
	}

	/**
	 * 退出应用前上报使用时长，true 表示从前台直接离开
	 */
	public void setReportFromForeground(boolean backFromForeground) {
		reportUseTime(backFromForeground);
	}

	/**
	 * Posts process, app, total and page durations in whole seconds, each only if positive, then
	 * restarts every timer at reportTime.
	 */
	public static void reportUseTime(boolean backFromForeground) {
		// Nothing is reported before the first onResume has set the start times.
		if (foregroundStart == 0 || totalStart == 0)
			return;

		UseTimeReporter.clearUseTime();

		Logger2.debug(TAG, "report use time");
		reportTime = System.currentTimeMillis();
		int source;
		long totalTime, usageTime, appTime, processTime;
		// Example for the alarm path: foregroundStart 1,000,000 and reportTime 1,100,000 give
		// totalTime 100,000 − 30,000 = 70,000 ms, so the page duration is 70 s.
		if (backFromForeground) {
			source = 1;
			totalTime = reportTime - foregroundStart;
			usageTime = reportTime - totalStart;
			appTime = reportTime - BaseApplication.getLastActiveTime();

		} else {
			source = 2;
			totalTime = reportTime - foregroundStart - backgroundTimeoutMs;
			usageTime = reportTime - totalStart - backgroundTimeoutMs;
			appTime = reportTime - BaseApplication.getLastActiveTime() - backgroundTimeoutMs;

		}
		// Process live time since launch is reported only when leaving directly from the
		// foreground.
		if (backFromForeground) {
			processTime = reportTime - BaseApplication.getLaunchTime();
			if (processTime > 0) {
				EventBus.getDefault().post(new UsageTimeEvent.ProcessLiveTimeEvent((int) (processTime) / 1000, source));
				Logger2.debug(TAG, "[xxx]启动上报：一次进程存活时长的数据上报，本次App使用时长为：" + processTime / 1000 + "s");
			}
		}
		if (appTime > 0) {
			EventBus.getDefault().post(new UsageTimeEvent.ProcessUsingTimeEvent((int) (appTime) / 1000, source));
			Logger2.debug(TAG, "[xxx]启动上报：一次进程使用时长的数据上报，本次App使用时长为：" + appTime / 1000 + "s");
		}
		if (usageTime > 0) {
			EventBus.getDefault().post(new UsageTimeEvent.TotalUsageEvent((int) (usageTime) / 1000, source));
			Logger2.debug(TAG, "[xxx]启动上报：一次App使用时长的数据上报，本次App使用时长为：" + usageTime / 1000 + "s");
		}

		int duration = (int) (totalTime / 1000);
        Logger2.debug(TAG, "[xxx]  fragment id" + currentFragmentId + " duration time: " + duration);
		// A page event needs a valid fragment (id ≥ 0) and at least one whole second; page ids are
		// the fragment id plus 1.
		if (currentFragmentId < 0 || duration <= 0) {
			Logger2.debug(TAG, "invalid fragment id:" + currentFragmentId);
		} else {
			int dataSource;
			if (backFromForeground) {
				dataSource = 1;
			} else {
				dataSource = 2;
			}

			int pageId = currentFragmentId + 1;
			EventBus.getDefault().post(new UsageTimeEvent.PageUsageEvent(pageId, duration, dataSource));
		}

		// 更新时间戳
		foregroundStart = reportTime;
		totalStart = reportTime;
		BaseApplication.setLastActiveTime(reportTime);
	}

	private void reportStartup() {
		Logger2.debug(TAG, "report start up ");

		EventBus.getDefault().post(new AppStartupEvent(1, 1, "", ProcessUtils.getCurrentProcessName(), "", "",
				ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(this))));
	}
	
	/**
	 * An explicit push launch takes precedence and is reported with source 1; otherwise a clicked
	 * push item from the push service, if any, is reported with source 2.
	 */
	public static void reportStartupFromPush(int reportType, String appRunState) {
		Logger2.debug(TAG, "report start up from push");
		if ( fromPush ){
			EventBus.getDefault().post(new PushEvent.PushNotificationEvent(reportType,
					 pushTitle, pushUri, ProcessUtils.getCurrentProcessName(),
							appRunState, 1));
			pushTitle = null;
			pushUri = null;
			fromPush = false;
		} else {
			PushNotificationService.ClickedMsgItem bvrPushItem = ModelEntry.getInstance().getPushService().getCurrentClickedBVRPNItem(true);
			if (bvrPushItem != null) {
				EventBus.getDefault().post(new PushEvent.PushNotificationEvent(reportType,
						bvrPushItem.content,
						bvrPushItem.uri,
						ProcessUtils.getCurrentProcessName(),
						appRunState, 2));
			}

		}
	}
	
	
	
	private HomeKeyReceiver homeKeyReceiver = null;
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carrying reason "homekey" is treated as a home press and posted
     * only while the app is in the foreground.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
    	String SYSTEM_REASON = "reason";
    	String SYSTEM_HOME_KEY = "homekey";
    	@Override
    	public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
             if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                 String reason = intent.getStringExtra(SYSTEM_REASON);
                 if (TextUtils.equals(reason, SYSTEM_HOME_KEY)){
                     if (ApplicationPresenterProvider.getPresenter().isAppForeground() == false) {
                    	 return;
                     }
                     EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Home));
                 }
             }
         }
    }


}
