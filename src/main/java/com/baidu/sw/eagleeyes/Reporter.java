/*
 * Collects device and app identifiers once during init. After that, it turns each event call into
 * a JSON pack and posts it to the report URL on a five-thread pool. Every pack merges the fixed
 * header map with a data map made of the common device fields, the event fields, the network type
 * and a timestamp. A failed post marks the pack as a repeat and queues it, and the first failure
 * starts one endless thread that resends the oldest queued pack every five seconds until it
 * succeeds. init must run before any report call, because packaging reads the maps and context it
 * fills.
 */
package com.baidu.sw.eagleeyes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上报汇总处理
 */
public class Reporter {
    private final static String TAG = "Reporter";
    private final static Reporter INSTANCE = new Reporter();
    /**
     * Set once the retry thread has been started, so later failures only enqueue; it is read and
     * written under the Reporter lock and never reset.
     */
    private static boolean sFirstError = false;
    /**
     * Sent as the serviceid header field of every pack.
     */
    private final static int HTTP_REPORT_SERVICE_ID = 10400;
    private final static String DEFAULT_REPORT_URL = "https://dr-mobile.example/report?guid=";
    private final static String TEST_REPORT_URL = "https://qadr-mobile.example/report?guid=";
    /**
     * Pause in milliseconds between failed retry attempts and between checks of an empty queue.
     */
    private final static int SLEEP_TIME = 5000;

    /**
     * Failed packs waiting to be resent, oldest first; guarded by the Reporter lock because pool
     * threads add to it while the retry thread reads and removes.
     */
    private ArrayList<Map<String, Object>> mPendingPackList = new ArrayList<Map<String, Object>>();
    private Thread mReReportThread;
    /**
     * Runs each upload task, so at most five posts are in flight and further tasks wait in the
     * pool's queue.
     */
    private static final ExecutorService mReportThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Device id from UniversalID, set in init and reused as the guid query parameter, the guid
     * header field and the cuid data field.
     */
    public String cuid;
    private Map<String, Object> mCommonHeader;
    private Map<String, Object> mCommonData;
    private Context mAppContext;
    private String mMac;
    private String mReportUrl;

    private Reporter() {
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    @SuppressLint("HardwareIds")
    void init(Context appContext, boolean testMode) {
        mAppContext = appContext;
        cuid = UniversalID.getUniversalID(appContext);
        // The id is appended to the query, giving ...report?guid=<cuid>; testMode only switches
        // the host.
        mReportUrl = (testMode ? TEST_REPORT_URL : DEFAULT_REPORT_URL) + cuid;
        // Order matters: the MAC must be read before initCommonData copies it, and cuid must be
        // set before the header copies it.
        initXuid();
        initCommonHeader();
        initCommonData();
    }

    /**
     * Ignores empty keys and any call made before init has built the header map.
     */
    private void appendCommonHeader(String key, Object value) {
        if (!TextUtils.isEmpty(key) && mCommonHeader != null) {
            mCommonHeader.put(key, value);
        }
    }

    /**
     * Sends command 3454 with cap set to 1 when accelerated, else 0.
     */
    public void reportCap(boolean accelerate) {
        if (accelerate) {
            report(3454, "cap", 1);
        } else {
            report(3454, "cap", 0);
        }
    }

    public void reportListen(int type) {
        report(3450, "type", type);
    }

    public void reportResult(String content) {
        report(3451, "content", content);
    }

    /**
     * args are read as key/value pairs, so ("type", 2) gives {type=2}; the length must be even and
     * each key a String, or the indexing or cast throws.
     */
    private void report(int cmdID, Object... args) {
        Map<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < args.length; i += 2) {
            data.put((String) args[i], args[i + 1]);
        }
        report(cmdID, data);
    }

    private void report(int cmdID, Map<String, Object> data) {
        Map<String, Object> pack = packageData(cmdID, data);
        reportPackage(pack);
    }

    private void initXuid() {
        // Fallback value kept whenever no address can be read.
        mMac = "02:00:00:00:00:00";
        // 6.0以下手机设置的mac地址
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6.0 the address comes from the Wi-Fi connection info.
            WifiManager wifiMgr = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info.getMacAddress() != null) {
                mMac = info.getMacAddress();
            }
            // 6.0或者6.0以上设置的mac地址
        } else {
            // From 6.0 on, the address is read from the interface named wlan0 instead.
            List<NetworkInterface> all = null;
            try {
                all = Collections.list(NetworkInterface.getNetworkInterfaces());
            } catch (SocketException e) {
                e.printStackTrace();
            }
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = new byte[0];
                try {
                    macBytes = nif.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                // A null hardware address ends the lookup and keeps the fallback.
                if (macBytes == null) {
                    return;
                }

                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A, 0xFF
                // give 0A:FF:, and the trailing colon is cut below.
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                mMac = res1.toString();
            }
        }
    }

    /**
     * Fields copied into the top level of every pack; supplyid is whatever EagleEyesMgr's appId
     * holds at init time, and later changes to it are not seen.
     */
    private void initCommonHeader() {
        mCommonHeader = new HashMap<String, Object>();
        mCommonHeader.put("v", "1.2");
        mCommonHeader.put("b", "1.2");
        String supplyID = EagleEyesMgr.getInstance().appId;
        int softID = 172;
        int serviceID = HTTP_REPORT_SERVICE_ID;
        mCommonHeader.put("supplyid", supplyID);
        mCommonHeader.put("softid", softID);
        mCommonHeader.put("serviceid", serviceID);
        mCommonHeader.put("guid", cuid);
    }

    /**
     * Device fields computed once and copied into the data map of every pack.
     */
    private void initCommonData() {
        mCommonData = new HashMap<String, Object>();

        mCommonData.put("cuid", cuid);
        mCommonData.put("macid", mMac);

        @SuppressLint("HardwareIds") String ANDROID_ID = Settings.System.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mCommonData.put("adid", ANDROID_ID);
        mCommonData.put("o", "Android");
        mCommonData.put("sv", Build.VERSION.RELEASE);
        mCommonData.put("m", Build.BRAND + " " + Build.MODEL);

        WindowManager windowMgr = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Width and height are the default display size in pixels at init, so a later rotation is
        // not reflected.
        windowMgr.getDefaultDisplay().getSize(size);

        mCommonData.put("w", size.x);
        mCommonData.put("h", size.y);
    }

    private Map<String, Object> packageData(int cmdID, Map<String, Object> data) {
        HashMap<String, Object> mutableData = new HashMap<>();
        // Event fields are put after the common ones, so a same-named event key overrides it; l
        // and 100 are set last and override both.
        mutableData.putAll(mCommonData);
        mutableData.putAll(data);

        ConnectivityManager connectMgr = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // l holds the active network's type constant and is left out when there is no active
        // network.
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            mutableData.put("l", info.getType());
        }

        // 100 is the wall-clock time in milliseconds at packaging, not at sending, and retries
        // keep the original value.
        mutableData.put("100", System.currentTimeMillis());

        // Resulting shape: the header fields plus cmdid and a nested data map, e.g. {v:1.2,
        // softid:172, cmdid:3451, data:{content:..., cuid:..., 100:...}}.
        HashMap<String, Object> pack = new HashMap<>();
        pack.putAll(mCommonHeader);
        pack.put("cmdid", cmdID);
        pack.put("data", mutableData);
        return pack;
    }

    private void reportPackage(final Map<String, Object> pack) {
        // Each post runs on mReportThreadPool rather than on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                HttpURLConnection httpCon = null;
                OutputStream out;
                int ret = 0;
                boolean except = false;
                try {
                    URL url = new URL(mReportUrl);
                    httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setDoInput(true);
                    httpCon.setDoOutput(true);

                    httpCon.setRequestMethod("POST");
                    httpCon.setUseCaches(false);

                    httpCon.connect();
                    out = httpCon.getOutputStream();
                    DataOutputStream outStr = new DataOutputStream(out);
                    JSONObject jsonObject = new JSONObject(pack);
                    String strPack = jsonObject.toString();
                    // The body is the pack serialized by JSONObject as UTF-8 bytes, with no
                    // content-type header set.
                    outStr.write(strPack.getBytes("UTF-8"));
                    outStr.flush();
                    outStr.close();
                    // Reading the response code completes the request; any code other than 200
                    // counts as a failure below.
                    ret = httpCon.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    except = true;
                } finally {
                    if (httpCon != null) {
                        httpCon.disconnect();
                    }
                }

                if (except || ret != 200) {
                    // mark the data as a repeated report
                    if (pack.get("data") != null) {
                        // The cast holds because packageData always stores a HashMap under data;
                        // the pack is changed in place before it is queued.
                        HashMap<String, Object> mutableData = (HashMap) pack.get("data");
                        if (mutableData != null) {
                            mutableData.put("repeat", 1);
                        }
                    }
                    // Locking on the Reporter instance orders this add with the retry thread's
                    // reads and removals.
                    synchronized (Reporter.this) {
                        mPendingPackList.add(pack);
                        // Only the first failure starts the retry thread; later failures just
                        // enqueue.
                        if (!sFirstError) {
                            mReReportThread = new Thread(new PendingPackThread());
                            mReReportThread.start();
                            sFirstError = true;
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(mReportThreadPool);
    }

    /**
     * Retry loop that never exits: it peeks the oldest queued pack, resends it, and removes it
     * only after a 200 reply, so a pack that keeps failing holds back all later ones.
     */
    private class PendingPackThread implements Runnable {
        void sleepForReport() {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {
            while (true) {
                Map<String, Object> pack = null;
                synchronized (Reporter.this) {
                    if (!mPendingPackList.isEmpty()) {
                        // The pack is peeked, not removed, so it stays queued while the post is in
                        // progress.
                        pack = mPendingPackList.get(0);
                    }
                }

                if (pack == null) {
                    // An empty queue is polled every SLEEP_TIME rather than waited on.
                    sleepForReport();
                    continue;
                }

                HttpURLConnection httpCon = null;
                int ret = 0;
                boolean except = false;

                try {
                    URL url = new URL(mReportUrl);
                    httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setDoInput(true);
                    httpCon.setDoOutput(true);

                    httpCon.setRequestMethod("POST");
                    httpCon.setUseCaches(false);

                    httpCon.connect();
                    DataOutputStream outStr = new DataOutputStream(httpCon.getOutputStream());
                    // Queued packs already carry repeat=1 from their first failed post.
                    JSONObject jsonObject = new JSONObject(pack);
                    String strPack = jsonObject.toString();
                    outStr.write(strPack.getBytes("UTF-8"));
                    outStr.flush();
                    outStr.close();
                    ret = httpCon.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    except = true;
                } finally {
                    if (httpCon != null) {
                        httpCon.disconnect();
                    }
                }

                if (except || ret != 200) {
                    // On failure the same head pack is tried again after the pause.
                    sleepForReport();
                } else {
                    synchronized (Reporter.this) {
                        // remove matches by map equality and drops the first equal entry, which is
                        // the head just sent.
                        mPendingPackList.remove(pack);
                    }
                }
            }
        }
    }
}
