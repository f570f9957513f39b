/*
 * Holds one welcome-page item: a media type plus a resource id and a URL, filled through the
 * constructor or the setters. Nothing here checks which of the two fields a given type uses.
 */
package com.baidu.vrbrowser.appmodel.model.imageloader;

public class WelcomePageCell {
    public enum WelcomePageType {
        kTypeNormalImage,
        kTypeGIFImage,
        kTypePanoramicImage,
        kTypeNormalVideo,
        kTypePanoramicVideo,
    }

    private WelcomePageType type;
    private int resId;
    private String url;

    /**
     * Leaves type and url null and resId zero until the setters run.
     */
    public WelcomePageCell() {}

    public WelcomePageCell(WelcomePageType type, int resId, String url) {
        this.type = type;
        this.resId = resId;
        this.url = url;
    }

    public void setType(WelcomePageType type) {
        this.type = type;
    }

    public WelcomePageType getType() {
        return this.type;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return this.resId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
