/*
 * Serves as both the Application and the presenter's view. onCreate builds ApplicationPresenter,
 * whose constructor calls back setPresenter and so runs perform(). It then registers a battery
 * receiver in every process. In the main process only, it also registers the SAPI share listeners
 * and the SAPI login configuration, from which WXEntryActivity reads its WeChat app ID.
 * onTerminate hands teardown to the presenter's release().
 */
package com.baidu.vrbrowser2d.application;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.Switch;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.broadcastreceiver.BatteryReceiver;

public class VRApplication extends BaseApplication implements ApplicationContract.View2 {

    public static final String ACTION_SILENT_SHARE = "com.baidu.intent.action.SILENT_SHARE";

    /**
     * View的专属Presenter
     */
    @Nullable
    private ApplicationContract.Presenter presenter;

    @Override
    public void setPresenter(@NonNull ApplicationContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // perform() has already run by the time this assignment completes, through the
        // constructor's setPresenter callback.
        presenter = new ApplicationPresenter(this, this);

        //注册广播接收者
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        // Registered in every process, not only the main one.
        registerReceiver(batteryReceiver, filter);

        ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            registerActivityCallbacks();
            initSapi();
        }
    }

    @Override
    public void onTerminate() {
        // presenter is assigned in onCreate, so this depends on onCreate having run first.
        presenter.release();
        super.onTerminate();
    }

    /**
     * 绑定这个View的专属Presenter
     *
     * @param presenter Presenter
     */
    public void bindPresenter(@NonNull ApplicationContract.Presenter presenter) {
        this.presenter = presenter;
        if (this.presenter != null) {
            // Each bind reruns perform(), so binding twice initializes twice.
            this.presenter.perform();
        }
    }

    @Override
    public boolean isAppForeground() {
        return BaseApplication.isForeground();
    }

    private void registerActivityCallbacks() {
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {

            @Override
            public void onSilentShare() {
                sendBroadcast(new Intent(ACTION_SILENT_SHARE));
                // Unregistering after the first silent share means the broadcast goes out at most
                // once per registration.
                SapiAccountManager.unregisterSilentShareListener();
            }
        });

        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {

            // Rebuilds the configuration so the settings from initSapi are restored after a share
            // is received.
            @Override
            public void onReceiveShare() {
                //恢复 initSdk 设置的参数
                initSapi();
            }
        });
    }

    private void initSapi() {
        //使用传统passport方案，只需要config中配置好productline，以及相应的环境
        SapiConfiguration config = new SapiConfiguration.Builder(this)
                .setProductLineInfo("vrbrowser", "1", "YOUR_PRODUCT_LINE_KEY")
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .sofireSdkConfig("YOUR_SOFIRE_APP_ID", "YOUR_SOFIRE_APP_KEY", 1)
                .fastLoginSupport(FastLoginFeature.SINA_WEIBO_WEBVIEW, FastLoginFeature.TX_QQ_WEBVIEW, FastLoginFeature.TX_WEIXIN_SSO)
                .wxAppID("YOUR_WX_APP_ID")
                .smsLoginConfig(new SapiConfiguration.SmsLoginConfig(Switch.ON, Switch.ON, Switch.ON, Switch.ON))
                .build();

        // The configuration carries the WeChat app ID, the enabled fast-login channels including
        // WeChat SSO, and the SMS login switches.
        SapiAccountManager.getInstance().init(config);
    }

}
