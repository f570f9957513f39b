/*
 * Game event payloads: one type records a game's id, list index, source number, title and url,
 * plus a readable toString for logging, and an empty type carries only its class.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Game Event
 */

public class GameEvent {
    public static class GameInfoEvent {
        public GameInfoEvent(int id, int index, int nSource, String title, String url) {
            this.id = id;
            this.index = index;
            this.nSource = nSource;
            this.title = title;
            this.url = url;
        }

        @Override
        public String toString() {
            // The three ints fill the %d slots and the two strings fill the %s slots. For example,
            // id 3 and index 0 give "game id:3, index:0, ...", and a null title prints as the text
            // null.
            return String.format("game id:%d, index:%d, nSource:%d, title:%s, url:%s",
                    id, index, nSource, title, url);
        }

        public int id;
        public int index;
        public int nSource;
        public String title;
        public String url;
    }

    public static class GameEmptyEvent {
    }
}
