package com.baidu.vrbrowser.common.bean.feed;

/**
 * Base class for the feed item types. It holds an id, a FeedType and a lockPosition, all with
 * plain accessors. eType is protected so subclasses can set it directly.
 */
public abstract class FeedItem {
    private int id;
    protected FeedType eType;
    protected int lockPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FeedType geteType() {
        return eType;
    }

    public void seteType(FeedType eType) {
        this.eType = eType;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }
}
