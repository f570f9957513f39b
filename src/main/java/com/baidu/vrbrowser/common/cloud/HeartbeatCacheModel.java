/*
 * Cache model whose fresh data comes from heartbeat pushes rather than an HTTP request. load
 * serves the locally cached file through loadData and keeps the listener registered, so each later
 * push reaches it too. A push carries the full API response as JSON in its first key-value entry;
 * it is parsed with the model's type token, delivered to every registered listener, written to the
 * local file, and its config version recorded with the heartbeat.
 */
package com.baidu.vrbrowser.common.cloud;

import android.support.v4.util.Pair;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager.HeartbeatListener;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean;
import com.baidu.vrbrowser.model.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HeartbeatCacheModel extends CacheModel implements HeartbeatListener {

    private final String logTag = getClass().getSimpleName();

    protected int cmdId;
    /**
     * Registered listeners, kept free of duplicates by addListener; each stays until
     * removeListener is called.
     */
    protected List<ModelListener> listeners;

    protected List<Pair<String, ?>> requestParams = null;

    public HeartbeatCacheModel(int cmdId, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        this.cmdId = cmdId;
        listeners = new ArrayList<>();
        // Registering in the constructor means pushes can arrive before any listener is added;
        // those are still saved to the local file.
        HeartbeatManager.getInstance().register(this.cmdId, this);
    }

    public void setRequestParams(List<Pair<String, ?>> reqKeyValues) {
        requestParams = reqKeyValues;
    }

    public void addListener(ModelListener onLoadedListener) {
        // contains compares with equals, so adding the same listener twice keeps a single entry.
        if (!this.listeners.contains(onLoadedListener)) {
            this.listeners.add(onLoadedListener);
        }
    }

    public void removeListener(ModelListener onLoadedListener) {
        this.listeners.remove(onLoadedListener);
    }

    @Override
    public void load(ModelListener onLoadedListener) {
        Logger2.debug(logTag, String.format("loadNewData %d", this.cmdId));
        loadData(onLoadedListener);
        // The cached data is delivered first, then the listener joins the list for later pushes.
        addListener(onLoadedListener);
    }

    @Override
    public void onHeartbeatAction(ActionMapBean actionMapBean, int errCode) {
        // errCode is only logged; a push is parsed whatever its value.
        Logger2.debug(logTag, String.format("on action handle, %d, %d", cmdId, errCode));
        boolean parseResult = false;
        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            ActionBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                    List<KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                    if (keyValueBeanList != null) {
                        Logger2.debug(logTag, String.format("action not empty %d", cmdId));

                        // The first value carries the whole API response as JSON.
                        KeyValueBean keyValueBean = keyValueBeanList.get(0);
                        String value = keyValueBean.getValue();
                        Gson gson = new Gson();
                        // A null value makes Gson return null, which leads to the parse-fail log;
                        // malformed JSON throws JsonSyntaxException out of this method.
                        ApiResponse<?> apiBean = (ApiResponse) gson.fromJson(value, typeToken.getType());
                        if (apiBean != null) {
                            // Iterating a copy lets a listener remove itself inside onLoaded
                            // without a ConcurrentModificationException.
                            List<ModelListener> tmpListeners = new ArrayList<>(listeners);
                            for (ModelListener listener : tmpListeners) {
                                listener.onLoaded(HeartbeatCacheModel.this, null, apiBean.getData());
                            }
                            saveToLocalFile(apiBean.getData());
                            parseResult = true;
                            // Records the version under this model's own cmdId, not the command
                            // from the response.
                            HeartbeatManager.getInstance().updateVersion(cmdId, kvConfigBean.getName(), kvConfigBean.getVersion());

                            Logger2.debug(logTag, String.format("save file %d", cmdId));
                        }
                    }

                    if (!parseResult) {
                        Logger2.debug(logTag, String.format("parse fail %d", cmdId));
                    }
                }
            }
        }
    }

    public void refresh() {
        HeartbeatManager.getInstance().unregister(cmdId);
        HeartbeatManager.getInstance().register(cmdId, this);
    }
}
