/*
 * Plain holder for one history entry: title and url start as empty strings and type starts null,
 * with an equality check over all three.
 */
package com.baidu.vrbrowser.common.history;

public class HistoryBean {
    public enum HistoryType {
        HISTORY_DEFAULT,
        HISTORY_WEBSITE,
    }

    private String title = "";
    private HistoryType type;
    private String url = "";

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HistoryType getType() {
        return this.type;
    }

    public void setType(HistoryType type) {
        this.type = type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compares title and url with equals and type by identity. hb and its title and url must be
     * non-null or a NullPointerException is thrown, while this object's own title and url may be
     * null and then just compare unequal.
     */
    public boolean isSameAs(HistoryBean hb) {
        if (!hb.getTitle().equals(this.title) || hb.getType() != this.type || !hb.getUrl().equals(this.url)) {
            return false;
        }
        return true;
    }
}
