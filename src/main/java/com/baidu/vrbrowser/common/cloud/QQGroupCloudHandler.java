/*
 * Keeps a group number and a join-link template that heartbeat pushes for one command id can
 * change. Each push stores the two recognized keys as strings in preferences; the getters read
 * them back and fall back to built-in defaults when nothing has been stored. getJoinUrl fills the
 * template's %s with the current group number, so a pushed template and a pushed number are
 * combined at read time.
 */
package com.baidu.vrbrowser.common.cloud;

import android.text.TextUtils;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;

import java.util.List;

public class QQGroupCloudHandler implements HeartbeatManager.HeartbeatListener {

    private static final String TAG = "QQGroupCloudHander";

    /**
     * Fallback used whenever the stored group value is null or empty.
     */
    private static final String DEFAULT_GROUP_NUMBER = "123456789";
    /**
     * Its single %s placeholder receives the group number in getJoinUrl.
     */
    private static final String JOIN_URL_TEMPLATE = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=%s&card_type=group&source=external";

    private final int cmdId;

    public QQGroupCloudHandler(int cmdId) {
        this.cmdId = cmdId;
        HeartbeatManager.getInstance().register(this.cmdId, this);
    }

    public String getGroupId() {
        String value = PreferenceHelper.getInstance().getString(PreferenceKeys.QQ_GROUP);
        if (TextUtils.isEmpty(value)) {
            value = DEFAULT_GROUP_NUMBER;
        }
        return value;
    }

    public String getJoinUrl() {
        String value = PreferenceHelper.getInstance().getString(PreferenceKeys.QQ_GROUP_JOIN_URL);
        if (TextUtils.isEmpty(value)) {
            value = JOIN_URL_TEMPLATE;
        }
        // Extra format arguments are ignored, so a stored template without %s comes back
        // unchanged; a template with other format specifiers can throw IllegalFormatException.
        // With the default template and group "42", the number lands right after "uin=".
        String joinUrl = String.format(value, getGroupId());
        return joinUrl;
    }


    @Override
    public void onHeartbeatAction(ActionMapBean actionMapBean, int errCode) {
        // A nonzero errCode leaves the stored values and the version as they were.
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
                                // Values are stored unchecked, so an empty pushed value makes the
                                // getters return the defaults again.
                                if (key.equals(PreferenceKeys.QQ_GROUP)) {
                                    PreferenceHelper.getInstance().putString(PreferenceKeys.QQ_GROUP, value);
                                } else if (key.equals(PreferenceKeys.QQ_GROUP_JOIN_URL)) {
                                    PreferenceHelper.getInstance().putString(PreferenceKeys.QQ_GROUP_JOIN_URL, value);
                                }
                            }
                            // Recorded even when neither key appeared, using the command from the
                            // response.
                            HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                        }
                    }
                }
            }
        }
    }
}
