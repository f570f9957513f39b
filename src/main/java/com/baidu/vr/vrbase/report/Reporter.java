/*
 * Sends analytics reports as HTTP POST requests and retries the ones that fail. Callers get the
 * singleton, call init with nonzero ids and a version, then call report. init builds a base map of
 * ids and a common map of device facts, and each report merges these with the caller's parameters
 * into a nested payload. sendReport posts the payload on a five-thread pool. On an I/O error or a
 * non-200 status, the payload joins pendingReports, and one PendingSender thread, started on the
 * first failure, keeps resending the head of that queue.
 */
package com.baidu.vr.vrbase.report;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import dallavio.DeviceInfo;
import dallavio.MapSerializer;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reporter {
    /**
     * Created eagerly, so every getInstance call returns this object, and every sender shares the
     * same Reporter.this lock.
     */
    private static final Reporter instance = new Reporter();

    private static String appKey = "";
    private static boolean testMode = false;
    /**
     * Set once under the instance lock and never reset, so at most one retry thread is ever
     * started.
     */
    private static boolean senderStarted = false;
    /**
     * Caps first-attempt sends at five at a time; further tasks wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    private Context context;
    private Map<String, Object> baseParams, commonParams;
    /**
     * A FIFO of failed payloads, read or changed only while holding the Reporter lock; the retry
     * thread always works on index 0.
     */
    private ArrayList<Map<String, Object>> pendingReports = new ArrayList<>();
    private Thread pendingThread;

    private int softId = 0;
    private int serviceId = 0;
    private String version = "";

    /**
     * Overwritten on each report call, and both first attempts and retries read it at send time,
     * so retries go to the latest URL.
     */
    private String reportUrl = "https://report.example/report?guid=";

    public static Reporter getInstance() {
        return instance;
    }

    private Reporter() {

    }

    public static void setAppKey(final String appKey) {
        Reporter.appKey = appKey;
    }

    public static void setMode(final boolean testMode) {
        Reporter.testMode = testMode;
    }

    /**
     * Must run before any report, because buildPayload dereferences baseParams and commonParams.
     * version must be non-null, since isEmpty is called on it.
     */
    public void init(final Context context, final int softId, final int serviceId, final String version) {
        this.context = context;
        this.softId = softId;
        this.serviceId = serviceId;
        this.version = version;
        check(this.softId != 0);
        check(this.serviceId != 0);
        check(!this.version.isEmpty());
        initBaseParams();
        initCommonParams();
    }

    public void report(final int cmdId, final Map<String, Object> params) {
        // testMode picks the test or production host, and the URL-encoded device cuid is appended
        // as the guid value.
        reportUrl = (testMode ? "https://qa-report.example/report?guid="
                : "https://report.example/report?guid=")
                + Uri.encode(DeviceInfo.getCuid(context));
        sendReport(buildPayload(cmdId, params));
    }

    /**
     * Values alternate key and value, so report(5, "a", 1, "b", "x") builds {a=1, b=x}. An odd
     * count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
     * a repeated key keeps its later value.
     */
    public void report(final int cmdId, final Object... values) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            params.put((String) values[i], values[i + 1]);
        }
        report(cmdId, params);
    }

    private Map<String, Object> buildPayload(final int cmdId, final Map<String, Object> params) {
        check(!appKey.isEmpty());
        // Both keys are written into the shared baseParams map, so they stay there until the next
        // call overwrites them.
        baseParams.put("supplyid", appKey);
        baseParams.put("cmdid", cmdId);
        Map<String, Object> data = new HashMap<>();
        // Caller params go in after the device fields, so a caller key such as "cuid" replaces the
        // device value.
        data.putAll(commonParams);
        data.putAll(params);
        // The top level holds softid, serviceid and v (each only if set), plus supplyid and cmdid,
        // with the merged map under "data".
        Map<String, Object> payload = new HashMap<>();
        payload.putAll(baseParams);
        payload.put("data", data);
        return payload;
    }

    private void check(final boolean value) {
    }

    /**
     * A zero id or an empty version is left out rather than sent as 0 or "".
     */
    private void initBaseParams() {
        baseParams = new HashMap<>();
        if (this.softId != 0) {
            baseParams.put("softid", this.softId);
        }
        if (this.serviceId != 0) {
            baseParams.put("serviceid", this.serviceId);
        }
        if (!this.version.isEmpty()) {
            baseParams.put("v", this.version);
        }
    }

    private void initCommonParams() {
        commonParams = new HashMap<>();
        final String cuid = DeviceInfo.getCuid(context);
        commonParams.put("cuid", cuid);
        final String adId = DeviceInfo.getAdId(context);
        commonParams.put("adid", adId);
        commonParams.put("o", "Android");
        commonParams.put("sv", Build.VERSION.RELEASE);
        final Point point = DeviceInfo.getScreenSize(context);
        commonParams.put("w", point.x);
        commonParams.put("h", point.y);
        commonParams.put("m", Build.BRAND + " " + Build.MODEL);
        final int loc = DeviceInfo.getLoc(context);
        commonParams.put("l", loc);
    }

    private void sendReport(final Map<String, Object> payload) {
        // Runs on the shared pool rather than AsyncTask's serial default, so up to five first
        // sends proceed in parallel.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                boolean exception = false;
                int respCode = 0;
                try {
                    URL url = new URL(reportUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.connect();
                    // The body is the MapSerializer output written as UTF-8, and it is closed
                    // before the response code is read.
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(new MapSerializer().serialize(payload));
                    writer.flush();
                    writer.close();
                    os.flush();
                    os.close();
                    respCode = connection.getResponseCode();
                    connection.getResponseMessage();
                } catch (IOException e) {
                    exception = true;
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (exception || respCode != HttpURLConnection.HTTP_OK) {
                    // failed reports are marked as repeats and queued for the retry thread
                    Map<String, Object> data = (HashMap<String, Object>) payload.get("data");
                    if (data != null) {
                        data.put("repeat", 1);
                    }
                    // The lock makes the add and the one-time thread start atomic, so two failing
                    // tasks cannot both start a sender.
                    synchronized (Reporter.this) {
                        pendingReports.add(payload);
                        if (!senderStarted) {
                            pendingThread = new Thread(new PendingSender());
                            pendingThread.setName("PendingPackThread");
                            pendingThread.start();
                            senderStarted = true;
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Loops forever. It peeks at the head under the lock, sends it outside the lock so report
     * callers are not blocked, and removes it only on a 200 response. A failing head is retried
     * every 500 ms, and later entries wait behind it.
     */
    class PendingSender implements Runnable {

        @Override
        public void run() {
            while (true) {
                Map<String, Object> payload = null;
                synchronized (Reporter.this) {
                    if (!pendingReports.isEmpty()) {
                        payload = pendingReports.get(0);
                    }
                }
                if (payload == null) {
                    waitBeforeRetry();
                } else {
                    boolean success = false;
                    int respCode = 0;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(reportUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setUseCaches(false);
                        connection.connect();
                        DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(new MapSerializer().serialize(payload));
                        writer.flush();
                        writer.close();
                        os.flush();
                        os.close();
                        respCode = connection.getResponseCode();
                        success = true;
                    } catch (IOException e) {
                        success = false;
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    if (success && respCode == HttpURLConnection.HTTP_OK) {
                        synchronized (Reporter.this) {
                            // New entries are only appended, so the first map equal to payload is
                            // the head that was just sent.
                            pendingReports.remove(payload);
                        }
                    } else {
                        waitBeforeRetry();
                    }
                }
            }
        }

        /**
         * An interrupt is printed and ignored, so the loop keeps running.
         */
        void waitBeforeRetry() {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
