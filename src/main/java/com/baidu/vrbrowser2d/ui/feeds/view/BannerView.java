/*
 * Operations a banner presenter calls on its view; BannerViewPager implements them as an
 * auto-scrolling image carousel.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

public interface BannerView {
    void setImages(List<String> urlList);
    void startAutoScroll();
    void stopAutoScroll();
    void openWebPage(Bundle bundle);
    void openUrl(String url);
    void showDownloadDialog(String url);
}
