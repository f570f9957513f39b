/*
 * Turns search events from the default EventBus into reports with id 2252. Each subscriber copies
 * selected event fields under decimal-string keys, either into a fresh map or as arguments to
 * reportWithArgs, and hands them to the ReportManager singleton. Events arrive only between
 * register2 and unregister2. Because every handler builds its own map, handlers share no state.
 */
package com.baidu.vrbrowser.report.handlers;

import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchReporter extends BaseReporter {
    private static final String TAG = "Report2252Search";
    @Override
    public void register2() {
        // EventBus finds the @Subscribe methods below by their parameter types. Registering the
        // same instance twice makes EventBus throw, so pair each register2 with one unregister2.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用户发起搜索
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchResult(SearchStatisticEvent.SearchWordEvent action) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(6), action.searchsource);
        // Free text (search word and user input) passes through encodeUrl from BaseReporter, while
        // the source and position fields are stored as given.
        reportMap.put(Integer.toString(7), encodeUrl(action.searchWord));
        reportMap.put(Integer.toString(8), action.searchWordSource);
        reportMap.put(Integer.toString(9), action.pos);
        reportMap.put(Integer.toString(14), encodeUrl(action.userInput));
        reportMap.put(Integer.toString(15), action.searchsource);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchInput(SearchStatisticEvent.SearchInputEvent userInput) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(6), userInput.searchsource);
        reportMap.put(Integer.toString(14), encodeUrl(userInput.userInput));
        ReportManager.getInstance().report(2252, reportMap);
    }

    /**
     * 用户点击搜索页面的tab
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchTabClick(SearchStatisticEvent.SearchTabEvent click) {
        // reportWithArgs takes alternating key and value arguments. The tab's enum position is
        // shifted by one, so the first tab constant (ordinal 0) is reported as 1 and the second as
        // 2.
        ReportManager.getInstance().reportWithArgs(2252,
                Integer.toString(6), click.tabType.ordinal() + 1,
                Integer.toString(26), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchSuggestClick(SearchStatisticEvent.SearchTextEvent click) {
        Map<String, Object> reportMap = new HashMap<>();
        // Suggestion and history clicks share key 2501 for the encoded text. They differ in the
        // second key: a fixed 1 under 2502 here, and the event's source under 2503 in
        // onSearchHistoryClick.
        reportMap.put(Integer.toString(2501), encodeUrl(click.text));
        reportMap.put(Integer.toString(2502), 1);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchHistoryClick(SearchStatisticEvent.SearchSourceEvent click) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(2501), encodeUrl(click.text));
        reportMap.put(Integer.toString(2503), click.source);
        ReportManager.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchButtonClick(SearchStatisticEvent.SearchEmptyEvent click) {
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2504), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchOptionClick(SearchStatisticEvent.SearchItemClickEvent click) {
        ReportManager.getInstance().reportWithArgs(2252, Integer.toString(2505), click.clickItem);
    }
}
