/*
 * Owns the one IMessenger used for traffic between processes and picks its implementation by work
 * mode. The main process gets UnityResponseMessenger (kMain), another process gets
 * UnityRequestMessenger (kRemote) plus a heartbeat on the main process, and a local mode uses
 * LocalMessenger (kLocal). The started flag gates every mode switch. The private start helpers do
 * nothing while a messenger exists, so the current mode must be stopped before another is started.
 * Public methods lock on the singleton instance, and the internal helpers rely on that lock.
 */
package com.baidu.vrbrowser.service;

import android.content.Context;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.service.constants.ServiceConst;
import com.baidu.vrbrowser.service.event.UnityConnectEvent;
import com.baidu.vrbrowser.service.heartbeat.HeartbeatListener;
import com.baidu.vrbrowser.service.heartbeat.ProcessHeartbeat;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.service.messenger.LocalMessenger;
import com.baidu.vrbrowser.service.messenger.UnityRequestMessenger;
import com.baidu.vrbrowser.service.messenger.UnityResponseMessenger;
import com.baidu.vrbrowser.utils.ProcessUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 进程间通信控制类
 * 管理进程、操作进程、和进程通信
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile ServiceManager instance = null;
    /**
     * Set by start or startLocal and cleared only by stop; the mode switch methods act only while
     * it is true.
     */
    private boolean started = false;
    /**
     * Null whenever no mode is active, including after stopLocalMode or stopRemoteMode while
     * started stays true.
     */
    private IMessenger messenger;
    /**
     * Goes back to kUnknow each time the messenger is released.
     */
    private ServiceConst.WorkMode workMode = ServiceConst.WorkMode.kUnknow;

    private ServiceManager() {

    }

    /**
     * Checks once without the lock, then again inside it, so only the first callers pay for
     * synchronization.
     */
    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 建立服务连接
     *
     * @param isMainProcess true：创建服务端，false：创建客户端
     */
    public void start(Context context, boolean isMainProcess) {
        synchronized (this) {
            // A second call is ignored even with a different isMainProcess value, because the
            // first choice of mode sticks until stop.
            if (!started) {
                startMessengerService(context, isMainProcess);
                if (!isMainProcess) {
                    // Only a non-main process watches the main process, since the main process
                    // hosts the service end.
                    startProcessHeartbeat();
                }
                started = true;
            }
        }
    }
    /**
     * Same gate as start, but enters local mode with no heartbeat.
     */
    public void startLocal(Context context) {
        synchronized (this) {
            if (!started) {
                startLocalService(context);
                started = true;
            }
        }
    }

    /**
     * 中断服务连接
     */
    public void stop() {
        synchronized (this) {
            if (started) {
                started = false;
                // Chooses the release path by workMode; both paths release the messenger and reset
                // the mode to kUnknow.
                if(workMode == ServiceConst.WorkMode.kLocal)
                {
                    stopLocalService();
                }else {
                    stopMessengerService();
                }
                // Called unconditionally; ProcessHeartbeat.stop does nothing if the heartbeat was
                // never started, as in the main process or local mode.
                stopProcessHeartbeat();
            }
        }
    }

    /**
     * True only in kRemote mode with a messenger that reports no connection; kMain, kLocal, no
     * messenger and not started all give false.
     */
    public boolean isRemoteDisconnected()
    {
        synchronized (this)
        {
            if(started && messenger !=null)
            {
                if(workMode == ServiceConst.WorkMode.kRemote)
                {
                    return !messenger.isConnected();
                }else if(workMode == ServiceConst.WorkMode.kLocal)
                {
                    return false;
                }
            }
            return false;
        }
    }

    // 远程模式下未连接时为true，本地模式下恒为true
    public boolean isLocalOrRemoteDisconnected()
    {
        synchronized (this)
        {
            // kMain mode and the no-messenger case fall through to false.
            if(started && messenger !=null)
            {
                if(workMode == ServiceConst.WorkMode.kRemote)
                {
                    return !messenger.isConnected();
                }else if(workMode == ServiceConst.WorkMode.kLocal)
                {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * 进入本地模式
     */
    public void startLocalMode(Context context) {

        synchronized (this) {
            if (started) {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] startLocalMode.");
                // Does nothing if a messenger already exists. For example, while in kRemote this
                // call leaves the mode at kRemote, so call stopRemoteMode first.
                startLocalService(context);
            }
        }
    }

    /**
     * 关闭本地模式
     */
    public void stopLocalMode() {
        synchronized (this) {
            if (started) {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] stopLocalMode.");
                stopLocalService();
            }
        }
    }

    /**
     * 启动远程模式
     */
    public void startRemoteMode(Context context) {
        synchronized (this) {
            if (started) {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] startRemoteMode.");
                // Always builds the client side (false), whatever process this runs in.
                startMessengerService(context, false);
            }
        }
    }

    /**
     * 关闭远程模式
     */
    public void stopRemoteMode() {

        synchronized (this) {
            if (started) {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] stopRemoteMode.");
                stopMessengerService();
            }
        }
    }

    public boolean isConnected() {
        synchronized (this) {
            if (started && messenger != null) {
                // Delegates to isReady. For the request messenger this also asks its binder to
                // make sure it is bound and may post a bind-failed event; the local and response
                // messengers return true.
                return messenger.isReady();
            }

        }
        return false;
    }

    /**
     * 获取进程通信处理器
     */
    public IMessenger getMessenger() {
        // Returns null both before start and while started with no active mode, so callers must
        // check.
        synchronized (this) {
            if (!started) {
                return null;
            }

            return messenger;
        }
    }

    /**
     * 启动主进程心跳检测
     */
    private void startProcessHeartbeat() {

        Logger2.debug(TAG, "[UnityTrace] [ServiceManager] startProcessHeartbeat.");
        // Watches the main process type. The listener is attached only after the timer is
        // scheduled.
        ProcessHeartbeat.getInstance().start(ProcessUtils.ProcessType.kProcessTypeMain);
        // Both callbacks run on the heartbeat Timer thread, not the caller's thread.
        ProcessHeartbeat.getInstance().setListener(new HeartbeatListener() {
            @Override
            public void onProcessDead() {
                // 主进程挂了发送消息
                UnityConnectEvent event = new UnityConnectEvent();
                // Fires on every tick while the main process is down, so a one-minute outage
                // yields a repeat post each period.
                event.reason = UnityConnectEvent.Reason.kMainProcessDeaded;
                EventBus.getDefault().post(event);

            }

            @Override
            public void onProcessAlive() {
                // The base method does nothing.
                super.onProcessAlive();
                // Posts only while the remote link is down or in local mode. In local mode this
                // condition is always true, so every live tick, once a minute, posts
                // kMainProcessRerunning.
                if (isLocalOrRemoteDisconnected()) {
                    // 主进程拉起来了，发送消息
                    UnityConnectEvent event = new UnityConnectEvent();
                    event.reason = UnityConnectEvent.Reason.kMainProcessRerunning;
                    EventBus.getDefault().post(event);
                }

            }
        });
    }

    /**
     * 停止主进程心跳检测
     */
    private void stopProcessHeartbeat() {

        Logger2.debug(TAG, "[UnityTrace] [ServiceManager] stopProcessHeartbeat.");

        ProcessHeartbeat.getInstance().stop();
    }

    /**
     * 建立消息连接
     *
     * @param isMainProcess true：服务端，false：客户端
     */
    private void startMessengerService(Context context, boolean isMainProcess) {

        Logger2.debug(TAG, "[UnityTrace] [ServiceManager] startMessengerService.");
        // Keeps an existing messenger, whatever its kind. The boolean from init is not used here;
        // a failed client bind is reported through the request messenger's own bind-failed event.
        if (messenger == null) {
            if (isMainProcess) {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] LinkMode = kMain.");
                workMode = ServiceConst.WorkMode.kMain;
                messenger = new UnityResponseMessenger();
            } else {
                Logger2.debug(TAG, "[UnityTrace] [ServiceManager] LinkMode = kRemote.");
                workMode = ServiceConst.WorkMode.kRemote;
                messenger = new UnityRequestMessenger();
            }
            messenger.init(context);
        }
    }

    private void stopMessengerService() {
        // Null check makes repeat calls do nothing.
        if (messenger != null) {
            Logger2.debug(TAG, "[UnityTrace] [ServiceManager] stopMessengerService.");
            messenger.release();
            messenger = null;
            workMode = ServiceConst.WorkMode.kUnknow;
        }
    }
    /**
     * Takes no lock itself; the callers in this class, startLocal and startLocalMode, already hold
     * the instance lock.
     */
    public void startLocalService(Context context) {

        Logger2.debug(TAG, "[UnityTrace] [ServiceManager] startLocalService.");
        if (messenger == null) {
            Logger2.debug(TAG, "[UnityTrace] [ServiceManager] LinkMode = kLocal.");
            workMode = ServiceConst.WorkMode.kLocal;
            messenger = new LocalMessenger();
            messenger.init(context);
        }
    }

    public void stopLocalService() {
        // Same release steps as stopMessengerService; which one runs only matters for the log
        // line.
        if (messenger != null) {
            Logger2.debug(TAG, "[UnityTrace] [ServiceManager] stopLocalService.");
            messenger.release();
            messenger = null;
            workMode = ServiceConst.WorkMode.kUnknow;
        }
    }
}
