/*
 * Fetches push message content and display configuration, and hands the results to its Listener.
 * init registers for heartbeat command 1014 and loads the soft id and the saved fetch cursor.
 * requestBVRPNsMsgContent then asks the push server for messages after that cursor, parses each
 * message's own JSON and saves the new cursor. The display config arrives through heartbeat
 * actions, and checkAppUpdate asks Updater whether a newer build exists. init must run first,
 * because the request URL is built from mSoftID and the saved cursor.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.os.Bundle;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.base.Lifecycle;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.model.ObjectResponse;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BVRPNsNetHandler implements Lifecycle, HeartbeatManager.HeartbeatListener, Updater.UpdateListener {

    /**
     * Callbacks run on whatever thread delivers the network, heartbeat or update result.
     */
    interface Listener {
        // listener for APP update validation
        void onAppUpdateValid();

        void onBVRPNsMsgContentUpdated(List<BVRPushNotificationDataModel.PushNotificationItem> content);
        void onBVRPNsMsgShowConfigUpdated(BVRPushNotificationConfigModel config);
    }
    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public BVRPNsNetHandler(Listener listener) {
        this.listener = listener;
        mIsInited = false;
    }

    @Override
    public void init() {
        // The mIsInited guard makes repeated init calls register with HeartbeatManager only once.
        if (!mIsInited) {
            HeartbeatManager.getInstance().register(1014, this);
            mApiDomain = SupplyHelper.getApiBaseUrl();
            Bundle metaData = ApplicationUtils.getMetaData(BaseApplication.getAppContext());
            // The soft id comes from the manifest meta-data and goes into every content request.
            mSoftID = metaData.getInt("soft_id");
            // The cursor saved by an earlier run is restored here; with none saved it stays null,
            // and the first request sends an empty lastFetchTimestamp.
            mLastFetchTimestamp = PreferenceHelper.getInstance().getStringOrDefault(PreferenceKeys.BVRPNS_LAST_FETCH_TIMESTAMP, null);
            mIsInited = true;
        }
    }

    @Override
    public void unInit() {
        // Unregistering command 1014 stops onHeartbeatAction from being called for it.
        if (mIsInited) {
            // release
            mIsInited = false;
            HeartbeatManager.getInstance().unregister(1014);
        }
    }

    public void requestBVRPNsMsgContent() {
        // With soft id 7 and no cursor, the URL ends in
        // "push/v1/query_push_msg?softId=7&lastFetchTimestamp=". The cursor is appended unchanged
        // because it was URL-encoded before it was stored.
        String requestUrl = BVRPNsConfig.getInstance().getBVRPNsDomain() + String.format("push/v1/query_push_msg?softId=%d&lastFetchTimestamp=", mSoftID);
        if (mLastFetchTimestamp != null) {
            requestUrl += mLastFetchTimestamp;
        }

        Logger2.debug(mTag, "[BVRPNs] requestBVRPNsMsgContent"
                + " requestUrl = " + requestUrl);
        // The body is read as an ObjectResponse wrapping a PushNotificationList. On error only a
        // log is written and the cursor is left as is, so the next request asks for the same range
        // again.
        RequestManager.getInstance().requestApiObject(requestUrl,
                new TypeToken<ObjectResponse<BVRPushNotificationDataModel.PushNotificationList>>() {
                }.getType(),
                new RequestManager.ObjectCallback<BVRPushNotificationDataModel.PushNotificationList>() {
                    @Override
                    public void onSuccess(BVRPushNotificationDataModel.PushNotificationList response) {
                        Logger2.debug(mTag, "[BVRPNs] requestBVRPNsMsgContent succeeded");
                        BVRPNsNetHandler.this.handleMsgPushContentResponse(response);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Logger2.error(mTag, String.format("[BVRPNs] requestBVRPNsMsgContent failed, reason: %s", errorMsg));
                    }
                }
        );
    }

    public void checkAppUpdate() {
        // The result comes back through onUpdate on this object.
        new Updater().requestUpdate(1000, this);
    }

    @Override
    public void onHeartbeatAction(HeartbeatResponse.ActionMapBean actionMapBean, int errcode) {
        Logger2.debug(mTag, String.format("[BVRPNs] enter onHeartbeatAction: cmd=%s, errcode=%d", actionMapBean == null ? null : actionMapBean.getCmd(), errcode));
        // Only a zero errcode with at least one action is handled, and command 1014 is the only
        // case, so any other command is dropped.
        if (errcode == 0 && actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            switch (actionMapBean.getCmd()) {
                case 1014:
                    handleHeartbeatActionMsgShowConfig(actionMapBean);
                    break;
            }
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        if (res == Updater.Result.kRequestResultOK && updateInfoBean != null) {
            // A non-zero type counts as an available update, and only that case notifies the
            // listener.
            if (updateInfoBean.getType() != 0) {
                listener.onAppUpdateValid();
            }
        }
    }

    /**
     * Reads only the first action, its first kv config and that config's first key-value pair. The
     * key must be exactly "config", and the value is parsed as JSON into
     * BVRPushNotificationConfigModel. When any outer level is missing or empty the method returns
     * silently, and the parse-failure warning is logged only once a key-value pair has been
     * reached.
     */
    private void handleHeartbeatActionMsgShowConfig(HeartbeatResponse.ActionMapBean actionMapBean) {
        Logger2.debug(mTag, "[BVRPNs] enter handleHearbeatActionMsgContent");

        boolean parseResult = false;
        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            HeartbeatResponse.ActionMapBean.ActionBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                    List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                    if(keyValueBeanList != null){
                        HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean keyValueBean = keyValueBeanList.get(0);
                        if(keyValueBean != null) {
                            String keyText = keyValueBean.getKey();
                            String value = keyValueBean.getValue();

                            if (keyText != null && keyText.compareTo("config") == 0) {
                                Gson gson = new Gson();
                                // Gson returns null for a null value, so that case falls through
                                // to the failure warning.
                                BVRPushNotificationConfigModel config = gson.fromJson(value, BVRPushNotificationConfigModel.class);
                                if (config != null) {
                                    // The config's name and version are passed to HeartbeatManager
                                    // only after a non-null config has been parsed.
                                    HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());

                                    listener.onBVRPNsMsgShowConfigUpdated(config);
                                    parseResult = true;
                                }
                            }

                            if (!parseResult) {
                                Logger2.warn(mTag, String.format("[BVRPNs] parse fail %d", actionMapBean.getCmd()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a content response into notification items and advances the fetch cursor. A null
     * response or null msgList returns early and keeps both the cursor field and its saved
     * preference.
     */
    void handleMsgPushContentResponse(BVRPushNotificationDataModel.PushNotificationList response) {
        if (response == null) {
            Logger2.debug(mTag, "[BVRPNs] handleMsgPushContentResponse response is null");
            return;
        }

        if (response.msgList == null) {
            Logger2.debug(mTag, "[BVRPNs] handleMsgPushContentResponse response.msgList is null");
            return;
        }

        String tempLastFetchTimestamp = null;
        if (response.lastFetchTimestamp != null) {
            try {
                // The cursor is URL-encoded here so that requestBVRPNsMsgContent can append it to
                // the query directly. If encoding throws, tempLastFetchTimestamp stays null.
                tempLastFetchTimestamp = URLEncoder.encode(response.lastFetchTimestamp, "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
        }

        // A missing cursor clears the field and removes the preference, so the next request starts
        // again from an empty cursor. Otherwise the encoded value is both kept and saved.
        if (tempLastFetchTimestamp == null) {
            mLastFetchTimestamp = tempLastFetchTimestamp;
            PreferenceHelper.getInstance().remove(PreferenceKeys.BVRPNS_LAST_FETCH_TIMESTAMP);
        } else {
            mLastFetchTimestamp = tempLastFetchTimestamp;
            PreferenceHelper.getInstance().putString(PreferenceKeys.BVRPNS_LAST_FETCH_TIMESTAMP, mLastFetchTimestamp);
        }

        List<BVRPushNotificationDataModel.PushNotificationItem> content = new ArrayList<>();
        for (int i = 0; i < response.msgList.size(); ++i) {
            BVRPushNotificationDataModel.PushMessage pushMessage = response.msgList.get(i);
            // Messages without an id or body are skipped. Each body is itself a JSON string,
            // parsed separately into a PushNotificationItem.
            if (pushMessage.msgId != null && pushMessage.msg != null) {
                Gson gson = new Gson();
                BVRPushNotificationDataModel.PushNotificationItem pushNotificationItem = gson.fromJson(pushMessage.msg, BVRPushNotificationDataModel.PushNotificationItem.class);
                if (pushNotificationItem != null) {
                    // The envelope's msgId replaces any id inside the body.
                    pushNotificationItem.id = pushMessage.msgId;
                }
                // Items for which isLegal() returns false are dropped.
                if (pushNotificationItem != null && pushNotificationItem.isLegal()) {
                    content.add(pushNotificationItem);
                }
            }
        }

        Logger2.debug(mTag, String.format("[BVRPNs] handleMsgPushContentResponse size = %d", content.size()));
        // The listener is called only when at least one item survives.
        if (content.size() != 0) {
            listener.onBVRPNsMsgContentUpdated(content);
        }
    }

    private final String mTag = getClass().getSimpleName();

    private boolean mIsInited;
    private int mSoftID;
    private String mApiDomain;

    /**
     * Holds the cursor in its URL-encoded form, or null.
     */
    private String mLastFetchTimestamp;

    private Listener listener;
}
