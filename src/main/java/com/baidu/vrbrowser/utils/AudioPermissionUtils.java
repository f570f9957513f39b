package com.baidu.vrbrowser.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.sw.library.utils.Logger2;

/**
 * android app checks if microphone permission has been granted.
 * Don't skip this permission checking, android 6.0 change the way how to handle permissions
 * most of us may get crash to suffer it.
 */
public class AudioPermissionUtils {

    public static final int PERMISSION_REQUEST_CODE = 100;
    public static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
    public static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static String TAG = "PermissionUtilInSelfUtils";

    /**
     * Request microphone permission if necessary
     */
    public static void requestAudioPermission(Activity activity) {
        // From API 23, RECORD_AUDIO is granted at runtime. The request is asynchronous, and its
        // answer reaches the activity's onRequestPermissionsResult with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here, we are dealing with Android M(Android 6.0+)
            int permissionRecord = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

            if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
                Logger2.debug(TAG, "requestPermissions: PERMISSION_RECORD_AUDIO");
                ActivityCompat.requestPermissions(
                        activity,
                        new String[] {
                                Manifest.permission.RECORD_AUDIO
                        },
                        0
                );
            } else {
                Logger2.debug(TAG, "permission PERMISSION_RECORD_AUDIO granted!");
            }
        } else {
            // Here, we are dealing with Android m version before M(Android 6.0), no need request
            // permission and assume it has been obtained,
            // but to guarantee it's okay to use audio record action, double-check here.
            AudioRecord audioRecord = findAudioRecord();
            // Below API 23 there is no runtime permission. Opening and starting a recorder is the
            // only way to test the microphone, and the probe is stopped and released so the
            // microphone is not held.
            if (audioRecord != null) {
                try {
                    audioRecord.startRecording();
                    if (audioRecord != null) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } catch (IllegalStateException ise) {
                    Logger2.debug(TAG, ise.toString());
                    ise.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks without checking the current state. It uses request code 0, as requestAudioPermission
     * does, so one result handler serves both.
     */
    public static void requestAudioPermissionDirectly(Activity activity) {

        ActivityCompat.requestPermissions(
                activity,
                new String[] {
                        Manifest.permission.RECORD_AUDIO
                },
                0);
    }

    // seek available audio paramters if current state is not suitable for
    // audio recording action.
    public static int[] SAMPLE_RATES = new int[] {
            8000, 11025, 22050, 44100
    };

    @SuppressLint("MissingPermission")
    private static AudioRecord findAudioRecord() {
        // Tries rate, then format, then channel, for at most 4 × 3 × 2 = 24 attempts. It returns
        // the first recorder in STATE_INITIALIZED, and the caller must release it.
        for (int rate : SAMPLE_RATES) {
            for (short audioFormat : new short[] {
                    AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT
            }) {
                for (short channelConfig : new short[] {
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO
                }) {
                    try {
                        Logger2.debug(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        // An unsupported combination is reported here as ERROR_BAD_VALUE and
                        // skipped before any recorder is built.
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check, by creating a new AudioRecord.
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                                    rate, channelConfig, audioFormat, bufferSize);
                            // Construction can succeed while leaving the recorder uninitialized,
                            // so the state decides.
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            recorder.release();
                        }
                    } catch (Exception e) {
                        Logger2.error(TAG, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * check if the permission has been granted to use microphone.
     *
     * @return true if the user has granted this permission to use microphone
     */
    public static boolean hasAudioPermission(Activity activity) {
        // On API 23 and above this only reads the permission state. Below that, it is true only if
        // a probe recorder actually enters RECORDSTATE_RECORDING.
        boolean bRes = false;
        // Check if we're running on Android 6.0 (M) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionRecord = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

            if (permissionRecord == PackageManager.PERMISSION_GRANTED) {
                bRes = true;
            }
        } else {
            // Here, we are dealing with Android version before M(Android 6.0), no need request permission
            // Let's check if it works here.
            AudioRecord audioRecord = findAudioRecord();
            if (audioRecord != null) {
                try {
                    audioRecord.startRecording();
                    // startRecording can return without an exception yet not be recording, so the
                    // recording state is checked.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        bRes = true;
                    }
                    if (audioRecord != null) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } catch (IllegalStateException ise) {
                    Logger2.debug(TAG, ise.toString());
                    ise.printStackTrace();
                }
            }
        }
        return bRes;
    }
}
