/*
 * Collects the search report payloads: an empty marker, the source and text of a search, a tapped
 * guide item, the typed input, a chosen suggestion word with its source and position, and the tab
 * the search came from. Each holder only stores its constructor arguments in public fields.
 */
package com.baidu.vrbrowser.report.events;

public class SearchStatisticEvent {

    public enum TabType {
        TabType_Home,      // 主页
        TabType_Video,     // 视频Tab
        TabType_App,       // 应用Tab
    }

    public static class SearchEmptyEvent {
        public SearchEmptyEvent() {

        }
    }

    public static class SearchSourceEvent {
        public int source;
        public String text;

        public SearchSourceEvent(int source, String text) {
            this.source = source;
            this.text = text;
        }
    }

    // 点击搜索按钮
    public static class SearchTextEvent {
        public String text;

        public SearchTextEvent(String text){
            this.text = text;
        }
    }

    // 搜索引导图是否被点击
    public static class SearchItemClickEvent {
        public int clickItem;

        public SearchItemClickEvent(int clickItem) {
            this.clickItem = clickItem;
        }
    }

    // 搜索点击行为
   public static class SearchInputEvent {
        /**
         * The field is spelled searchsource in lower case while the constructor parameter is
         * searchSource; both carry the same int.
         */
        public int searchsource;    //搜索源
        public String userInput;    //用户输入的input

        public SearchInputEvent(int searchSource, String userInput) {
            this.searchsource = searchSource;
            this.userInput = userInput;
        }
    }

    public static class SearchWordEvent {
        public int searchsource;
        public String searchWord;   // 搜索词
        public int searchWordSource; // 联想词来源
        /**
         * pos is the suggestion's place as passed in; whether it counts from 0 or 1 is set by the
         * caller.
         */
        public int pos; // 联想词位置
        public String userInput;   // 搜索框内输入词

        public SearchWordEvent(int searchsource, String searchWord, int wordsource, int pos,
                               String userInput) {
            this.searchsource = searchsource;
            this.searchWord = searchWord;
            this.searchWordSource = wordsource;
            this.pos = pos;
            this.userInput = userInput;
        }
    }

    public static class SearchTabEvent {
        public TabType tabType;

        public SearchTabEvent(TabType tabType) {
            this.tabType = tabType;
        }
    }
}
