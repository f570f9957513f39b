/*
 * Builds analytics reports and sends them as JSON over HTTP POST, and keeps a background retry
 * queue for failed sends. init() must run first, because it fills cuid, macId, xuid, the report
 * URL and the two parameter maps that every later report reads. Callers pass a cmd id and a
 * key/value map to report(). buildReportPack() nests device fields, the caller's data, the network
 * type and a timestamp under "data", next to the common parameters and "cmdid". sendReport() posts
 * the pack on EXECUTOR, and a failed pack goes into pendingReports, which one RetryRunnable thread
 * works through in order under the ReportManager lock.
 */
package com.baidu.vrbrowser.report;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据上报管理类
 *   数据上报使用的API：POST
 */
public class ReportManager {

    /**
     * Sent as "serviceid" in the common parameters of every pack when the manifest meta-data is
     * present.
     */
    public static final int SERVICE_ID = 10400;
    public static final String IMEI_KEY = "imei";

    private static final String TAG = "Reporter";
    
    /**
     * init() picks one of these two prefixes and appends the encoded cuid to build reportUrl.
     */
    private static final String ONLINE_URL_PREFIX = "https://dr-mobile.example/report?guid=";
    private static final String TEST_URL_PREFIX = "https://qadr-mobile.example/report?guid=";
    /**
     * Created eagerly as the single instance, so every handler that calls getInstance() shares the
     * state below.
     */
    private static final ReportManager INSTANCE = new ReportManager();

    /**
     * Static and overwritten by each init() call; until then it holds the online prefix.
     */
    private static String mBaseUrl = ONLINE_URL_PREFIX;
    /**
     * Set in init(); report() compares it against a fixed id to shift cmd ids, and it stays 0
     * before init() runs.
     */
    private static int productId;
    /*
     * 成员变量
     */
    private String cuid;
    private String macId;
    /**
     * Built by initDeviceIds() from cuid and macId, so it is null until init() runs;
     * initDeviceParams() copies it in as "xuid".
     */
    private String xuid;

    // commonParams 摘要(summary)部分参数，每次动态putCommonParam改变的都是这个值
    private Map<String, Object> commonParams;
    /**
     * Merged into the data map of every report; it is null before init(), and buildReportPack()
     * needs it to be set.
     */
    private Map<String, Object> deviceParams;

    /**
     * Read by both sendReport() and RetryRunnable at send time, so a queued pack goes to whatever
     * URL is current when it is retried.
     */
    private String reportUrl;

    private Thread retryThread;
    /**
     * Read and set only while holding the ReportManager monitor, so at most one retry thread is
     * ever started.
     */
    private static boolean retryThreadStarted = false;
    /**
     * Failed packs in arrival order, guarded by the ReportManager monitor. RetryRunnable only
     * looks at index 0, so a pack that keeps failing holds back every pack queued after it.
     */
    private final ArrayList<Map<String, Object>> pendingReports = new ArrayList<Map<String, Object>>();
    private static final int RETRY_DELAY_MS = 5000;
    // Executor专用于网络上报
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);
    // 上次上报时(cmdid=2252)的day
    private static int lastDayOfYear;

    /**
     * Private, so INSTANCE remains the only object and the instance lock is process-wide.
     */
    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取CUID，MACID等参数
     *
     * @param appContext 上下文
     * @param isTestMode 是否测试模式
     */
    public void init(Context appContext, boolean isTestMode) {
        // The order of these calls matters. cuid and macId must be set before initDeviceIds()
        // builds xuid, and xuid must exist before initDeviceParams() copies it. In test mode with
        // cuid "abc", reportUrl becomes TEST_URL_PREFIX + "abc" (URL-encoded).
        cuid = BaseApplication.getCuid();
        macId = SystemUtils.getMacId();
        mBaseUrl = isTestMode ? TEST_URL_PREFIX : ONLINE_URL_PREFIX;
        reportUrl = mBaseUrl + BaseApplication.getEncodedCuid();
        // Taken from the application context rather than appContext; report() checks it on every
        // call.
        productId = SystemUtils.getSupplyId(BaseApplication.getAppContext());
        initDeviceIds(appContext);
        Logger2.debug(TAG, "init mReportUrl: " + reportUrl);
        initCommonParams(appContext);
        initDeviceParams();
    }

    /**
     * 添加commonParam键值对
     */
    public void putCommonParam(@NonNull String key, @NonNull Object value) {
        // Calls made before init() are dropped because commonParams is still null. A repeated key
        // overwrites the old value, and the change shows up in every pack built afterwards.
        if (!TextUtils.isEmpty(key) && commonParams != null) {
            commonParams.put(key, value);
        }
    }
    
    /**
     * 数据上报
     *
     * @param cmdID   cmdID
     * @param keyValues keyValues 变长参数
     */
    public void reportWithArgs(int cmdID, Object... keyValues) {
        // Pairs the arguments as key then value, e.g. (2250, "10", 1, "14", 3) gives {"10":1,
        // "14":3}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i+=2){
            data.put((String) keyValues[i], keyValues[i+1]);
        }
        report(cmdID, data);
    }

    /**
     * 数据上报
     * 
     * @param cmdID 指令ID
     * @param data 上报数据列表
     */
    public void report(int cmdID, Map<String, Object> data) {
        // For this product id every cmd id is raised by 10, e.g. 2252 becomes 2262, and 2260
        // becomes 2270. The raise happens before the 2252 check below, so that check sees the
        // raised id.
        if (productId == 10003901) {
            cmdID += 10;
            Logger2.debug(TAG, "increase cmdID:"+cmdID);
        }

        // 2252 上报之前的 day 必须先获取到
        if (cmdID == 2252) {
            // lastDayOfYear starts at 0 and the day is at least 1, so the first 2252 report in a
            // process always sends the day report first. Later 2252 reports do this only when the
            // day number changes, e.g. from 45 to 46.
            int dayOfYear = getDayOfYear();
            if (dayOfYear != lastDayOfYear) {
                lastDayOfYear = dayOfYear;
                // 上报：day
                reportNewDay();
            }
        }
        Map<String, Object> pack = buildReportPack(cmdID, data);
        sendReport(pack);
    }

    /**
     * 获取日期
     * @return day 
     */
    public int getDayOfYear() {
        // Uses the default time zone, so the result runs from 1 on 1 January to 365 or 366.
        int result = 0;
        Calendar ca = Calendar.getInstance();
        if (ca != null) {
            // 当前日期在一年中的第几天
            result = ca.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }
    
    /**
     * 生成 xuid：设备ID + CUID + MACID
     * @param appContext
     */
    public void initDeviceIds(Context appContext) {
        // If getDeviceId() returns null, Java string concatenation writes "null", giving
        // "null_CUID_" followed by cuid, "_MACID_" and macId.
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        xuid = SystemUtils.getDeviceId(telephonyManager);
        xuid += "_CUID_";
        xuid += cuid;
        xuid += "_MACID_";
        xuid += macId;
    }

    /**
     * 上报 day
     */
    public void reportNewDay() {
        // Sent as cmd 2260 with {"10":1}. Because 2260 is not 2252, report() does not run the day
        // check again, and this pack is submitted before the 2252 pack that triggered it.
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("10", 1);
        getInstance().report(2260, reportMap);
    }

    /**
     *   数字指纹
     *   即xuid = device_id + "_CUID_" + cuid + "_MACID_" + macId
     */
    public String getXuid() {
        return xuid;
    }

    /**
     * commonParams 摘要(summary)部分参数，每次动态putCommonParam改变的都是这个值
     * @param appContext
     */
    private void initCommonParams(Context appContext) {
        // Rebuilt from scratch on each init(), so keys added earlier through putCommonParam() are
        // lost.
        commonParams = new HashMap<>();
        String versionName = ApplicationUtils.getVersionName(appContext);
        assert (versionName != null && !versionName.isEmpty());
        commonParams.put("v", versionName);
        commonParams.put("b", ApplicationUtils.getVersionCode(appContext));

        Bundle metaData = ApplicationUtils.getMetaData(appContext);
        // Without meta-data, the pack carries only "v" and "b" besides "cmdid" and "data".
        if (metaData != null) {
            // Bundle.getInt returns 0 when "soft_id" is absent.
            int softID = metaData.getInt("soft_id");
            int serviceID = SERVICE_ID;
            String supplyID = String.valueOf(SystemUtils.getSupplyId(appContext));
            assert (softID != 0);
            assert (serviceID != 0);
            commonParams.put("softid", softID);
            commonParams.put("serviceid", serviceID);
            if (supplyID != null && !supplyID.isEmpty()) {
                commonParams.put("supplyid", supplyID);
            }
        }
    }

    /**
     * 设备信息：cuid、macid、adid、系统、品牌型号、屏幕尺寸、xuid
     */
    private void initDeviceParams() {
        deviceParams = new HashMap<>();

        // These values are snapshots taken at init() and stay fixed until init() runs again.
        deviceParams.put("cuid", cuid);
        deviceParams.put("macid", macId);

        String ANDROID_ID = Settings.System.getString(BaseApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceParams.put("adid", ANDROID_ID);
        deviceParams.put("o", "Android");
        deviceParams.put("sv", Build.VERSION.RELEASE);
        // brand + model
        deviceParams.put("m", Build.BRAND + " " + Build.MODEL);

        WindowManager windowManager = (WindowManager)BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Fills in the display size in pixels for the orientation the device has when init() runs.
        windowManager.getDefaultDisplay().getSize(size);
        deviceParams.put("w", size.x);
        deviceParams.put("h", size.y);

        deviceParams.put("xuid", xuid);
    }

    /**
     * 包装上报包
     * @param cmdID
     * @param data
     * @return
     */
    private Map<String, Object> buildReportPack(int cmdID, Map<String, Object> data) {

        Logger2.debug(TAG, String.format("[Report-data] cmdid=%d, data=%s", cmdID, data.toString()));

        // 设备信息 + 上报数据
        HashMap<String, Object> mutableData = new HashMap<>();
        // The order of puts sets precedence on key clashes: caller data overrides device fields,
        // and the "l", "100" and "999" entries written next override both.
        mutableData.putAll(deviceParams);
        mutableData.putAll(data);

        // 网络类型
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, "l" is left out entirely. Otherwise it holds the
        // ConnectivityManager type constant, e.g. 1 for TYPE_WIFI.
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            mutableData.put("l", networkType);
        }
        // 上报时间戳
        mutableData.put("100", System.currentTimeMillis());

        // Tested against the final cmd id, after any shift applied in report().
        if (cmdID == 2252) {
            mutableData.put("999",1);
        }

        // 公共参数 + 上报指令 + 上传数据
        HashMap<String, Object> pack = new HashMap<>();
        // commonParams is copied first, so a common parameter named "cmdid" or "data" is replaced
        // by the two puts below.
        pack.putAll(commonParams);
        pack.put("cmdid", cmdID); // 上报指令
        // Stored by reference, so the "repeat" mark that sendReport() adds on failure lands in
        // this same map.
        pack.put("data", mutableData); // 上传数据

        Logger2.debug(TAG, "[Report-all] data=" + pack.toString());

        return pack;
    }

    /**
     * 发送上报接口
     * 
     * @param pack 
     */
    private void sendReport(final Map<String, Object> pack) {
        
        // 使用AsyncTask进行网络上报
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Stays 0 if any exception is thrown, so every exception type fails the HTTP_OK
                // test below and the pack is queued; only an IOException also sets the flag.
                int responseCode = 0;

                HttpURLConnection conn = null;

                boolean exception = false;
                try {
                    URL url = new URL(reportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);

                    conn.connect();
                    //POST 请求
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    Gson gson = new Gson();
                    // Serializes the whole pack, nested data map included, as one JSON object
                    // written in UTF-8.
                    String strPack = gson.toJson(pack);
                    Logger2.debug(TAG, strPack);
                    os.write(strPack.getBytes("UTF-8"));
                    // buffer Flushing
                    os.flush();
                    os.close();
                    //得到响应码
                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    exception = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both the success and the failure path, so the connection is released
                    // even when writing throws.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                Logger2.debug(TAG, "responseCode = " + responseCode);

                // Any status other than 200 counts as a failure, including other 2xx codes.
                if (exception || responseCode != HttpURLConnection.HTTP_OK) {
                    //保存该上报，延迟发送
                    if (pack.get("data") != null) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> mutableData = (HashMap<String, Object>) pack.get("data");
                        if (mutableData != null) {
                            // Marks the pack in place, so every retry sends it with "repeat":1.
                            mutableData.put("repeat", 1);
                        }
                    }
                    // 锁住ReportManager，不让下面代码和RetryRunnable.run()并发执行
                    synchronized (ReportManager.this) {
                        pendingReports.add(pack);
                        if (!retryThreadStarted) {
                            // Started lazily on the first failure; its loop never exits, and
                            // retryThreadStarted stays true afterwards.
                            retryThread = new Thread(new RetryRunnable());
                            retryThread.start();
                            retryThreadStarted = true;
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * Loops forever on retryThread. It waits RETRY_DELAY_MS when the queue is empty or after a
     * failed attempt, and sends head packs back to back while attempts succeed.
     */
    class RetryRunnable implements Runnable {

        void waitRetryDelay() {
            try {
                // An interrupt only ends the current wait early, and the loop goes on.
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        /**
         * 使用Thread上报
         */
        @Override
        public void run() {
            // 一直循环，不要停止
            while (true) {

                // 锁住ReportManager，和sendReport()互斥
                Map<String, Object> pack = null;
                // Only the peek happens under the lock; the network call below runs without it, so
                // sendReport() can keep queueing in the meantime.
                synchronized (ReportManager.this) {
                    if (!pendingReports.isEmpty()) {
                        // 并不删掉，只是取出来
                        pack = pendingReports.get(0);
                    }
                }

                if (pack == null) {
                    waitRetryDelay();
                    continue;
                }

                // 尝试上传
                int responseCode = 0;

                HttpURLConnection conn = null;

                boolean exception = false;
                try {
                    URL url = new URL(reportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);

                    conn.connect();
                    //POST 请求
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    Gson gson = new Gson();
                    String strPack = gson.toJson(pack);
                    os.write(strPack.getBytes("UTF-8"));
                    Logger2.debug(TAG, strPack);
                    // buffer Flushing
                    os.flush();
                    os.close();
                    //得到响应码
                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    exception = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // On failure the head stays in place and is resent after the delay, with no limit
                // on attempts. On success, remove(pack) drops the first equal map, which is the
                // head because sendReport() only appends.
                if (exception || responseCode != HttpURLConnection.HTTP_OK) {
                    // 上传失败，稍后重试
                    waitRetryDelay();
                } else {
                    // 锁住ReportManager，不让上面代码和sendReport()并发执行
                    synchronized (ReportManager.this) {
                        // 上报成功，移除
                        pendingReports.remove(pack);
                    }
                }
            }
        }
    }
}
