/*
 * Stores operation configs received through the heartbeat, picks which stored config a caller may
 * show, and drives the download of each config's resource. init wires the listeners, resets daily
 * show counts on the first startup of a day, starts a background resource check, loads the list of
 * blocked ids and registers with the heartbeat for command 1010. onHeartbeatAction compares cloud
 * and local versions, parses each key-value entry into a ConfigBean, checks it and fills defaults
 * in validateAndFillRule, then cacheOperationInfo saves an OperationInfo record through
 * OperationManager2 and may queue a download. getOperationBean returns the first stored record of
 * a type that passes the display rules and marks it in use until onOperationActionCompleted
 * updates its counts or deletes it. Download callbacks and network-change events write the
 * resource status back through OperationManager2.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.ConfigBean;
import com.baidu.vrbrowser.common.bean.OperationBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.OperationInfo;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StartupHelper;
import com.baidu.vrbrowser.utils.date.DateUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运营数据心跳拉取到本地的管理类.
 */
public class OperationManager3 implements OperationManager.OperationListener, HeartbeatManager.HeartbeatListener {
    private static final String TAG = "OperationManager";

    /**
     * The single shared object; getInstance creates it on first use and the constructor is
     * private, so no other instance can exist.
     */
    private static OperationManager3 instance;

    //注册的观察者
    private static HashMap<Integer, List<OperationListener>> observers = null;

    //注册的Bean数据Class
    private static HashMap<Integer, Class> beanClasses = null;

    //记录有哪些运营数据被标记为失效的
    private static List<Integer> invalidOpIds = null;

    //记录有哪些运营数据正在被使用
    private static List<Long> usingOpIds = null;

    /**
     * Bound to the main looper, so runnables posted from checkDownloadOperationRes run on the main
     * thread even though that method is started on a background thread from init.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards init. A second call would otherwise register twice with EventBus and the heartbeat
     * and would replace the static collections, losing in-use marks and blocked ids.
     */
    private boolean initialized = false;

    //运营通道当前的数据版本号
    private long localMaxVersion = 0;

    /**
     * Private so callers go through getInstance.
     */
    private OperationManager3() {
    }

    /**
     * Creates the object on the first call and returns the same one afterwards. The static
     * collections stay null until init runs, and addObserver reads observers directly, so init
     * must come first.
     */
    public static OperationManager3 getInstance() {
        if (instance == null) {
            instance = new OperationManager3();
        }
        return instance;
    }

    /**
     * Order matters: the collections must exist before the invalid-id request and the heartbeat
     * can call back into them. The daily reset runs before any lookup can count against stale
     * daily totals.
     */
    public void init() {
        if (!initialized) {
            initialized = true;
            Logger2.debug(TAG, "init");

            // Created here rather than at declaration, so they exist only once init has run; the
            // in-use and invalid helpers check for null to cover calls made before then.
            observers = new HashMap<>();
            beanClasses = new HashMap<>();
            invalidOpIds = new ArrayList<>();
            usingOpIds = new ArrayList<>();

            //添加关联数据
            beanClasses.put(101, OperationBean.class);

            //注册事件监听回调
            EventBus.getDefault().register(this);
            // Makes this object receive the onDownloadAdded, onDownloadPaused, onDownloadComplete
            // and onDownloadError callbacks, which record each resource status.
            OperationManager.getInstance().setListener(this);

            //更新Daily数据
            updateDailyData();
            //启动检查资源异步线程
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the AsyncTask executor so the database scan stays off the calling
                    // thread; the download starts themselves are posted back to the main thread.
                    checkDownloadOperationRes();
                }
            });

            //拉取失效的运营数据列表
            queryInvalidOperationIds();

            //在心跳中注册
            HeartbeatManager.getInstance().register(1010, this);
        }
    }

    /**
     * Walks the stored records of the given type and returns the bean parsed from the first one
     * that passes every rule, or null. A record that can never be shown again is deleted on the
     * way. A record that is only blocked for now, because it has not started, hit its daily cap,
     * is waiting out its startup interval or has no finished resource, is skipped but kept.
     */
    public Object getOperationBean(int type) {
        Object bean = null;
        // Holds the id of the record being examined. A non-null bean is set only just before the
        // loop breaks, so after the loop this id is the chosen record whenever bean is not null.
        long operationInfo_id = 0;
        Date currentTime = new Date();
        // The order of this list decides precedence, because the first record that passes wins.
        List<OperationInfo> operationInfos = OperationManager2.getInstance().queryOperationInfosByType(type);
        for (int i = 0; i < operationInfos.size(); i++) {
            boolean needDeleteData = false;
            boolean needContinue = false;
            OperationInfo operationInfo = operationInfos.get(i);
            operationInfo_id = operationInfo.getId();

            Logger2.debug(TAG, "****** getOperationConfig OpId:" + operationInfo_id +
                    " priority:" + operationInfo.getPriority() + " ******");

            // 规则验证
            int opStatus = operationInfo.getOpStatus();
            Logger2.debug(TAG, "getOperationConfig opStatus:" + opStatus);
            // The do-while(false) lets each check leave early with break. needDeleteData means the
            // record is removed for good, while needContinue means it is only skipped this time.
            do {
                // 检查 opStatus 状态是否有效
                if (opStatus != 2) {
                    needDeleteData = true;
                    Logger2.warn(TAG, "getOperationConfig invalid Operation DeleteData opId:" + operationInfo_id);
                    break;
                }

                //检查相对天数
                int configIntervalDay = operationInfo.getRelativeDay();
                // A relativeDay of -1 is the default from validateAndFillRule and turns this check
                // off. Example: relativeDay 7 with the first start 10 days ago gives intervalDay
                // 10 > 7, so the record is deleted. If the first start time cannot be parsed, the
                // check is logged and skipped.
                if (configIntervalDay != -1) {
                    String str = StartupHelper.getFirstStartTime();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date firStartTime = sdf.parse(str);
                        int intervalDay = DateUtils.daysBetween(firStartTime, currentTime);
                        Logger2.debug(TAG, "getOperationConfig intervalDay:" + intervalDay + " configIntervalDay:" + configIntervalDay);
                        if (intervalDay > configIntervalDay) {
                            needDeleteData = true;
                            Logger2.warn(TAG, "getOperationConfig intervalDay > configIntervalDay DeleteData opId:" + operationInfo_id);
                            break;
                        }
                    } catch (ParseException e) {
                        Logger2.error(TAG, "getOperationConfig ParseException firstStartTime:" + str + " opId:" + operationInfo_id);
                    }
                }

                //检查是否过期
                Date endTime = operationInfo.getEndTime();
                Logger2.debug(TAG, "getOperationConfig currentTime:" + currentTime.toString() + " endTime:" + endTime.toString());
                // Once the end time has passed the record can never become valid again, so it is
                // deleted rather than skipped.
                if (currentTime.after(endTime)) {
                    needDeleteData = true;
                    Logger2.warn(TAG, "getOperationConfig currentTime > endTime DeleteData opId:" + operationInfo.getId());
                    break;
                }

                //检查日期是否到了
                Date startTime = operationInfo.getStartTime();
                Logger2.debug(TAG, "getOperationConfig currentTime:" + currentTime.toString() + " startTime:" + startTime.toString());
                // Not started yet: skipped but kept, so it becomes eligible once the start time
                // arrives.
                if (currentTime.before(startTime)) {
                    needContinue = true;
                    Logger2.warn(TAG, "currentTime < startTime continue opId:" + operationInfo_id);
                    break;
                }

                //检查是否展现过了
                int countTotal = operationInfo.getCountTotal();
                int showedCountTotal = operationInfo.getShowedCountTotal();
                Logger2.debug(TAG, "getOperationConfig countTotal:" + countTotal + " showedCountTotal:" + showedCountTotal);
                // Example: countTotal 3 with showedCountTotal 3 means the lifetime cap is used up,
                // so the record is deleted.
                if (countTotal != 0 && showedCountTotal >= countTotal) { // 0代表不限次数
                    needDeleteData = true;
                    Logger2.warn(TAG, "getOperationConfig showedCountTotal >= countTotal DeleteData opId:" + operationInfo_id);
                    break;
                }

                //检查每日展示次数
                int countDailyTotal = operationInfo.getCountDailyTotal();
                int showedCountDaily = operationInfo.getShowedCountDaily();
                Logger2.debug(TAG, "getOperationConfig countDailyTotal:" + countDailyTotal + " showedCountDaily:" + showedCountDaily);
                // Only skipped, not deleted, because updateDailyData resets the daily counts on
                // the first startup of each day.
                if (countDailyTotal != 0 && showedCountDaily >= countDailyTotal) { // 0代表无限制
                    needContinue = true;
                    Logger2.warn(TAG, "getOperationConfig showedCountDaily >= countDailyTotal continue opId:" + operationInfo_id);
                    break;
                }

                //检查间隔启动量
                int lastStartNumber = operationInfo.getLastStartNumber();
                int currentStartNum = StartupHelper.getDailyStartupCount();
                Logger2.debug(TAG, "getOperationConfig lastStartNumber:" + lastStartNumber + " currentStartNum:" + currentStartNum);
                // A lastStartNumber of 0 is the value cacheOperationInfo stores before any show,
                // so a fresh record is not held back. Otherwise intervalNumber + 1 startups must
                // pass. Example: lastStartNumber 2 and intervalNumber 1 need a gap of 2, so
                // startup 3 (gap 1) is skipped and startup 4 (gap 2) passes.
                if (lastStartNumber != 0) {
                    int curIntervalNumber = currentStartNum - lastStartNumber;
                    int configIntervalNumber = operationInfo.getIntervalNumber();
                    Logger2.debug(TAG, "getOperationConfig currentStartNum - lastStartNumber:" + curIntervalNumber + " intervalNumber + 1:" + (configIntervalNumber+1));
                    if (curIntervalNumber < configIntervalNumber + 1) {
                        needContinue = true;
                        Logger2.warn(TAG, "getOperationConfig currentStartNum - lastStartNumber < (intervalNumber + 1) continue opId:" + operationInfo_id);
                        break;
                    }
                }

                //检查资源下载：只接受下载完成(2)或无需资源(6)
                int opResStatus = operationInfo.getResStatus();
                Logger2.debug(TAG, "getOperationConfig OpResStatus:" + opResStatus);
                // Accepted statuses are finished (2) and no resource needed (6); anything still
                // queued, paused or failed is skipped until a download callback sets 2.
                if (opResStatus != 2
                            &&  opResStatus != 6) {
                    needContinue = true;
                    Logger2.warn(TAG, "getOperationConfig OpResStatus != DOWNLOADCOMPLETE && !=  NONEED) continue opId:" + operationInfo_id);
                    break;
                }
            } while (false);

            // 根据验证结果处理分别处理
            if (needDeleteData) {
                // 删除无用的运营数据，从数据库中也一起删除
                OperationManager2.getInstance().deleteOperationInfo(operationInfo.getId(), true);
                // Set so that a deleted record falls into the skip path below and is never parsed.
                needContinue = true;
            }
            if (needContinue) {
                continue;
            } else {
                // 读取运营数据
                String config = operationInfo.getConfig();
                // A record without a config string cannot produce a bean, so it is skipped and the
                // search moves to the next one.
                do {
                    if (config != null) {
                        break;
                    }
                    needContinue = true;
                    Logger2.error(TAG, "getOperationConfig failed opId:" + operationInfo_id + " config == null");
                } while (false);

                if (needContinue) {
                    continue;
                }

                try {
                    Gson gson = new Gson();
                    // The target class is looked up by type in beanClasses; init registers only
                    // type 101, mapped to OperationBean. A JSON syntax error or a null result
                    // sends the search on to the next record.
                    bean = gson.fromJson(config, beanClasses.get(type));
                    if (bean == null) {
                        needContinue = true;
                        Logger2.error(TAG, "getOperationConfig failed opId:" + operationInfo_id + " config:" + config);
                    } else {
                        Logger2.debug(TAG, "getOperationConfig success bean:" + bean + " opId:" + operationInfo_id + " config:" + config);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "getOperationConfig failed config:" + config + " opId:" + operationInfo_id);
                    needContinue = true;
                }
            }

            if (!needContinue) {
                // Reached only for the record that produced a bean; it is handed to
                // OperationManager2's cache and the search stops.
                OperationManager2.getInstance().cacheOperationInfo(operationInfo_id, operationInfo);
                break;
            }
        }

        // mark the operation in use
        if (bean != null) {
            // Marked in use so that cacheOperationInfo will not delete or re-download this
            // record's resource while a caller is still showing it.
            markOperationInUse(operationInfo_id);
        }
        return bean;
    }

    //使用了运营数据，更新展示次数
    public void onOperationActionCompleted(int operationInfoId) {
        // Called once the caller has shown the bean from getOperationBean. It clears the in-use
        // mark first, so a later heartbeat update may refresh the resource, then re-checks the
        // record and either deletes it or records the show.
        Logger2.debug(TAG, "****** OnOperationActionCompleted operationInfoId:" + operationInfoId + "******");

        // mark the operation not in use
        unmarkOperationInUse(operationInfoId);

        boolean needDeleteData = false;
        Date currentTime = new Date();
        // If the record is already gone, for example deleted by a lookup in between, nothing else
        // happens.
        OperationInfo operationInfo = OperationManager2.getInstance().getOperationInfo(operationInfoId);
        if (operationInfo != null) {
            // 规则验证
            int opStatus = operationInfo.getOpStatus();
            Logger2.debug(TAG, "OnOperationActionCompleted opStatus:" + opStatus);

            // Repeats only the checks that can make a record permanently unusable; the start time,
            // daily cap, interval and resource checks do not lead to deletion and are left to
            // getOperationBean.
            do {
                // 检查 opStatus 状态是否有效
                if (opStatus != 2) {
                    needDeleteData = true;
                    Logger2.warn(TAG, "OnOperationActionCompleted invalid Operation DeleteData opId:" + operationInfoId);
                    break;
                }

                int relativeDay = operationInfo.getRelativeDay();
                if (relativeDay != -1) {
                    String str = StartupHelper.getFirstStartTime();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date firStartTime = sdf.parse(str);
                        int intervalDay = DateUtils.daysBetween(firStartTime, currentTime);
                        Logger2.debug(TAG, "OnOperationActionCompleted intervalDay:" + intervalDay + " relativeDay:" + relativeDay);
                        if (intervalDay > relativeDay) {
                            needDeleteData = true;
                            Logger2.debug(TAG, "OnOperationActionCompleted intervalDay > relativeDay DeleteData opId:" + operationInfoId);
                            break;
                        }
                    } catch (ParseException e) {
                        Logger2.error(TAG, "OnOperationActionCompleted ParseException firstStartTime:" + str + " opId:" + operationInfoId);
                    }
                }

                // 检查日期
                Date endTime = operationInfo.getEndTime();
                Logger2.debug(TAG, "OnOperationActionCompleted currentTime:" + currentTime.toString() + " endTime:" + endTime.toString());
                if (currentTime.after(endTime)) {
                    needDeleteData = true;
                    Logger2.debug(TAG, "OnOperationActionCompleted currentTime > endTime DeleteData opId:" + operationInfoId);
                    break;
                }

                // 检查次数
                int countTotal = operationInfo.getCountTotal();
                int ShowedCountTotal = operationInfo.getShowedCountTotal();
                Logger2.debug(TAG, "OnOperationActionCompleted countTotal:" + countTotal + " showedCountTotal:" + (ShowedCountTotal + 1));
                // Counts the show just completed. Example: countTotal 3 with ShowedCountTotal 2
                // gives 3 >= 3, so the record is deleted instead of having its counts updated.
                if (countTotal != 0 && (ShowedCountTotal + 1) >= countTotal) { // 0代表不限次数
                    needDeleteData = true;
                    Logger2.debug(TAG, "OnOperationActionCompleted ShowedCountTotal >= CountTotal DeleteData opId:" + operationInfoId);
                    break;
                }

            } while (false);

            // A record that is still valid has its show data updated, with the current daily
            // startup count passed along with the id.
            if (needDeleteData) {
                OperationManager2.getInstance().deleteOperationInfo(operationInfoId, true);
            } else {
                // 更新展现统计数据：统计总量，统计每日量，统计Startup计数
                OperationManager2.getInstance().updateShowedInfo(operationInfoId, StartupHelper.getDailyStartupCount(), true);
            }
        }
    }

    /**
     * Keeps one list per type. The list is created with the first observer, and an observer
     * already present is not added a second time.
     */
    public void addObserver(int type, OperationListener observer) {
        List<OperationListener> listenerList = observers.get(type);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listenerList.add(observer);
            observers.put(type, listenerList);
        } else if (!listenerList.contains(observer)) {
            listenerList.add(observer);
        }
    }

    /**
     * Drops the type's entry once its list is empty, so the map holds only non-empty lists.
     */
    public void removeObserver(int type, OperationListener observer) {
        List<OperationListener> listenerList = observers.get(type);
        if (listenerList != null) {
            if (listenerList.contains(observer)) {
                listenerList.remove(observer);
            }

            if (listenerList.isEmpty()) {
                observers.remove(type);
            }
        }
    }

    /**
     * Resetting at the first startup of each day is what lets records skipped for their daily cap
     * in getOperationBean become eligible again.
     */
    private void updateDailyData() {
        if (StartupHelper.isDailyFirstStartup()) {
            //重置 daily 数量
            Logger2.debug(TAG, "updateDailyDataToDB app is DailyFirstStartup");
            OperationManager2.getInstance().resetDailyShowCount(true);
        } else {
            Logger2.debug(TAG, "updateDailyDataToDB app is not DailyFirstStartup");
        }
    }

    /**
     * Scans every stored record and starts a download for each one that is valid, needs a
     * resource, does not yet have a finished one and is allowed on the current network. Records
     * already finished (2) or needing nothing (6) are passed over, while queued, paused, failed or
     * initial ones are retried.
     */
    public void checkDownloadOperationRes() {
        Logger2.debug(TAG, "****** checkDownloadOperationRes ******");
        List<OperationInfo> cachedOpInfoList = OperationManager2.getInstance().queryAllOperationInfos();
        for (int i = 0; i < cachedOpInfoList.size(); i++) {
            final OperationInfo info = cachedOpInfoList.get(i);

            if (info == null) {
                Logger2.error(TAG, "operationInfo == null");
                continue;
            }

            // id is final because the posted runnable below captures it.
            final long id = info.getId();
            short opResStatus = info.getResStatus();

            // 无需资源
            if (opResStatus == 6) {
                Logger2.debug(TAG, "operation id:" + id + " no need OperationRes");
                continue;
            }

            // 有效
            if (info.getOpStatus() != 2) {
                Logger2.debug(TAG, "operation id:" + id + " invalid");
                continue;
            }

            // 资源没有下载完成的
            if (opResStatus != 2) {
                // Any status other than 2 here, such as 0, 1, 3, 4 or 5, falls through to a new
                // download attempt.
                Logger2.debug(TAG, "operation id:" + id + " OpRes no downloadComplete");
            } else {
                continue;
            }

            // 判断处理资源下载
            boolean downloadIn4G = info.getDownloadIn4G();
            boolean wifiAvailable = NetworkUtils.isWifi();
            // Without Wi-Fi, only records whose rule allows mobile data go on. Skipped records are
            // retried when onConnectivityChanged runs this scan again.
            if (!wifiAvailable && !downloadIn4G) {
                Logger2.debug(TAG, "operation id:" + id + "can not add DownloadTask wifiAvailable:" + wifiAvailable + "bDownloadIn4G:" + downloadIn4G);
                continue;
            } else {
                Logger2.debug(TAG, "operation id:" + id + " can add DownloadTask wifiAvailable:" + wifiAvailable + " bDownloadIn4G:" + downloadIn4G);
            }

            // The rule column holds the whole ConfigBean serialized by cacheOperationInfo, so it
            // can be parsed back into the bean the download manager needs. A parse failure skips
            // just this record.
            String rule = info.getRule();
            Gson gson = new Gson();
            final ConfigBean infoBean;
            try {
                infoBean = gson.fromJson(rule, ConfigBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Logger2.error(TAG, "checkDownloadOperationRes json to bean failed rule:" + rule + " opId:" + id);
                continue;
            }

            // 在主线程中触发启动下载
            mainHandler.post(new Runnable() {
                // Runs on the main thread. Existing files for this id are removed before
                // addDownloadTask, so the download does not build on leftovers from an earlier
                // attempt.
                @Override
                public void run() {
                    //删除本路径下原有资源
                    FileHelper.deleteTypedFile(2, Long.toString(id));
                    //开启下载异步
                    OperationManager.getInstance().addDownloadTask(infoBean);
                    Logger2.debug(TAG, "checkDownloadOperationRes opId:" + infoBean.getOpid());
                }
            });
        }
    }

    // 判断当前下载任务是否已满
    private boolean isDownloadBusy() {
        // Reports busy when OperationManager has 5 or more downloads running; for example, a count
        // of 5 gives true and 4 gives false.
        boolean bRes = false;
        int downloadingTskCnt = OperationManager.getInstance().getDownloadingCount();
        Logger2.debug(TAG, "current file downloading task count is " + downloadingTskCnt);
        if (downloadingTskCnt >= 5) {
            bRes = true;
        }
        return bRes;
    }

    // 下载回调
    @Override
    public void onDownloadComplete(ConfigBean operationInfoBean) {
        // Status 2 is one of the two resource states getOperationBean accepts, so the record
        // becomes eligible for display from here on.
        Logger2.debug(TAG, "onDownloadSuccess opId:" + operationInfoBean.getOpid());
        OperationManager2.getInstance().updateResStatus(operationInfoBean.getOpid(), (short) 2, true);
    }

    /**
     * Progress is not recorded, so no state changes here.
     */
    @Override
    public void onDownloadProgress(ConfigBean operationInfoBean) {
        // 无需处理
    }

    @Override
    public void onDownloadAdded(ConfigBean operationInfoBean) {
        // Records 4 when 5 or more downloads are running and 1 otherwise. Either value is not 2,
        // so checkDownloadOperationRes would try again on its next run.
        int opId = operationInfoBean.getOpid();
        int newStatus;

        // 4: 下载任务已满，1: 准备下载
        if (isDownloadBusy()) {
            newStatus = 4;
        } else {
            newStatus = 1;
        }

        OperationManager2.getInstance().updateResStatus(opId, (short) newStatus, true);
        Logger2.debug(TAG, "onDownloadPrepared opId:" + opId + " newStatus:" + newStatus);
    }

    /**
     * Nothing to record when a download starts; the status set in onDownloadAdded stays.
     */
    @Override
    public void onDownloadStarted(ConfigBean operationInfoBean) {
        // 无需处理
    }

    @Override
    public void onDownloadPaused(ConfigBean operationInfoBean) {
        // Status 3 keeps the record out of getOperationBean and makes it a candidate again in
        // checkDownloadOperationRes.
        int opId = operationInfoBean.getOpid();
        Logger2.debug(TAG, "onDownloadPause opId:" + opId);
        OperationManager2.getInstance().updateResStatus(opId, (short) 3, true);
    }

    @Override
    public void onDownloadError(ConfigBean operationInfoBean, String error) {
        int opId = operationInfoBean.getOpid();
        Logger2.error(TAG, "onDownloadError opId:" + opId + " error:" + error);

        // 网络异常视为暂停(3)，其余视为错误(5)
        int status;
        // An error text containing NetworkError is treated like a pause (3), so a later
        // connectivity change retries it; any other error becomes 5.
        if (error.contains("NetworkError")) {
            status = 3;
        } else {
            status = 5;
        }
        Logger2.debug(TAG, String.format("onDownloadError opId:" + opId + " Status:" + status));

        // 直接删除错误文件
        if (status == 5) {
            // For status 5 the partial file is removed; a paused (3) download keeps its file.
            FileHelper.deleteTypedFile(2, Integer.toString(operationInfoBean.getOpid()));
        }

        OperationManager2.getInstance().updateResStatus(operationInfoBean.getOpid(), (short) status, true);
    }

    /**
     * 检查是否正在使用的运营数据
     */
    private boolean isOperationInUse(long operationInfoId) {
        // Returns false before init, when usingOpIds is still null.
        boolean using = false;
        if (usingOpIds != null && usingOpIds.contains(operationInfoId)) {
            using = true;
        }
        return using;
    }

    /**
     * 标记这个运营数据在使用
     */
    private void markOperationInUse(long operationInfoId) {
        // Adds the id at most once, so one unmark is enough to clear it.
        if (usingOpIds != null && !usingOpIds.contains(operationInfoId)) {
            usingOpIds.add(operationInfoId);
        }
    }

    /**
     * 取消标记这个运营数据在使用
     */
    private void unmarkOperationInUse(long operationInfoId) {
        if (usingOpIds != null && usingOpIds.contains(operationInfoId)) {
            // The long argument boxes to Long, so List.remove(Object) is chosen and the value is
            // removed rather than an element at that index.
            usingOpIds.remove(operationInfoId);
        }
    }

    /**
     *  check if the Operation is marked as invalid
     */
    private boolean isOperationInvalid(int operationInfoId) {
        boolean invalid = false;
        // Returns false before init or before the blocked-id response arrives, so nothing is
        // blocked in that window.
        if (invalidOpIds != null && invalidOpIds.contains(operationInfoId)) {
            invalid = true;
        }
        return invalid;
    }

    /**
     *  mark the Operation invalid
     */
    private void markOperationInvalid(int operationInfoId) {
        // Adds the id at most once.
        if (invalidOpIds != null && !invalidOpIds.contains(operationInfoId)) {
            invalidOpIds.add(operationInfoId);
        }
    }

    /**
     *  unmark the Operation invalid
     */
    private void unmarkOperationInvalid(int operationInfoId) {
        if (invalidOpIds != null && invalidOpIds.contains(operationInfoId)) {
            // Integer.valueOf forces List.remove(Object); passing the int directly would pick
            // remove(int index) and remove by position.
            invalidOpIds.remove(Integer.valueOf(operationInfoId));
        }
    }

    private void clearInvalidOperations() {
        // Emptied before a new blocked-id list is loaded, so the in-memory list mirrors the latest
        // response instead of growing across responses.
        if (invalidOpIds != null) {
            invalidOpIds.clear();
        }
    }

    @Override
    public void onHeartbeatAction(HeartbeatResponse.ActionMapBean actionMapBean, int errCode) {
        // No actions means nothing to apply.
        if (actionMapBean == null || actionMapBean.getActions() == null || actionMapBean.getActions().size() <= 0) {
            return;
        }
        // The highest version found across all actions' key-value configs, collected in a first
        // pass before anything is applied.
        long cloudMaxVersion = 0;
        //获取云端的最高版本号
        for (int i = 0; i < actionMapBean.getActions().size(); i++) {
            HeartbeatResponse.ActionMapBean.ActionBean actionBean = actionMapBean.getActions().get(i);
            if (actionBean == null || actionBean.getKv_configs() == null || actionBean.getKv_configs().size() <= 0) {
                // A null or empty action ends the whole method here, so none of the actions in the
                // response is applied.
                return;
            }
            List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean> kvConfigsBeanList = actionBean.getKv_configs();
            if (kvConfigsBeanList != null) {
                for (HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigsBean : kvConfigsBeanList) {
                    // Keeps the running maximum. Example: versions 5, 3, 8 give 5, then 3 is
                    // skipped, then 8.
                    if ((cloudMaxVersion != 0) && (cloudMaxVersion >= kvConfigsBean.getVersion())) {
                        continue;
                    }

                    cloudMaxVersion = kvConfigsBean.getVersion();
                    Logger2.debug(TAG, "name:" + kvConfigsBean.getName() + " cloudMaxVersion:" + cloudMaxVersion);
                }
            }
        }
        //获取本地的版本号
        List<Pair<String, ?>> keyValues = HeartbeatManager.getInstance().getVersions(1010);
        // Reads the stored versions for command 1010; values may be stored as numbers or strings.
        // Each pair overwrites localMaxVersion, so the last pair decides. Example: pairs with 4
        // then "7" give 7.
        for (Pair<String, ?> kv : keyValues) {
            if (kv.second instanceof Number) {
                localMaxVersion = ((Number)kv.second).longValue();
            } else if (kv.second instanceof String) {
                localMaxVersion = Long.parseLong((String)kv.second);
            }
        }
        // Nothing newer than the stored version means the response is ignored; for example, local
        // 8 and cloud 8 return here.
        if (cloudMaxVersion <= localMaxVersion) {
            Logger2.error(TAG, "localMaxVersion:" + localMaxVersion + " maxCloudVersion:" + cloudMaxVersion);
            return;
        }

        // Second pass that applies the configs, now known to contain at least one version above
        // the local one.
        for (int i = 0; i < actionMapBean.getActions().size(); i++) {
            HeartbeatResponse.ActionMapBean.ActionBean actionBean = actionMapBean.getActions().get(i);
            if (actionBean == null || actionBean.getKv_configs() == null || actionBean.getKv_configs().size() <= 0) {
                return;
            }

            // 逐条处理kvConfig
            List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean> kvConfigsBeanList = actionBean.getKv_configs();
            if (kvConfigsBeanList != null) {
                for (HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigsBean : kvConfigsBeanList) {
                    //更新版本号
                    if (localMaxVersion == 0 || localMaxVersion < kvConfigsBean.getVersion()) {
                        localMaxVersion = kvConfigsBean.getVersion();
                        Logger2.debug(TAG, "name:" + kvConfigsBean.getName() + " loacalMaxVersion:" + localMaxVersion);
                    }
                    // 更新channel version
                    HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigsBean.getName(), localMaxVersion);

                    //暂时认为KvConfig中只有一个value
                    List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean> keyValueBeanList = kvConfigsBean.getConfigs();
                    // Only entries with exactly one key-value pair are applied. The others are
                    // skipped, though their version was already recorded above.
                    if (keyValueBeanList.size() != 1) {
                        Logger2.error(TAG, "kvConfig Id:" + kvConfigsBean.getId() + " Error\uff1aKVConfig contains multiple KeyValue");
                        continue;
                    }
                    HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean configsBean = keyValueBeanList.get(0);  //这里的configs实际上跟一个KeyValue对象是对应的
                    String value = configsBean.getValue();
                    StringBuilder error = new StringBuilder();
                    ConfigBean info = null;
                    // The do-while(false) lets a successful parse leave with break. Both
                    // JsonSyntaxException and IllegalStateException leave info null, so the entry
                    // is skipped below.
                    do {
                        try {
                            Gson gson = new Gson();
                            info = gson.fromJson(value, ConfigBean.class);
                            break;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Logger2.error(TAG, "Json convert OperationInfoBean failed Json:" + value + " kvConfig Id:" + kvConfigsBean.getId());
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                            Logger2.error(TAG, "Json convert OperationInfoBean failed Json:" + value + " kvConfig Id:" + kvConfigsBean.getId());
                        }
                    } while (false);

                    if (info == null) {
                        continue;
                    }

                    Logger2.debug(TAG, String.format("****** onHeartbeatAction ZeusCmdID:%d name:%s opId:%d version:%d ******",
                            1010, kvConfigsBean.getName(), info.getOpid(), kvConfigsBean.getVersion()));

                    // Checks ranges and fills rule defaults; the reason for a rejection is written
                    // into error and logged.
                    if (!validateAndFillRule(value, info, error)) {
                        Logger2.error(TAG, "opId:" + info.getOpid() + " Error\uff1a" + error.toString());
                        continue;
                    }

                    // 缓存OperationInfo到数据库
                    cacheOperationInfo(info);
                }
            }
        }
    }

    /**
     * 验证运营数据的有效性，填充默认值
     */
    private boolean validateAndFillRule(String json, ConfigBean info, StringBuilder error) {
        // Returns true only if every check passes. Along the way it writes defaults into info's
        // rule for fields the JSON leaves out. The first failing check appends its field name to
        // error and stops, leaving later fields unfilled.
        boolean ret = false;
        do {
            // The rule and detail objects are needed both here and in cacheOperationInfo, which
            // reads them without null checks.
            if (info == null || info.getRule() == null || info.getDetailConfig() == null) {
                error.append("OperationInfo Json convert to bean Failed");
                break;
            }

            int opId = info.getOpid();

            //检查是否此Operation不可用
            if (isOperationInvalid(opId)) {
                error.append("operation invalid");
                break;
            }

            JsonParser parser = new JsonParser();
            try {
                // The raw JSON is parsed again as a tree because the Gson bean cannot tell a
                // missing field from one set to zero or false; presence decides between rejecting
                // a value and filling a default.
                JsonObject jsonInfo = parser.parse(json).getAsJsonObject();
                if (jsonInfo != null && jsonInfo.get("rule") != null) {
                    JsonObject jsonRule = jsonInfo.get("rule").getAsJsonObject();
                    if (jsonRule != null) {
                        //检查 downloadIn4G
                        if (jsonRule.get("downloadIn4G") != null) {
                            boolean downloadIn4G = jsonRule.get("downloadIn4G").getAsBoolean();
                            info.getRule().setDownloadIn4G(downloadIn4G);
                        } else {
                            // 该字段缺失
                            Logger2.warn(TAG, "opId:" + info.getOpid() + "lack field: downloadIn4G, set true");
                            info.getRule().setDownloadIn4G(true);
                        }

                        //检查 countDailyTotal
                        if (jsonRule.get("countDailyTotal") != null) {
                            int countDailyTotal = jsonRule.get("countDailyTotal").getAsInt();
                            if (countDailyTotal <= 0) {
                                error.append("countDailyTotal");
                                break;
                            }
                        } else {
                            info.getRule().setCountDailyTotal(0);
                        }

                        //检查 countTotal
                        if (jsonRule.get("countTotal") != null) {
                            int countTotal = jsonRule.get("countTotal").getAsInt();
                            if (countTotal <= 0) {
                                error.append("countTotal");
                                break;
                            }
                        } else {
                            info.getRule().setCountTotal(0);
                        }

                        //检查 startTime
                        if (jsonRule.get("startTime") == null) {
                            info.getRule().setStartTime("1970-01-01 00:00:00");
                        }

                        //检查 endTime
                        if (jsonRule.get("endTime") == null) {
                            // A missing end time becomes a far-future date. A present end time
                            // that is already past, or cannot be parsed with the yyyy-MM-dd
                            // HH:mm:ss pattern, rejects the config.
                            info.getRule().setEndTime("2970-01-01 00:00:00");
                        } else {
                            Date currentTime = new Date();
                            String endTime = jsonRule.get("endTime").getAsString();
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date endDate = sdf.parse(endTime);
                                if (currentTime.after(endDate)) {
                                    Logger2.error(TAG, "currentTime > endTime:" + endTime);
                                    error.append("endTime");
                                    break;
                                }
                            } catch (ParseException e) {
                                Logger2.error(TAG, "ParseException endTime:" + endTime);
                                error.append("endTime");
                                break;
                            }
                        }

                        //检查 relativeDay
                        if (jsonRule.get("relativeDay") != null) {
                            int relativeDay = jsonRule.get("relativeDay").getAsInt();
                            if (relativeDay < 0) {
                                error.append("relativeDay");
                                break;
                            }
                        } else {
                            info.getRule().setRelativeDay(-1);
                        }

                        //检查 priority
                        if (jsonRule.get("priority") != null) {
                            int priority = jsonRule.get("priority").getAsInt();
                            if (priority < 1 || priority > 1000) {
                                error.append("priority");
                                break;
                            }
                        } else {
                            info.getRule().setPriority(1000);
                        }

                        //检查  intervalNumber
                        if (jsonRule.get("intervalNumber") != null) {
                            int intervalNumber = jsonRule.get("intervalNumber").getAsInt();
                            if (intervalNumber < 0) {
                                error.append("intervalNumber");
                                break;
                            }
                        } else {
                            info.getRule().setIntervalNumber(0);
                        }
                    }
                }

                // Reached only when no check broke out, so a rejected config returns false with
                // its reason in error.
                ret = true;
            } catch (JsonIOException e) {
                e.printStackTrace();
                error.append("OperationInfo Json Parse Failed");
                break;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                error.append("OperationInfo Json Parse Failed");
                break;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                error.append("OperationInfo Json Parse Failed");
                break;
            }
        } while (false);

        return ret;
    }

    /**
     * 将运营数据缓存到数据库，需要时下载其资源
     * @param operationInfoBean 运营数据结构
     */
    private void cacheOperationInfo(ConfigBean operationInfoBean) {
        // Builds a fresh OperationInfo from the checked bean and saves it through
        // OperationManager2. When the bean is new or its resource URL changed, and the network
        // allows it, the old files are deleted and a download is queued, unless the record is in
        // use by a caller.
        String url = null;
        Gson gson;
        int opId = operationInfoBean.getOpid();
        boolean bDownloadIn4G = operationInfoBean.getRule().getDownloadIn4G();
        boolean bDownloadOpRes = false; // 是否需要下载
        boolean bExisted = false;
        OperationInfo info = new OperationInfo();

        // The config's opid becomes the record id. The show counters and lastStartNumber start at
        // 0 in the record passed to saveOperationInfo, so a re-sent config begins with fresh
        // counts.
        info.setId(new Long(opId));
        info.setOpType(operationInfoBean.getCode());
        info.setDownloadIn4G(bDownloadIn4G);
        info.setShowedCountDaily(0);
        info.setCountDailyTotal(operationInfoBean.getRule().getCountDailyTotal());
        info.setShowedCountTotal(0);
        info.setCountTotal(operationInfoBean.getRule().getCountTotal());
        info.setIntervalNumber(operationInfoBean.getRule().getIntervalNumber());
        info.setLastStartNumber(0);

        // Both times use the yyyy-MM-dd HH:mm:ss pattern that validateAndFillRule checked or
        // filled. If either cannot be parsed, the method returns and nothing is saved.
        do {
            SimpleDateFormat sdf;
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = sdf.parse(operationInfoBean.getRule().getStartTime());
                Date endDate = sdf.parse(operationInfoBean.getRule().getEndTime());
                info.setStartTime(startDate);
                info.setEndTime(endDate);
            } catch (ParseException e) {
                // On a parse failure the record is not cached.
                Logger2.error(TAG, "ParseException startTime:" + operationInfoBean.getRule().getStartTime() + " endTime:" + operationInfoBean.getRule().getEndTime() + " opId:" + opId);
                return;
            }
        } while (false);

        // 设置优先级和相对天数
        info.setPriority(operationInfoBean.getRule().getPriority());
        info.setRelativeDay(operationInfoBean.getRule().getRelativeDay());

        // 设置运营数据数据结构
        do {
            // An existing record for the same id decides whether the resource must be fetched
            // again.
            OperationInfo oldInfo = OperationManager2.getInstance().getOperationInfo(opId);
            if (oldInfo != null) {
                bExisted = true;

                // 获取老的URL
                String rule = oldInfo.getRule();
                gson = new Gson();

                try {
                    // The URL is read from the old record's stored rule JSON; if that cannot be
                    // parsed, url stays null and the resource is treated as unchanged.
                    url = gson.fromJson(rule, ConfigBean.class).getDetailConfig().getUrl();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "cacheOperationInfoToDB json to bean failed rule:" + rule + " opId:" + opId);
                }
                // url为空也不下载
            }

            boolean isWifiAvailable = false;

            switch (operationInfoBean.getCode()) {
                // Only code 101 is saved. For any other code nothing is written, bDownloadOpRes
                // stays false and no download is queued.
                case 101:
                    // 替换路径为全路径
                    StringBuilder fullSavePathTmp = new StringBuilder();
                    StringBuilder downloadUrl = new StringBuilder();
                    StringBuilder saveDir = new StringBuilder();

                    // 获取下载路径
                    OperationManager.getInstance().resolveSavePath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, false);
                    operationInfoBean.getDetailConfig().setPath(fullSavePathTmp.toString());

                    short newOpResStatus;

                    // Example: an old record with URL a and a new one with URL a keeps the old
                    // status, such as 2; a new URL b resets the status to 0 and asks for a
                    // download if Wi-Fi is up or mobile data is allowed.
                    if (bExisted && (url == null || url.equals(operationInfoBean.getDetailConfig().getUrl()))) {
                        // 资源未变化，沿用缓存中的资源状态
                        bDownloadOpRes = false;
                        Logger2.debug(TAG, "cachedOperationInfoToDB resource not change  OpId:" + opId + " bDownloadIn4G:" + bDownloadIn4G + " bDownloadOpRes:" + bDownloadOpRes);
                        newOpResStatus = oldInfo.getResStatus();
                    } else {
                        // 新的运营数据，或资源URL发生变化，需要下载
                        isWifiAvailable = NetworkUtils.isWifi();
                        // Even when no download can start now, status 0 leaves the record for
                        // checkDownloadOperationRes to pick up on the next connectivity change.
                        if (bDownloadIn4G || isWifiAvailable) {
                            bDownloadOpRes = true;
                        }
                        Logger2.debug(TAG, "cachedOperationInfoToDB OpId:" + opId + " bDownloadIn4G:" + bDownloadIn4G + " isWifiAvailable:" + isWifiAvailable + " bDownloadOpRes:" + bDownloadOpRes);
                        // 初始化资源状态
                        newOpResStatus = 0;
                    }

                    // 添加完善的配置信息
                    gson = new Gson();
                    // The whole bean is stored as the rule, which checkDownloadOperationRes and a
                    // later cacheOperationInfo parse back.
                    info.setRule(gson.toJson(operationInfoBean));

                    // The config column holds the smaller OperationBean JSON that getOperationBean
                    // hands to callers.
                    String config = buildConfigJson(operationInfoBean);
                    info.setConfig(config);

                    info.setResStatus(newOpResStatus);

                    // 有效，可以显示
                    info.setOpStatus((short) 2);
                    // 拉取时间
                    info.setPullTime(new Date());

                    Logger2.debug(TAG, "add one OperationInfo To Cache opId:" + opId);

                    // Saved with status 2, so the record is eligible for display once its resource
                    // status passes too.
                    OperationManager2.getInstance().saveOperationInfo(info, true);
                    break;
                default:
                    Logger2.error(TAG, "cachedOperationInfoToDB Error OperationType:" + operationInfoBean.getCode());
                    break;
            }

            // 资源更新
            if (bDownloadOpRes) {
                // 检查资源是否正在显示
                if (isOperationInUse(opId)) {
                    // A record a caller is still showing keeps its current files. Its status stays
                    // at the 0 just saved, so checkDownloadOperationRes can fetch the resource
                    // later.
                    bDownloadOpRes = false;
                    Logger2.debug(TAG, "opId:" + opId + " is using not addDownloadTask");
                } else {
                    // 删除已有资源
                    FileHelper.deleteTypedFile(2, Integer.toString(opId));
                }
            }

            // 资源下载
            if (bDownloadOpRes) { // operation未在使用中，直接下载
                Logger2.debug(TAG, "addDownloadTask Item:" + opId + " bExist:" + bExisted + " bDownloadOpRes:" + bDownloadOpRes);
                // Reached only for a new or changed resource on a usable network whose record is
                // not in use.
                OperationManager.getInstance().addDownloadTask(operationInfoBean);
            }
        } while (false);
    }

    /**
     * 查询不可用的运营数据列表
     */
    private void queryInvalidOperationIds() {
        String url = "http://api.operations.example/v1/op_heicha_ad_revert_list";
        // The success callback replaces the in-memory blocked list with the ids in the response
        // and marks each one with status 1 in the database, so getOperationBean deletes those
        // records on its next pass.
        RequestManager.getInstance().getString(url, new RequestManager.ResultCallback() {
            @Override
            public void onSuccess2(Object o) {
                handleQueryResponse((String) o);
            }

            public void handleQueryResponse(String response) {
                Logger2.debug(TAG, "queryInvalidOperationInfoId onSuccess:" + response);

                do {
                    // A null or empty response leaves the previous list untouched.
                    if (response == null || response.isEmpty()) {
                        break;
                    }

                    // 清理已存的数据
                    OperationManager3.this.clearInvalidOperations();

                    // 解析运营无效列表(用,分割)
                    String[] opIdArray = response.split(",");
                    for (int i = 0; i < opIdArray.length; i++) {
                        int opId = 0;
                        try {
                            opId = Integer.parseInt(opIdArray[i]);
                            OperationManager3.this.markOperationInvalid(opId);
                            Logger2.debug(TAG, "queryInvalidOperationInfoId opId:" + opId + " invalid");
                            // 标记为无效(1)
                            OperationManager2.getInstance().updateOpStatus(opId, (short) 1, true);
                        } catch (NumberFormatException e) {
                            Logger2.error(TAG, "queryInvalidOperationInfoId parseInt exception opId:" + opIdArray[i]);
                        }
                    }

                } while (false);
            }

            @Override
            public void onError2(String error) {
                Logger2.error(TAG, String.format("queryInvalidOperationInfoId, onError:%s", error));
            }
        });
    }

    /**
     * buildConfigJson
     */
    private String buildConfigJson(ConfigBean operationInfoBean) {
        // Copies the display fields from the detail config into an OperationBean and serializes it
        // for code 101. Other codes are logged and return the initial value.
        String config = "";
        String path = operationInfoBean.getDetailConfig().getPath();
        switch (operationInfoBean.getCode()) {
            case 101:
                OperationBean configBean = new OperationBean();
                configBean.setOpId(operationInfoBean.getOpid());
                configBean.setPath(path);
                configBean.setExtensionField(operationInfoBean.getDetailConfig().getExtensionField());
                configBean.setRouterUri(operationInfoBean.getDetailConfig().getRouterUri());
                configBean.setScheme(operationInfoBean.getDetailConfig().getScheme());
                configBean.setShowStyle(operationInfoBean.getDetailConfig().getShowStyle());
                configBean.setShowTime(operationInfoBean.getDetailConfig().getShowTime());

                Gson gson = new Gson();
                // The class passed to Gson comes from beanClasses, the same map getOperationBean
                // uses to read the JSON back.
                config = gson.toJson(configBean, beanClasses.get(operationInfoBean.getCode()));
                break;
            default:
                Logger2.error(TAG, "Error OperationType:" + operationInfoBean.getCode());
                break;
        }

        return config;
    }

    //------------------------------------
    // 网络状态变化触发事件
    //------------------------------------
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(NetworkChangedEvent connectivityChangedEvent) {
        // Runs on whichever thread posted the event, since the mode is POSTING. Any connection,
        // Wi-Fi or not, triggers a new scan, because records whose rule allows mobile data can
        // download without Wi-Fi.
        boolean wifiAvailable = NetworkUtils.isWifi();
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected();
        Logger2.debug(TAG, "onConnectivityChanged WifiAvailable:" + wifiAvailable + " isNetworkAvailable:" + isNetworkAvailable);
        if (wifiAvailable || isNetworkAvailable) {
            checkDownloadOperationRes();
        }
    }

    /**
     * interface OperationListener
     */
    public interface OperationListener {
        /**
         * when operationinfo changed
         */
        void onOperationChanged(int type, Object data);
    }
}
