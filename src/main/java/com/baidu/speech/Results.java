package com.baidu.speech;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers of the decoder server: a plain acknowledgement, a running (partial) result or the final
 * result of the sentence.
 */
public class Results {

    public static class Result {
        /**
         * Candidate texts, best first; empty for an acknowledgement.
         */
        public final ArrayList<String> words = new ArrayList<String>();
    }

    public static class RunningResult extends Result {
        public List<String> resultForSdk1X = words;
    }

    public static class FinalResult extends Result {
        public List<String> getResultForSdk1x() {
            return words;
        }
    }
}
