/*
 * Runs one speech-recognition session by routing named events among a microphone, a voice-activity
 * and a decoder module, and reporting progress to listeners as asr.* events. Callers and the
 * modules both enter through send, which parses the params and dispatches each event name to a
 * handler; handlers forward messages down the chain mic → vad → dec through
 * EventManagerMessagePool. mUsingAsrStartParams marks a running session: asr.start sets it, and
 * publishFinish or asr.cancel clears it. A session ends with asr.finish then asr.exit, and sounds
 * named in the start params play at start, end, success, error and cancel. When a grammar is
 * given, its patterns are built on a background thread and matched against recognized text to add
 * semantic results.
 */
package com.baidu.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManagerAsr implements EventManager {

    /**
     * java.util.logging logger; debug output is written when either it allows Level.ALL or
     * android.util.Log reports DEBUG for TAG.
     */
    final private static Logger logger = Logger.getLogger("EventManagerAsr");

    public static final String NLU_DISABLE = "disable"; // 不开启语义理解
    public static final String NLU_ENABLE_ALL = "enable-all"; // 开启语义理解, 中间结果和最终结果都带语义结果
    public static final String NLU_ENABLE = "enable"; // 开启语义理解, 最终结果带语义结果

    /**
     * Language codes are joined with a VAD mode to form PARAMS_MAP keys, so these strings must
     * stay identical to the keys used in the static table.
     */
    public static final String LANGUAGE_CHINESE = "cmn-Hans-CN";

    public static final String LANGUAGE_SICHUAN = "sichuan-Hans-CN";

    public static final String LANGUAGE_CANTONESE = "yue-Hans-CN";

    public static final String LANGUAGE_ENGLISH = "en-GB";

    // pdt 用于进行服务器识别使用， 使用mandarin 时 pdt = 1536

    private static final String TAG = "EventManagerAsr";

    /**
     * VAD mode names read from "basic.vad" or "vad"; they choose the endpoint timeout, the VAD
     * module and the PARAMS_MAP keys.
     */
    private static final String VAD_INPUT = "input";

    private static final String VAD_TOUCH = "touch";

    private static final String VAD_SEARCH = "search";

    private static final String VAD_MODEL_VAD = "model-vad";

    /**
     * Android-context wrapper used for loading resources, computing audio power and reading or
     * joining JSON.
     */
    private final EventContext context;

    /**
     * Registered listeners; every read and write is done while holding this list as the lock.
     */
    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    /**
     * Every listener callback is posted here, so listeners always run on the main looper whatever
     * thread called send.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The three session modules; handleAsrStart creates them, and publishFinish detaches and nulls
     * them.
     */
    private EventManagerSubModule mic;

    private EventManagerSubModule vad;

    private EventManagerSubModule dec;

    /**
     * Params of the running session, or null when idle; handleAsrStart rejects a start while this
     * is set, and the sound and NLU code read it for the whole session.
     */
    private JSONObject mUsingAsrStartParams;

    /**
     * Single worker thread that builds grammar patterns, so a grammar can be prepared while audio
     * is already being captured.
     */
    private ExecutorService nluBuilderThread = Executors.newSingleThreadExecutor();

    /**
     * Pending grammar build for this session; fillNlpResult waits on it once and then moves the
     * result into usingSimpleNlp.
     */
    private Future<JSONObject> nlpFeature;

    private JSONObject usingSimpleNlp;

    /**
     * Only wraps the Android context; the modules are made per session in handleAsrStart.
     */
    public EventManagerAsr(Context context) {
        this.context = new EventContext(context);
    }

    /**
     * Lookup table from a string key to a numeric code. Keys are language+VAD mode (used for
     * decoder-server.pdt) or NLU mode+VAD mode (used for decoder-server.ptc), e.g. "en-GBtouch" →
     * 1736 and "disableinput" → 101.
     */
    private static final TreeMap<Object, Object> PARAMS_MAP = new TreeMap<Object, Object>();

    static {
        // 语言 + vad => pdt, 语义 + vad => ptc
        Object[] data = new Object[]{
                LANGUAGE_CHINESE + VAD_TOUCH, 1536,
                LANGUAGE_CHINESE + VAD_SEARCH, 1536,
                LANGUAGE_CHINESE + VAD_MODEL_VAD, 1536,
                LANGUAGE_CHINESE + VAD_INPUT, 521,

                LANGUAGE_CANTONESE + VAD_TOUCH, 1636,
                LANGUAGE_CANTONESE + VAD_SEARCH, 1636,
                LANGUAGE_CANTONESE + VAD_MODEL_VAD, 1636,
                LANGUAGE_CANTONESE + VAD_INPUT, 1637,

                LANGUAGE_ENGLISH + VAD_TOUCH, 1736,
                LANGUAGE_ENGLISH + VAD_SEARCH, 1736,
                LANGUAGE_ENGLISH + VAD_MODEL_VAD, 1736,
                LANGUAGE_ENGLISH + VAD_INPUT, 1737,

                LANGUAGE_SICHUAN + VAD_TOUCH, 1836,
                LANGUAGE_SICHUAN + VAD_SEARCH, 1836,
                LANGUAGE_SICHUAN + VAD_MODEL_VAD, 1836,
                LANGUAGE_SICHUAN + VAD_INPUT, 1837,

                NLU_DISABLE + VAD_TOUCH, 1,
                NLU_DISABLE + VAD_SEARCH, 1,
                NLU_DISABLE + VAD_MODEL_VAD, 1,
                NLU_DISABLE + VAD_INPUT, 101,
                NLU_ENABLE + VAD_TOUCH, 305,
                NLU_ENABLE + VAD_SEARCH, 305,
                NLU_ENABLE + VAD_MODEL_VAD, 305,
                NLU_ENABLE + VAD_INPUT, 305,
                NLU_ENABLE_ALL + VAD_TOUCH, 305,
                NLU_ENABLE_ALL + VAD_SEARCH, 305,
                NLU_ENABLE_ALL + VAD_MODEL_VAD, 305,
                NLU_ENABLE_ALL + VAD_INPUT, 305,
        };
        // data alternates key and value, so pairs are read two at a time; an odd length would
        // throw ArrayIndexOutOfBoundsException when the class loads.
        for (int i = 0; i < data.length; i += 2) {
            PARAMS_MAP.put(data[i], data[i + 1]);
        }
    }

    /**
     * Shared empty params for events that carry none; it is never filled, so it can be shared
     * across calls.
     */
    private final static JSONObject EMPTY_JSON = new JSONObject();

    /**
     * Picks the sound for an outgoing event from the session params: asr.end plays "sound_end",
     * and asr.finish plays "sound_success" when its "error" is 0, else "sound_error". A missing
     * key gives -1, which play ignores.
     */
    private void sounds(String name, JSONObject params) {
        if ("asr.end".equals(name)) {
            if (mUsingAsrStartParams != null) {
                int soundEndId = mUsingAsrStartParams.optInt("sound_end", -1);
                play(context, soundEndId, false);
            }
        }

        if ("asr.finish".equals(name)) {
            int error = params.optInt("error", 0);
            if (error == 0) {
                if (mUsingAsrStartParams != null) {
                    int soundSuccessId = mUsingAsrStartParams.optInt("sound_success", -1);
                    play(context, soundSuccessId, false);
                }
            } else {
                if (mUsingAsrStartParams != null) {
                    int soundErrorId = mUsingAsrStartParams.optInt("sound_error", -1);
                    play(context, soundErrorId, false);
                }
            }
        }
    }

    /**
     * Plays a sound given as an Integer resource id or a string. A digit-only string becomes a
     * resource id; anything else is parsed as a Uri. An Integer of zero or less returns at once,
     * so the -1 defaults used by callers play nothing.
     */
    private void play(Context context, Object soundResID, final boolean sync) {
        if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
            logger.log(Level.INFO, "playing: " + soundResID);
        }
        if (soundResID != null) {
            if (soundResID instanceof Integer) {
                Integer id = (Integer) soundResID;
                if (id == null || id <= 0) {
                    return;
                }
            }
            try {
                // Held in a one-element array so the anonymous completion listener can reach the
                // player it must release.
                final MediaPlayer[] builder = new MediaPlayer[1];
                String soundResIDStr = "" + soundResID;
                if (soundResIDStr.matches("^(0x)?\\d+$")) {
                    builder[0] = MediaPlayer.create(context, Integer.parseInt(soundResIDStr));
                } else {
                    builder[0] = MediaPlayer.create(context, Uri.parse(soundResIDStr));
                }
                // The player is released on the main looper one second after playback completes,
                // not right away in the callback.
                builder[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                builder[0].release();
                            }
                        }, 1 * 1000);
                    }
                });
                builder[0].start();
                // With sync set, the calling thread polls every millisecond until playback stops,
                // so the caller is blocked for the length of the sound.
                if (sync) {
                    try {
                        while (builder[0].isPlaying()) {
                            Thread.sleep(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "play sound", e);
            }
        }
    }

    /**
     * Plays any sound tied to the event on the calling thread first, then posts one Runnable per
     * registered listener to the main looper. A null params reaches listeners as the text of an
     * empty JSON object.
     */
    private void publishOnUiThread(final String name, final JSONObject params, final byte[] data, final int offset, final int length) {
        if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
            logger.info("publish[ready by " + Looper.myLooper() + "] " + name + ", " + params + ", byte[" + length + "]");
        }
        sounds(name, params);
        synchronized (listeners) {
            for (final EventListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                            logger.info("publish[handle by " + Looper.myLooper() + "] " + name + ", " + params + ", byte[" + length + "]");
                        }
                        listener.onEvent(name, params == null ? EMPTY_JSON.toString() : params.toString(), data, offset, length);
                    }
                });
            }
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each event only
     * once.
     */
    @Override
    public void registerListener(EventListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Single entry point for caller commands and module events. Params are parsed into a new
     * JSONObject each call; invalid JSON throws AndroidRuntimeException to the caller before any
     * handler runs. asr.* and mic.* names match exactly, vad.* names ignore case, and unknown
     * names are dropped.
     */
    @Override
    public void send(String name, String strParams, byte[] data, int offset, int length) {
        if (Log.isLoggable(TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
            logger.info("looper(" + Looper.myLooper() + ") send(" + name + ", " + strParams + ", byte[" + length + "])");
        }
        JSONObject params = EMPTY_JSON;
        try {
            // a fresh object, since the handlers may modify the params
            params = TextUtils.isEmpty(strParams) ? new JSONObject() : new JSONObject(strParams);
        } catch (JSONException e) {
            throw new AndroidRuntimeException(e);
        }
        try {
            if ("".equals(name)) {
                throw new AndroidRuntimeException("bad event");
            } else if ("asr.start".equals(name)) {
                // asr.enter goes out before the start handler runs, so listeners see it even when
                // the start then fails and finishes with an error.
                publishOnUiThread("asr.enter", new JSONObject(), null, 0, 0);
                handleAsrStart(name, params, data, offset, length);
            } else if ("asr.stop".equals(name)) {
                handleAsrStop(name, params, data, offset, length);
            } else if ("asr.cancel".equals(name)) {
                handleAsrCancel(name, params, data, offset, length);
            } else if ("mic.start-called".equals(name)) {
                handleMicStartCalled(name, params, data, offset, length);
            } else if ("mic.data".equals(name)) {
                handleMicData(name, params, data, offset, length);
            } else if ("mic.stop-called".equals(name)) {
                handleMicStopCalled(name, params, data, offset, length);
            } else if ("vad.begin".equalsIgnoreCase(name)) {
                handleVadBegin(name, params, data, offset, length);
            } else if ("vad.data".equalsIgnoreCase(name)) {
                handleVadData(name, params, data, offset, length);
            } else if ("vad.end".equalsIgnoreCase(name)) {
                handleVadEnd(name, params, data, offset, length);
            } else if ("vad.finish".equalsIgnoreCase(name)) {
                handleVadFinish(name, params, data, offset, length);
            } else if ("dec.data-called, dec.finish".contains(name)) {
                handleDecDataCalledAndFinish(name, params, data, offset, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "" + e;
            Pattern p = Pattern.compile(".*?#(\\d+)[\t]*,.+");
            Matcher matcher = p.matcher(errorMsg);
            int errorCode = Integer.parseInt(matcher.find() ? matcher.group(1) : "7");
            publishFinishByError(errorCode, errorMsg);
        }
        // Module error events are not dispatched above; they end the session with the event's
        // "error" (-1 if absent) and "desc".
        if ("mic.error, vad.error, dec.error".contains(name)) {
            int errorCode = params.optInt("error", -1);
            String errorMsg = params.optString("desc");
            publishFinishByError(errorCode, errorMsg);
        }
    }

    /**
     * Fills the start params in place with the defaults and derived decoder settings. Keys already
     * set by the caller win over derived values, and most settings accept a long name
     * ("decoder-server.pdt") with a short fallback ("pid").
     */
    private void readyParamsForAsrStart(JSONObject params) throws JSONException {
        // This VAD read defaults to model-vad while the one used for table keys defaults to
        // search; both give the same timeout of 800 and the same table codes.
        String paramVad = params.optString("basic.vad", params.optString("vad", VAD_MODEL_VAD)); // model-vad, search
        // Endpoint timeout default is 800, input mode gets 2800 and touch mode gets 0; it is set
        // only when the caller gave none.
        if (!params.has("vad.endpoint-timeout")) {
            int endpointTimeout = 800;
            if (VAD_INPUT.equals(paramVad)) {
                endpointTimeout = 2800;
            }
            if (VAD_TOUCH.equals(paramVad)) {
                endpointTimeout = 0;
            }
            params.put("vad.endpoint-timeout", endpointTimeout);
        }
        String language = params.optString("language", LANGUAGE_CHINESE); // cmn-Hans-CN, yue-Hans-CN, en-GB
        String vad = params.optString("basic.vad", params.optString("vad", VAD_SEARCH)); // model-vad, search
        // Sample rate comes from "audio.sample", then "sample", then Policy, and is then copied to
        // the mic, bv32 and plain keys so each module reads the same value.
        int sample = params.optInt("audio.sample", params.optInt("sample", Policy.sample(context)));
        params.optString("decoder-server.auth", params.optString("auth", "false"));

        String app = params.optString("decoder-server.app", Policy.app(context));
        String pfm = params.optString("decoder-server.pfm", Policy.pfm(context));
        String uid = params.optString("decoder-server.uid", Policy.uid(context));
        String ver = params.optString("decoder-server.ver", Policy.ver(context));
        String awa = params.optString("decoder-server.awa", params.optString("keyword"));

        String nlu = params.optString("nlu", NLU_DISABLE); // disable, enable, enable-all

        params.putOpt("mic.sample", sample);
        params.putOpt("bv32.sample", sample);
        params.putOpt("sample", sample);

        // A caller-supplied glb is kept; otherwise a random UUID string is used.
        if (!params.has("decoder-server.glb")) {
            params.putOpt("decoder-server.glb", "" + UUID.randomUUID());
        }

        params.putOpt("decoder-server.app", app);
        params.putOpt("decoder-server.uid", uid);
        params.putOpt("decoder-server.rtn", "json");
        params.putOpt("decoder-server.ver", ver);
        params.putOpt("decoder-server.awa", awa);
        params.putOpt("decoder-server.pfm", pfm);
        params.putOpt("decoder-server.enc", "utf-8");
        if (params.has("decoder-server.prop_list")) {
            String prop_list = params.optString("decoder-server.prop_list");
            params.putOpt("decoder-server.prop_list", prop_list);
        } else {
            // A comma list such as "1, 2" is trimmed and parsed into [1,2] and stored as the JSON
            // text {"prop_list":[1,2]}. A non-numeric entry throws NumberFormatException, which
            // send turns into an error finish.
            String tmp = params.optString("decoder-server.prop", params.optString("prop"));
            if (!TextUtils.isEmpty(tmp)) {
                JSONArray array = new JSONArray();
                if (tmp instanceof String) {
                    String propStr = tmp;
                    String[] arrtmp = propStr.split(",");
                    for (String t : arrtmp) {
                        Integer propIneger = Integer.parseInt(t.trim());
                        array.put(propIneger);
                    }
                }
                JSONObject objParam = new JSONObject();
                objParam.put("prop_list", array);
                params.putOpt("decoder-server.prop_list", objParam.toString());
            }
        }

        // Example: language cmn-Hans-CN with VAD input gives key "cmn-Hans-CNinput" and pdt 521;
        // an unknown pair falls back to 1536.
        String key = language + vad;
        String configPdt;
        if (PARAMS_MAP.containsKey(key)) {
            configPdt = "" + PARAMS_MAP.get(key);
        } else {
            configPdt = "1536";
        }
        String pdt = params.optString("decoder-server.pdt", params.optString("pid", configPdt));
        params.putOpt("decoder-server.pdt", pdt);

        // Unknown NLU+VAD pairs get 305 for "enable" and 1 otherwise; "pid"/"ptc" values from the
        // caller still override the table.
        key = nlu + vad;
        String configPtc;
        if (PARAMS_MAP.containsKey(key)) {
            configPtc = "" + PARAMS_MAP.get(key);
        } else if (NLU_ENABLE.equals(nlu)) {
            configPtc = "305";
        } else {
            configPtc = "1";
        }
        String ptc = params.optString("decoder-server.ptc", params.optString("ptc", configPtc));
        params.putOpt("decoder-server.ptc", ptc);

        long MASK_EARLY_RETURN = 0x0000000000000000L;
        long MASK_SENT_SN_LIST = 0x0000000000000100L;
        long MASK_DISABLE_PUNCTUATION = 0x0000000000010000L;
        long MASK_SERVER_VAD = 0x0000000000040000L;
        long MASK_CONTACT = 0x0000000020000000L;

        // The fun value starts from the caller's decoder integer and gets bits ORed in; a
        // non-integer string throws NumberFormatException.
        String strFun = params.optString("decoder-server.fun", "0");
        int fun = Integer.parseInt(strFun);
        if (params.optBoolean("decoder-server-fun.early-return", !VAD_TOUCH.equals(vad))) {
            fun |= MASK_EARLY_RETURN;
        }
        if (params.optBoolean("decoder-server-fun.disable-punctuation", false)) {
            fun |= MASK_DISABLE_PUNCTUATION;
        }
        // Server VAD is on by default unless the mode is touch, e.g. VAD search gives 0x40000 |
        // 0x100 = 262400, while touch gives 256.
        if (params.optBoolean("decoder-server-fun.server-vad", !VAD_TOUCH.equals(vad))) {
            fun |= MASK_SERVER_VAD;
        }
        if (params.optBoolean("decoder-server-fun.contact", false)) {
            fun |= MASK_CONTACT;
        }

        // The sentence-list bit is set unconditionally, after the optional flags.
        fun |= MASK_SENT_SN_LIST;
        params.putOpt("decoder-server.fun", fun + "");

        String keyword = params.optString("keyword");
        // A wake keyword moves the audio offset to -2000.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("audio.offset", -2000);
        }
    }

    /**
     * Wraps the code and message into a finish payload; errorCode and errorMsg are effectively
     * final, so the anonymous HashMap initializer can capture them.
     */
    private void publishFinishByError(int errorCode, String errorMsg) {
        JSONObject json = new JSONObject(new HashMap() {{
            put("error", errorCode);
            put("desc", errorMsg);
        }});
        publishFinish(json);
    }

    /**
     * Only an explicit "error" of 0 counts as success; a missing key reads as -1 and throws, which
     * send then reports as an error finish.
     */
    private void publishFinishBySuccess(JSONObject json) {
        int error = json.optInt("error", -1);
        if (error != 0) {
            throw new AndroidRuntimeException("bad stats");
        }
        publishFinish(json);
    }

    /**
     * Queues cancel to mic and vad and stop then cancel to dec, detaches and drops all three, then
     * publishes asr.finish and asr.exit. mUsingAsrStartParams is cleared only after asr.finish is
     * published because sounds reads it to pick the success or error sound.
     */
    private void publishFinish(JSONObject params) {
        EventManagerMessagePool.offer(mic, "mic.cancel", params, null, 0, 0);
        EventManagerMessagePool.offer(vad, "vad.cancel", params, null, 0, 0);
        EventManagerMessagePool.offer(dec, "dec.stop", params, null, 0, 0);
        EventManagerMessagePool.offer(dec, "dec.cancel", params, null, 0, 0);
        if (mic != null) {
            mic.setOwner(null);
            mic = null;
        }
        if (vad != null) {
            vad.setOwner(null);
            vad = null;
        }
        if (dec != null) {
            dec.setOwner(null);
            dec = null;
        }
        publishOnUiThread("asr.finish", params, null, 0, 0);
        mUsingAsrStartParams = null;
        publishOnUiThread("asr.exit", EMPTY_JSON, null, 0, 0);
    }

    /**
     * Builds a session: fills the params, starts mic, picks and starts a VAD module, starts a
     * decoder proxy, plays the start sound and, if a grammar is given, begins building its
     * patterns. Any exception here reaches send's error finish, which clears the params that were
     * just set.
     */
    private void handleAsrStart(final String name, final JSONObject params, final byte[] data, final int offset, final int length) throws Exception {
        // Rejects a second start while a session's params are held. Finishing or asr.cancel clears them.
        if (mUsingAsrStartParams != null) {
            throw new Exception("asr busy!");
        }
        // The stored object is the same one handed to the modules, so the defaults added next are
        // seen by every module.
        mUsingAsrStartParams = params;
        readyParamsForAsrStart(mUsingAsrStartParams);
        mic = new EventManagerMic();
        mic.setOwner(this);
        EventManagerMessagePool.offer(mic, "mic.start", params, null, 0, 0);

        String paramVad = params.optString("basic.vad", params.optString("vad", VAD_MODEL_VAD));
        // Touch mode gets EventManagerVadEmpty, the listed automatic modes and an empty or "null"
        // value get EventManagerVadModule, and any other value throws.
        if (VAD_TOUCH.equals(paramVad)) {
            vad = new EventManagerVadEmpty("vad");
        } else if (TextUtils.isEmpty(paramVad) || "null".equalsIgnoreCase(paramVad) || VAD_SEARCH.equalsIgnoreCase(paramVad) || VAD_INPUT.equalsIgnoreCase(paramVad)
                || "model_vad".equalsIgnoreCase(paramVad) || VAD_MODEL_VAD.equalsIgnoreCase(paramVad) // search or input or model_vad or model-vad
                ) {
            vad = new EventManagerVadModule(context, "vad");
        } else {
            throw new AndroidRuntimeException("bad vad: " + paramVad);
        }
        vad.setOwner(this);
        EventManagerMessagePool.offer(vad, "vad.start", params, null, 0, 0);
        ArrayList<EventManagerSubModule> subs = new ArrayList<EventManagerSubModule>();
        // Decoder choice comes from "basic.decoder", then "decoder", defaulting to 3; 3 puts both
        // decoders under one proxy, and unknown values take the same path as 0.
        int decoder = mUsingAsrStartParams.optInt("basic.decoder", mUsingAsrStartParams.optInt("decoder", 3));
        switch (decoder) {
            case 0: // online
                subs.add(new EventManagerDec(context, "dec"));
                break;
            case 1: // local
                subs.add(new EventManagerDec4LocalKws(context, "dec"));
                break;
            case 3: // mix
                subs.add(new EventManagerDec(context, "dec"));
                subs.add(new EventManagerDec4LocalKws(context, "dec"));
                break;
            default: // online
                subs.add(new EventManagerDec(context, "dec"));
                break;
        }
        // The decoder gets a deep copy made through JSON text with its own new glb, so the
        // decoder's glb differs from the one in the shared params.
        JSONObject decParams = new JSONObject(mUsingAsrStartParams.toString());
        decParams.putOpt("decoder-server.glb", "" + UUID.randomUUID());
        dec = new EventManagerDecProxy("dec", subs);
        dec.setOwner(this);
        EventManagerMessagePool.offer(dec, "dec.start", decParams, null, 0, 0);
        int soundStartId = mUsingAsrStartParams.optInt("sound_start", -1);
        // Played synchronously, so send does not return until the start sound ends; mic.start is
        // already queued by then.
        play(context, soundStartId, true);

        String uri = params.optString("grammar");
        JSONObject originNlp = null;
        // Cleared each start so a grammar from an earlier session is never applied to this one.
        nlpFeature = null;
        usingSimpleNlp = null;
        if (null == null) {
            try {
                // The grammar URI is tried first as base64 and then as plain text; a failure of
                // either is only logged, and no grammar simply means no local NLU.
                originNlp = context.loadJsonFromUri(uri, false, true); // as base64
            } catch (Exception e) {
                Log.i(TAG, "bad grammar(as base64): " + uri);
            }
        }
        if (originNlp == null) {
            try {
                originNlp = context.loadJsonFromUri(uri, false, false); // as text
            } catch (Exception e) {
                Log.i(TAG, "bad grammar(as text): " + uri);
            }
        }
        if (originNlp != null) {
            // Slot data may come as a JSON object or as JSON text; invalid text throws
            // JSONException and ends the start with an error.
            JSONObject tmpSlots = params.optJSONObject("slot-data");
            if (tmpSlots == null) {
                String slotData = params.optString("slot-data");
                if (!TextUtils.isEmpty(slotData)) {
                    tmpSlots = new JSONObject(slotData);
                }
            }
            final JSONObject slots = tmpSlots;
            final JSONObject tmpNlp = originNlp;
            // The build runs on the worker thread; fillNlpResult blocks on this future when
            // results first need it.
            nlpFeature = nluBuilderThread.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    resetNlpGrammar(context, tmpNlp, slots);
                    return tmpNlp;
                }
            });
        }
    }

    /**
     * Only the mic is told to stop; the vad and dec stop later as their own finish events come
     * back through send.
     */
    private void handleAsrStop(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        if (mic != null) {
            EventManagerMessagePool.offer(mic, "mic.stop", params, null, 0, 0);
        }
    }

    /**
     * Detaches each module before queuing its cancel. No asr.finish or asr.exit is published here,
     * and the module fields keep their references until the next start replaces them.
     */
    private void handleAsrCancel(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        if (mic != null) {
            mic.setOwner(null);
            EventManagerMessagePool.offer(mic, "mic.cancel", params, null, 0, 0);
        }
        if (vad != null) {
            vad.setOwner(null);
            EventManagerMessagePool.offer(vad, "vad.cancel", params, null, 0, 0);
        }
        if (dec != null) {
            dec.setOwner(null);
            EventManagerMessagePool.offer(dec, "dec.stop", params, null, 0, 0);
            EventManagerMessagePool.offer(dec, "dec.cancel", params, null, 0, 0);
        }
        // The cancel sound is read before the params are cleared; with no session, -1 plays
        // nothing.
        int soundCancelId = mUsingAsrStartParams != null ? mUsingAsrStartParams.optInt("sound_cancel", -1) : -1;
        play(context, soundCancelId, false);
        mUsingAsrStartParams = null;
    }

    private void handleMicStartCalled(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        publishOnUiThread("asr.ready", params, null, 0, 0);
    }

    /**
     * Forwards mic audio to the vad and reports volume from at most the first 80 bytes. The
     * percent is min(volume, 5000) / 50, e.g. volume 2600 gives 52 and volume 9000 is capped to
     * 100.
     */
    private void handleMicData(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        EventManagerMessagePool.offer(vad, "vad.data", params, data, offset, length);
        float volume = context.computePower(data, Math.min(length, 80));
        int volumePercent = (int) (Math.min(5000, volume) / 50);
        Map<String, Object> volumeMap = new HashMap<String, Object>();
        volumeMap.put("volume", volume);
        volumeMap.put("volume-percent", volumePercent);
        publishOnUiThread("asr.volume", new JSONObject(volumeMap), data, offset, length);
    }

    /**
     * Tells the vad that input ended; no audio is passed since the length is 0.
     */
    private void handleMicStopCalled(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        EventManagerMessagePool.offer(vad, "vad.stop", EMPTY_JSON, data, 0, 0);
    }

    /**
     * getInt throws if "sentence-id" is missing, which ends the session with an error. asr.begin
     * goes out only for sentence 0, while dec.begin is queued for every sentence.
     */
    private void handleVadBegin(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        int sentId = params.getInt("sentence-id");
        if (sentId == 0) {
            publishOnUiThread("asr.begin", params, null, 0, 0);
        }
        EventManagerMessagePool.offer(dec, "dec.begin", params, null, 0, 0);
    }

    /**
     * Audio passed by the vad goes on to the decoder and, when "use-audio-buffer" is true, is also
     * echoed to listeners as asr.audio.
     */
    private void handleVadData(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        EventManagerMessagePool.offer(dec, "dec.data", params, data, offset, length);
        if (mUsingAsrStartParams.optBoolean("use-audio-buffer")) {
            publishOnUiThread("asr.audio", EMPTY_JSON, data, offset, length);
        }
    }

    private void handleVadEnd(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        EventManagerMessagePool.offer(dec, "dec.end", EMPTY_JSON, data, 0, 0);
    }

    /**
     * Stops mic and vad and detaches both, then stops the decoder but leaves its owner set, unlike
     * the other two. asr.end triggers the end sound.
     */
    private void handleVadFinish(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        EventManagerMessagePool.offer(mic, "mic.stop", EMPTY_JSON, data, 0, 0);
        EventManagerMessagePool.offer(vad, "vad.stop", EMPTY_JSON, data, 0, 0);
        if (vad != null) {
            vad.setOwner(null);
        }
        if (mic != null) {
            mic.setOwner(null);
        }
        EventManagerMessagePool.offer(dec, "dec.stop", EMPTY_JSON, data, 0, 0);
        publishOnUiThread("asr.end", params, null, 0, 0);
    }

    /**
     * A positive "error" throws and ends the session through send's handler, whose default code is
     * used since the message carries no "#" marker. Only the four listed keys present in params
     * are copied into the result that listeners see.
     */
    private void handleDecDataCalledAndFinish(String name, JSONObject params, byte[] data, int offset, int length) throws Exception {
        int errorCode = params.optInt("error", 0);
        String errorMsg = params.optString("desc");
        if (errorCode > 0) {
            throw new AndroidRuntimeException("bad status, error " + errorCode + ", " + errorMsg);
        }
        JSONObject newJson = new JSONObject(params, new String[]{
                "error",
                "desc",
                "origin_result",
                "results_recognition",
        });
        // Partial results get NLU only in enable-all mode; the final result gets it in both enable
        // and enable-all.
        if (name.equals("dec.data-called")) {
            if (mUsingAsrStartParams != null && NLU_ENABLE_ALL.equals(mUsingAsrStartParams.optString("nlu"))) {
                String keyword = mUsingAsrStartParams.optString("keyword");
                fillNlpResult(keyword, newJson);
            }
            publishOnUiThread("asr.partial", newJson, null, 0, 0);
        } else if (name.equals("dec.finish")) {
            if (mUsingAsrStartParams != null && (NLU_ENABLE.equals(mUsingAsrStartParams.optString("nlu")) || NLU_ENABLE_ALL.equals(mUsingAsrStartParams.optString("nlu")))) {
                // 如果开启了语义理解, 将语义理解的结果也传递给客户端
                String keyword = mUsingAsrStartParams.optString("keyword");
                fillNlpResult(keyword, newJson);
            }
            publishFinishBySuccess(newJson);
        }
    }

    /**
     * Turns a grammar into regexes in place. The grammar needs "slots" and "rules" objects. Each
     * slot becomes an alternation keyed "<name>", e.g. city ["Beijing","'Shanghai'"] gives
     * "(Beijing|Shanghai)", and each rule's "origin" with its placeholders replaced is stored
     * anchored as "pattern", e.g. "go to <city>" → "^go to (Beijing|Shanghai)$".
     */
    private static void resetNlpGrammar(EventContext context, JSONObject nlp, JSONObject slots) throws JSONException {
        long t1 = System.currentTimeMillis();
        JSONObject originSlots = nlp.getJSONObject("slots");
        if (slots != null) {
            // Caller slots overwrite grammar slots with the same name; every value must be a
            // JSONArray or getJSONArray throws.
            for (Iterator<String> keys = slots.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray val = slots.getJSONArray(key);
                originSlots.put(key, val);
            }
        }
        HashMap<String, String> slotNameAndNewValue = new HashMap<String, String>();
        originSlots = nlp.getJSONObject("slots");
        for (Iterator<String> keys = originSlots.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray val = originSlots.getJSONArray(key);
            ArrayList<String> tmpList = new ArrayList<String>();
            for (int j = 0; j < val.length(); j++) {
                String str = val.getString(j);
                tmpList.add(str.replaceAll("['\"]", "")); // strip quotes
            }
            String strArr = context.join(tmpList, "|");
            slotNameAndNewValue.put(String.format("<%s>", key), String.format("(%s)", strArr));
        }

        JSONObject rules = nlp.getJSONObject("rules");
        for (Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
            String type = keys.next();
            JSONArray group = rules.getJSONArray(type);
            for (int j = 0; j < group.length(); j++) {
                JSONObject obj = group.getJSONObject(j);

                String strPattern = obj.getString("origin");
                for (Map.Entry<String, String> entry : slotNameAndNewValue.entrySet()) {
                    strPattern = strPattern.replaceAll(entry.getKey(), entry.getValue());
                }
                // The ^ and $ anchors make a rule match only the whole input, and each slot
                // alternation becomes one capturing group named later by the rule's "groups"
                // array.
                obj.put("pattern", "^" + strPattern + "$");
            }
        }
        long cost = System.currentTimeMillis() - t1;
        logger.info("reset nlp grammar cost: " + cost + "ms");
    }

    /**
     * Adds "results_nlu" to a successful result with non-empty "results_recognition". Local rule
     * matches on the first candidate come first, followed by any "results" found in the cloud
     * "json_res" inside "origin_result". The grammar future is awaited only once per session, and
     * a build failure surfaces here as an exception.
     */
    private void fillNlpResult(String keyword, JSONObject results) throws Exception {
        if (nlpFeature != null) {
            usingSimpleNlp = nlpFeature.get();
            nlpFeature = null;
        }
        if (usingSimpleNlp == null) {
            logger.warning("no simple nlp!");
        } else {
            int error = results.optInt("error", 0);
            if (error == 0) {
                JSONArray array = results.optJSONArray("results_recognition");
                if (array != null && array.length() != 0) {
                    String input = array.optString(0);
                    if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(keyword)) {
                        // The keyword is cut by length, not by content: keyword "hi" and input
                        // "hiplay" give "play"; an input no longer than the keyword is left whole.
                        if (input.length() > keyword.length()) {
                            input = input.substring(keyword.length());
                        }
                    }
                    JSONArray nluResults = new JSONArray();
                    JSONObject rules = usingSimpleNlp.getJSONObject("rules");
                    for (Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
                        String type = keys.next();
                        JSONArray group = rules.getJSONArray(type);
                        for (int j = 0; j < group.length(); j++) {
                            JSONObject obj = group.getJSONObject(j);
                            String strPattern = obj.getString("pattern");
                            JSONArray patternGroupNames = obj.getJSONArray("groups");
                            Pattern pattern = Pattern.compile(strPattern);
                            Matcher matcher = pattern.matcher(input);
                            // Anchored patterns can match at most once, so each rule adds at most
                            // one result.
                            while (matcher.find()) {
                                JSONObject nlpResult = new JSONObject();
                                String _domain = type, _intent = type;
                                // A rule type "music.play" gives domain music and intent play; a
                                // type without a dot uses the whole type for both.
                                String[] arr = type.split("\\.");
                                if (arr.length >= 2) {
                                    _domain = arr[0];
                                    _intent = arr[1];
                                }
                                nlpResult.put("domain", _domain);
                                nlpResult.put("intent", _intent);
                                nlpResult.put("parser", "bsg");

                                JSONObject nlpObject = new JSONObject();
                                nlpResult.put("object", nlpObject);

                                // groupCount counts every capturing group, nested ones included,
                                // so "groups" must name at least that many or getString throws.
                                int groupCount = matcher.groupCount();
                                for (int g = 0; g < groupCount; g++) {
                                    String patternGroupName = patternGroupNames.getString(g);
                                    nlpObject.put(patternGroupName, matcher.group(g + 1));
                                }
                                nluResults.put(nlpResult);
                            }
                        }
                    }

                    String origin_result = results.optString("origin_result");
                    // origin_result must hold JSON text; a missing value reads as an empty string
                    // and throws JSONException, which propagates to send.
                    JSONObject json = new JSONObject(origin_result);
                    String json_res = (String) context.searchItemFromJson(json, "json_res");
                    if (!TextUtils.isEmpty(json_res)) {
                        JSONObject nlpFromCloud = new JSONObject(json_res);
                        JSONArray cloudResults = nlpFromCloud.optJSONArray("results");
                        if (cloudResults != null) {
                            for (int i = 0; i < cloudResults.length(); i++) {
                                nluResults.put(cloudResults.getJSONObject(i));
                            }
                        }
                    }
                    // raw_text is the input after any keyword was cut, so it is the exact text
                    // that the local rules were matched against.
                    JSONObject nlu = new JSONObject();
                    nlu.put("raw_text", input);
                    nlu.put("results", nluResults);
                    results.put("results_nlu", nlu);
                }
            }
        }
    }

}
