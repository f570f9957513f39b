/*
 * Runs the search screen as the view half of a presenter pair: the screen forwards typing, taps
 * and tab changes to the shared SearchPresenter singleton, and the presenter calls back through
 * the SearchContract.SearchView methods to fill in hot words, history, search text and opened
 * pages. Typing switches between a hot-word panel and a tabbed suggestion pager, with one
 * SearchSugFragment per category. Hot words are laid out in wrapped rows sized from measured text
 * width. The presenter outlives the activity, so it is attached in onCreate, told about onStop,
 * and reset in onDestroy. Statistics events go out through EventBus.
 */
package com.baidu.vrbrowser2d.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.history.HistoryBean;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity
        implements SearchContract.SearchView, TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "SearchActivity";

    // ---  热词搜索界面
    private LinearLayout hotWordsLayout = null;
    /**
     * Panel holding the tab strip and suggestion pager, shown only while the search box has text.
     */
    private LinearLayout listSugLayout = null;
    private LinearLayout hotWordsContainer = null;

    private ListView historyListView;
    private LinearLayout historyPage = null;
    private EditText searchEdit = null;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    private final List<TextView> hotWordViews = new ArrayList<>();
    private ImageButton clearButton = null;
    /**
     * Page the search was opened from; onCreate overwrites it from the "searchFrom" extra and
     * passes it to every fragment and to input statistics.
     */
    private int searchFrom = 1;

    private TextView historyClearView;
    private HistoryAdapter historyAdapter;

    // ---  Search SUG
    private final String[] tabNames = {"全部","视频","应用","网站","直播","图片"};
    /**
     * Holds tabNames in array order, so position i in the tabs, pager and fragment list is the
     * category with tagId i.
     */
    private List<String> tabTitles;

    private final List<SearchSugFragment> tagFragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager resultViewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Tab selected last; used as the category for every search, for suggestions and for the IME
     * search action.
     */
    private int currentTabPosition = 0;
    /**
     * Set just before a hot word is written into the box, so the onTextChanged call that setText
     * triggers reports that source. It is then cleared at once.
     */
    private boolean fromHotWord = false;

    /**
     * LAYOUT_WITHOUT_OUTPUT matches neither branch in switchLayout, so it hides both panels.
     */
    private enum LayoutType {
        LAYOUT_HOT_WORD,
        LAYOUT_SEARCH_SUG,
        LAYOUT_WITHOUT_OUTPUT
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // The search bar must be wired before the presenter is attached, because the presenter may
        // call setHotWords, setSearchText or setHistoryList on this view.
        setContentView(R.layout.search_activity);

        hotWordsLayout = (LinearLayout) findViewById(R.id.search_bar_hot_words_layout);
        listSugLayout = (LinearLayout) findViewById(R.id.search_list_sug_layout);
        hotWordsContainer = (LinearLayout) findViewById(R.id.search_hot_words_container);
        resultViewPager = (ViewPager) findViewById(R.id.search_result_view_pager);
        tabLayout = (TabLayout)findViewById(R.id.search_result_tabs);
        clearButton = (ImageButton)findViewById(R.id.search_bar_delete);
        initSearchBar();

        /**
         * 数据统计 search event
         * from what page
         */
        searchFrom = getIntent().getIntExtra("searchFrom", -1);

        // assign view
        SearchPresenter.getInstance().attachView(this);
        // The presenter's reply comes back through setHotWords, which shows the hot-word panel and
        // renders the rows.
        SearchPresenter.getInstance().loadHotWords();
        // sug fragment for each category(0~5)
        tabTitles = Arrays.asList(tabNames);
        // Each fragment learns its category (0 to 5) and the source page from its arguments; the
        // presenter gets the same list so it can push results into each tab.
        for(int i = 0; i < tabTitles.size(); i ++ ){
            SearchSugFragment tagFragment = new SearchSugFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("tagId", i);
            bundle.putInt("searchPageFrom", searchFrom);
            tagFragment.setArguments(bundle);
            tagFragments.add(tagFragment);
        }
        SearchPresenter.getInstance().setSearchTagViews(tagFragments);
        //tabLayout and ViewPager
        for (int i = 0; i < tabTitles.size(); i ++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tagFragments, tabTitles);
        resultViewPager.setAdapter(pagerAdapter);
        // Binds the tab strip to the pager, so tab titles follow getPageTitle from the adapter.
        tabLayout.setupWithViewPager(resultViewPager);

        if (tabLayout !=null){
            // The ViewPager-aware listener is kept so that super still moves the pager. The
            // override also records the tab and asks the presenter to refresh suggestions for that
            // category.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(resultViewPager){
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    Logger2.debug(TAG,"onTabSelected: " + tab.getText());
                    currentTabPosition = tab.getPosition();
                    SearchPresenter.getInstance().showSuggestions(currentTabPosition);
                }
            });
        }

        //history init
        initHistoryList();
    }

    @Override
    public void setHotWords(List data) {
        switchLayout(LayoutType.LAYOUT_HOT_WORD);
        renderHotWords(data);
    }

    @Override
    public void setSugListVisible(boolean bShow) {
        if (resultViewPager != null){
        }
    }

    public void bindPresenter(SearchContract.Presenter presenter) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is a singleton that outlives this activity, so it is told about stop here
        // and cleared on destroy; otherwise it would keep this view and the fragments.
        SearchPresenter.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SearchPresenter.getInstance().reset();
    }

    //  --- TextWatcher impl start---
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs both for typing and for programmatic setText calls, such as hot-word taps, history
     * fills and clearInput.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String log = String.format("s=%s, start = %d, before = %d, count = %d",
                s, start, before, count);
        Logger2.debug(TAG, log);

        // Source 1 means the text came from a hot word, and 2 means it was typed or filled in some
        // other way. The flag is reset right after, so only the one change caused by the tap
        // counts as a hot-word search.
        if (fromHotWord) {
            SearchPresenter.getInstance().setSearchFrom(1);
        }
        else {
            SearchPresenter.getInstance().setSearchFrom(2);
        }
        fromHotWord = false;

        // Non-empty text searches the current tab and shows suggestions. Empty text, for example
        // after clearInput, goes back to the hot-word panel and hides the clear button.
        if (!TextUtils.isEmpty(s)) {
            Logger2.debug(TAG, "fragments size = " + tagFragments.size());
            SearchPresenter.getInstance().search(s.toString(), currentTabPosition);

            switchLayout(LayoutType.LAYOUT_SEARCH_SUG);

            if (clearButton != null)
                clearButton.setVisibility(View.VISIBLE);

            //数据统计，搜索事件(开始输入)
            EventBus.getDefault().post(new SearchStatisticEvent.SearchInputEvent(searchFrom, s.toString()));

        } else {
            switchLayout(LayoutType.LAYOUT_HOT_WORD);
            if (clearButton != null)
                clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    //-----------TextWatcher impl end---------


    // ---  View.OnClickListener impl ---
    @Override
    public void onClick(View v) {
        // Hot-word TextViews all come from one item layout and share the id hot_word_name, so they
        // are told apart by id rather than by reference.
        if (v.getId() == R.id.search_bar_delete) {
            Logger2.debug(TAG, "delete button clicked, clear all input text!");
            clearInput();
        }



        else if (v.getId() == R.id.saerch_bar_cancel) {
            Logger2.debug(TAG, "delete cancel clicked, clear all input text!");
            clearInput();
            finish();
        }
        // 热词点击
        else if (isHotWordView(v)) {
            String keyWord = ((TextView) v).getText().toString();
            fromHotWord = true;
            Logger2.debug(TAG, "clicked hot word is:" + keyWord);
            // setSearchText fires onTextChanged, which runs the search with fromHotWord still
            // true.
            setSearchText(keyWord);
            //on hot word click
            EventBus.getDefault().post(new SearchStatisticEvent.SearchTextEvent(keyWord));
        }
    }
    //------------OnClickListener imple end------------


    //---  OnFocusChangeListener impl started ---
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.search_bar_edit) {
            if (hasFocus) {
                Logger2.debug(TAG, "edit get focus!");
                // Gaining focus always returns to the hot-word panel, even if text is present.
                switchLayout(LayoutType.LAYOUT_HOT_WORD);

                Timer timer = new Timer();
                // The keyboard is requested 800 ms later on the Timer's own thread. This lets the
                // window settle after focus changes, for example the requestFocus in
                // initSearchBar.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(searchEdit, 0);
                    }
                }, 800);
            } else {
                Logger2.debug(TAG, "edit lose focus!");
            }
        }
    }
    //-------OnFocusChangeListener impl ended---------

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search key hides the IME and asks the presenter to open the first result
        // for the current tab. Returning true consumes the action; other actions fall through to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            InputMethodManager inputMehod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMehod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            SearchPresenter.getInstance().openFirstWebsite(currentTabPosition);
            return true;
        }
        return false;
    }

    /**
     * Serves the fragments built in onCreate instead of creating new ones, so the instances given
     * to the presenter are the ones on screen.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<SearchSugFragment> fragments;
        private final List<String> titles;

        public TabPagerAdapter(FragmentManager fragmentManager, List<SearchSugFragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger2.debug(TAG, "current position is" + position);
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }


    }

    // ---   init and set
    private void initSearchBar() {
        searchEdit = (EditText) findViewById(R.id.search_bar_edit);
        if (searchEdit != null) {
            searchEdit.setOnFocusChangeListener(this);
            searchEdit.addTextChangedListener(this);
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            // Asking for focus here triggers onFocusChange, which shows hot words and schedules
            // the keyboard.
            searchEdit.requestFocus();
            searchEdit.setOnEditorActionListener(this);
        } else {
            Logger2.debug(TAG, "mETSearchEdit is null");
        }

        // Same view id as clearButton, so both fields refer to the delete button; clicks reach
        // onClick and visibility is driven through clearButton.
        deleteButton = (ImageButton) findViewById(R.id.search_bar_delete);
        if (deleteButton != null)
            deleteButton.setOnClickListener(this);

        cancelButton = (Button)findViewById(R.id.saerch_bar_cancel);
        if (cancelButton != null)
            cancelButton.setOnClickListener(this);
    }

    /**
     * Puts the cursor at the end of the new text. Because the box has this activity as its
     * TextWatcher, this also starts a search when the text is not empty.
     */
    @Override
    public void setSearchText(String text) {
        if (searchEdit != null) {
            searchEdit.setText(text);
            searchEdit.setSelection(text.length());
        }
    }

    /**
     * Emptying the box goes through onTextChanged, which hides the clear button and shows hot
     * words again.
     */
    private void clearInput() {
        if (searchEdit != null) {
            searchEdit.setText("");
            searchEdit.setSelection(0);
        }
    }

    /**
     * Each panel is visible only for its own type. Any other type hides it, so at most one of the
     * two shows.
     */
    private void switchLayout(LayoutType type) {
        if (hotWordsLayout != null) {
            if (type == LayoutType.LAYOUT_HOT_WORD) {
                hotWordsLayout.setVisibility(View.VISIBLE);
            } else {
                hotWordsLayout.setVisibility(View.GONE);
            }
        }

        if (listSugLayout != null){
            if (type == LayoutType.LAYOUT_SEARCH_SUG){
                listSugLayout.setVisibility(View.VISIBLE);
            }else{
                listSugLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One full-width, content-high horizontal row; renderHotWords fills it until the screen width
     * runs out.
     */
    private LinearLayout createHotWordRow() {
        LinearLayout hll = new LinearLayout(this);
        hll.setOrientation(LinearLayout.HORIZONTAL);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewPager.LayoutParams.MATCH_PARENT;
        lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
        hll.setLayoutParams(lp);

        return hll;
    }

    // Lays hot words out in rows, starting a new row when the screen width is used up
    private void renderHotWords(List<String> data) {
        // Rows from an earlier call are removed so a repeat call does not add duplicates.
        hotWordsContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        int index = 0;

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int spareWidth = displayMetrics.widthPixels;

        // Row budget is the screen width minus 20 dp. For example, 1080 px at density 3 gives 1080
        // - 60 = 1020 px.
        int remainingSpace = spareWidth - (int) (20 * displayMetrics.density);

        LinearLayout ll = createHotWordRow();
        hotWordsContainer.addView(ll);

        for (String str : data) {
            View hotword = inflater.inflate(R.layout.search_hot_words_item, hotWordsContainer, false);
            TextView view = (TextView) hotword.findViewById(R.id.hot_word_name);
            view.setText(str);
            view.setOnClickListener(this);

            Paint paint = view.getPaint();
            Rect rect = new Rect();
            paint.getTextBounds(str, 0, str.length(), rect);

            // Each chip costs its measured text width plus 32 dp of padding. A 100 px word at
            // density 3 costs 100 + 96 = 196 px.
            int width = rect.width() + (int) (32 * displayMetrics.density);
            remainingSpace -= width;

            // With a 1020 px budget, five 196 px chips leave 40 px; the sixth drives it to -156,
            // so a new row starts and the budget becomes 1020 - 196 = 824. The index check keeps
            // the first word on the first row even when it is wider than the screen.
            if (remainingSpace < 0 && index != 0) {
                remainingSpace = spareWidth - (int) (20 * displayMetrics.density);

                ll = createHotWordRow();
                hotWordsContainer.addView(ll);

                remainingSpace -= width;
            }
            ll.addView(hotword);

            ++index;
        }
    }

    /**
     * Returns an empty string rather than null when the search box is missing.
     */
    public String getInputText() {
        return (searchEdit != null)? searchEdit.getText().toString(): "";
    }

    private boolean isHotWordView(View v) {
        return v.getId() == R.id.hot_word_name;
    }

    private Button cancelButton;
    private ImageButton deleteButton;

    private void initHistoryList() {
        historyPage  = (LinearLayout) findViewById(R.id.history_page);
        historyListView = (ListView)findViewById(R.id.history_list);
        if (historyListView != null)
            historyListView.setOnItemClickListener(this);

        historyClearView = (TextView) findViewById(R.id.history_clear);
        // Unlike the list view, this view is used without a null check, so the layout must contain
        // history_clear.
        historyClearView.setClickable(true);
        historyClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearHistoryDialog();
            }
        });

        // The presenter answers through setHistoryList.
        SearchPresenter.getInstance().initHistory();
    }

    /**
     * The statistics event is posted when the dialog opens, before the user confirms or cancels.
     */
    private void showClearHistoryDialog() {

        //数据统计  点击清空历史事件
        EventBus.getDefault().post(new SearchStatisticEvent.SearchEmptyEvent());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_history_clear,null);

        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SearchPresenter.getInstance().onClearHistoryConfirmed();
            }
        });

        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SearchPresenter.getInstance().onClearHistoryCancelled();
            }
        });

        // The dialog cannot be dismissed with back or an outside tap, so it closes only through
        // yes or no, and the presenter always hears one outcome.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void setHistoryList(List data) {
        // An empty list hides the history section; otherwise the section is shown.
        if (data.isEmpty()) {
            if (historyPage != null)
                historyPage.setVisibility(View.GONE);
        }
        else {
            if (historyPage != null)
                historyPage.setVisibility(View.VISIBLE);

            // The adapter is built once around the first non-empty list. Later calls only notify
            // it, so changes show only if they are made to that same list object.
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(this, data, R.layout.search_history_words_item);
                historyListView.setAdapter(historyAdapter);
            }
        }

        if (historyAdapter != null)
            historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.debug(TAG, String.format("item %d clicked, id is: %d", position, id));
        // The clicked row's bean and position are passed to the presenter, which decides whether
        // to search or open a page.
        HistoryBean bean = (HistoryBean) parent.getAdapter().getItem(position);
        SearchPresenter.getInstance().onHistoryItemClick(position, bean);
    }

    @Override
    public void openUrl(String url, int source) {
        // Any failure to start the web page is printed and swallowed, so the search screen stays
        // open.
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("viewUrl", url);
            intent.putExtra("webpagesource", source);
            startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    class HistoryAdapter extends CommonAdapter<HistoryBean>
    {
        private final List<HistoryBean> historyItems;

        HistoryAdapter(Context context, List<HistoryBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            this.historyItems = mDatas;
        }

        @Override
        public void convert(ViewHolder holder, HistoryBean item) {
            ImageView iv = (ImageView) holder.findView(R.id.history_image);
            final FrameLayout setTextFrame = (FrameLayout) holder.findView(R.id.history_fill_image);
            // Website entries show the fill frame next to the icon. Other entries hide it with
            // INVISIBLE, which keeps its space so row layout stays the same.
            if (item.getType() == HistoryBean.HistoryType.HISTORY_WEBSITE) {
                iv.setBackgroundResource(R.drawable.history_web_icon);
                setTextFrame.setVisibility(View.VISIBLE);
            }
            else {
                setTextFrame.setVisibility(View.INVISIBLE);
                iv.setBackgroundResource(R.drawable.history_words_icon);
            }

            TextView word = (TextView) holder.findView(R.id.history_text);
            final String text = item.getTitle();
            word.setText(text);

            // Tapping the fill frame copies the entry's title into the search box, which starts a
            // search through onTextChanged, and posts a source event with value 2.
            setTextFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchText(text);
                    //click setTextFrame event
                    EventBus.getDefault().post(new SearchStatisticEvent.SearchSourceEvent(
                            2, text));
                }
            });
        }
    }

}
