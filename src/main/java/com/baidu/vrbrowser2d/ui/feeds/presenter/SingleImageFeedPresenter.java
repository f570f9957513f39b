/*
 * Presenter for a single-image feed, with the view cast to FeedsNavigation. Exposure sizes the
 * image area, loads the thumbnail, sets label and title, and reports a non-scroll exposure
 * including the title. onCreate, a no-op in the base class, here acts as the open action: it shows
 * a connection error when offline and otherwise opens the feed URL with the feed id under
 * "pageExtent". A click event is posted in both branches. onShow posts the base id-only event and
 * a FeedBaseEvent.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.NormalFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsNavigation;

import org.greenrobot.eventbus.EventBus;

public class SingleImageFeedPresenter extends FeedPresenter {
    
    @InjectConstructor
    public SingleImageFeedPresenter(FeedItem feed, Bundle extras) {
        super(feed, extras);
    }

    @Override
    public void onExposed(boolean onScroll) {
        // The base call posts the id-only event first, and only for a non-scroll exposure.
        super.onExposed(onScroll);
        FeedsNavigation urlOpener = (FeedsNavigation) view;
        NormalFeed singleImageFeedBean = (NormalFeed)feed;
        urlOpener.adjustImageHeight();
        urlOpener.loadThumbnail(singleImageFeedBean.getThumbnail());
        urlOpener.setLabel(singleImageFeedBean.getLabel());
        urlOpener.setTitle(singleImageFeedBean.getTitle());
        if (!onScroll) {
            EventBus.getDefault().post(
                    new FeedEvent.FeedBaseEvent(singleImageFeedBean.getId(),
                            singleImageFeedBean.getResourceId(),
                            0,
                            singleImageFeedBean.getResourceType(),
                            singleImageFeedBean.geteType().getType(),
                            singleImageFeedBean.getTitle(),
                            getPosition(),
                            singleImageFeedBean.getFrom()));
        }
    }

    @Override
    public void onCreate() {
        FeedsNavigation urlOpener = (FeedsNavigation) view;
        NormalFeed singleImageFeedBean = (NormalFeed)feed;
        // The click event below is posted whether or not the URL was opened.
        if (!NetworkUtils.isNetworkConnected()) {
            urlOpener.showConnectionError();
        } else {
            Bundle extras = new Bundle();
            // The feed id travels to the opened page under the "pageExtent" key.
            extras.putInt("pageExtent", singleImageFeedBean.getId());
            urlOpener.openUrlWithExtras(singleImageFeedBean.getUrl(), extras);
        }
        EventBus.getDefault().post(new FeedEvent.FeedStyleClickEvent(singleImageFeedBean.getId(), singleImageFeedBean.getResourceId(),
                0,
                singleImageFeedBean.getResourceType(),
                singleImageFeedBean.geteType().getType(),
                singleImageFeedBean.getTitle(),
                getPosition(),
                singleImageFeedBean.getFrom()));
    }
    
    /**
     * Reports the same FeedBaseEvent as a non-scroll exposure, after the base id-only event.
     */
    @Override
    public void onShow() {
        super.onShow();
        NormalFeed singleImageFeedBean = (NormalFeed)feed;
        EventBus.getDefault().post(
                new FeedEvent.FeedBaseEvent(singleImageFeedBean.getId(),
                        singleImageFeedBean.getResourceId(),
                        0,
                        singleImageFeedBean.getResourceType(),
                        singleImageFeedBean.geteType().getType(),
                        singleImageFeedBean.getTitle(),
                        getPosition(),
                        singleImageFeedBean.getFrom()));
    }
}
