/*
 * Presenter for a horizontally scrolling list feed, with the view cast to UrlOpener throughout, so
 * a view of another type throws ClassCastException. Exposure hands the item list to the view,
 * enables refresh only when the feed has a non-blank URL, and reports a feed-level event with
 * index 0. Item, topic and header clicks open URLs and post click events, with item indices
 * reported 1-based. The listReported flag makes the list-size check in showMoreIfNeeded run at
 * most once per presenter, whichever of onExposed or onShow reaches it first.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.HorizontalFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.UrlOpener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HorizontalFeedPresenter extends FeedPresenter {
    
    /**
     * Set by the first showMoreIfNeeded call and not cleared anywhere in this class, so later
     * exposures skip the check.
     */
    private boolean listReported = false;
    
    @InjectConstructor
    public HorizontalFeedPresenter(FeedItem feed, Bundle extras) {
        super(feed, extras);
    }
    
    /**
     * position is the item's index inside the horizontal list and is reported as position + 1, so
     * index 0 is sent as 1. getPosition() supplies the feed's own row.
     */
    public void onItemClick(int position, HorizontalFeed.HorizontalFeedItem bean) {
        UrlOpener urlOpener = (UrlOpener) view;
        String url = bean.getUrl();
        urlOpener.openUrl(url);
        HorizontalFeed horizonFeedBean = (HorizontalFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedStyleClickEvent(horizonFeedBean.getId(), bean.getResourceId(),
                position + 1,
                bean.getResourceType(),
                horizonFeedBean.geteType().getType(),
                bean.getTitle(),
                getPosition(),
                horizonFeedBean.getFrom()));
    }
    
    /**
     * Opens the feed's URL with its title under "topic_title", then reports only the feed id.
     */
    public void onTopicClick() {
        HorizontalFeed horizonFeedBean = (HorizontalFeed) feed;
        Bundle extras = new Bundle();
        extras.putString("topic_title", horizonFeedBean.getTitle());
        UrlOpener urlOpener = (UrlOpener) view;
        String url = horizonFeedBean.getUrl();
        urlOpener.openUrlWithExtras(url, extras);
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(horizonFeedBean.getId()));
    }

    public void onHeaderClick() {
        HorizontalFeed horizonFeedBean = (HorizontalFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedIdClickEvent(horizonFeedBean.getId()));
    }
    
    public void onItemExposed(int position, HorizontalFeed.HorizontalFeedItem bean) {
        HorizontalFeed horizonFeedBean = (HorizontalFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(horizonFeedBean.getId(), bean.getResourceId(),
                position + 1,
                bean.getResourceType(),
                horizonFeedBean.geteType().getType(),
                bean.getTitle(),
                getPosition(),
                horizonFeedBean.getFrom()));
    }
    
    @Override
    public void onExposed(boolean onScroll) {
        super.onExposed(onScroll);
        UrlOpener urlOpener = (UrlOpener) view;
        HorizontalFeed horizontalFeedBean = (HorizontalFeed) feed;
        urlOpener.showList(horizontalFeedBean.getList());
        // A null, empty or whitespace-only URL disables refresh.
        if (TextUtil.isNullOrEmptyWithTrim(horizontalFeedBean.getUrl())) {
            urlOpener.setRefreshEnabled(false);
        } else {
            urlOpener.setRefreshEnabled(true);
        }
        // The feed-level report and the one-time list check run only for a non-scroll exposure.
        if (!onScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(horizontalFeedBean.getId(),
                    horizontalFeedBean.getResourceId(),
                    0,
                    horizontalFeedBean.getResourceType(),
                    horizontalFeedBean.geteType().getType(),
                    "",
                    getPosition(),
                    horizontalFeedBean.getFrom()));
            showMoreIfNeeded();
        }
        ((UrlOpener) view).onStart();
    }
    
    @Override
    public void onShow() {
        super.onShow();
        HorizontalFeed horizontalFeedBean = (HorizontalFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(horizontalFeedBean.getId(),
                horizontalFeedBean.getResourceId(),
                0,
                horizontalFeedBean.getResourceType(),
                horizontalFeedBean.geteType().getType(),
                "",
                getPosition(),
                horizontalFeedBean.getFrom()));
        showMoreIfNeeded();
    }
    
    /**
     * Example: a 5-item list makes the view get onStop once. A 4-item or null list does nothing,
     * and because the flag is already set it is never checked again.
     */
    private void showMoreIfNeeded() {
        if (!listReported) {
            listReported = true;
            HorizontalFeed horizontalFeedBean = (HorizontalFeed) feed;
            List<HorizontalFeed.HorizontalFeedItem> list = horizontalFeedBean.getList();
            if (list != null && list.size() > 4) {
                ((UrlOpener)view).onStop();
            }
        }
    }

}
