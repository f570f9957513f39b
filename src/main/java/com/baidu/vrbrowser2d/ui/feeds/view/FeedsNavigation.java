package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

/**
 * Navigation.
 */
public interface FeedsNavigation {
    /**
     * Open Feed.
     * @param url
     */
    void navigateTo(final String url);

    /**
     * Open Feed with extras.
     * @param url
     * @param extras
     */
    void navigateToWithExtras(final String url, final Bundle extras);

    /**
     * Refresh.
     */
    void refresh();

    /**
     * Open detail.
     */
    void openDetail(final String feedId);

    /**
     * Open Search.
     */
    void openSearch(final String text);

    /**
     * Go back.
     */
    void goBack();
}
