/*
 * Holds the data for one share: id, a disabled flag, thumbnail URL, title, subtitle and target
 * URL. It implements Parcelable so it can travel inside bundles and intents. writeToParcel and the
 * Parcel constructor must keep the same field order, or values land in the wrong fields.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {

    /**
     * Declared with a raw Creator, so the overrides return Object; they delegate to typed helpers
     * that use the Parcel constructor and build a real ShareBean[] of the requested size.
     */
    public static final Creator<ShareBean> CREATOR =
            new Creator() {
                @Override
                public Object createFromParcel(Parcel in) {
                    return createShareBean(in);
                }

                @Override
                public Object[] newArray(int size) {
                    return newShareBeanArray(size);
                }

                public ShareBean createShareBean(Parcel in) {
                    return new ShareBean(in);
                }

                public ShareBean[] newShareBeanArray(int size) {
                    return new ShareBean[size];
                }
            };
    protected String id;
    protected boolean shareDisabled;
    protected String thumbUrl;
    protected String title;
    protected String subTitle;
    protected String shareUrl;

    /**
     * No-argument constructor, for building an instance through the setters.
     */
    public ShareBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any nonzero byte becomes true.
     */
    protected ShareBean(Parcel in) {
        this.id = in.readString();
        this.shareDisabled = in.readByte() != 0;
        this.thumbUrl = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.shareUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShareDisabled() {
        return shareDisabled;
    }

    public void setShareDisabled(boolean shareDisabled) {
        this.shareDisabled = shareDisabled;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String mShareUrl) {
        shareUrl = mShareUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The boolean is written as a byte: true as 1, false as 0.
        dest.writeByte((byte) (this.shareDisabled ? 1 : 0));
        dest.writeString(this.thumbUrl);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.shareUrl);
    }
}
