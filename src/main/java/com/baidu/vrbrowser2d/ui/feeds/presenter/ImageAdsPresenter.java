/*
 * Presenter for a banner of image ads. The constructor copies the BannerFeed's list into
 * visibleAds, and refreshImages pushes thumbnail URLs to a BannerView, starting auto-scroll when
 * ads exist and stopping it otherwise. Lifecycle hooks start and stop auto-scrolling. A click
 * opens the ad's URL or, for an ".apk" URL, shows a download dialog and remembers the ad for a
 * later downloadApk call. Two views are used: the inherited view, cast to ActionListener in
 * onExposed, and view2, set through the BannerView overload of setView. view2 must be set before
 * any exposure, lifecycle or setAds call, or those calls throw NullPointerException.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.feed.BannerFeed;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.common.bean.feed.ImageAdBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser2d.ui.feeds.view.ActionListener;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageAdsPresenter extends FeedPresenter {

    /**
     * Source list from the feed or setAds; visibleAds is a fresh copy of it, built by loadAds, and
     * is what indices in reportAdExposure and onAdClick refer to.
     */
    private List<ImageAdBean> ads;
    private List<ImageAdBean> visibleAds;
    private BannerView view2;
    private ImageAdBean apkAd;

    @InjectConstructor
    public ImageAdsPresenter(FeedItem feed, Bundle config) {
        super(feed, config);
        BannerFeed feed2 = (BannerFeed) feed;
        ads = feed2.getList();
        loadAds();
    }

    /**
     * This is an overload, not an override: it fills view2 and leaves the inherited view field
     * untouched.
     */
    public void setView(BannerView view) {
        this.view2 = view;
    }

    /**
     * index is 0-based into visibleAds and reported 1-based. The trigger flag is sent as 1 for
     * auto-scroll and 2 for a manual swipe.
     */
    public void reportAdExposure(int index, boolean isAutoScroll) {
        ImageAdBean bean = visibleAds.get(index);
        EventBus.getDefault().post(new FeedEvent.FeedShowEvent(bean.getId(),
                bean.getResourceId(),
                index + 1,
                bean.getResourceType(),
                isAutoScroll ? 1 : 2,
                bean.getTitle(),
                getPosition(),
                ((BannerFeed) feed).getFrom()));
    }

    public void onAdClick(int index, boolean isAutoScroll) {
        ImageAdBean ad = visibleAds.get(index);
        String url = ad.getUrl();
        // A null URL opens nothing and posts no click event. An empty URL opens nothing but is
        // still reported.
        if (url != null) {
            Uri uri = Uri.parse(url);
            // URLs with the "heichaapp" scheme open directly, without the ".apk" check.
            if ("heichaapp".equals(uri.getScheme())) {
                view2.openUrl(url);
            } else if (!TextUtils.isEmpty(url)) {
                if (url.endsWith(".apk")) {
                    view2.showDownloadDialog(ad.getTitle());
                    // Kept so that a later downloadApk call fetches this ad's file.
                    apkAd = ad;
                } else {
                    view2.openUrl(ad.getUrl());
                }
            }
            EventBus.getDefault().post(new FeedEvent.FeedClickEvent(ad.getId(),
                    ad.getResourceId(),
                    index + 1,
                    ad.getResourceType(),
                    isAutoScroll ? 1 : 2,
                    ad.getTitle(),
                    getPosition(),
                    ((BannerFeed) feed).getFrom()));
        }
    }

    public void downloadApk() {
        String apkUrl = apkAd.getUrl();
        final String fileName = apkUrl.substring(apkUrl.lastIndexOf('/'));
        String apkPath = AppConstants.APP_DIR_FILE.getAbsolutePath() + fileName;
        RequestManager.getInstance().downloadFile(apkPath, apkAd.getUrl(), new RequestManager.DownloadListener<Void>() {
            @Override
            public void onSuccess3(Void result) {
                AppManager.installApp(fileName);
            }

            @Override
            public void onProgress(long totalLength, long currentLength) {
                // sizes in MB
                long fixedFileSize = totalLength >> 20;
                // Example: 5,242,880 bytes >> 20 gives 5. Sizes under 1 MB shift to 0.
                long fixedDownloadedSize = currentLength >> 20;
                super.onProgress(fixedFileSize, fixedDownloadedSize);
                // The division is done in double, so a total of 0 yields a non-finite percentage
                // instead of throwing.
                Logger2.debug("DownloadAPK", "Progress:" + String.valueOf(1.0 * fixedDownloadedSize / fixedFileSize * 100.0) + "%");
            }
        });
    }

    public void onCleared() {

    }

    @Override
    public void onExposed(boolean onScroll) {
        super.onExposed(onScroll);
        ActionListener listener = (ActionListener) view;
        listener.onAction();
        refreshImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        view2.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        view2.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        view2.stopAutoScroll();
    }

    /**
     * Replaces the source list, rebuilds visibleAds and repaints the banner at once.
     */
    public void setAds(List<ImageAdBean> visibleAds) {
        this.ads = visibleAds;
        loadAds();
        refreshImages();
    }

    public boolean hasAds() {
        return (visibleAds != null) && !visibleAds.isEmpty();
    }

    /**
     * Builds a new list each call, so an earlier visibleAds list is never mutated. A null or empty
     * source leaves it empty.
     */
    private void loadAds() {
        visibleAds = new ArrayList<>();
        if ((this.ads != null) && (!this.ads.isEmpty())) {
            for (ImageAdBean masciteData : this.ads) {
                visibleAds.add(masciteData);
            }
        }
    }

    /**
     * An empty URL list is still sent when there are no ads, so the view replaces any earlier
     * images.
     */
    private void refreshImages() {
        List<String> imageUrls = new ArrayList<>();
        if (hasAds()) {
            for (ImageAdBean ad : visibleAds) {
                imageUrls.add(ad.getThumbnail());
            }
            view2.setImages(imageUrls);
            view2.startAutoScroll();
        } else {
            view2.setImages(imageUrls);
            view2.stopAutoScroll();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        view2.stopAutoScroll();
    }

    @Override
    public void onShow() {
        super.onShow();
        view2.startAutoScroll();
    }
}
