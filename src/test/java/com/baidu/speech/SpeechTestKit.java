package com.baidu.speech;

import android.content.AttributionSource;
import android.os.Binder;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.TestServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in microphone, a waiting loop, and the binding of a SpeechRecognizer to
 * VoiceRecognitionService that Robolectric's recognizer does not do.
 */
public class SpeechTestKit {

    /**
     * Plays the clip into the stand-in microphone, then silence, at four times real speed.
     */
    public static void speak(final byte[] clip) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos++) {
                    audioData[offset + i] = pos < clip.length ? clip[pos] : 0;
                }
                try {
                    Thread.sleep(size / 128);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * A 16 kHz tone of the given pitch, half a second long.
     */
    public static byte[] tone(int hz) {
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Runs the main looper until the condition holds or thirty seconds pass (a loaded machine is
     * slow).
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Serves the speech stand-ins from dir: the clip is recognised as text.
     */
    public static void serveSpeech(File dir, byte[] clip, String text) throws Exception {
        new File(dir, "files").mkdirs();
        Files.write(new File(dir, "files/clip.pcm").toPath(), clip);
        TestServer.write(dir, "speech.json", "[{\"audio\": \"clip.pcm\", \"text\": \"" + text + "\"}]");
        TestServer.serve(dir);
    }

    /**
     * Starts the service session for the recognizer's last startListening, as the framework's
     * binding does (Robolectric's recognizer binds no service); the service's callbacks reach the
     * recognizer's listener (set once the main looper has run).
     */
    public static void bindLastListening(SpeechRecognizer recognizer) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        Object state = ReflectionHelpers.callInstanceMethod(shadow, "getState");
        final RecognitionListener target = ReflectionHelpers.getField(state, "recognitionListener");
        final Binder token = new Binder();
        IRecognitionListener listener = (IRecognitionListener) Proxy.newProxyInstance(
                SpeechTestKit.class.getClassLoader(), new Class<?>[]{IRecognitionListener.class},
                (proxy, method, args) -> {
                    if ("asBinder".equals(method.getName())) {
                        return token;
                    }
                    for (Method m : RecognitionListener.class.getMethods()) {
                        if (m.getName().equals(method.getName()) && m.getParameterCount() == method.getParameterCount()) {
                            m.invoke(target, args);
                        }
                    }
                    return null;
                });
        VoiceRecognitionService service = Robolectric.setupService(VoiceRecognitionService.class);
        RecognitionService.Callback callback = ReflectionHelpers.callConstructor(RecognitionService.Callback.class,
                ClassParameter.from(RecognitionService.class, service),
                ClassParameter.from(IRecognitionListener.class, listener),
                ClassParameter.from(AttributionSource.class, RuntimeEnvironment.getApplication().getAttributionSource()));
        service.onStartListening(shadow.getLastRecognizerIntent(), callback);
    }
}
