/*
 * Builds and posts JSON heartbeat requests and hands the parsed reply to a callback. A static
 * header, filled once by init(), is combined with a list of sub-requests collected on the
 * instance. The combined packet is serialised with Gson and POSTed on a single background thread,
 * so requests go out one at a time in submission order. The reply is parsed into a
 * HeartbeatResponse and given to the listener on the main thread, with an error code when no body
 * came back or it could not be parsed.
 */
package com.baidu.vrbrowser.heartbeat.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.DigestUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatRequest;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;
import com.baidu.vrbrowser.heartbeat.model.RequestHeader;
import com.baidu.vrbrowser.heartbeat.model.RequestPacket;
import com.baidu.vrbrowser.heartbeat.model.ResponsePacket;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用步骤：先调用一次 init()，然后 prepareRequest()，
 * 用 addSubRequest() 添加命令（多个命令可以打包一起发送），最后 send()。
 */
public class HeartbeatClient {
    public static final int SERVICE_ID = 10002;
    public static final String SERVICE_TAG = "ZeusService";
    private static final int PROTOCOL_VERSION = 1;
    private static final String TEST_URL = "https://qacc-mobile.example/cc_server?guid=";
    private static final String PROD_URL = "https://cc-mobile.example/cc_server?guid=";
    /**
     * One worker thread, so queued AsyncTasks run their HTTP calls strictly one after another.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Switched by setTestMode(); it is read when each request is made, so a change affects later
     * requests but not one already running.
     */
    private static String baseUrl = PROD_URL;
    private static boolean initialized = false;

    /**
     * Shared by every instance and sent unchanged with each request; null until init() runs.
     */
    private static RequestHeader requestHeader;
    private static String guidDigest;

    /**
     * Per-instance pending request, replaced by each prepareRequest() and read by addSubRequest()
     * and send().
     */
    private HeartbeatRequest request;
    private ArrayList<HeartbeatRequest.SubRequest> subRequests;

    public static void setTestMode(boolean debug) {
        baseUrl = debug ? TEST_URL : PROD_URL;
    }

    /**
     * Of these codes, the shown code produces only CODE_OK, CODE_NO_DATA and CODE_PARSE_ERROR.
     */
    public interface ResultCode {
        int CODE_OK = 0;
        int CODE_ERROR = 1;
        int CODE_NO_DATA = 10;
        int CODE_11 = 11;
        int CODE_12 = 12;
        int CODE_13 = 13;
        int CODE_14 = 14;
        int CODE_PARSE_ERROR = 15;
        int CODE_100 = 100;
        int CODE_101 = 101;
        int CODE_102 = 102;
        int CODE_103 = 103;
        int CODE_104 = 104;
        int CODE_105 = 105;
        int CODE_110 = 110;
        int CODE_111 = 111;
        int CODE_112 = 112;
        int CODE_113 = 113;
        int CODE_114 = 114;
        int CODE_130 = 130;
        int CODE_156 = 156;
    }

    /**
     * 初始化requestHeader和guidDigest
     */
    public static void init(Context appContext) {
        requestHeader = new RequestHeader();
        requestHeader.setServiceid(SERVICE_ID);
        requestHeader.setProtover(PROTOCOL_VERSION);
        requestHeader.setSeq(1);
        requestHeader.setGuid(BaseApplication.getCuid());
        requestHeader.setSoftver(ApplicationUtils.getVersionCode(appContext));
        requestHeader.setSession("default");

        // Soft id and supply id are set only when the application's meta-data bundle is available;
        // otherwise they stay at the header's defaults.
        Bundle appInfo = ApplicationUtils.getMetaData(appContext);
        if (null != appInfo) {
            requestHeader.setSoftid(appInfo.getInt("soft_id"));
            requestHeader.setSupply_id(SystemUtils.getSupplyId(appContext));
        }
        requestHeader.setErrcode(0);

        requestHeader.setOs_major(Build.VERSION.SDK_INT);
        // PREVIEW_SDK_INT exists only from API 23 (M), so older releases report 0.
        requestHeader.setOs_minor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                Build.VERSION.PREVIEW_SDK_INT : 0);
        requestHeader.setCustom_id(2);

        guidDigest = DigestUtils.digest(BaseApplication.getCuid());
        initialized = true;
    }

    /**
     * Returns false until init() has run; callers must then skip addSubRequest() and send(), as
     * the pending request was never created.
     */
    public boolean prepareRequest() {
        if (!initialized) {
            Logger2.error(SERVICE_TAG, "ZeusService not init");
            return false;
        }
        request = new HeartbeatRequest();
        subRequests = new ArrayList<>();
        return true;
    }

    /**
     * Needs a successful prepareRequest() first, because subRequests is created there.
     */
    public void addSubRequest(int subCmd, List<Pair<String, ?>> keyValues) {
        HeartbeatRequest.SubRequest subRequest = new HeartbeatRequest.SubRequest();
        subRequest.setCmd(subCmd);

        if (keyValues != null) {
            ArrayList<HeartbeatRequest.SubRequest.VersionInfo> versions = new ArrayList<>();
            ArrayList<HeartbeatRequest.SubRequest.KeyValueInfo> infos = new ArrayList<>();
            for (Pair<String, ?> kv : keyValues) {
                // Sorts entries by value type: ("3_skin_ver", 7L) becomes a VersionInfo with
                // version 7 via intValue(), ("k", "v") becomes a KeyValueInfo, and any other type
                // or a null value is skipped.
                if (kv.second instanceof Number) {
                    HeartbeatRequest.SubRequest.VersionInfo versionsBean = new HeartbeatRequest.SubRequest.VersionInfo();
                    versionsBean.setName(kv.first);
                    versionsBean.setVersion(((Number) kv.second).intValue());
                    versions.add(versionsBean);
                } else if (kv.second instanceof String) {
                    HeartbeatRequest.SubRequest.KeyValueInfo infoBean = new HeartbeatRequest.SubRequest.KeyValueInfo();
                    infoBean.setKey(kv.first);
                    infoBean.setValue((String) kv.second);
                    infos.add(infoBean);
                }
            }
            // Empty lists are left unset, so Gson, which omits null fields by default, leaves
            // those fields out of the JSON.
            if (versions.size() > 0) {
                subRequest.setVersions(versions);
            }
            if (infos.size() > 0) {
                subRequest.setInfo(infos);
            }
        }
        subRequests.add(subRequest);
    }

    public void send(ResponseListener listener) {
        request.setSub_requests(subRequests);
        RequestPacket httpCCRequest = new RequestPacket(requestHeader, request);

        Gson gson = new Gson();
        // The body is serialised here on the calling thread, so a later prepareRequest() that
        // replaces request and subRequests cannot change a request already queued.
        String reqBodyStr = gson.toJson(httpCCRequest);

        RequestTask requestTask = new RequestTask(listener);
        Logger2.error(SERVICE_TAG, String.format("request body: %s", reqBodyStr));

        requestTask.executeOnExecutor(executor, reqBodyStr);
    }

    public interface ResponseListener {
        void onResponse(HeartbeatResponse response, int errCode);
    }

    /**
     * Inner AsyncTask: doInBackground runs the HTTP call on the executor thread, and onPostExecute
     * delivers the result on the main thread.
     */
    class RequestTask extends AsyncTask<String, Void, byte[]> {
        private final ResponseListener listener;

        public RequestTask(ResponseListener listener) {
            this.listener = listener;
        }

        /**
         * Returns the full response body for HTTP 200, and null for any other status or any
         * exception; a null result later becomes CODE_NO_DATA.
         */
        protected byte[] doRequest(String... params) {
            byte[] responseData = null;
            HttpURLConnection conn = null;
            try {
                // The guid is read again for every request and appended to the query URL-encoded.
                URL url = new URL(baseUrl + BaseApplication.getEncodedCuid());

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setUseCaches(false);

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                // The body is sent encoded as UTF-8.
                os.write(params[0].getBytes("UTF-8"));
                os.flush();
                os.close();

                int respCode = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == respCode) {
                    InputStream is = conn.getInputStream();
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Reads in 4096-byte chunks until end of stream, so bodies of any length
                        // are collected whole.
                        byte[] buffer = new byte[4096];
                        int n = 0;
                        while (-1 != (n = is.read(buffer))) {
                            bos.write(buffer, 0, n);
                        }
                        responseData = bos.toByteArray();
                    } finally {
                        is.close();
                    }
                } else {
                    Logger2.debug(SERVICE_TAG, String.format("http rsp code = %d", respCode));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on success and failure alike, releasing the connection after
                // every attempt.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return responseData;
        }

        /**
         * Turns the raw bytes into a response and error code: null bytes give CODE_NO_DATA; a body
         * that fails to parse or has no response object gives CODE_PARSE_ERROR with a null
         * response; otherwise CODE_OK.
         */
        protected void deliverResponse(byte[] bytes) {
            super.onPostExecute(bytes);

            if (listener != null) {
                HeartbeatResponse response = null;
                int errCode = ResultCode.CODE_OK;

                if (bytes == null) {
                    errCode = ResultCode.CODE_NO_DATA;
                } else {
                    // Uses the platform default charset, which on Android is UTF-8 and so matches
                    // the encoding of the request body.
                    String rspStr = new String(bytes);
                    Logger2.debug(SERVICE_TAG, String.format("[HEARTBEAT] response body: %s", rspStr));
                    Gson gson = new Gson();
                    try {
                        // For an empty body Gson returns null, so getResponse() throws and the
                        // catch below turns it into CODE_PARSE_ERROR.
                        ResponsePacket httpCCResponse = gson.fromJson(rspStr, ResponsePacket.class);
                        response = httpCCResponse.getResponse();
                        if (null == response) {
                            errCode = ResultCode.CODE_PARSE_ERROR;
                        }
                    } catch (Exception e) {
                        errCode = ResultCode.CODE_PARSE_ERROR;
                    }
                }
                listener.onResponse(response, errCode);
            }
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            deliverResponse(bytes);
        }
    }
}
