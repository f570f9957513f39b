/*
 * Drives an Android SpeechRecognizer bound to VoiceRecognitionService and forwards status codes,
 * recognized text and parsed commands to EagleEyesMgr. The recognizer callbacks manage the state:
 * onReadyForSpeech sets working, while onResults and onError clear it and start listening again
 * when cycling is set. Final text goes to a remote parser, and CmdTranslator is used when that
 * request fails. A separate path records AMR audio with MediaRecorder and posts it to an HTTP
 * speech API, using an access token fetched in the background on the first recording. lan selects
 * the language for both paths.
 */
package com.baidu.sw.speaker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.sw.eagleeyes.EagleEyesMgr;
import com.baidu.sw.eagleeyes.Reporter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SpeechTeller implements RecognitionListener {
    SpeechRecognizer recognizer;
    /**
     * 本地词表 (type.dat), used when the parser service cannot be reached.
     */
    CmdTranslator translator;
    /**
     * When true, onResults and onError start a new session after each one ends.
     */
    boolean cycling;
    /**
     * Only onReadyForSpeech sets this, not startOnline, so startOnline is blocked only once the
     * recognizer has reported ready.
     */
    boolean working;
    public String prepPath;
    /**
     * Language tag. startOnline sends it as the "language" extra, and getControlUrl maps it to a
     * lan parameter.
     */
    String lan = PUTONG;
    static final String GUANGDONG = "yue-Hans-CN";
    static final String PUTONG = "cmn-Hans-CN";
    static final String ENGLISH= "en-GB";

    public SpeechTeller(Context c) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(c,
                new ComponentName(c, VoiceRecognitionService.class));
        recognizer.setRecognitionListener(this);
        cycling = false;
        working = false;
        prepPath = null;
        // Loads the word table here, so type.dat is read once per teller.
        translator = new CmdTranslator(c);
    }

    public void startOnline() {
        if (!working) {
            Intent intent = new Intent();
            intent.putExtra("vad", "search");
            intent.putExtra("language", lan);
            if (prepPath != null) {
                intent.putExtra("outfile", prepPath);
            }
            recognizer.startListening(intent);
            // The output path applies to one session only.
            prepPath = null;
        }
    }

    /**
     * cycling is cleared first so that no callback restarts listening. LISTEN_END goes through the
     * manager itself, not through its callback.
     */
    public void cancel() {
        cycling = false;
        working = false;
        recognizer.cancel();
        EagleEyesMgr.getInstance().onInstruction(CmdTranslator.LISTEN_END);
    }

    /**
     * The recognizer cannot be used after destroy, and SpeechServant drops this teller right after
     * calling stop.
     */
    public void stop() {
        cancel();
        recognizer.destroy();
    }

    /**
     * stopListening asks the recognizer to finish with the audio heard so far, and the result
     * still arrives through onResults. Clearing cycling stops that result from starting a new
     * session.
     */
    public void imediate() {
        cycling = false;
        if (working) {
            working = false;
            recognizer.stopListening();
        }
    }

    MediaRecorder rec;

    /**
     * cuid must be at least 40 characters long, or substring throws. The token is appended as it
     * currently stands. Only Cantonese and English add a lan parameter.
     */
    String getControlUrl() {
        String rlt = "http://vop.baidu.com/server_api?";
        rlt += ("cuid=" + Reporter.getInstance().cuid.substring(0, 40));
        rlt += ("&token=" + token);
        if (lan.equals(GUANGDONG)) {
            rlt += "&lan=ct";
        }
        if (lan.equals(ENGLISH)) {
            rlt += "&lan=en";
        }
        return rlt;
    }


    /**
     * path is appended directly to the external storage root. The MediaRecorder calls follow the
     * order its state machine requires: source, format, file, encoder, prepare, start. If prepare
     * fails, rec is released and set to null, so a later recordSend does nothing.
     */
    public void startRecord(String path) {
        rec = new MediaRecorder();
        rec.setAudioSource(MediaRecorder.AudioSource.MIC);
        rec.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        rec.setOutputFile(Environment.getExternalStorageDirectory() + path);
        rec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        rec.setAudioChannels(1);
        try {
            rec.prepare();
        } catch(IOException e) {
            e.printStackTrace();
            rec.release();
            rec = null;
            return;
        }
        rec.start();

        // The token is fetched only when none is held yet, and it arrives asynchronously while
        // recording continues.
        if (token == null) {
            reqToken();
        }
    }

    /**
     * One client is shared by the token, upload and parser requests.
     */
    OkHttpClient httpClient = new OkHttpClient();
    /**
     * Written on OkHttp's callback thread. It stays null until a token response parses.
     */
    String token;
    /**
     * On failure or bad JSON the token stays null, and the next startRecord asks again.
     */
    void reqToken() {
        Request request = new Request.Builder().url("https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET").build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String content = response.body().string();
                try {
                    JSONObject jobj = new JSONObject(content);
                    token = jobj.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * path must be the one given to startRecord. stop throws when nothing usable was recorded, and
     * the recording is then dropped without an upload. The media type's 8000 rate matches the
     * AMR_NB encoder set in startRecord.
     */
    public void recordSend(final String path) {
        if (rec != null) {
            try {
                rec.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                rec.release();
                rec = null;
                return;
            }
            rec.reset();
            rec.release();
            rec = null;
            File file = new File(Environment.getExternalStorageDirectory() + path);
            RequestBody body = RequestBody.create(MediaType.parse("audio/amr; rate=8000"), file);
            Request request = new Request.Builder().url(getControlUrl()).header("Content-length", file.length() + "").post(body).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    EagleEyesMgr.getInstance().onInstruction(CmdTranslator.LISTEN_NO_NET);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String content = response.body().string();
                    try {
                        JSONObject jobj = new JSONObject(content);
                        int ern = jobj.getInt("err_no");
                        // err_no 0 means success. The first result loses its last character (two
                        // for English) and gets the ':' prefix, as onResults does. Example: "abc1"
                        // becomes ":abc". Any other err_no reports LISTEN_NO_SOUND.
                        if (ern == 0) {
                            String rlt = jobj.getJSONArray("result").getString(0);
                            if (lan.equals(ENGLISH)) {
                                rlt = ":" + rlt.substring(0, rlt.length() - 2);
                            } else {
                                rlt = ":" + rlt.substring(0, rlt.length() - 1);
                            }
                            EagleEyesMgr.getInstance().onString(rlt);
                            Reporter.getInstance().reportResult(rlt);
                        } else {
                            EagleEyesMgr.getInstance().onInstruction(CmdTranslator.LISTEN_NO_SOUND);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setChinese() {
        lan = PUTONG;
    }

    public void setEnglish() {
        lan = ENGLISH;
    }

    public void setGuangdong() {
        lan = GUANGDONG;
    }

    /**
     * Returns the first entry of the recognizer's result list.
     */
    public String getText(Bundle b) {
        ArrayList<String> res = b.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return res.get(0);
    }

    /**
     * raw is URL-encoded as UTF-8. A null raw concatenates as "null".
     */
    private String getUrl(String raw) {
        String query = raw;
        if (raw != null) {
            try {
                query = URLEncoder.encode(raw, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "http://parser.example/parsing?raw=" + query + "&appid=" + EagleEyesMgr.getInstance().appId + "&guid=" + Reporter.getInstance().cuid;
    }

    /**
     * Packs domain << 22, expression << 16 and index into the low bits. Example: 1, 2, 3 gives
     * 0x70420003. Any status other than "T" sends nothing. When the service cannot be reached, the
     * local table packs the text the same way (0 sends nothing).
     */
    private void getParsed(final String raw) {
        Request request = new Request.Builder().url(getUrl(raw)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EagleEyesMgr.getInstance().report(SpeechServant.PARSE_SERVER_DOWN, "1");
                int cmd = translator.interpret(raw);
                if (cmd != 0) {
                    EagleEyesMgr.getInstance().callback.onInstruction(cmd);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx reply is handled as a failure, so the local table still runs. The body
                // is closed first because it will not be read.
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                try {
                    String content = response.body().string();

                    JSONObject jobj = new JSONObject(content);

                    if (jobj.getString("status").equals("T")) {
                        JSONObject tar = jobj.getJSONArray("result").getJSONObject(0);
                        int domain = tar.getInt("domain");
                        int express = tar.getInt("expression");
                        int index = tar.getInt("index");
                        domain <<= 22;
                        express <<= 16;
                        EagleEyesMgr.getInstance().callback.onInstruction(0x70000000 | domain | express | index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // RecognitionListener callbacks
    @Override
    public void onReadyForSpeech(Bundle bundle) {
        // Marks the session as active, which blocks startOnline until a result or error clears it.
        working = true;
    }

    @Override
    public void onBeginningOfSpeech() {
        EagleEyesMgr.getInstance().callback.onInstruction(CmdTranslator.LISTEN_START);
    }

    @Override
    public void onRmsChanged(float v) {
        // The level is truncated to an int and ORed into the low bits of LISTEN_WAVE. For example,
        // 7.9 becomes 0x60000007.
        int value = (int)v;
        EagleEyesMgr.getInstance().callback.onInstruction((CmdTranslator.LISTEN_WAVE | (value)));
    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {
        EagleEyesMgr.getInstance().callback.onInstruction(CmdTranslator.LISTEN_END);
    }

    /**
     * Only timeout, permission and network errors reach the callback. The others are logged or
     * ignored. After any error, working is cleared and cycling restarts listening.
     */
    @Override
    public void onError(int i) {
        switch(i) {
            case SpeechRecognizer.ERROR_AUDIO:
                Log.v("eagledebug", "音频问题");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                Log.v("eagledebug", "服务端错误");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                // no use
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                EagleEyesMgr.getInstance().callback.onInstruction(CmdTranslator.LISTEN_NO_SOUND);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                // no use
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Log.v("eagledebug", "引擎忙");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                EagleEyesMgr.getInstance().callback.onInstruction(CmdTranslator.LISTEN_NO_PERMISSION);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                EagleEyesMgr.getInstance().callback.onInstruction(CmdTranslator.LISTEN_NO_NET);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Log.v("eagledebug", "连接超时");
                break;
        }
        working = false;
        if (cycling) {
            startOnline();
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        // working is cleared before startOnline so that the restart is not blocked. The next
        // session starts before parsing, since getParsed only enqueues a request. English text
        // loses its last two characters.
        working = false;
        String rpt = getText(bundle);
        if (lan.equals(ENGLISH)) {
            rpt = rpt.substring(0, rpt.length() - 2);
        }
        EagleEyesMgr.getInstance().callback.onString(":" + rpt);
        if (cycling) {
            startOnline();
        }
        getParsed(rpt);
        Reporter.getInstance().reportResult(rpt);
    }

    @Override
    public void onPartialResults(Bundle bundle) {
        // Partial text is forwarded without the ':' prefix that final results carry.
        String temp = getText(bundle);
        EagleEyesMgr.getInstance().callback.onString(temp);

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

}
