/*
 * Declares the link between the video presenter and its views: a Presenter interface with the
 * actions views call, and view interfaces extending BaseView<Presenter> with the callbacks the
 * presenter drives. List requests take three values together: a video type or page mode string, a
 * request tag naming the category, and an integer tag id. In this document, PanoramicTagFragment
 * implements TabView and PanoramicTagBaseFragment implements TagGridView.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public interface VideoContract {
    /**
     * In this document's fragments, requestVideoList serves pull-to-refresh, refreshVideoList the
     * first load and reconnects, and loadMoreVideos the bottom of the grid. scrollToFirstCategory
     * receives the outer tab position being left.
     */
    interface Presenter extends Action {
        void requestVideoList(String videoType, String requestTag, int tagId);

        void loadMoreVideos(String videoType, String requestTag, int tagId);

        void refreshVideoList(String videoType, String requestTag, int tagId);

        void loadVideo(long newVideoId);

        void deleteDownload(long videoId, String url);

        List<String> getTagNames();

        void setVideoTagFragments(List<VideoTagGridFragment> fragments);

        /**
         * Fed the inner tag fragments in tab order, and null when the panoramic page is destroyed.
         */
        void setVrTagFragments(List<PanoramicTagBaseFragment> fragments);

        WeakReference<TagView> getDetailViewRef();

        void loadCachedVideos();

        void loadRecommendList(long newVideoId);

        boolean checkFirstOpenFullVideo();

        PageConfigBean.PageInfo getPageInfo(VideoListConfig.PageType pageType);

        void attachDownloadView(PanoramicView view);

        void attachDetailView(TagView view);

        /**
         * Receives the panoramic and list tab views, and (null, null) when the host fragment is
         * destroyed.
         */
        void attachTabViews(TabView vrTabView, TabView n2DTabView);

        void switchDownloadStorage();

        void markDownloadPaused(final VideoDetailBean videoItem);

        void saveVideoListCache();

        short checkAndStartDownload(VideoDetailBean videoDetailBean);

        /**
         * The three outcomes that checkMemory can report.
         */
        enum EMemoryCheck {
            E_MEMORY_CHECK_OK,
            E_MEMORY_CHECK_CHANGE,
            E_MEMORY_CHECK_NOMEMORY
        }

        boolean prepareDownloadPath(VideoDetailBean videoDetailBean, StringBuilder outPath);

        EMemoryCheck checkMemory(VideoDetailBean videoDetailBean);

        void onDownloadButtonClick(VideoDetailBean videoDetailBean);

        long getFileSize(VideoDetailBean videoDetailBean);

        void shareVideo(VideoDetailBean videoDetailBean);

        boolean refreshConfigIfUpdated();

        boolean checkFirstOpen3DVideo();

        void scrollToFirstCategory(int pos);
    }

    /**
     * Callbacks the presenter uses on a tab-hosting fragment.
     */
    interface TabView extends BaseView<VideoContract.Presenter> {
        void showConnectionError();

        void scrollToFirstTab();
    }

    interface PanoramicView extends BaseView<VideoContract.Presenter> {
        void showVideoList(List videoItems);

        void playVideo(VideoDetailBean detailBean);

        void updateDownloadStatus(int videoId, int status, long fileSize, long downloadedSize);
    }

    interface TagView extends BaseView<VideoContract.Presenter> {
        void showShareDialog(Bundle args);

        void showVideoDetail(VideoDetailBean videoItem);

        void showLoadError(String errorCode);

        void onNetworkUnavailable();

        void showRecommendList(List<VideoDetailBean> videoItems);

        void onMobileNetwork();

        void onNetworkRecovered();
    }

    interface VideoListView extends BaseView<VideoContract.Presenter> {
        void setVideos(List videos);

        void onLoadMoreComplete();

        void onNetworkConnected();

        void onRefreshComplete();
    }

    /**
     * Same callbacks as VideoListView; the panoramic category grids implement this one.
     */
    interface TagGridView extends BaseView<VideoContract.Presenter> {
        void setVideos(List videos);

        void onLoadMoreComplete();

        void onNetworkConnected();

        void onRefreshComplete();
    }

}
