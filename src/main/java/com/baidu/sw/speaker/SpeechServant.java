/*
 * A Device that owns at most one SpeechTeller and maps integer message codes onto its actions.
 * start creates the teller once and reports that voice is in use. stop destroys the teller and
 * clears it, so a later start builds a fresh one. Every message is ignored while no teller exists.
 */
package com.baidu.sw.speaker;

import android.content.Context;

import com.baidu.sw.eagleeyes.Device;
import com.baidu.sw.eagleeyes.EagleEyesMgr;
import com.baidu.sw.eagleeyes.Reporter;

public class SpeechServant implements Device{
    private SpeechTeller teller;

    /**
     * Report keys: start sends FUNC_ON, and SpeechTeller sends PARSE_SERVER_DOWN when the parser
     * request fails.
     */
    public static final String FUNC_ON = "use_voice";
    public static final String PARSE_SERVER_DOWN = "parse_server_down";
    public static final String GET_CMD = "get_cmd";

    public static final String MATCH_FAIL = "match_fail";
    public static final String INVALID_APP = "invalid_app";

    /**
     * A second call while a teller exists does nothing, so FUNC_ON is reported once per start/stop
     * pair.
     */
    public void start(Context c) {
        if (teller == null) {
            teller = new SpeechTeller(c);
            EagleEyesMgr.getInstance().report(FUNC_ON, "1");
        }
    }

    public void stop(){
        if (teller != null) {
            teller.stop();
            teller = null;
        }
    }

    /**
     * Codes: 4 listens continuously, 5 listens once, 6 cancels, 17 ends the current utterance, and
     * 16, 15 and 7 pick a language. Other codes are ignored. A language change applies from the
     * next startOnline, which reads lan when it builds its intent.
     */
    public void sendCmd(int message) {
        if (teller != null) {
            switch (message) {
                case 4:
                    // start listening continuously
                    teller.cycling = true;
                    teller.startOnline();
                    Reporter.getInstance().reportListen(1);
                    break;
                case 5:
                    // listen once
                    teller.cycling = false;
                    teller.startOnline();
                    Reporter.getInstance().reportListen(0);
                    break;
                case 6:
                    teller.cancel();
                    break;
                case 17:
                    teller.imediate();
                    break;
                case 16:
                    teller.setChinese();
                    break;
                case 15:
                    teller.setEnglish();
                    break;
                case 7:
                    teller.setGuangdong();
                    break;
            }
        }
    }

    public void sendWithInt(int msg, int value) {
    }

    /**
     * 14 and 18 drive the MediaRecorder upload path, with value as the file path under external
     * storage. 19 starts one recognizer session that writes its audio to value.
     */
    public void sendWithMsg(int msg, String value) {
        if (teller == null) {
            return;
        }
        if (14 == msg) {
            // start recording to the given path
            teller.startRecord(value);
        }
        if (18 == msg) {
            // stop recording and send the audio at the given path
            teller.recordSend(value);
            Reporter.getInstance().reportListen(2);
        }
        if (19 == msg) {
            // Set before startOnline so its intent carries this output file. If a session is
            // already working, startOnline does nothing and the path stays set for the next start.
            teller.prepPath = value;
            teller.cycling = false;
            teller.startOnline();
            Reporter.getInstance().reportListen(2);
        }
    }
}
