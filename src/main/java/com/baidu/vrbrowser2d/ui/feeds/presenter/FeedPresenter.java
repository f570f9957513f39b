/*
 * Base presenter for one feed entry, built by create(), which picks a subclass from the feed
 * type's ordinal and calls its public (FeedItem, Bundle) constructor by reflection. Callers then
 * attach a view with setView and the entry's list row with setPosition before the lifecycle hooks
 * run. Most base hooks do nothing; onExposed and onShow post a FeedIdOnlyEvent on the default
 * EventBus. Subclasses cast the shared view and feed fields to their own concrete types.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser2d.ui.feeds.view.ItemSelectionListener;

import java.lang.reflect.Constructor;

import org.greenrobot.eventbus.EventBus;

public class FeedPresenter {
    
    // indexed by FeedType ordinal
    private static final Class<?>[] PRESENTER_CLASSES = {
        SingleImageFeedPresenter.class,
        ImageAdsPresenter.class,
        TopicFeedPresenter.class,
        HorizontalFeedPresenter.class,
        LiveFeedPresenter.class,
        ImageFeedPresenter.class
    };

    protected ItemSelectionListener view;
    protected FeedItem feed;
    /**
     * Stays -1 until setPosition is called, and is reported as-is in every event that calls
     * getPosition().
     */
    protected int position = -1;
    
    /**
     * Returns null and prints the stack trace when construction fails: a null feed, an ordinal
     * past the array, a class without a public (FeedItem, Bundle) constructor, or a constructor
     * that throws.
     */
    public static FeedPresenter create(FeedItem feed, Bundle extras) {
        FeedPresenter fv = null;
        try {
            Constructor<?> constructor = PRESENTER_CLASSES[feed.geteType().ordinal()].getConstructor(FeedItem.class, Bundle.class);
            fv = (FeedPresenter) constructor.newInstance(feed, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fv;
    }
    
    /**
     * The base class ignores extras; only subclass constructors can read it.
     */
    protected FeedPresenter(FeedItem feed, Bundle extras) {
        this.feed = feed;
    }
    
    public void setView(ItemSelectionListener view) {
        this.view = view;
    }
    
    public void onCreate() {
        
    }
    
    public ItemSelectionListener getView() {
        return view;
    }

    public FeedType getFeedType() {
        return feed.geteType();
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    public int getPosition() {
        return position;
    }
    
    /**
     * A scroll-driven exposure is not reported.
     */
    public void onExposed(boolean onScroll) {
        if (!onScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedIdOnlyEvent(feed.getId()));
        }
    }
    
    public void onPause() {
        
    }

    public void onHide() {
        
    }

    public void onShow() {
        EventBus.getDefault().post(new FeedEvent.FeedIdOnlyEvent(feed.getId()));
    }
    
    public void onResume() {
        
    }
    
    public void onStop() {
        
    }

    public FeedItem getFeed() {
        return feed;
    }

    public void onRecycle() {
        
    }

    public void onDestroy() {
        
    }

    public void onRefresh() {
        
    }

    public void onReset() {
    }
}
