/*
 * Receives global switches pushed by the heartbeat for one command id, stores them as booleans in
 * preferences, and lets callers read two of them back. The constructor registers with
 * HeartbeatManager, so creating the object is enough to start receiving updates. Each update walks
 * the first config set of the first action, writes each recognized key, and then records the set's
 * name and version with the heartbeat.
 */
package com.baidu.vrbrowser.common.cloud;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser.utils.d.SettingEvents;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CloudGlobalConfigHandler implements HeartbeatManager.HeartbeatListener {

    private static final String TAG = "CloudGlobleConfigHandler";

    private static final boolean DEBUG = false;

    private int cmdId;

    public CloudGlobalConfigHandler(int cmdId) {
        this.cmdId = cmdId;
        HeartbeatManager.getInstance().register(this.cmdId, this);
    }

    /**
     * Returns the stored WEBVIEW_JUMP_DISABLE_2D flag as it is, or false when nothing has been
     * stored yet.
     */
    public boolean isWebviewJumpEnabled() {
        return PreferenceHelper.getInstance().getBooleanOrDefault(PreferenceKeys.WEBVIEW_JUMP_DISABLE_2D, false);
    }

    /**
     * Reads the DEVELOPMENT_TOOL flag, which is false until a heartbeat has set it.
     */
    public boolean isChannelSwitchEnabled() {
        return PreferenceHelper.getInstance().getBooleanOrDefault(PreferenceKeys.DEVELOPMENT_TOOL, false);
    }

    @Override
    public void onHeartbeatAction(ActionMapBean actionMapBean, int errCode) {
        // A nonzero errCode means no preference changes and no version is recorded.
        if (errCode == 0) {
            Logger2.debug(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: " + errCode);
            if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
                ActionBean actionBean = actionMapBean.getActions().get(0);
                if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                    KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                    if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                        List<KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                        if (keyValueBeanList != null) {
                            // Keys not matched below are skipped without effect; each key must be
                            // non-null, since equals is called on it.
                            for (KeyValueBean keyValueBean : keyValueBeanList) {
                                String key = keyValueBean.getKey();
                                String value = keyValueBean.getValue();
                                Logger2.debug(TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s", cmdId, key, value));

                                if (key.equals(PreferenceKeys.WEBVIEW_JUMP_DISABLE_2D)) {
                                    // Any value other than "0" counts as true, so "1", "yes" or ""
                                    // all store true; the value must be non-null here.
                                    boolean valueWebviewJumpConfig = true;
                                    if (value.equals("0")) {
                                        valueWebviewJumpConfig = false;
                                    }
                                    PreferenceHelper.getInstance().putBoolean(PreferenceKeys.WEBVIEW_JUMP_DISABLE_2D, valueWebviewJumpConfig);
                                } else if (key.equals(PreferenceKeys.DEVELOPMENT_TOOL)) {
                                    boolean canSwitchChannel = true;
                                    if (value.equals("0")) {
                                        canSwitchChannel = false;
                                    }
                                    PreferenceHelper.getInstance().putBoolean(PreferenceKeys.DEVELOPMENT_TOOL, canSwitchChannel);
                                } else if (key.equals(PreferenceKeys.ENABLE_BVRPNS)) {
                                    boolean enableBVRPNs = true;
                                    if (value.equals("0")) {
                                        enableBVRPNs = false;
                                    }
                                    PreferenceHelper.getInstance().putBoolean(PreferenceKeys.ENABLE_BVRPNS, enableBVRPNs);
                                    // Subscribers on the default EventBus learn the new flag right
                                    // away, unlike the other two keys, which are only read from
                                    // preferences later.
                                    EventBus.getDefault().post(new SettingEvents.SettingChangedEvent(enableBVRPNs));
                                }
                            }
                            // Runs after the whole list, even when no key matched, and uses the
                            // command from the response rather than cmdId.
                            HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                        }
                    }
                }
            }
        }
    }
}
