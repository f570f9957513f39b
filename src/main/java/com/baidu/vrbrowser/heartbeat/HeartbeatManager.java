/*
 * Keeps a single process-wide registry of heartbeat commands and polls a server on their behalf.
 * After start(), a Timer waits one minute and then fires every minute, batching one sub-request
 * per registered command id into a single request on the shared client. Each sub-request carries
 * that command's stored versions, read from preferences by key prefix. Returned actions go back to
 * the listener registered for their command id. A registration made with needHeartbeat false is
 * dropped once its first action arrives, and each register() also sends an immediate request for
 * that command alone.
 */
package com.baidu.vrbrowser.heartbeat;

import android.support.v4.util.Pair;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.client.HeartbeatClient;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatManager {
    private static final String TAG = "HeartbeatService";
    /**
     * Static and shared, so the periodic batch and the one-off requests from register() all go
     * through one client whose pending request is replaced by each prepareRequest().
     */
    private static final HeartbeatClient client = new HeartbeatClient();

    private static final HeartbeatManager INSTANCE = new HeartbeatManager();

    /**
     * The period between runs; with heartbeatDelay below, the first heartbeat runs 60000 ms after
     * start() and then every 60000 ms.
     */
    private final int heartbeatInterval = 60 * 1000; // 1 minute
    private final int heartbeatDelay = 60 * 1000; // 1 minute
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Maps command id to its listener bean; null until the first start(), and read and changed
     * only while holding this object's monitor.
     */
    private Map<Integer, HeartbeatBean> listeners;
    private boolean started = false;

    private HeartbeatManager() {

    }

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each start creates a new empty map, so registrations made before an earlier stop() are
     * discarded and callers must register again after start().
     */
    public void start() {
        if (!started) {
            listeners = new HashMap<Integer, HeartbeatBean>();
            setupTimer();
            schedulePeriodic();
            started = true;
        }
    }

    /**
     * The map is kept after stopping, so unregister() still works, while register() is ignored
     * until the next start().
     */
    public void stop() {
        if (started) {
            cancelTimer();
            started = false;
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again and a cancelled Timer accepts no new tasks,
     * so every start builds a fresh pair; run() executes on the Timer's own background thread.
     */
    private void setupTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeats();
            }
        };
        timer = new Timer();
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void schedulePeriodic() {
        if (timer != null && timerTask != null) {
            // Timer.schedule with a period uses fixed-delay execution: each run is timed from when
            // the previous one actually started, so a slow run pushes later ones back.
            timer.schedule(timerTask, heartbeatDelay, heartbeatInterval);
        }
    }

    private void restartTimer() {
        if (timer != null && timerTask != null) {
            cancelTimer();
            setupTimer();
            schedulePeriodic();
        }
    }

    /**
     * Ignored unless start() has run. The bean replaces any earlier one for the same id, so only
     * the latest handler receives actions for that command.
     */
    public void register(int cmdID, HeartbeatListener onHeartbeatActionHandler, boolean bNeedHeartbeat) {
        synchronized (this) {
            if (started) {
                // 如果已注册相同的命令id，则替换；否则增加新的命令id
                if (listeners.containsKey(cmdID)) {
                    listeners.remove(cmdID);
                }
                HeartbeatBean value = new HeartbeatBean(onHeartbeatActionHandler, bNeedHeartbeat);
                listeners.put(cmdID, value);
                // Sends this command right away instead of waiting up to a minute for the next
                // timer tick; this runs while the monitor is held, and the response comes back
                // later on another thread.
                sendRequest(cmdID);
            }
        }
    }

    public void register(int cmdID, HeartbeatListener onHeartbeatActionHandler) {
        register(cmdID, onHeartbeatActionHandler, true);
    }

    /**
     * Safe to call before start() or for an unknown id; it only removes the entry, so a response
     * already in flight for that id finds no bean and is ignored.
     */
    public void unregister(int cmdID) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(cmdID);
            }
        }
    }

    /**
     * Runs on the Timer thread. Does nothing if the client has not been initialised; otherwise all
     * registered commands are gathered under the lock, and send() is called after the lock is
     * released.
     */
    private synchronized void sendHeartbeats() {
        if (client.prepareRequest()) {
            synchronized (this) {
                if (listeners == null) {
                    return;
                }
                // One sub-request per registered command; with three commands registered, the body
                // holds three sub-requests in one POST.
                for (Integer cmd : listeners.keySet()) {
                    List<Pair<String, ?>> keyValues = new ArrayList<>();
                    List<Pair<String, ?>> versions = getVersions(cmd);
                    for (Pair<String, ?> data : versions) {
                        keyValues.add(data);
                    }
                    client.addSubRequest(cmd, keyValues);
                }
            }
            client.send(new HeartbeatClient.ResponseListener() {
                @Override
                public void onResponse(HeartbeatResponse response, int errCode) {
                    // Listeners are called only for a successful, non-empty reply, so the errCode
                    // they receive is always CODE_OK here; failures and empty replies are dropped
                    // silently.
                    if (errCode == HeartbeatClient.ResultCode.CODE_OK
                            && response != null && response.getAction_map() != null
                            && response.getAction_map().size() > 0) {
                        List<HeartbeatResponse.ActionMapBean> actionMapBeanList = response.getAction_map();
                        if (actionMapBeanList != null) {
                            for (HeartbeatResponse.ActionMapBean action : actionMapBeanList) {
                                // Runs on the thread that delivers client responses; locking keeps
                                // the lookup and removal consistent with concurrent register() and
                                // unregister() calls.
                                synchronized (HeartbeatManager.this) {
                                    int cmd = action.getCmd();
                                    HeartbeatBean bean = listeners.get(cmd);
                                    HeartbeatListener handler = null;
                                    // Defaults to true so an action for an unregistered command
                                    // removes nothing and calls no handler.
                                    boolean needHeartbeat = true;
                                    if (bean != null) {
                                        handler = bean.getListener();
                                        needHeartbeat = bean.isNeedHeartbeat();
                                    }
                                    if (!needHeartbeat) {
                                        // A one-shot entry is removed before its handler runs, so
                                        // the handler sees it as already unregistered and may
                                        // register the id again.
                                        listeners.remove(cmd);
                                    }
                                    if (handler != null) {
                                        handler.onHeartbeatAction(action, errCode);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as sendHeartbeats() but for a single command; register() is its only caller in
     * this code.
     */
    private void sendRequest(int cmdID) {
        if (client.prepareRequest()) {
            synchronized (this) {
                if (listeners == null) {
                    return;
                }
                List<Pair<String, ?>> keyValues = new ArrayList<>();
                List<Pair<String, ?>> versions = getVersions(cmdID);
                for (Pair<String, ?> data : versions) {
                    keyValues.add(data);
                }
                client.addSubRequest(cmdID, keyValues);
            }
            client.send(new HeartbeatClient.ResponseListener() {
                @Override
                public void onResponse(HeartbeatResponse response, int errCode) {
                    if (errCode == HeartbeatClient.ResultCode.CODE_OK
                            && response != null && response.getAction_map() != null
                            && response.getAction_map().size() > 0) {
                        List<HeartbeatResponse.ActionMapBean> actionMapBeanList = response.getAction_map();
                        if (actionMapBeanList != null) {
                            for (HeartbeatResponse.ActionMapBean action : actionMapBeanList) {
                                synchronized (HeartbeatManager.this) {
                                    int cmd = action.getCmd();
                                    HeartbeatBean bean = listeners.get(cmd);
                                    HeartbeatListener handler = null;
                                    boolean needHeartbeat = true;
                                    if (bean != null) {
                                        handler = bean.getListener();
                                        needHeartbeat = bean.isNeedHeartbeat();
                                    }
                                    if (!needHeartbeat) {
                                        listeners.remove(cmd);
                                    }
                                    if (handler != null) {
                                        handler.onHeartbeatAction(action, errCode);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the version under a key such as cmdID 3, name "skin" giving "3_skin_ver", which
     * getVersions(3) then picks up; a null name stores nothing.
     */
    public void updateVersion(int cmdID, String name, long version) {
        Logger2.debug(TAG, String.format("updateversion cmdID = %d, name = %s, version = %d",
                cmdID, name, version));

        if (name != null) {
            String key = String.format("%d_%s_ver", cmdID, name);
            try {
                // A ClassCastException from the preference write is logged rather than thrown.
                PreferenceHelper.getInstance(TAG).putLong(key, version);
            } catch (ClassCastException e) {
                Logger2.error(TAG, "updateVersion causes exception e: " + e);
            }
        }
    }

    /**
     * Returns every stored preference entry whose key starts with "<cmdID>_", as key/value pairs;
     * on a ClassCastException it returns whatever was collected so far, possibly an empty list.
     */
    public List<Pair<String, ?>> getVersions(int cmdID) {
        Map<String, ?> values = new HashMap<>();
        List<Pair<String, ?>> versions = new ArrayList<>();
        try {
            synchronized (this) {
                Logger2.debug(TAG, "[versions] get start");
                values = PreferenceHelper.getInstance(TAG).getAll();
                // The trailing underscore keeps ids apart: prefix "5_" matches "5_skin_ver" but
                // not "51_skin_ver".
                String name = String.format("%d_", cmdID);

                for (String key : values.keySet()) {
                    if (key.startsWith(name)) {
                        versions.add(Pair.create(key, values.get(key)));
                        Logger2.debug(TAG, String.format("[versions] key = %s, version = %s", key, values.get(key)));
                    }
                }
                Logger2.debug(TAG, "[versions] get end");
            }
        } catch (ClassCastException e) {
            Logger2.error(TAG, "getVersions causes exception e: " + e);
        }
        return versions;
    }

    /**
     * 业务封装成更高一级的事件
     */
    public interface HeartbeatListener {
        void onHeartbeatAction(HeartbeatResponse.ActionMapBean action, int errCode);
    }

    /**
     * Inner class pairing a listener with whether it stays registered after its first action
     * (true) or is removed once one arrives (false).
     */
    public class HeartbeatBean {
        private final HeartbeatListener listener;
        private final boolean needHeartbeat;

        public HeartbeatBean(HeartbeatListener onHeartbeatActionHandler, boolean isNeedHeartbeat) {
            listener = onHeartbeatActionHandler;
            needHeartbeat = isNeedHeartbeat;
        }

        public HeartbeatListener getListener() {
            return listener;
        }

        public boolean isNeedHeartbeat() {
            return needHeartbeat;
        }
    }
}
