/*
 * Presents a panorama image card: onExposed fills the PanoramaFeedViewHolder with thumbnail, label
 * and title, then schedules a delayed panorama load on the Handler created with this presenter.
 * The scheduled task asks PanoramaImageManager for the image file, passes the returned path to
 * PanoramaImageLoader for a Bitmap, and shows it with the feed's camera angle. onPause removes the
 * pending task, so a card paused within the delay never starts loading. The remaining lifecycle
 * callbacks forward to view methods, and exposure, display and click reports are posted to the
 * default EventBus.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.appmodel.model.panorama.PanoramaImageManager;
import com.baidu.vrbrowser.common.bean.feed.FeedBean;
import com.baidu.vrbrowser.common.bean.feed.FeedItem;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.holder.PanoramaFeedViewHolder;

import org.greenrobot.eventbus.EventBus;

public class ImageFeedPresenter extends FeedPresenter {
    /**
     * Holds the downloaded path between the download callback and the bitmap request, and
     * scheduleBitmapLoad reuses that path later.
     */
    private PanoramaImageLoader imageLoader = new PanoramaImageLoader();
    private Handler handler = new Handler();
    /**
     * Delay before the panorama load starts; a card paused within this window never starts the
     * download.
     */
    private static final int DELAY_MS = 1000;
    /**
     * One pending task is tracked; both schedule methods overwrite it and onPause cancels
     * whichever is current.
     */
    private Runnable loadTask;
    /**
     * Static counter shared by all instances; each presenter takes the next value (1, 2, 3 ...) in
     * construction order as instanceId, which it passes as the first argument of its
     * PanoramaImageManager.loadImage calls.
     */
    private static int instanceCount=0;
    private final int instanceId=++instanceCount;

    @InjectConstructor
    public ImageFeedPresenter(FeedItem bean, Bundle params){
        super(bean, params);
    }



    @Override
    public void onExposed(boolean firstLoad){
        super.onExposed(firstLoad);

        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        FeedBean feedBean = (FeedBean) feed;
        // Thumbnail, label and title are set at once; the panorama arrives later through
        // showVrImage, only after the delayed load succeeds.
        view.onAttach();
        view.adjustImageSize();
        view.loadThumbnail(feedBean.getThumbnail());
        view.setLabel(feedBean.getLabel());
        view.setTitle(feedBean.getTitle());

        scheduleImageLoad();

        // No exposure report on the first load; onShow posts the same FeedBaseEvent with item
        // position 0.
        if(!firstLoad) {
            FeedEvent.FeedBaseEvent event = new FeedEvent.FeedBaseEvent(feedBean.getId(), feedBean.getResourceId(), 0, feedBean.getResourceType(),feedBean.geteType().getType(), feedBean.getTitle(),getPosition(),feedBean.getFrom());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Starts a download with a null listener, so nothing is shown or reported when it completes.
     */
    private void preloadImage(FeedBean feedBean) {
        PanoramaImageManager imageManager = PanoramaImageManager.getInstance();
        imageManager.loadImage(instanceId,feedBean.getImageUrl(), feedBean.getCameraAngle(), null);
    }

    private void scheduleImageLoad() {
        if(SupplyHelper.isSupplyTypeZero()) { // 此时全景开关关闭则不加载全景海报
            // A missing preference counts as enabled, so the panorama loads unless the switch was
            // turned off; outside supply type zero the switch is not consulted.
            boolean openPanorama = PreferenceHelper.getInstance().getBooleanOrDefault(PreferenceKeys.OPEN_FEED_PANORAMA, true);
            if (!openPanorama) {
                return;
            }
        }
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        FeedBean feedBean = (FeedBean) feed;
        // Only the latest task is kept in loadTask, so any earlier pending schedule is cancelled
        // before it is replaced.
        handler.removeCallbacks(loadTask);
        loadTask = new Runnable() {
            @Override
            public void run() {
                PanoramaImageManager imageManager = PanoramaImageManager.getInstance();
                // The download result arrives through this listener, and the bitmap request is
                // chained only on success.
                imageManager.loadImage(instanceId,feedBean.getImageUrl(), feedBean.getCameraAngle(), new PanoramaImageManager.ImageLoadListener(){

                    @Override
                    public void onSuccess(String path) {
                        imageLoader.setPath(path);
                        imageLoader.requestBitmap(new PanoramaImageLoader.OnImageLoadedListener() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap) {
                                // The style event is posted only after a bitmap is displayed, so a
                                // failed download produces no report.
                                view.showVrImage(bitmap, feedBean.cameraAngle());
                                FeedEvent.FeedStyleEvent event = new FeedEvent.FeedStyleEvent(feedBean.getId(), feedBean.getResourceId(), 0, feedBean.getResourceType(),feedBean.geteType().getType(), feedBean.getTitle(),getPosition(),feedBean.getFrom());
                                EventBus.getDefault().post(event);
                            }
                        });
                    }

                    // Failure leaves the thumbnail in place and reports nothing.
                    @Override
                    public void onFailure() {
                    }
                });
            }
        };
        handler.postDelayed(loadTask, DELAY_MS);
    }

    /**
     * Requests a bitmap again from the path imageLoader already holds, skipping the download,
     * after the same one-second delay.
     */
    private void scheduleBitmapLoad(){
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        FeedBean feedBean = (FeedBean) feed;
        loadTask = new Runnable(){

            @Override
            public void run() {
                imageLoader.requestBitmap(new PanoramaImageLoader.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        view.showVrImage(bitmap, feedBean.cameraAngle());
                    }
                });
            }
        };
        handler.postDelayed(loadTask, DELAY_MS);
    }


    @Override
    public void onPause(){
        // Cancelling before detaching keeps a pending task from starting a load for a detached
        // view.
        handler.removeCallbacks(loadTask);
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.onDetach();
    }

    @Override
    public void onCreate(){
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        FeedBean feedBean = (FeedBean) feed;

        // The feed id travels in the extras under pageExtent; offline, an error is shown instead,
        // and the click event below is posted in both cases.
        if (NetworkUtils.isNetworkConnected()) {
            Bundle extras = new Bundle();
            extras.putInt("pageExtent",feedBean.getId());
            view.navigateToUrl(feedBean.getUrl(),extras);
        } else {
            view.showConnectionError();
        }
        FeedEvent.FeedStyleClickEvent event = new FeedEvent.FeedStyleClickEvent(feedBean.getId(), feedBean.getResourceId(), 0, feedBean.getResourceType(),feedBean.geteType().getType(), feedBean.getTitle(),getPosition(),feedBean.getFrom());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onShow() {
        super.onShow();
        FeedBean bean = (FeedBean) feed;
        FeedEvent.FeedBaseEvent event = new FeedEvent.FeedBaseEvent(bean.getId(), bean.getResourceId(), 0, bean.getResourceType(),bean.geteType().getType(), bean.getTitle(),getPosition(),bean.getFrom());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.activate();
    }

    @Override
    public void onStop() {
        super.onStop();
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refresh resumes the view's content and reset pauses it, while onResume and onStop map to
        // activate and deactivate.
        super.onRefresh();
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.onResume();
    }

    @Override
    public void onReset() {
        super.onReset();
        PanoramaFeedViewHolder view = (PanoramaFeedViewHolder) this.view;
        view.onPause();
    }
}
