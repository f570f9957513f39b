package com.baidu.vrbrowser.common.bean.feed;

/**
 * Pairs each feed kind with a numeric type code and the FeedItem subclass for it. The codes do not
 * follow declaration order; LIVE, for example, is 99, and PANORAMA maps to FeedBean.
 */
public enum FeedType {
    NORMAL(1, NormalFeed.class),
    BANNER(4, BannerFeed.class),
    TOPIC_FEED(3, TopicFeed.class),
    HORIZONTAL_FEED(2, HorizontalFeed.class),
    LIVE(99, LiveFeed.class),
    PANORAMA(5, FeedBean.class)
    ;

    FeedType(int type, Class<? extends FeedItem> clazz) {
        this.type = type;
        this.feedClass = clazz;
    }

    private int type;
    private Class<? extends FeedItem> feedClass;

    public final int getType() {
        return type;
    }

    public Class<? extends FeedItem> getFeedClass() {
        return feedClass;
    }
}
