/*
 * Share event payloads for receiving, requesting and reporting results. Each copies id, uri and
 * content strings into public mutable fields together with an int outcome or type. The no-argument
 * constructors leave the strings null and the ints 0.
 */
package com.baidu.vrbrowser.report.events;

public class ShareEvent {
    public static class ShareReceiveEvent {
        /**
         * Leaves id, uri and content null and sets receiveResult to 0, which matches the int
         * default.
         */
        public ShareReceiveEvent() {
            this.receiveResult = 0;
        }
        public ShareReceiveEvent(String id, String uri, String content, int receiveResult) {
            this.id = id;
            this.uri = uri;
            this.content = content;
            this.receiveResult = receiveResult;
        }

        public String id;
        public String uri;
        public String content;
        public int receiveResult;
    }

    public static class ShareRequestEvent {
        public ShareRequestEvent(String id, String uri, String content) {
            this.id = id;
            this.uri = uri;
            this.content = content;
            // No parameter supplies shareType; every request created here gets the fixed value 1.
            this.shareType = 1;
        }

        public String id;
        public String uri;
        public String content;
        public int shareType;
    }

    public static class ShareResultEvent {
        public ShareResultEvent(String id, String uri, String content, int result, int error) {
            this.id = id;
            this.uri = uri;
            this.content = content;
            this.showResult = result;
            this.showError = error;
        }

        /**
         * Only the two result ints are set, both to 0, while id, uri and content stay null.
         */
        public ShareResultEvent() {
            this.showError = 0;
            this.showResult = 0;
        }

        public String id;
        public String uri;
        public String content;
        public int showResult;
        public int showError;
    }
}
