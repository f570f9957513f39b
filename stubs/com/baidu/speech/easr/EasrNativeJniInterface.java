package com.baidu.speech.easr;

/**
 * Stand-in for the offline engine's native audio segmenter (a device library). AudioSegDetect
 * answers "start end" in samples: "-1 -1" before speech, "start -1" while speaking and
 * "start end" after the first quiet block (RMS below 300) that follows speech.
 */
public class EasrNativeJniInterface {
    private int position;
    private int start;
    private int end;

    public int AudioSegInitial(String modelPath, int mode) {
        position = 0;
        start = -1;
        end = -1;
        return 0;
    }

    public int AudioSegFree() {
        return 0;
    }

    public String AudioSegDetect(short[] data, int length, boolean last) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] * data[i];
        }
        boolean loud = length > 0 && Math.sqrt(sum / length) >= 300;
        if (start < 0 && loud) {
            start = position;
        } else if (start >= 0 && end < 0 && (!loud || last)) {
            end = position;
        }
        position += length;
        return start + " " + end;
    }
}
