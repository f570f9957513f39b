/*
 * Drives per-process startup and shutdown of the app's modules. Constructing it records the static
 * instance and hands itself to the view, whose setPresenter calls perform(). perform sets logging,
 * records startup counters, initializes reporting before posting the start event, then initializes
 * the main-process or Unity-process modules and finally XBaseApplication, timing each step with
 * TimeLogHelper. release() tears down the per-process modules and then stops reporting,
 * ServiceManager and XBaseApplication. In the Unity process it also owns a VrServiceLoader that
 * perform creates and release stops.
 */
package com.baidu.vrbrowser2d.application;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SignUtils;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationService;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.report.ReportBuilder;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.unity.UnityModelEntry;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.StartupHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchManager;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.baidu.vrbrowser2d.utils.UseTimeReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xwalk.core.XBaseApplication;

public class ApplicationPresenter implements ApplicationContract.Presenter {

    private static final String PACKAGE_NAME = "com.baidu.vrbrowser";

    private static String TAG = "ApplicationPresenter";

    /**
     * Set by the most recent constructor call and null until one runs;
     * ApplicationPresenterProvider reads it.
     */
    private static ApplicationPresenter instance = null;

    @NonNull
    private final Application application;

    @NonNull
    private final ApplicationContract.View2 view;

    /**
     * Created only in the Unity process, so it stays null in every other process.
     */
    private VrServiceLoader vrServiceLoader = null; // VrService loader

    public ApplicationPresenter(@NonNull Application application,
                                @NonNull ApplicationContract.View2 view) {
        // Assigned before setPresenter, so code running inside perform() can already reach
        // getInstance().
        instance = this;
        this.application = application;
        this.view = view;
        if (this.view != null) {
            // With VRApplication as the view, this triggers bindPresenter, which calls perform(),
            // so the whole initialization runs inside this constructor.
            this.view.setPresenter(this);
        }
    }

    public static ApplicationContract.Presenter getInstance() {
        return instance;
    }

    private void logProcessStart() {
        ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            TimeLogHelper.logTimestamp("Main Process Start");
        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {
            TimeLogHelper.logTimestamp("Unity Process Start");
        } else {
            TimeLogHelper.logTimestamp("Other Process Start");
        }
    }

    /**
     * 进行领域模块的初始化
     */
    @Override
    public void perform() {

        // The log level is 0 for supply type zero and 2 otherwise.
        Logger2.setLevel(SupplyHelper.isSupplyTypeZero() ? 0 : 2);
        logProcessStart();
        // The timer must start before the first addSplit; each split label names the step just
        // completed.
        TimeLogHelper.getDefault().start();
        initSdkModules();
        TimeLogHelper.getDefault().addSplit("ApplicationPresenter recordDailyStartup");

        //初始化报点服务
        reportDeviceInfo();
        TimeLogHelper.getDefault().addSplit("ApplicationPresenter initReportService");
        // Runs only after reportDeviceInfo has set up ReportManager and the report modules.
        reportAppStart();
        TimeLogHelper.getDefault().addSplit("ApplicationPresenter reportAppStart");

        ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
        // Processes that are neither main nor Unity skip module setup and get only reporting and
        // XBaseApplication.
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            //初始化Unity
            UnityLaunchManager.getInstance().register3();
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter UnityEntrance init");
            //初始化ServiceManager
            ServiceManager.getInstance().start(BaseApplication.getAppContext(), true);
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter ServiceManager init");

            //初始化公共模块
            CommonModelEntry.getInstance().init();
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter CommonModelEntry init");
            //初始化主进程domain领域
            ModelEntry.getInstance().init();
            // Push notifications are routed through NavigateRouter, which opens the target intent
            // string with the given title.
            ModelEntry.getInstance().getPushService().setNotificationRouter(
                    new PushNotificationService.NotificationRouter() {
                        @Override
                        public void route(Context context, String intent, String title) {
                            NavigateRouter.navigateWithTitle(context, intent, title);
                        }
                    });
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter AppModelEntry init");

            // Called only for its side effect; the returned directory is ignored.
            StorageHelper.getSaveDir();
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter HLSLocalServer start");

            uploadShareRelation();
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter reportShareRelate");
        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {
            vrServiceLoader = new VrServiceLoader();
            vrServiceLoader.start();
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter VRServiceLoader init");

            //初始化ServiceManager
            ServiceManager.getInstance().start(BaseApplication.getAppContext(), false);
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter ServiceManager init");

            //初始化VR进程实体类
            UnityModelEntry.getInstance().init();
            // Glass-selection parameters from the Unity data source go to UnityLaunchManager's
            // launcher; release() clears this listener again.
            UnityModelEntry.getInstance().getDataSource().setParamsListener(new UnityLaunchManager.GlassSelectLauncher());
            TimeLogHelper.getDefault().addSplit("ApplicationPresenter UnityModelEntry init");
        }

        XBaseApplication.onCreate(application);
        TimeLogHelper.getDefault().addSplit("ApplicationPresenter XBaseApplication init");
    }

    /**
     * 释放各领域的资源和内存
     */
    @Override
    public void release() {
        ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
        // The online resource cache is saved first, while CommonModelEntry, which owns the
        // OnlineResourceManager, is still initialized.
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            //保存在线资源数据
            CommonModelEntry.getInstance().getOnlineResourceManager()
                    .saveCache(OnlineResourceManager.CacheType.kALL,
                            OnlineResourceManager.SaveSource.kAppExit);

            //反初始化主进程
            ModelEntry.getInstance().unInit();
            //反初始化CommonDomain
            CommonModelEntry.getInstance().unInit();
            //反初始化Unity
            UnityLaunchManager.getInstance().unregister3();
        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {
            //反注册UnityDomain
            UnityModelEntry.getInstance().getDataSource().setParamsListener(null);
            //反初始化UnityDomain
            UnityModelEntry.getInstance().unInit();
            // Null in the main process, and also if perform() never ran.
            if (vrServiceLoader != null) {
                vrServiceLoader.stop();
            }
        }

        //反注册各领域模块
        ReportBuilder.getInstance().releaseModules();
        //反注册ServiceManager
        ServiceManager.getInstance().stop();

        // These shared steps run for every process type after the per-process teardown, and
        // XBaseApplication ends last, as it started last in perform().
        TimeLogHelper.releaseAll();

        XBaseApplication.onTerminate(application);
    }

    @Override
    public boolean isAppForeground() {
        // With no view, the app counts as background.
        return view != null ? view.isAppForeground() : false;
    }

    @Override
    public boolean isProcessReady() {
        // Readiness is judged only by whether the Unity process is in the foreground.
        return ProcessUtils.isUnityProcessForeground();
    }

    /**
     * 获取应用运行上下文
     *
     * @return ApplicationContext
     */
    @Override
    public Context getAppContext() {
        return application != null ? application.getApplicationContext() : null;
    }

    private void reportDeviceInfo() {
        // 判断非空
        Context mContext = getAppContext();
        // Without a context the whole report setup is skipped, leaving ReportManager
        // uninitialized.
        if (null != mContext) {
            // ReportManager is initialized before the IMEI common parameter is set and before the
            // report modules start.
            String imei;
            // 初始化报点服务
            ReportManager.getInstance().init(mContext, SupplyHelper.isLegacySupply());

            TelephonyManager telephonyManager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = SystemUtils.getDeviceId(telephonyManager);
            // 设置IMEI
            ReportManager.getInstance().putCommonParam("imei", imei);

            //初始化报点各领域模块
            ReportBuilder.getInstance().initModules();
        }
    }

    private void reportAppStart() {
        String procName = ProcessUtils.getCurrentProcessName();
        // The run-state string is derived from the app's version code through ApplicationUtils.
        EventBus.getDefault().post(new AppStartupEvent(
                1,
                2,
                "",
                procName,
                "",
                "",
                ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(ProcessUtils.getAppContext()))
        ));
        UseTimeReporter.reportExceptionalExit();
        // StatService sends logs immediately and at app start only in the process named after the
        // package, which is Android's default main process name, and only for app ids of 10000 or
        // more.
        if (PACKAGE_NAME.equals(procName) && BaseApplication.getAppId() >= 10000) {
            StatService.setLogSenderDelayed(0); //set log delay
            StatService.setSendLogStrategy(getAppContext(), SendStrategyEnum.APP_START, 1, false);
        }
    }

    private void uploadShareRelation() {
        String shareUid = PreferenceHelper.getString(VRApplication.getAppContext(), "");
        // Without a stored sharer id there is no relation to upload.
        if (!TextUtils.isEmpty(shareUid)) {
            String userUid = "";
            try {
                // If encoding fails, userUid stays empty and the request is still sent.
                userUid = URLEncoder.encode(ReportManager.getInstance().getXuid(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String key = "YOUR_SIGN_KEY";
            // The signature covers the raw xuid while the URL carries the encoded one; for
            // shareUid "ab" and xuid "x y", it signs "abx y" plus the key but sends user_uid=x+y.
            String sign = SignUtils.sign(shareUid + ReportManager.getInstance().getXuid() + key);

            String url = AppConst.useApiUrl + "?sharer_uid_hash=" + shareUid + "&user_uid=" + userUid + "&sign=" + sign;

            // The result is only logged, with no retry on error.
            CommonModelEntry.getInstance().getOnlineResourceManager().loadObject(url,
                    new OnlineResourceManager.DataCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            Logger2.info(TAG, "share relationship upload success");
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            Logger2.info(TAG, "share relationship upload fail");
                        }
                    });
        }
    }

    private void initSdkModules() {
        // The daily-first check runs before the first start time and the daily count are recorded.
        StartupHelper.checkDailyFirstStartup();
        StartupHelper.recordFirstStartTime();
        StartupHelper.recordDailyStartupCount();
    }
}
