/*
 * Declares view calls for opening URLs, start and stop, refresh toggling and showing a list.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

public interface UrlOpener {
    void openUrl(String url);
    void openUrlWithExtras(String url, final Bundle extras);
    void onStart();
    void onStop();
    void setRefreshEnabled(Boolean enabled);
    void showList(List videoList);
}
