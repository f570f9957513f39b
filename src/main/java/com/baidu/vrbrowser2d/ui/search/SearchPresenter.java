/*
 * Runs the search screen from a single lazily created instance. It sends the typed keyword for
 * online suggestions, sorts the results into six per-tab lists, and pushes them to suggestion
 * fragments that it holds weakly, as it holds the main view. A click on a suggestion is dispatched
 * by type to its fragment and recorded at the head of the recent-history list. A
 * HistoryDataManager loads and saves that list and reports changes back through onHistoryChanged.
 * attachView must run before any results arrive, because it creates the six lists that addSugItem
 * indexes, and initHistory must run before history is cleared.
 */
package com.baidu.vrbrowser2d.ui.search;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.ContentListBean;
import com.baidu.vrbrowser.common.bean.LinkBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.history.HistoryBean;
import com.baidu.vrbrowser.common.history.HistoryDataManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser2d.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchPresenter implements HistoryDataManager.HistoryObserver, SearchContract.Presenter {
    private static final String TAG = "SearchPresenter";
    /**
     * Created on the first getInstance call, with no locking, so every caller shares the state
     * below.
     */
    private static SearchPresenter instance;
    /**
     * Fixes the index order used by tabSuggestions, tagViews and the switch in addSugItem: 0 all,
     * 1 video, 2 app, 3 website, 4 live, 5 pic.
     */
    private final int tabCount = 6; // ALL, Video, APP, Website, Live, Pic.
    private WeakReference<SearchContract.SearchView> viewRef;
    /**
     * The last word searched. search compares against it to skip repeated words and to drop
     * responses that belong to older words.
     */
    private String keyWord = "";
    private ContentListBean searchResult;
    /**
     * One list per tab. It stays empty, with no inner lists, until attachView runs
     * initTabSuggestions.
     */
    private final List<List<SearchSuggestion>> tabSuggestions = new ArrayList<>();
    /**
     * Weak references to the fragments, in the same index order as tabSuggestions, so tab i shows
     * tabSuggestions.get(i).
     */
    private final List<WeakReference<SearchSugFragment>> tagViews = new ArrayList<>();
    private List<LinkBean> links;
    private List<AppDetailBean> appDetails;
    private List<String> hotWords;
    private List<HistoryBean> historyList = new ArrayList<>();
    private HistoryDataManager historyManager;
    /**
     * Stays at -1 until setSearchFrom is called.
     */
    private int searchFrom = -1;

    private SearchPresenter() {
    }

    public static SearchPresenter getInstance() {
        if (instance == null) {
            instance = new SearchPresenter();
        }
        return instance;
    }

    public void setSearchFrom(int from) {
        searchFrom = from;
    }

    public int getSearchFrom(){
        return searchFrom ;
    }


    @Override
    public void perform() {

    }

    @Override
    public void onStop() {
        // Does nothing until initHistory has created the manager.
        if (historyManager != null) {
            historyManager.saveAsync();
        }
    }

    @Override
    public void reset() {
        if (historyManager != null) {
            // Releases the manager but keeps the reference, so a later onStop still calls
            // saveAsync on it.
            historyManager.release();
        }

        // Clearing the word lets the same word be searched again after a reset.
        keyWord = "";
    }

    @Override
    public void attachView(SearchContract.SearchView view) {
        viewRef = new WeakReference<>(view);
        // Recreating the lists also refreshes whichever fragments are already registered.
        initTabSuggestions();
    }

    @Override
    public void setSearchTagViews(List<SearchSugFragment> searchTags) {
        Logger2.debug(TAG, "setupSearchTagView");
        // Replaces any earlier registration. The fragment at position i of the input becomes tab
        // i.
        tagViews.clear();
        for (SearchSugFragment obj : searchTags) {
            tagViews.add(new WeakReference<>(obj));

        }
        // After the first loop, tagViews has exactly searchTags.size() entries, so indexing it
        // here stays in bounds.
        for (int i = 0; i < searchTags.size(); i++) {
            WeakReference<SearchSugFragment> weakObj = tagViews.get(i);
            if (weakObj != null && weakObj.get() != null) {
                weakObj.get().setPresenter(this);
            }

        }
    }

    private void initTabSuggestions() {

        tabSuggestions.clear();
        for (int i = 0; i < tabCount; i++) {
            List<SearchSuggestion> listData = new ArrayList<>();
            tabSuggestions.add(listData);
            // Only indices that have a registered fragment are refreshed. Every one of the six
            // lists is still created.
            if (tagViews != null && i < tagViews.size()) {
                WeakReference<SearchSugFragment> weakObj = tagViews.get(i);
                if (weakObj != null && weakObj.get() != null) {
                    weakObj.get().refreshSugList();
                }
            }
        }
    }

    @Override
    public void loadHotWords() {
        // Only success is handled. The list is kept, and it is pushed to the view only if the view
        // is still alive.
        CommonModelEntry.getInstance().getOnlineResourceManager().refreshAll(new OnlineResourceManager.ListCallback<String>() {
            @Override
            public void onSuccess(List<String> response) {
                hotWords = response;
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().setHotWords(hotWords);
                }
            }
        });
    }

    @Override
    public void search(String word, final int curTabId) {

        // Repeating the current word sends no request. For example, a second search for "abc" does
        // nothing.
        if (!this.keyWord.equals(word)) {
            this.keyWord = word;

            // Empties the lists at once, so results for the previous word are not shown while the
            // new request is pending.
            clearSuggestions();

            String encodedKeyword = "";
            try {
                // UTF-8 is a charset every Java platform must support. If encoding did fail, the
                // empty string set above would be sent.
                encodedKeyword = URLEncoder.encode(word, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CommonModelEntry.getInstance().getOnlineResourceManager().getSearchSuggest(encodedKeyword,
                    new OnlineResourceManager.DataCallback<ContentListBean>() {
                        @Override
                        public void onSuccess(final ContentListBean response) {
                            // Ignores stale replies. If "a" and then "ab" are searched before the
                            // reply for "a" returns, that reply is dropped because keyWord is now
                            // "ab".
                            if (word.equals(SearchPresenter.this.keyWord)) {
                                // Clears again, so that items left over from earlier, such as a
                                // web-search entry, do not mix with this response.
                                clearSuggestions();

                                // An empty keyword never stores or shows results. It is only
                                // logged.
                                if (!TextUtils.isEmpty(SearchPresenter.this.keyWord) && SearchPresenter.this.keyWord.equals(word)) {
                                    searchResult = response;

                                    buildSuggestions(word);
                                    showSuggestions(curTabId);

                                } else {
                                    Logger2.debug(TAG, String.format("mRequestKeyWord:%s not equals keyWord:%s", SearchPresenter.this.keyWord, word));
                                }

                            }
                        }
                    });

        }

    }

    private void clearSuggestions() {
        for (int i = 0; i < tabSuggestions.size(); i++) {
            tabSuggestions.get(i).clear();
            if (tagViews != null && i < tagViews.size()) {
                WeakReference<SearchSugFragment> weakObj = tagViews.get(i);
                if (weakObj != null && weakObj.get() != null) {
                    weakObj.get().refreshSugList();
                }
            }
        }
    }

    private void buildSuggestions(String word) {

        int i;
        // Items in the all tab come in this order: videos, then apps, then links, then the guessed
        // URL.
        for (i = 0; i < searchResult.getMovie().size(); i++) {
            VideoDetailBean bean = searchResult.getMovie().get(i);
            // Movie entries that are null or have no type are skipped. Live and gallery types keep
            // their URL, and plain videos get an empty one.
            if (bean != null) {
                String strSugType = bean.getType();
                if (strSugType != null) {
                    if (strSugType.equals("XBASE_URL_ZHIBO")) {
                        addSugItem(bean.getName(), word, SugType.SUG_LIVE, bean.getId(), bean.getUrl());
                    } else if (strSugType.equals("XBASE_URL_GALLERY")) {
                        addSugItem(bean.getName(), word, SugType.SUG_PIC, bean.getId(), bean.getUrl());
                    } else {
                        addSugItem(bean.getName(), word, SugType.SUG_VIDEO, bean.getId(), "");
                    }
                }

            }

        }

        for (i = 0; i < searchResult.getApp().size(); i++) {
            addSugItem(searchResult.getApp().get(i).getName(), word, SugType.SUG_APP, searchResult.getApp().get(i).getId(), "");
        }

        for (i = 0; i < searchResult.getLink().size(); i++) {
            addSugItem(searchResult.getLink().get(i).getName(), word, SugType.SUG_WEBSITE, searchResult.getLink().get(i).getId(), searchResult.getLink().get(i).getSiteUrl());
        }

        // When the typed text itself looks like a web address, it is completed with
        // URLUtil.guessUrl and appended as a website item with id 65535. Because the guessed URL
        // is also passed as the word, the whole URL lands in the keyword part.
        if (Patterns.WEB_URL.matcher(keyWord).matches()) {
            String guessUrl = URLUtil.guessUrl(keyWord);
            addSugItem(guessUrl, guessUrl, SugType.SUG_WEBSITE, 65535, guessUrl);
        }

    }

    @Override
    public void showSuggestions(int curTabId) {
        // Only a tab that has a registered fragment gets the web-search entry and visibility
        // handling.
        if (curTabId < tagViews.size()) {

            addWebSearchItem(curTabId);

            if (viewRef != null && viewRef.get() != null) {

                // The list is shown only if this tab has at least one item, counting the
                // web-search entry just added.
                viewRef.get().setSugListVisible(!tabSuggestions.get(curTabId).isEmpty());
            }
        }
    }

    @Override
    public void onSuggestionClick(final int curTabId, final int position, long id) {
        // Calls with a tab index that has no registered fragment are ignored. Positions outside
        // the tab's list are only logged.
        if (curTabId >= 0 && curTabId < tagViews.size()) {

            if (position < tabSuggestions.get(curTabId).size() && position >= 0) {

                SugType type = tabSuggestions.get(curTabId).get(position).getType();
                int itemId = tabSuggestions.get(curTabId).get(position).getId2();
                String siteUrl = tabSuggestions.get(curTabId).get(position).getUrl();
                // Rejoins the three parts into the full original name.
                String siteName = tabSuggestions.get(curTabId).get(position).getBefore() + tabSuggestions.get(curTabId).get(position).getKeyWord() + tabSuggestions.get(curTabId).get(position).getAfter();

                WeakReference<SearchSugFragment> weakObj = tagViews.get(curTabId);
                if (weakObj != null && weakObj.get() != null) {

                    // The fragment is refreshed before the item is opened.
                    weakObj.get().updateSugList(tabSuggestions.get(curTabId));

                    if (type == SugType.SUG_VIDEO) {
                        // Passes every video id in this tab, in list order. For example, video 7,
                        // app 3 and video 9 give [7, 9].
                        ArrayList<Integer> idList = new ArrayList<>();
                        for (SearchSuggestion sugData : tabSuggestions.get(curTabId)) {
                            if (sugData.getType() == SugType.SUG_VIDEO) {
                                idList.add(sugData.getId2());
                            }
                        }
                        weakObj.get().playVideo(itemId, idList, siteName);
                    } else if (type == SugType.SUG_APP) {

                        weakObj.get().openApp(itemId);
                    } else if (type == SugType.SUG_LIVE || type == SugType.SUG_PIC) {
                        weakObj.get().openLive(siteUrl, siteName);
                    } else if (type == SugType.SUG_WEBSITE) {
                        weakObj.get().openUrl(siteUrl, 1);
                    } else if (type == SugType.SUG_SEARCH) {
                        weakObj.get().openUrl(siteUrl, 4);
                    } else {
                        Logger2.debug(TAG, "invalid sug type, current type!");
                    }
                }

                // By default the typed keyword is recorded as a plain search entry. History is
                // recorded even if the fragment is gone.
                HistoryBean bean = new HistoryBean();
                bean.setTitle(keyWord);
                bean.setType(HistoryBean.HistoryType.HISTORY_DEFAULT);

                // Only the first item in the tab, when it is a website whose keyword part is
                // itself a URL, is recorded as a website with its URL.
                if (position == 0 && type == SugType.SUG_WEBSITE) {
                    if (Patterns.WEB_URL.matcher(tabSuggestions.get(curTabId).get(0).getKeyWord()).matches()) {
                        bean.setTitle(tabSuggestions.get(curTabId).get(0).getKeyWord());
                        bean.setType(HistoryBean.HistoryType.HISTORY_WEBSITE);
                        bean.setUrl(tabSuggestions.get(curTabId).get(0).getUrl());
                    }
                }

                addHistory(bean);

            } else {
                Logger2.error(TAG, String.format("position = %d is not available int sug list", position));
            }
        }
    }

    @Override
    public void openFirstWebsite(int curTabId) {
        // Acts only when the tab's first item is a website suggestion whose keyword part matches a
        // web URL. It then opens that URL with type 1 and records it as website history.
        if (tabSuggestions.get(curTabId).size() > 0) {
            SugType type = tabSuggestions.get(curTabId).get(0).getType();
            if (type == SugType.SUG_WEBSITE) {
                if (Patterns.WEB_URL.matcher(tabSuggestions.get(curTabId).get(0).getKeyWord()).matches()) {
                    WeakReference<SearchSugFragment> weakObj = curTabId < tagViews.size() ? tagViews.get(curTabId) : null;
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().openUrl(tabSuggestions.get(curTabId).get(0).getUrl(), 1);
                    }

                    HistoryBean bean = new HistoryBean();
                    bean.setTitle(tabSuggestions.get(curTabId).get(0).getKeyWord());
                    bean.setType(HistoryBean.HistoryType.HISTORY_WEBSITE);
                    bean.setUrl(tabSuggestions.get(curTabId).get(0).getUrl());

                    addHistory(bean);
                }
            }
        }
    }

    @Override
    public void reportSearchEvent(int searchFrom, String searchWord, int searchWordFrom, int pos, String userInput) {
        // Sends the searchFrom parameter, not the field of the same name.
        EventBus.getDefault().post(new SearchStatisticEvent.SearchWordEvent(searchFrom, searchWord, searchWordFrom, pos, userInput));
    }

    @Override
    public void onClearHistoryConfirmed() {
        // Needs initHistory to have run first. The statistic event carries 2 for a confirmed clear
        // and 1 for a cancelled one.
        historyManager.clearHistoryList();
        EventBus.getDefault().post(new SearchStatisticEvent.SearchItemClickEvent(2));
    }

    @Override
    public void onClearHistoryCancelled() {
        EventBus.getDefault().post(new SearchStatisticEvent.SearchItemClickEvent(1));
    }

    //**********Begin of, Operations to Recent History
    @Override
    public void initHistory() {
        // Each call creates a new manager. This presenter is registered as observer before load,
        // so any change reported while loading reaches onHistoryChanged.
        historyManager = new HistoryDataManager();
        historyManager.addObserver(this);
        historyManager.load();
        historyManager.saveAsync();
    }

    @Override
    public void onHistoryChanged(List<HistoryBean> histories) {
        // Copies the entries into the presenter's own list instead of keeping the passed list. The
        // view is then given that same list object.
        historyList.clear();
        Iterator<HistoryBean> it = histories.iterator();
        while (it.hasNext()) {
            HistoryBean bean = it.next();
            historyList.add(bean);
        }

        updateHistoryView();
    }

    @Override
    public void onHistoryItemClick(int position, HistoryBean bean) {

        HistoryBean.HistoryType type = bean.getType();
        String text = bean.getTitle();
        String url = bean.getUrl();

        // Plain entries put their text back into the search box and post source event 1. Website
        // entries open their URL with type 1.
        switch (type) {
            case HISTORY_DEFAULT:
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().setSearchText(text);
                    EventBus.getDefault().post(new SearchStatisticEvent.SearchSourceEvent(1, text));
                }
                break;

            case HISTORY_WEBSITE:
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().openUrl(url, 1);
                }

                break;
        }
    }

    private void updateHistoryView() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setHistoryList(historyList);
        }
    }

    private void addHistory(HistoryBean data) {
        // Removes every entry that isSameAs the new one, then puts the new entry first, so a
        // repeated entry moves to the top. For example, adding a to [b, a, c] gives [a, b, c].
        Iterator<HistoryBean> it = historyList.iterator();
        while (it.hasNext()) {
            HistoryBean bean = it.next();
            if (bean.isSameAs(data)) {
                it.remove();
            }
        }

        historyList.add(0, data);

        if (historyManager != null) {
            // The whole list is handed to the manager. With no manager, the change stays in memory
            // only.
            historyManager.updateHistoryList(historyList);
        }
    }
    //***************End of operations to Recent History

    private void addSugItem(String strName, String word, SugType type, int id, String siteUrl) {
        // Match case-insensitively, but cut the pieces from the original name.
        String name = strName.toLowerCase();
        String lowerWord = word.toLowerCase();
        String prefixKeyword = "";
        String postfixKeyword = "";
        String kwInName = "";
        // Splits the name around the first case-insensitive match of the word, taking the pieces
        // from the original text. For example, "Star Wars" with "wars" gives prefixPos 5, before
        // "Star ", keyword "Wars", and an empty after, because 4 + 5 is not less than 9. With no
        // match, the whole name goes to the after part.
        int prefixPos = name.indexOf(lowerWord);
        if (prefixPos != -1) {
            if (prefixPos >= 1) {
                prefixKeyword = strName.substring(0, prefixPos);
            } else {
                // substring(0, 0) is empty, the same as the initial value.
                prefixKeyword = strName.substring(0, 0);

            }
            if (word.length() + prefixPos < name.length()) {
                postfixKeyword = strName.substring(word.length() + prefixPos);
            }
            kwInName = strName.substring(prefixPos, word.length() + prefixPos);
        } else {
            postfixKeyword = strName;
        }

        SearchSuggestion data = new SearchSuggestion(type, prefixKeyword, kwInName, postfixKeyword, id, siteUrl);
        // Every item goes into the all tab, and also into the tab for its type. A type without its
        // own tab stays only in the all tab.
        tabSuggestions.get(0).add(data);

        switch (type) {
            case SUG_VIDEO: {
                tabSuggestions.get(1).add(data);
                break;
            }
            case SUG_APP: {
                tabSuggestions.get(2).add(data);
                break;
            }
            case SUG_WEBSITE: {
                tabSuggestions.get(3).add(data);
                break;
            }
            case SUG_LIVE: {
                tabSuggestions.get(4).add(data);
                break;
            }
            case SUG_PIC: {
                tabSuggestions.get(5).add(data);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Does nothing when the tab has no live fragment. Otherwise it builds an entry shaped as
     * prefix text plus an opening quote, then the keyword, then a closing quote, with id 65534 and
     * the search-engine URL.
     */
    private void addWebSearchItem(int curTabId) {
        WeakReference<SearchSugFragment> weakObj = tagViews.get(curTabId);
        if (weakObj != null && weakObj.get() != null) {

            String searchPrefixWord = ProcessUtils.getAppContext().getResources().getString(R.string.search_sug_webview_prefix);
            String url = getBaiduSearchUrl();
            SearchSuggestion webDate = new SearchSuggestion(SearchPresenter.SugType.SUG_SEARCH, searchPrefixWord + "\"", keyWord, "\"", 65534, url);

            List<SearchSuggestion> data = tabSuggestions.get(curTabId);
            // The entry is appended only if the last item has a different URL, so calling
            // showSuggestions twice for the same keyword adds it once.
            if (data.size() > 0 && data.get(data.size() - 1) instanceof SearchSuggestion) {
                SearchSuggestion last = data.get(data.size() - 1);
                if (!last.getUrl().equals(webDate.getUrl())) {
                    data.add(webDate);
                }
            } else if (data.isEmpty()) {
                data.add(webDate);
            }

            weakObj.get().updateSugList(data);
        }
    }

    private String getBaiduSearchUrl() {
        // The characters that end or split the query (%, &, #, + and space) are escaped; the rest
        // of the keyword, Chinese included, is appended as typed.
        String query = keyWord.replace("%", "%25").replace("&", "%26").replace("#", "%23")
                .replace("+", "%2B").replace(" ", "%20");
        // Because % is replaced first, the escapes produced by later replacements are not escaped
        // again. For example, "a b&c" becomes "a%20b%26c", appended to the engine URL from
        // resources.
        return ProcessUtils.getAppContext().getResources().getString(R.string.search_baidu_engine_url) + query;
    }

    /**
     * One immutable suggestion row, holding the name split into the text before the match, the
     * matched keyword, and the text after it.
     */
    public class SearchSuggestion {
        private final SugType type;
        private final String before;
        private final String keyWord;
        private final String after;
        private final int id;
        private final String url;

        SearchSuggestion(SugType type, String before, String keyWord, String after, int id, String url) {
            this.type = type;
            this.before = before;
            this.keyWord = keyWord;
            this.after = after;
            this.id = id;
            this.url = url;
        }

        // The following are getters.
        public String getAfter() {
            return after;
        }

        public String getBefore() {
            return before;
        }

        public String getKeyWord() {
            return keyWord;
        }

        public SugType getType() {
            return type;
        }

        /**
         * Returns the item id, which is 65534 for the web-search entry and 65535 for the guessed
         * URL.
         */
        public int getId2() {
            return id;
        }

        public String getUrl() {
            return url;
        }

    }

    /**
     * onSuggestionClick only logs a type it has no branch for, which covers SUG_DEFAULT.
     */
    public enum SugType {
        SUG_DEFAULT,
        SUG_VIDEO,
        SUG_APP,
        SUG_WEBSITE,
        SUG_LIVE,
        SUG_PIC,
        SUG_SEARCH
    }


}
