/*
 * Bridges the platform RecognitionService to one "asr" EventManager created in onCreate.
 * onStartListening copies the intent extras into a JSON params object and sends cancel then start;
 * onStopListening and onCancel send stop and cancel; onEvent turns the manager's events back into
 * calls on the Callback saved at start. That saved callback is the shared state: onCancel and the
 * "asr.finish" event clear it, and onEvent drops every event while it is null, so nothing reaches
 * a caller after results, error or cancel.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The recognition service behind SpeechRecognizer: each listening runs one "asr" session with the
 * intent's extras as params ("vad", "language", "outfile", ...), and the session's events go to
 * the caller's callback.
 */
public class VoiceRecognitionService extends RecognitionService implements EventListener {
    private static final String TAG = "VoiceRecognitionService";

    /**
     * Created once per service in onCreate and used by every later override; the service stays its
     * own listener until onDestroy.
     */
    private EventManager asr;
    private Callback callback;

    @Override
    public void onCreate() {
        super.onCreate();
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this);
    }

    @Override
    protected void onStartListening(Intent intent, Callback listener) {
        callback = listener;
        JSONObject params = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // A value JSONObject rejects, such as a NaN double, throws here; it is logged
                    // and skipped, so one bad extra does not stop the start.
                    params.put(key, extras.get(key));
                } catch (JSONException e) {
                    Log.w(TAG, "skip extra " + key, e);
                }
            }
        }
        // a session still running is cancelled before the new start
        asr.send("asr.cancel", null, null, 0, 0);
        asr.send("asr.start", params.toString(), null, 0, 0);
    }

    @Override
    protected void onCancel(Callback listener) {
        // Cleared before the cancel is sent so onEvent drops any event the cancelled session still
        // produces.
        callback = null;
        asr.send("asr.cancel", null, null, 0, 0);
    }

    @Override
    protected void onStopListening(Callback listener) {
        // Only asks the session to stop; the callback stays set so the final results or error
        // still arrive through "asr.finish".
        asr.send("asr.stop", null, null, 0, 0);
    }

    @Override
    public void onDestroy() {
        // Cancel is sent while the listener is still registered; unregistering afterwards keeps
        // further events from reaching the destroyed service.
        asr.send("asr.cancel", null, null, 0, 0);
        asr.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Error codes of the session are SpeechRecognizer.ERROR_* values.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Read into a local because the finish branch clears the field but still needs the
        // callback to deliver results or error.
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            // A null params string is parsed as an empty object, so the optInt lookups return
            // their default 0 instead of failing.
            JSONObject json = new JSONObject(params == null ? "{}" : params);
            if ("asr.ready".equals(name)) {
                cb.readyForSpeech(new Bundle());
            } else if ("asr.begin".equals(name)) {
                cb.beginningOfSpeech();
            } else if ("asr.volume".equals(name)) {
                // A missing "volume-percent" gives 0; the int is widened to the float that
                // rmsChanged takes.
                cb.rmsChanged(json.optInt("volume-percent"));
            } else if ("asr.audio".equals(name)) {
                // Copies only the slice starting at offset; for example, offset 320 and length 640
                // give a 640-byte array holding bytes 320 to 959.
                cb.bufferReceived(Arrays.copyOfRange(data, offset, offset + length));
            } else if ("asr.partial".equals(name)) {
                cb.partialResults(toBundle(json));
            } else if ("asr.end".equals(name)) {
                cb.endOfSpeech();
            } else if ("asr.finish".equals(name)) {
                // Cleared before delivery, so the session ends here: later events are dropped
                // until onStartListening sets a new callback.
                callback = null;
                // A missing "error" counts as 0, which means success.
                int error = json.optInt("error", 0);
                if (error == 0) {
                    cb.results(toBundle(json));
                } else {
                    cb.error(error);
                }
            }
        } catch (RemoteException | JSONException e) {
            // A failed call into the caller's process or bad JSON is only logged; the event is
            // lost and nothing is rethrown to the manager.
            Log.w(TAG, "cannot deliver " + name, e);
        }
    }

    /**
     * Copies the event's "results_recognition" array in order under RESULTS_RECOGNITION. A missing
     * array gives an empty list, and a non-string item becomes its text form through optString, so
     * 12 becomes "12".
     */
    private static Bundle toBundle(JSONObject json) {
        ArrayList<String> texts = new ArrayList<String>();
        JSONArray array = json.optJSONArray("results_recognition");
        for (int i = 0; array != null && i < array.length(); i++) {
            texts.add(array.optString(i));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        return bundle;
    }
}
