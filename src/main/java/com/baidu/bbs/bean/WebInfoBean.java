/*
 * Plain holder for the media, split and gyro type strings and an interactable flag, filled by Gson
 * from the JSON that page script passes to onSniffWebInfo.
 */
package com.baidu.bbs.bean;

public class WebInfoBean {
    /**
     * A default Gson instance maps by field name, so JSON keys must read mMediaType, mSplitType,
     * mGyroType and mInteractable; absent keys leave null or false.
     */
    private String mMediaType;
    private String mSplitType;
    private String mGyroType;
    private boolean mInteractable;

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public String getSplitType() {
        return mSplitType;
    }

    public void setSplitType(String splitType) {
        this.mSplitType = splitType;
    }

    public String getGyroType() {
        return mGyroType;
    }

    public void setGyroType(String gyroType) {
        this.mGyroType = gyroType;
    }

    public boolean isMInteractable() {
        return mInteractable;
    }

    public void setMInteractable(boolean interactable) {
        this.mInteractable = interactable;
    }
}
