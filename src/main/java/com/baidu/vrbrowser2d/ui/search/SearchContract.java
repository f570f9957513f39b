/*
 * Declares the interfaces that connect the search presenter to its two kinds of view: the main
 * search screen, and the per-tab suggestion lists that SearchSugFragment fills. The presenter
 * pushes text, URLs, hot words, history and suggestion data into these views. The views call back
 * into the presenter for searches, clicks and history actions.
 */
package com.baidu.vrbrowser2d.ui.search;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.history.HistoryBean;

import java.util.ArrayList;
import java.util.List;

public class SearchContract {

    interface Presenter extends Action {

        void search(String word, int curTabId);

        void showSuggestions(int curTabId);

        void attachView(SearchView view);

        void setSearchTagViews(List<SearchSugFragment> searchTags);

        void loadHotWords();

        void onSuggestionClick(int curTabId, int position, long id);

        void onHistoryItemClick(int position, HistoryBean bean);

        void initHistory();

        void reportSearchEvent(int searchFrom, String searchWord, int searchWordFrom, int pos, String userInput);

        void onClearHistoryConfirmed();

        void onClearHistoryCancelled();

        void reset();

        void openFirstWebsite(int curTabId);

        void onStop();

    }

    /**
     * The main search screen. The presenter holds it weakly, and only pushes to it while it is
     * still alive.
     */
    interface SearchView extends BaseView<Presenter> {
        void setSearchText(String text);

        void openUrl(String url, int type);

        void setSugListVisible(boolean visible);

        void setHotWords(List hotWords);

        void setHistoryList(List list);

    }

    /**
     * One suggestion tab. The presenter calls openUrl with type 1 for website suggestions and type
     * 4 for the web-search entry.
     */
    interface SearchTag extends BaseView<Presenter> {

        void playVideo(long itemId, ArrayList<Integer> idList, String siteName);

        void updateSugList(List data);

        void openLive(String url, String siteName);

        void openApp(int itemId);

        void openUrl(String url, int type);

        void refreshSugList();
    }
}
