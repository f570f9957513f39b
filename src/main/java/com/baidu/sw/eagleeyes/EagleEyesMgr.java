/*
 * Connects a host app to two device modules, a voice module and a capture module, which are loaded
 * by class name when start runs. start must come first and needs an Activity context, because the
 * relay methods, stop, msg and control cast that context to Activity and post their work to its UI
 * thread. Device output arrives through the DeviceCallback methods and is passed on, on the UI
 * thread, to the EagleCallback given to setCallback. Outgoing requests go through msg for text and
 * control for numeric options.
 */
package com.baidu.sw.eagleeyes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.baidu.mtjstatsdk.l;

public class EagleEyesMgr implements DeviceCallback
{
    /**
     * Several status and command codes share a value: CAP_OFF and CAP_READY are both 1, and
     * SOUND_ON and SOUND_READY are both 2, so a receiver sees only the number.
     */
    public static final int CAP_OFF = 1;
    public static final int CAP_ON = 0;
    public static final int CAP_READY = 1;
    public static final int CHECK_SILENCE = 10;
    public static final int CONFIRM_FILE = 18;
    public static final int DEBUG_CAP = 11;
    public static final String FINAL_FLAG = ":";
    public static final int LISTEN_DEFAULT = 16;
    public static final int LISTEN_ENGLISH = 15;
    public static final int LISTEN_GUANGDONG = 7;
    public static final int LISTEN_ONLINE = 5;
    public static final int LISTEN_QUIT = 6;
    private static final String MTJ_ID = "YOUR_MTJ_APP_KEY";
    public static final int NO_CAP_MODULE = 3;
    public static final int NO_SOUND_MODULE = 4;
    public static final int RECO_IMDIATELY = 17;
    public static final int SAVE_PATH = 14;
    public static final int SERVICE_ONLINE = 5;
    public static final int SET_PATH = 19;
    public static final int SHOULD_CYCLE = 4;
    public static final int SHOULD_SEARCH = 9;
    public static final int SHOULD_SPEAK = 8;
    public static final int SOUND_OFF = 3;
    public static final int SOUND_ON = 2;
    public static final int SOUND_READY = 2;
    public static final int TAKE_PHOTO = 13;
    public static final int USE_SECOND = 12;
    private static EagleEyesMgr manager;
    public String appId;
    public DeviceCallback callback;
    /**
     * The capture module here and voice below are created in start and stay null if loading fails;
     * stop, msg and control skip a null module.
     */
    private Device cap;
    private Context context;
    /**
     * Receiver of relayed events; while it is null, all four relay methods drop their events.
     */
    private EagleCallback forUnity;
    public Handler mainHandler;
    /**
     * Class name that start loads as the capture module; change it before start for another class
     * to be used.
     */
    public String capName;
    public final String sdkVersion;
    public SurfaceHolder surf;
    private Device voice;
    
    public EagleEyesMgr() {
        this.capName = "com.baidu.sw.eaglegesture.OldCapture";
        this.sdkVersion = "1.2";
    }
    
    /**
     * Creates the shared manager on the first call and returns that same object on every later
     * call.
     */
    public static EagleEyesMgr getInstance() {
        if (EagleEyesMgr.manager == null) {
            EagleEyesMgr.manager = new EagleEyesMgr();
        }
        return EagleEyesMgr.manager;
    }
    
    /**
     * Posts the data to the receiver on the UI thread of the Activity passed to start, and drops
     * it when no receiver is set; the three relay methods below follow the same pattern.
     */
    @Override
    public void onData(final byte[] data) {
        if (this.forUnity != null) {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EagleEyesMgr.this.forUnity.receive(data);
                }
            });
        }
    }
    
    @Override
    public void onInform(final int[] data) {
        if (this.forUnity != null) {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EagleEyesMgr.this.forUnity.inform(data);
                }
            });
        }
    }
    
    @Override
    public void onInstruction(final int result) {
        if (this.forUnity != null) {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EagleEyesMgr.this.forUnity.callback(result);
                }
            });
        }
    }
    
    @Override
    public void onString(final String str) {
        if (this.forUnity != null) {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EagleEyesMgr.this.forUnity.passmsg(str);
                }
            });
        }
    }
    
    /**
     * Call this before start to receive the load status codes that start reports, since codes sent
     * while no receiver is set are lost.
     */
    public void setCallback(final EagleCallback forUnity) {
        this.forUnity = forUnity;
    }
    
    public void report(final String id, final String tag) {
        l.a(this.context, id, tag, "YOUR_MTJ_APP_KEY");
    }
    
    public void showToast(final String str) {
        // A duration of 0 is Toast.LENGTH_SHORT; the toast uses the context stored by start.
        Toast.makeText(this.context, str, 0).show();
    }
    
    /**
     * Stores the context and package name, then loads the voice module and then the capture
     * module, reporting one status code for each.
     */
    public void start(final Context context) {
        this.context = context;
        this.appId = context.getPackageName();
        this.callback = this;
        l.a(false, "YOUR_MTJ_APP_KEY");
        l.a(context, getInstance().appId, true, "YOUR_MTJ_APP_KEY");
        // makes sure the singleton exists before its SDK version is reported
        getInstance();
        l.a("1.2", "YOUR_MTJ_APP_KEY");
        Reporter.getInstance().init(context.getApplicationContext(), false);
        try {
            // If the class cannot be loaded, voice stays null and NO_SOUND_MODULE is reported
            // instead of SOUND_READY.
            this.voice = (Device)Class.forName("com.baidu.sw.speaker.SpeechServant").newInstance();
            this.onInstruction(SOUND_READY);
        }
        catch (IllegalAccessException | InstantiationException | ClassNotFoundException ex) {
            this.onInstruction(NO_SOUND_MODULE);
        }
        try {
            // On failure cap stays null and NO_CAP_MODULE is reported instead of CAP_READY.
            this.cap = (Device)Class.forName(this.capName).newInstance();
            this.onInstruction(CAP_READY);
        }
        catch (IllegalAccessException | InstantiationException | ClassNotFoundException ex) {
            this.onInstruction(NO_CAP_MODULE);
        }
    }
    
    /**
     * Stops whichever modules are loaded, on the UI thread; the fields stay assigned, so control
     * can start the modules again.
     */
    public void stop() {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (EagleEyesMgr.this.voice != null) {
                    EagleEyesMgr.this.voice.stop();
                }
                if (EagleEyesMgr.this.cap != null) {
                    EagleEyesMgr.this.cap.stop();
                }
            }
        });
    }
    
    /**
     * Routes text by prefix, with the prefix stripped: record:, confirm: and savein: go to the
     * voice module as codes 14 (SAVE_PATH), 18 (CONFIRM_FILE) and 19 (SET_PATH).
     */
    public void msg(final String str) {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a voice module, these prefixed messages are dropped here rather than
                // falling through to the capture module.
                if (EagleEyesMgr.this.voice == null && (str.startsWith("record:") || str.startsWith("confirm:") || str.startsWith("savein:"))) {
                    return;
                }
                if (str.startsWith("record:")) {
                    EagleEyesMgr.this.voice.sendWithMsg(14, str.substring(7));
                    return;
                }
                if (str.startsWith("confirm:")) {
                    EagleEyesMgr.this.voice.sendWithMsg(18, str.substring(8));
                    return;
                }
                if (str.startsWith("savein:")) {
                    // The text after savein: is appended to /sdcard, so savein:/rec/a.wav sends
                    // /sdcard/rec/a.wav.
                    EagleEyesMgr.this.voice.sendWithMsg(19, "/sdcard" + str.substring(7));
                    return;
                }
                // Text with none of the prefixes goes to the capture module, when loaded, as code
                // 11 (DEBUG_CAP).
                if (EagleEyesMgr.this.cap != null) {
                    EagleEyesMgr.this.cap.sendWithMsg(11, str);
                }
            }
        });
    }
    
    public void control(final int option) {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("partnertest", "into uithread");
                // Options 0, 1, 12 and 13 (CAP_ON, CAP_OFF, USE_SECOND, TAKE_PHOTO) target the
                // capture module, and all others target the voice module; if the target is null
                // the request does nothing, so control(13) has no effect when no capture module
                // loaded.
                final Device module = (option == 0 || option == 1 || option == 12 || option == 13) ? EagleEyesMgr.this.cap : EagleEyesMgr.this.voice;
                if (module == null) {
                    return;
                }
                switch (option) {
                    case 0: {
                        EagleEyesMgr.this.cap.start(EagleEyesMgr.this.context);
                        break;
                    }
                    case 1: {
                        EagleEyesMgr.this.cap.stop();
                        break;
                    }
                    case 2: {
                        EagleEyesMgr.this.voice.start(EagleEyesMgr.this.context);
                        break;
                    }
                    case 3: {
                        EagleEyesMgr.this.voice.stop();
                        break;
                    }
                    case 12: {
                        EagleEyesMgr.this.cap.sendCmd(12);
                        break;
                    }
                    case 13: {
                        EagleEyesMgr.this.cap.sendCmd(13);
                        break;
                    }
                    // Options other than 0 to 3, 12 and 13 are passed straight to the voice
                    // module; for example, control(8) calls voice.sendCmd(8).
                    default: {
                        EagleEyesMgr.this.voice.sendCmd(option);
                        break;
                    }
                }
            }
        });
    }
}
