/*
 * Presents a topic card in a FeedsDialogView: onExposed fills the header (title, description,
 * image) and item list, and click handlers open the topic page, a video or a topic URL. Each
 * action posts a FeedEvent to the default EventBus, with card-level events at position 0 and item
 * events at the item's index plus one. A one-time scroll animation runs on the first show or
 * non-first-load exposure, tracked by introShown.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.net.Uri;
import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.TopicFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsDialogView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicFeedPresenter extends FeedPresenter {
    /**
     * Set once the scroll animation has started and never reset, so each presenter animates at
     * most once.
     */
    private boolean introShown=false;

    @InjectConstructor
    public TopicFeedPresenter(FeedItem bean, Bundle params){
        super(bean, params);
    }

    public void onTopicClick(){
        // Click source 1 marks a click on the card itself; onHeaderClick passes 2.
        openTopicPage(1);
        TopicFeed bean = (TopicFeed) feed;
        FeedEvent.FeedStyleClickEvent event = new FeedEvent.FeedStyleClickEvent(bean.getId(), bean.getResourceId(), 0, bean.getResourceType(),bean.geteType().getType(), bean.getTitle(),getPosition(),bean.getFrom());
        EventBus.getDefault().post(event);
    }

    public void onItemClick(int position, TopicFeed.TopicItem topicItem){
        String url = topicItem.getUrl();
        // A null URL ignores the click entirely, including the report.
        if (url != null) {
            Uri uri = Uri.parse(url);

            ArrayList<Integer> videoIdList = new ArrayList<>();
            // Only URLs whose host is video, compared case-insensitively, collect the ids of every
            // item in the topic, and Integer.parseInt throws on a non-numeric id. E.g. with item
            // ids 12 and 34, clicking the second opens with videoId 34 and videoIdList [12, 34].
            if(uri.getHost()!=null&&uri.getHost().equalsIgnoreCase("video")){
                TopicFeed bean = (TopicFeed) feed;
                for(TopicFeed.TopicItem item:bean.getList()){
                    videoIdList.add(Integer.parseInt(item.getResourceId()));
                }
            }
            // Empty when the host is not video or the topic has no items; the URL then opens as a
            // topic.
            if(!videoIdList.isEmpty()) {
                Bundle params = new Bundle();
                params.putInt("videoId",Integer.parseInt(topicItem.getResourceId()));
                params.putIntegerArrayList("videoIdList", videoIdList);
                ((FeedsDialogView)view).openUrl(topicItem.getUrl(),params);
            }else{
                ((FeedsDialogView)view).openTopic(topicItem.getUrl());
            }

            TopicFeed bean = (TopicFeed) feed;
            // position + 1 makes item positions one-based, leaving 0 for card-level events.
            FeedEvent.FeedStyleClickEvent event = new FeedEvent.FeedStyleClickEvent(bean.getId(), topicItem.getResourceId(), position+1, topicItem.getResourceType(),bean.geteType().getType(), topicItem.getTitle(),getPosition(),bean.getFrom());
            EventBus.getDefault().post(event);
        }
    }

    public void onHeaderClick(){
        TopicFeed bean = (TopicFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(bean.getId()));
        openTopicPage(2);
    }

    /**
     * Only reports the click; no navigation happens here.
     */
    public void onFooterClick(){
        TopicFeed bean = (TopicFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedIdClickEvent(bean.getId()));
    }

    public void reportItemShow(int position, TopicFeed.TopicItem topicItem){
        TopicFeed bean = (TopicFeed) feed;
        FeedEvent.FeedBaseEvent event = new FeedEvent.FeedBaseEvent(bean.getId(), topicItem.getResourceId(),position+1, topicItem.getResourceType(),bean.geteType().getType(), topicItem.getTitle(),getPosition(),bean.getFrom());
        EventBus.getDefault().post(event);
    }

    private void openTopicPage(int fr){
        TopicFeed bean = (TopicFeed) feed;
        Bundle params = new Bundle();
        params.putString("topic_title",bean.getTitle());
        params.putInt("topic_click_from",fr);
        ((FeedsDialogView)view).openUrl(bean.getUrl(),params);
    }

    @Override
    public void onExposed(boolean firstLoad){
        super.onExposed(firstLoad);

        FeedsDialogView dialogView = (FeedsDialogView) view;
        TopicFeed bean = (TopicFeed) feed;
        dialogView.setTopTitle(bean.getTitle());
        dialogView.setTopDescribe(bean.getDesc());
        dialogView.loadTopImage(bean.getThumbnail());
        dialogView.setTopics(bean.getList());
        dialogView.resetLayout();

        if(!firstLoad) {
            // Card-level events here send an empty title, while item events carry the item title.
            FeedEvent.FeedBaseEvent event = new FeedEvent.FeedBaseEvent(bean.getId(), bean.getResourceId(), 0, bean.getResourceType(),bean.geteType().getType(), "",getPosition(),bean.getFrom());
            EventBus.getDefault().post(event);
            showIntroOnce();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        TopicFeed bean = (TopicFeed) feed;
        FeedEvent.FeedBaseEvent event = new FeedEvent.FeedBaseEvent(bean.getId(), bean.getResourceId(),0, bean.getResourceType(),bean.geteType().getType(), "",getPosition(),bean.getFrom());
        EventBus.getDefault().post(event);
        showIntroOnce();
    }

    private void showIntroOnce(){
        if(!introShown){
            introShown=true;
                ((FeedsDialogView)view).startScrollAnimation();
        }
    }

}
