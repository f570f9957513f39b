/*
 * Streams PCM audio to a recognition server over HTTP. A ".start" command may fetch and cache an
 * OAuth access token, then resets the per-session state and initialises the native encoder. Each
 * ".data" command encodes 160-byte PCM blocks through mjni, and trySend2Net batches the encoded
 * bytes into multipart POST bodies. Each body is queued on a per-session single-thread executor,
 * which resolves the URL and builds headers in order, then passes the request to a shared cached
 * pool that sends it and parses the reply. Results and failures reach the owner through
 * EventManagerMessagePool, and the over flag lets only one finish or error through per session.
 */
package com.baidu.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.voicerecognition.android.MJNI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventManagerDec implements EventManagerSubModule {

    /**
     * Command name built from prefInput. handlerException offers it back to this module rather
     * than to the owner, so failures on worker threads re-enter send and become a single
     * prefOutput ".error" event.
     */
    public final String REQ_SELF_ERROR;

    /**
     * True from start until stop, cancel or a self-error. Data commands are ignored while false,
     * and stop only flushes a final packet while true.
     */
    private boolean mWorking;
    /**
     * Set once this session has emitted a finish or error event so later ones are dropped; start
     * resets it.
     */
    private boolean over;
    /**
     * Taken from the "sample" start parameter. trySend2Net accepts only 8000 or 16000 when it
     * writes the first packet's header.
     */
    private Integer mSample;
    private static final String SERVER_URL = "http://vop.baidu.com/echo.fcgi";
    private static final String TAG = "EventManagerDec";
    /**
     * Comma-separated keys. generateParams trims each one and requires "decoder-server." + key in
     * mParams. This basic list is used for every packet after the first, and the optional list is
     * added only to the first packet.
     */
    private static final String PARAMS_BASIC = "app, idx, rtn, glb, pdt, fun, ptc, enc";
    private static final String PARAMS_PKG_FIRST_NLU_YES = "app, idx, rtn, glb, pdt, fun, ptc, enc, uid, ver, pfm";
    private static final String PARAMS_PKG_FIRST_NLU_NO = "app, idx, rtn, glb, pdt, fun, ptc, enc, uid, ver, pfm";
    private static final String PARAMS_PKG_FIRST_OPTIONAL = "tok, city_id, pam, prop_list, bua, cok, pu, frm, rsv, awa";

    private EventManager mOwner;
    private final EventContext mContext;

    private static final Logger logger = Logger.getLogger("EventManagerDec");
    /**
     * One of these headers is written once, ahead of the first packet's audio, chosen by mSample.
     */
    private static final byte[] HEAD_BV_8K = new byte[]{0x00, 0x00, 0x00, 0x00};
    private static final byte[] HEAD_BV_16K = new byte[]{0x04, 0x00, 0x00, 0x00};

    private MJNI mjni = new MJNI();

    /**
     * Each data command's length must be a multiple of this 160-byte block. The destination buffer
     * gives pcm2bv eight times the input size as output capacity.
     */
    private static final byte[] BV_SRC_BUF = new byte[160];
    private static final byte[] BV_DST_BUF = new byte[BV_SRC_BUF.length * 8];
    private final String prefInput;
    private final String prefOutput;

    /**
     * Packet counter, incremented before each post. A value of 1 marks the first packet, and the
     * last packet sends it negated.
     */
    private int mIdx = 0;
    /**
     * Request URL resolved once per session on the ordered executor; start clears it.
     */
    private String usingUrl;
    /**
     * String copy of the start parameters. trySend2Net also writes "decoder-server.idx" into it
     * before every packet.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * Encoded bytes waiting until the send threshold is reached.
     */
    private ByteArrayOutputStream mCached = new ByteArrayOutputStream();


    static {
        // Loads the native library before any MJNI call and creates the shared request pool. It
        // also sets the keep-alive properties so successive POSTs can reuse connections; 300000 ms
        // is five minutes.
        System.loadLibrary("BDVoiceRecognitionClient_MFE_V1_s2");
        mMulExecutorServiceForHandleRequest = Executors.newCachedThreadPool();
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.keepAliveDuration", "300000");
        System.setProperty("http.maxConnections", "30");
    }


    /**
     * Uses "dec" as both the command prefix and the event prefix.
     */
    public EventManagerDec(Context context) {
        this(context, "dec");
    }

    public EventManagerDec(Context context, String pref) {
        this(context, pref, pref);
    }

    /**
     * prefInput is matched against incoming command names, while prefOutput prefixes most emitted
     * events.
     */
    public EventManagerDec(Context context, String prefInput, String prefOutput) {
        this.mContext = new EventContext(context);
        this.prefInput = prefInput;
        this.prefOutput = prefOutput;
        REQ_SELF_ERROR = this.prefInput + ".self-error";
    }


    @Override
    public void setOwner(EventManager eventManager) {
        mOwner = eventManager;
    }

    @Override
    public void registerListener(EventListener listener) {

    }

    @Override
    public void unregisterListener(EventListener listener) {

    }

    /**
     * Parses the JSON, treating null as an empty object, and delegates. Any exception becomes a
     * single ".error" event.
     */
    @Override
    public void send(String cmd, String jsonParams, byte[] data, int offset, int length) {
        try {
            JSONObject json;
            if (jsonParams == null) {
                json = new JSONObject();
            } else {
                json = new JSONObject(jsonParams);
            }
            send(cmd, json, data, offset, length);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                logger.log(Level.INFO, "send failed!", e);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            String desc = "" + e;
            // Extracts the number after '#' when a comma follows it. For "java.lang.Exception: #5,
            // Other client side errors..." the code is "5"; a message with no such pattern, such
            // as "Missing parameter ...", gets "7".
            Matcher m = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(desc);
            params.put("error", m.find() ? m.group(1) : "" + 7);
            params.put("desc", desc);
            if (!over) {
                EventManagerMessagePool.offer(mOwner, prefOutput + ".error", new JSONObject(params), null, 0, 0);
                over = true;
            }

        }
    }

    /**
     * Dispatches with independent ifs, so each command name is compared against every case;
     * unknown names do nothing.
     */
    public void send(String cmd, JSONObject jsonParams, byte[] data, int offset, int length) throws Exception {
        if ((prefInput + ".start").equals(cmd)) {
            // Authentication defaults to true, and "decoder-server.auth" takes precedence over
            // "auth". A token is only fetched when the caller supplies no "tok".
            boolean needAuth = jsonParams.optBoolean("decoder-server.auth", jsonParams.optBoolean("auth", true));// 程序员自己代码里面调用dec时， 要把auth false掉
            if (needAuth && !jsonParams.has("tok")) {
                ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                String apiKey = info.metaData == null ? null : info.metaData.getString("com.baidu.speech.API_KEY");
                String secretKey = info.metaData == null ? null : info.metaData.getString("com.baidu.speech.SECRET_KEY");
                String key = jsonParams.optString("key", apiKey);
                String secret = jsonParams.optString("secret", secretKey);
                // The concatenated key and secret form the key into the static sTokens cache, so
                // each pair is requested at most once per process unless the request fails.
                String tok = key + secret;
                if (!TextUtils.isEmpty(tok)) {
                    String authHttps = String.format("https://openapi.baidu" +
                            ".com/oauth/2.0/token?grant_type" +
                            "=client_credentials&client_id=%s&client_secret=%s"
                            , key, secret);
                    if (!sTokens.containsKey(tok)) {
                        String res;
                        // Failures are rethrown with messages starting "#2," or "#5," so the error
                        // regex in the outer send yields codes 2 or 5.
                        try {
                            res = requestHttpGet(authHttps);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new Exception("#2, Other network related errors." + "request token failed, https", e);
                        }
                        JSONObject json = new JSONObject(res);
                        if (!json.has("access_token")) {
                            String error = json.optString("error", "unknown");
                            String error_desc = json.optString("error_description", "unknown");
                            throw new Exception("#5, Other client side errors." + "," + "reason: 0x20001, request token failed, error: " + error + ", desc: " + error_desc + ", used AK=" + key);
                        }
                        String token = json.getString("access_token");
                        sTokens.put(tok, token);
                    }
                    String token = sTokens.get(tok);
                    if (!TextUtils.isEmpty(token)) {
                        // Stored under the prefixed name so generateParams copies it as "tok" into
                        // the first packet's optional fields.
                        jsonParams.put("decoder-server.tok", token);
                    }
                }
            }

            mSample = jsonParams.optInt("sample", 16000);
            EventManagerMessagePool.offer(mOwner, "dec.start-calling");
            // The previous encoder is exited before reinitialising. A negative init result aborts
            // start, and the outer send reports it as an error.
            mjni.bvEncoderExit();
            int ret = mjni.bvEncoderInit();
            if (ret < 0) {
                throw new Exception("jni.bvEncoderInit(): " + ret);
            }
            // Clears every per-session field so a restarted session begins again at packet 1 with
            // a fresh URL and parameters.
            mIdx = 0;
            over = false;
            usingUrl = null;
            mParams.clear();
            mCached.reset();
            for (Iterator<String> i = jsonParams.keys(); i.hasNext(); ) {
                String key = i.next();
                String val = jsonParams.getString(key);
                mParams.put(key, val);
            }
            // A fresh single-thread executor per session keeps request preparation in submission
            // order.
            mSingleExecutorServiceForOrderRequest = Executors.newSingleThreadExecutor();
            mWorking = true;
            EventManagerMessagePool.offer(mOwner, prefOutput + ".start-called");
        }
        // Stop sends whatever is cached as the final packet, with empty data and isLast true.
        // shutdown still lets tasks that are already queued run.
        if ((prefInput + ".stop").equals(cmd)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-calling");
            if (mWorking) {
                trySend2Net("".getBytes(), true);
            }
            mWorking = false;
            if (mSingleExecutorServiceForOrderRequest != null) {
                mSingleExecutorServiceForOrderRequest.shutdown();
                mSingleExecutorServiceForOrderRequest = null;
            }
            mjni.bvEncoderExit();
            EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-called");
        }
        if ((prefInput + ".begin").equals(cmd)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".begin-calling");
            EventManagerMessagePool.offer(mOwner, prefOutput + ".begin-called");
        }
        if ((prefInput + ".end").equals(cmd)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".end-calling");
            EventManagerMessagePool.offer(mOwner, prefOutput + ".end-called");
        }
        // Cancel discards queued tasks through shutdownNow and emits no event.
        if ((prefInput + ".cancel").equals(cmd)) {
            mWorking = false;
            if (mSingleExecutorServiceForOrderRequest != null) {
                mSingleExecutorServiceForOrderRequest.shutdownNow();
                mSingleExecutorServiceForOrderRequest = null;
            }
        }
        if (mWorking && (prefInput + ".data").equals(cmd)) {
            // For example, 3200 bytes is 20 blocks and is accepted, while 3000 throws "bad
            // length".
            if (length % BV_SRC_BUF.length != 0) {
                throw new Exception("bad length");
            }
            // Format value 4 is passed for 16000 Hz and 0 for any other rate. Only positive
            // encoder counts are kept.
            int code_format = (16000 == mSample) ? 4 : 0;
            final int buffLen = BV_SRC_BUF.length;
            ByteArrayOutputStream bv = new ByteArrayOutputStream();
            for (int i = offset; i < offset + length; i += buffLen) {
                System.arraycopy(data, i, BV_SRC_BUF, 0, buffLen);
                int count = mjni.pcm2bv(BV_SRC_BUF, buffLen, BV_DST_BUF, BV_DST_BUF.length, code_format, false);
                if (count > 0) {
                    bv.write(BV_DST_BUF, 0, count);
                }
            }
            trySend2Net(bv.toByteArray(), false);
        }
        // Stops accepting data and forwards the supplied JSON as the session's single error event.
        if (REQ_SELF_ERROR.equals(cmd)) {
            mWorking = false;
            if (!over) {
                EventManagerMessagePool.offer(mOwner, prefOutput + ".error", jsonParams, data, offset, length);
                over = true;
            }
        }
    }

    public int debugForRequestId;

    /**
     * Compresses src into a complete gzip stream and returns null if writing throws.
     */
    private static byte[] gZip(byte[] src) {
        byte[] output = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(src);
            gzip.finish();
            gzip.close();
            output = out.toByteArray();
            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }

    /**
     * Accumulates encoded bytes and posts one packet once the threshold is reached, or immediately
     * on the last call. At 16000 Hz the threshold is 16000*2/1000*160 = 5120, and 5120/8 = 640
     * bytes; at 8000 Hz it is 2560/8 = 320 bytes.
     */
    void trySend2Net(byte[] data, boolean isLast) throws Exception {
        mCached.write(data);
        // 8k 每秒 16000字节， 160毫秒 2560字节
        // 16k 每秒 32000字节， 160毫秒 5120字节
        int bytesPer160ms = mSample * 2 / 1000 * 160;
        int cachedThreshold = bytesPer160ms * 1 / 8;
        if (isLast || mCached.size() >= cachedThreshold) {
            ++mIdx;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Only the first packet carries the rate header. Any rate other than 8000 or 16000
            // throws at this point.
            if (mIdx == 1) {
                if (mSample == 8000) {
                    bos.write(HEAD_BV_8K);
                } else if (mSample == 16000) {
                    bos.write(HEAD_BV_16K);
                } else {
                    throw new Exception("bad sample: " + bos);
                }
            }
            bos.write(mCached.toByteArray());
            byte[] part2 = bos.toByteArray();
            HashMap<String, String> paramsmm = mParams;
            // Written into the shared mParams. For example, the third packet is sent as "3", or as
            // "-3" when it is sent by stop.
            paramsmm.put("decoder-server.idx", "" + (isLast ? -1 : 1) * mIdx);

            // The unsigned mIdx is passed, so the first-packet field lists are chosen even when
            // that packet is also the last.
            JSONObject params = generateParams(paramsmm, mIdx);
            byte[] part1 = gZip(params.toString().getBytes("utf-8"));
            JSONObject jsonTask = new JSONObject();

            // The first two bytes of the gzip output are overwritten with 'u' and '{' before the
            // body is framed.
            part1[0] = 'u';
            part1[1] = '{';

            // The body is laid out as boundary, parameter part, boundary, audio part, end marker.
            // Each delimiter is "--" plus the boundary declared in the Content-Type header.
            byte[] boundary = "\r\n----BD**VR++LIB\r\n".getBytes();
            byte[] end = "\r\n----BD**VR++LIB--\r\n".getBytes();
            ByteArrayOutputStream postData = new ByteArrayOutputStream();
            postData.write(boundary);
            postData.write(part1);
            postData.write(boundary);
            postData.write(part2);
            postData.write(end);

            if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                logger.info("post data:" + "\n" + params.toString(4));
            }

            // Only "post" is read by the request task. The debug fields appear in the response log
            // line.
            jsonTask.put("post", "true");
            jsonTask.put("debug-idx", mIdx);
            jsonTask.put("debug-last", isLast);
            jsonTask.put("debug-sample", mSample);
            jsonTask.put("debug-bv-buffer", mCached.size());

            httpRequestOnThreadPool(jsonTask, postData.toByteArray());

            // The cache is reset after the body has been copied into the queued task.
            mCached.reset();
        }
    }

    /**
     * Requires "decoder-server.ptc" to parse as an int. For the first packet the first-packet list
     * is chosen by ptc 305 and optional keys present in data are added as strings; later packets
     * send only PARAMS_BASIC.
     */
    private JSONObject generateParams(Map<String, String> data, int idx) throws Exception {
        JSONObject json = new JSONObject();
        String key;
        String val;
        String ptcStr = getParamOrThrow(data, "decoder-server.ptc");
        int ptc = Integer.parseInt(ptcStr);
        String params;
        if (1 == Math.abs(idx)) {
            if (305 == ptc) {
                params = PARAMS_PKG_FIRST_NLU_YES;
            } else {
                params = PARAMS_PKG_FIRST_NLU_NO;
            }
        } else {
            params = PARAMS_BASIC;
        }
        for (String s : params.split(",")) {
            key = s.trim();
            val = getParamOrThrow(data, "decoder-server." + key);
            json.put(key, val);
        }
        if (1 == Math.abs(idx)) {
            for (String s : PARAMS_PKG_FIRST_OPTIONAL.split(",")) {
                key = s.trim();
                Object valp = data.get("decoder-server." + key);
                if (valp != null) json.put(key, "" + valp);
            }
        }

        return json;
    }

    /**
     * The IOException message has no '#' code, so the outer send reports it as error 7.
     */
    private String getParamOrThrow(Map<String, String> data, String key) throws Exception {
        Object o = data.get(key);
        if (o == null) {
            throw new IOException("Missing parameter " + key);
        }
        return (String) o;
    }

    /**
     * The order of checks matters: the timeout types are IOException subclasses, so they must be
     * tested before the general IOException branch. The numbered desc is parsed back into "error"
     * the same way send does, and the result is routed through REQ_SELF_ERROR so the over gate
     * applies.
     */
    private void handlerException(Exception e) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            params.put("desc", "#1, Network operation timed out." + e);
        } else if (e instanceof UnknownHostException || e instanceof IOException) {
            params.put("desc", "#2, Other network related errors." + e);
        } else {
            params.put("desc", "#7, No recognition result matched." + e);
        }
        Matcher m = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(params.get("desc"));
        params.put("error", m.find() ? m.group(1) : "" + 7);
        EventManagerMessagePool.offer(this, REQ_SELF_ERROR, new JSONObject(params), null, 0, 0);
    }

    private static final int NETWORK_TIMEOUT = 8000;

    /**
     * Both timeouts are 5 seconds. The "\A" delimiter makes Scanner return the whole body as one
     * token. On failure the URL is logged with client_secret masked and the exception is rethrown.
     */
    public static synchronized String requestHttpGet(String url) throws Exception {
        String res = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection con;
            con = requestUrl.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(5 * 1000);
            Scanner scanner = null;
            try {
                scanner = new Scanner(con.getInputStream());
                res = scanner.useDelimiter("\\A").next();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
                if (con instanceof HttpURLConnection) {
                    HttpURLConnection conc = (HttpURLConnection) con;
                    conc.disconnect();
                }
            }
        } catch (Exception e) {
            // keep client secrets out of the log
            logger.info("request failed: " + (url == null ? null : url.replaceAll("client_secret=[^&]*", "client_secret=***")));
            throw e;
        }
        return res;
    }

    /**
     * The per-session executor prepares requests in order, while the static cached pool sends them
     * concurrently, so responses can be handled in any order.
     */
    private ExecutorService mSingleExecutorServiceForOrderRequest;
    private static final ExecutorService mMulExecutorServiceForHandleRequest;
    /**
     * A process-wide token cache keyed by key plus secret, shared by all instances.
     */
    static HashMap<String, String> sTokens = new HashMap<String, String>();
    public static Long debugForZeroTimee;

    /**
     * Must run after start, because it submits to the session executor created there. The outer
     * task resolves the URL and headers, and the inner task on the shared pool performs the POST
     * and emits events.
     */
    public void httpRequestOnThreadPool(final JSONObject params, final byte[] data) {
        mSingleExecutorServiceForOrderRequest.submit(new Runnable() {
            public void run() {
                try {
                    boolean post = Boolean.TRUE.toString().equalsIgnoreCase(params.optString("post"));
                    String strHeaders = "" + params.optString("headers");
                    final Uri uriHeaders = Uri.parse(strHeaders);

                    // resolve the host once (plain http only) and reuse the same address for all later requests
                    if (usingUrl == null) {
                        // URL precedence is "decoder-server.url", then "url", then SERVER_URL.
                        String url = mParams.get("decoder-server.url");
                        if (TextUtils.isEmpty(url)) {
                            url = mParams.get("url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = SERVER_URL;
                        }

                        URL u = new URL(url);
                        // For non-https URLs the host is replaced by its resolved address while
                        // the port, path and query are kept, so later packets skip DNS. https
                        // keeps the hostname.
                        String ip = "https".equalsIgnoreCase(u.getProtocol()) ? u.getHost() : InetAddress.getByName(u.getHost()).getHostAddress();
                        URL u2 = new URL(u.getProtocol() + "://" + ip + (u.getPort() > 0 ? ":" + u.getPort() : "") + u.getPath() + (u.getQuery() != null ? "?" + u.getQuery() : ""));
                        usingUrl = u2.toString();
                    }


                    final Map<String, String> requestHeaders = new HashMap<String, String>();
                    // The "headers" string is read like a URI query. Every "name=" found is looked
                    // up with getQueryParameter, and Content-Type is then always set, replacing
                    // any supplied value.
                    Matcher m = Pattern.compile("([a-zA-Z0-9_-]*?)=").matcher(strHeaders);
                    while (m.find()) {
                        String key = m.group(1);
                        String val = uriHeaders.getQueryParameter(key);
                        requestHeaders.put(key, val);
                    }
                    requestHeaders.put("Content-Type", "multipart/form-data; boundary=--BD**VR++LIB");

                    // Set once per process on the first request.
                    if (debugForZeroTimee == null) {
                        debugForZeroTimee = System.currentTimeMillis();
                    }

                    ExecutorService e = mMulExecutorServiceForHandleRequest;
                    if (e != null) {
                        e.submit(new Runnable() {
                            public void run() {
                                try {
                                    String str = mContext.httpRequest(usingUrl, requestHeaders, data, true);
                                    String content = str;

                                    // A response whose err_no contains -3002 makes this pool
                                    // thread sleep one second before the response is parsed.
                                    Matcher matcher = Pattern.compile("\"err_no\": ?(-?\\d{1,5})?").matcher(content);
                                    if (matcher.find()) {
                                        String strErrorNum = matcher.group(1);
                                        if (strErrorNum.contains("-3002")) {
                                            Thread.sleep(1000);
                                        }
                                    }

                                    if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                                        logger.info("http res, " + params + ", " + str);
                                    }
                                    // A final result emits "data-called" and then, only once,
                                    // "finish". A running result emits only a partial
                                    // "data-called", and other result types emit nothing.
                                    Results.Result r = new Parser().parse(str);
                                    if (r instanceof Results.FinalResult) {
                                        JSONObject map;
                                        map = new JSONObject();
                                        ArrayList<String> results_recognition = Parser.convertToBundler(r).getStringArrayList("results_recognition");
                                        map.put("results_recognition", new JSONArray(results_recognition));
                                        map.put("type", "finish");
                                        map.put("origin_result", new JSONObject(str));
                                        map.put("error", 0);

                                        EventManagerMessagePool.offer(mOwner, prefOutput + ".data-called", map, null, 0, 0);
                                        if (!over) {
                                            EventManagerMessagePool.offer(mOwner, prefOutput + ".finish", map, null, 0, 0);
                                            over = true;
                                        }
                                    } else if (r instanceof Results.RunningResult) {
                                        ArrayList<String> results_recognition = Parser.convertToBundler(r).getStringArrayList("results_recognition");
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("results_recognition", new JSONArray(results_recognition));
                                        map.put("type", "partial");
                                        map.put("origin_result", new JSONObject(str));
                                        map.put("error", 0);
                                        EventManagerMessagePool.offer(mOwner, prefOutput + ".data-called", new JSONObject(map), null, 0, 0);
                                    }
                                } catch (Exception e) {
                                    if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                                        logger.log(Level.WARNING, "", e);
                                    }
                                    handlerException(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerException(e);
                }
            }
        });

    }

    /**
     * Discards any queued requests if the session was never stopped or cancelled.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mSingleExecutorServiceForOrderRequest != null) {
            mSingleExecutorServiceForOrderRequest.shutdownNow();
            mSingleExecutorServiceForOrderRequest = null;
        }

    }
}
