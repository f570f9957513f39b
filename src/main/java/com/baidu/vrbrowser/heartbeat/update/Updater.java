/*
 * Turns heartbeat replies for a given command id into an update result for a listener. Two entry
 * points feed one path. listenForHeartbeatAction registers with HeartbeatManager so each action
 * delivered for cmdID reaches dispatchUpdate, and requestUpdate sends one request through a lazily
 * created HeartbeatClient and routes its reply to the same place. dispatchUpdate walks the first
 * action map down to its first config list, copies the keys type, url, text and version into an
 * UpdateInfo, and reports OK, NoAction or NetworkError.
 */
package com.baidu.vrbrowser.heartbeat.update;

import android.support.v4.util.Pair;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.client.HeartbeatClient;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新器.
 */

public class Updater {

    public static final String TAG = "Updater";

    /**
     * Created by the first requestUpdate call and reused by later calls on this Updater;
     * listenForHeartbeatAction never uses it.
     */
    private HeartbeatClient heartbeatClient = null;

    /**
     * 更新结果.
     */
    public enum Result {
        // 成功
        kRequestResultOK,
        // 网络失败
        kRequestResultNetworkError,
        // 无命令
        kRequestResultNoAction
    }

    /**
     * 更新信息
     */
    public class UpdateInfo {

        /**
         * Stays UPDATE_TYPE_NONE when the server sends no "type" key.
         */
        private int type = UPDATE_TYPE_NONE;
        private String url = null;
        private String text = null;
        private String version = null;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return String.format("type=%d, url=%s, text=%s, version=%s", type, url, text, version);
        }
    }

    /**
     * 更新信息监听
     */
    public interface UpdateListener {
        /**
         * info is non-null only with kRequestResultOK; for NoAction and NetworkError it is null.
         */
        void onUpdate(Result result, UpdateInfo info);
    }

    /**
     * 注册心跳监听
     *
     * @param updateListener 监听
     */
    public void listenForHeartbeatAction(final int cmdID, final String versionName, final UpdateListener updateListener) {
        // The listener registered here passes the raw errCode on, so an action map that carries
        // configs is reported as OK even when errCode is nonzero.
        HeartbeatManager.getInstance().register(cmdID, new HeartbeatManager.HeartbeatListener() {
            @Override
            public void onHeartbeatAction(HeartbeatResponse.ActionMapBean actionMapBean, int errCode) {
                dispatchUpdate(cmdID, actionMapBean, errCode, updateListener);
            }
        }, true);
    }

    /**
     * 单次更新请求.
     *
     * @param updateListener 监听
     */
    public void requestUpdate(final int cmdID, final UpdateListener updateListener) {
        if (heartbeatClient == null) {
            heartbeatClient = new HeartbeatClient();
        }

        // prepareRequest must succeed before addSubRequest and send. When it returns false,
        // nothing is sent and updateListener is never called.
        if (heartbeatClient != null && heartbeatClient.prepareRequest()) {
            // The sub-request for cmdID carries no key/value parameters.
            List<Pair<String, ?>> keyValues = new ArrayList<>();
            heartbeatClient.addSubRequest(cmdID, keyValues);
            heartbeatClient.send(new HeartbeatClient.ResponseListener() {
                @Override
                public void onResponse(HeartbeatResponse response, int errCode) {
                    // Only errCode 0 with at least one action map supplies an action map. Otherwise
                    // dispatchUpdate gets null and reports NoAction or NetworkError from errCode.
                    HeartbeatResponse.ActionMapBean actionMapBean = null;
                    if (errCode == 0) {
                        if (response != null && response.getAction_map() != null && response.getAction_map().size() > 0) {
                            actionMapBean = response.getAction_map().get(0);
                        }
                    }
                    dispatchUpdate(cmdID, actionMapBean, errCode, updateListener);
                }
            });
        }
    }

    /**
     * These name the type values, but dispatchUpdate stores whatever integer the server sends, so
     * a value outside 0 to 3 passes through unchanged.
     */
    public static final int UPDATE_TYPE_NONE = 0;
    public static final int UPDATE_TYPE_NORMAL = 1;
    public static final int UPDATE_TYPE_FORCE = 2;
    public static final int UPDATE_TYPE_SILENT = 3;

    private void dispatchUpdate(int cmdID, final HeartbeatResponse.ActionMapBean actionMapBean, int errCode, UpdateListener updateListener) {
        UpdateInfo info = null;

        HeartbeatResponse.ActionMapBean.ActionBean actionBean = null;
        HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigBean = null;
        List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean> keyValueBeanList = null;

        // Only the first element is read at each level: the first action, then its first kv
        // config, then that config's list. An empty or null list at any level leaves
        // keyValueBeanList null.
        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            actionBean = actionMapBean.getActions().get(0);
        }

        if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
            kvConfigBean = actionBean.getKv_configs().get(0);
        }

        if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
            keyValueBeanList = kvConfigBean.getConfigs();
        }

        Updater.Result res;
        // A non-null list yields OK even if none of its keys is recognized. Example: configs
        // type="2" and url="u" give type 2 (UPDATE_TYPE_FORCE) and url u, with text and version
        // null.
        if (keyValueBeanList != null) {
            info = new UpdateInfo();
            // Unknown keys are skipped, and a repeated key overwrites the earlier value.
            // key.equals throws NullPointerException on a null key, and Integer.parseInt throws
            // NumberFormatException on a non-numeric type value; either exception leaves the
            // response callback.
            for (HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean bean : keyValueBeanList) {
                final String key = bean.getKey();
                final String value = bean.getValue();
                if (key.equals("type")) {
                    info.setType(Integer.parseInt(value));
                } else if (key.equals("url")) {
                    info.setUrl(value);
                } else if (key.equals("text")) {
                    info.setText(value);
                } else if (key.equals("version")) {
                    info.setVersion(value);
                }
            }
            res = Updater.Result.kRequestResultOK;
        } else {
            // With no usable config list, errCode 0 maps to NoAction and any nonzero code maps to
            // NetworkError.
            if (errCode == 0) {

                res = Updater.Result.kRequestResultNoAction;
            } else {
                res = Updater.Result.kRequestResultNetworkError;
            }
        }
        Logger2.debug(TAG, String.format("updater result:%s,info=%s", res.name(), info));

        // A null listener is allowed; the result is then only logged.
        if (updateListener != null) {
            updateListener.onUpdate(res, info);
        }
    }
}
