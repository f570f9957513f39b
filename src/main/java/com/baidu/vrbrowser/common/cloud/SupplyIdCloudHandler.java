/*
 * Takes a numeric supply id from heartbeat pushes for one command id and stores it as an int
 * preference under "supply_id". The constructor registers with HeartbeatManager, so the handler
 * acts as soon as it is created. Only the first config set of the first action is read, and its
 * name and version are recorded after the loop.
 */
package com.baidu.vrbrowser.common.cloud;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean;

import java.util.List;

public class SupplyIdCloudHandler implements HeartbeatManager.HeartbeatListener {

    private static final String TAG = "SupplyIdCloudHander";

    private final int cmdId;

    public SupplyIdCloudHandler(int cmdId) {
        this.cmdId = cmdId;
        HeartbeatManager.getInstance().register(this.cmdId, this);
    }

    @Override
    public void onHeartbeatAction(ActionMapBean actionMapBean, int errCode) {
        // A nonzero errCode leaves the stored id and the version untouched.
        if (errCode == 0) {
            Logger2.debug(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: " + errCode);
            if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
                ActionBean actionBean = actionMapBean.getActions().get(0);
                if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                    KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                    if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                        List<KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                        if (keyValueBeanList != null) {
                            for (KeyValueBean keyValueBean : keyValueBeanList) {
                                String key = keyValueBean.getKey();
                                String value = keyValueBean.getValue();
                                Logger2.debug(TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s", cmdId, key, value));

                                // Other keys are ignored; the key must be non-null because equals
                                // is called on it.
                                if (key.equals("supply_id")) {
                                    // "12" stores 12; a non-numeric or null value throws
                                    // NumberFormatException, which leaves the loop early and skips
                                    // the version update below.
                                    int supplyId = Integer.parseInt(value);
                                    PreferenceHelper.getInstance().putInt("supply_id", supplyId);
                                }
                            }
                            // Uses the command from the response, and runs even when no supply_id
                            // entry was present.
                            HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                        }
                    }
                }
            }
        }
    }
}
