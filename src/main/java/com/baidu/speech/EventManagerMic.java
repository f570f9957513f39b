/*
 * Records on a worker thread started by mic.start and shares two volatile flags with it: running
 * keeps the read loop going, and cancelled chooses whether the loop ends with mic.stop-called or
 * with nothing. mic.stop and mic.cancel only clear the flags, so the worker sends its last frame
 * and closes the recorder on its own.
 */
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The microphone: mic.start records 16-bit mono PCM on its own thread and sends it in 20 ms
 * frames as mic.data (also into the file "outfile" when given); mic.stop ends with
 * mic.stop-called, mic.cancel ends silently.
 */
public class EventManagerMic extends EventManagerSubModuleBase {
    private static final String TAG = "EventManagerMic";

    private volatile boolean running;
    private volatile boolean cancelled;
    private Thread worker;

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        // A start while the previous worker is still recording is ignored. Otherwise the old
        // thread is joined, so two recorders never hold the microphone at once; an interrupt
        // during that wait drops the start and keeps the interrupt flag set.
        if ("mic.start".equals(name) && !running) {
            if (worker != null) {
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            JSONObject json;
            try {
                json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            } catch (Exception e) {
                json = new JSONObject();
            }
            // "mic.sample" wins over "sample"; with neither, 16000 Hz is used.
            final int sample = json.optInt("mic.sample", json.optInt("sample", 16000));
            final String outfile = json.optString("outfile");
            // Both flags are set before the thread starts, so a mic.stop that arrives right after
            // this ends the new loop.
            running = true;
            cancelled = false;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    record(sample, outfile);
                }
            }, TAG);
            worker.start();
        } else if ("mic.stop".equals(name)) {
            running = false;
        } else if ("mic.cancel".equals(name)) {
            cancelled = true;
            running = false;
        }
    }

    private void record(int sample, String outfile) {
        // Bytes in 20 ms of 16-bit mono: at 16000 Hz, 16000 * 2 / 50 = 640.
        int frame = sample * 2 / 50;
        AudioRecord recorder = null;
        FileOutputStream out = null;
        try {
            // The buffer is at least four frames, 2560 bytes at 16 kHz, or the platform minimum if
            // that is larger.
            int size = Math.max(AudioRecord.getMinBufferSize(sample, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frame * 4);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sample, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            // A failed setup shows up in the state, so it is turned into an error here.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord not initialized");
            }
            recorder.startRecording();
            // If the file cannot be opened, that is only logged, and recording goes on without it.
            if (!TextUtils.isEmpty(outfile)) {
                try {
                    out = new FileOutputStream(outfile);
                } catch (IOException e) {
                    Log.w(TAG, "cannot write " + outfile, e);
                }
            }
            post("mic.start-called", null, null, 0, 0);
            while (running) {
                // A fresh buffer for each frame is needed because post queues the array for later
                // delivery, and refilling one buffer would overwrite frames not yet delivered.
                byte[] buf = new byte[frame];
                int n = recorder.read(buf, 0, frame);
                // A negative count is a read error code and goes to the mic.error path.
                if (n < 0) {
                    throw new IOException("AudioRecord.read: " + n);
                }
                if (n > 0) {
                    if (out != null) {
                        out.write(buf, 0, n);
                    }
                    post("mic.data", null, buf, 0, n);
                }
            }
            // After a cancel the loop ends without any event.
            if (!cancelled) {
                post("mic.stop-called", null, null, 0, 0);
            }
        } catch (Exception e) {
            Log.w(TAG, "record failed", e);
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("error", 3);
            error.put("desc", "#3, Audio recording error." + e);
            post("mic.error", new JSONObject(error).toString(), null, 0, 0);
        } finally {
            // Clearing running here lets a later mic.start through even after a failure.
            running = false;
            if (recorder != null) {
                recorder.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close " + outfile, e);
                }
            }
        }
    }
}
