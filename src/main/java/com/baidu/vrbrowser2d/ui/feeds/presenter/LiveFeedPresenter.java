/*
 * Presenter for a live feed, with the same click and report pattern as HorizontalFeedPresenter but
 * with the view cast to FeedsDataCallback. Exposure passes the item list to the view when it is
 * non-empty, reports a feed-level event with index 0 when not scrolling, and then scrolls the view
 * to the top. An item click opens the item URL and reports its 1-based index. A topic click opens
 * the feed URL with no extras, and a header click only reports the feed id.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.LiveFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsDataCallback;

import org.greenrobot.eventbus.EventBus;

public class LiveFeedPresenter extends FeedPresenter {
    
    @InjectConstructor
    public LiveFeedPresenter(FeedItem feed, Bundle extras) {
        super(feed, extras);
    }

    /**
     * position is the item's list index and is reported as position + 1.
     */
    public void onItemClick(int position, LiveFeed.LiveFeedItem bean) {
        FeedsDataCallback urlOpener = (FeedsDataCallback) view;
        urlOpener.openUrl(bean.getUrl());
        LiveFeed liveFeedBean = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedStyleClickEvent(liveFeedBean.getId(), bean.getResourceId(),
                position + 1,
                bean.getResourceType(),
                liveFeedBean.geteType().getType(),
                bean.getTitle(),
                getPosition(),
                liveFeedBean.getFrom()));
    }
    
    public void onTopicClick() {
        LiveFeed liveFeedBean = (LiveFeed) feed;
        FeedsDataCallback urlOpener = (FeedsDataCallback) view;
        urlOpener.openUrl(liveFeedBean.getUrl());
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(liveFeedBean.getId()));
    }

    public void onHeaderClick() {
        LiveFeed liveFeedBean = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedIdClickEvent(liveFeedBean.getId()));
    }
    
    public void onItemExposed(int position, LiveFeed.LiveFeedItem bean) {
        LiveFeed liveFeedBean = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(liveFeedBean.getId(), bean.getResourceId(),
                position + 1,
                bean.getResourceType(),
                liveFeedBean.geteType().getType(),
                bean.getTitle(),
                getPosition(),
                liveFeedBean.getFrom()));
    }
    
    @Override
    public void onExposed(boolean onScroll) {
        super.onExposed(onScroll);
        FeedsDataCallback urlOpener = (FeedsDataCallback) view;
        LiveFeed liveFeedBean = (LiveFeed) feed;
        // A null list throws NullPointerException here. An empty list leaves whatever items the
        // view already holds.
        if (liveFeedBean.getList().size() > 0) {
            // 为可见列表传递数据
            urlOpener.setItems(liveFeedBean.getList());
        }
        if (!onScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(liveFeedBean.getId(),
                    liveFeedBean.getResourceId(),
                    0,
                    liveFeedBean.getResourceType(),
                    liveFeedBean.geteType().getType(),
                    "",
                    getPosition(),
                    liveFeedBean.getFrom()));
        }
        ((FeedsDataCallback) view).scrollToTop();
    }
    
    /**
     * Posts the base id-only event, then a feed-level FeedBaseEvent with index 0 and an empty
     * title. Unlike the horizontal presenter, there is no list-size check.
     */
    @Override
    public void onShow() {
        super.onShow();
        LiveFeed liveFeedBean = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(liveFeedBean.getId(),
                liveFeedBean.getResourceId(),
                0,
                liveFeedBean.getResourceType(),
                liveFeedBean.geteType().getType(),
                "",
                getPosition(),
                liveFeedBean.getFrom()));
    }
}
