/*
 * Acts as the single presenter for the video screens. It loads video lists, detail data and
 * recommendations through the online resource manager into per-category holders, and drives
 * downloads by turning button clicks and download-manager callbacks into status codes stored in
 * the download database and shown on the download view. Views and fragments are held only through
 * weak references, and each use first checks that the reference is still set. The category holders
 * must be built by initListHolders, through attachTabViews, before setPageData or getPageDataList
 * index into them. Status codes run 1 while progress arrives, 2 when complete, 3 paused, 4 when
 * the five-task limit is hit, and 5 after a non-network error.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.PageConfigBean.PageInfo;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.TSDownloadManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.VideoInfo;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.common.videolist.VideoListConfig.PageType;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton presenter that is also the download manager's listener, so one instance receives every
 * download callback and every network event for the process lifetime.
 */
public class VideoPresenter implements TSDownloadManager.DownloadListener, VideoContract.Presenter {

    private static final String TAG = "VideoPresenter";

    /**
     * Number of items requested per page. It is used for both the first page and each load-more
     * request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Tab head id of the panoramic tab in scrollToFirstCategory. Tab head id 1 selects the video
     * tab.
     */
    private static final int PANORAMIC_TAB_ID = 0;

    /**
     * Weak, so the long-lived singleton does not keep a destroyed screen alive. Every use checks
     * both the field and get() for null.
     */
    private WeakReference<VideoContract.TagView> detailView;
    private WeakReference<VideoContract.PanoramicView> downloadView;

    /**
     * One entry per VR category, indexed by tagId, in the order passed to setVrTagFragments. Stays
     * null until that call and becomes null again when it is passed null.
     */
    private List<WeakReference<PanoramicTagBaseFragment>> vrTagFragments;

    /**
     * One entry per 3D category, indexed by tagId, with the same lifecycle as vrTagFragments.
     */
    private List<WeakReference<VideoTagGridFragment>> videoTagFragments;

    private WeakReference<VideoContract.TabView> panoramicTagView;
    private WeakReference<VideoContract.TabView> videoTagView;

    /**
     * Start times indexed by request number, paired with requestDurations to log response times
     * for requestTagDataWithRetry.
     */
    private List<Long> requestStartTimes = new ArrayList<Long>();
    private List<Long> requestDurations = new ArrayList<Long>();

    /**
     * Request number of the refresh in flight. requestVideoList resets it to 0.
     */
    private int requestCount = 0;

    /**
     * Per-category item lists for VR and 3D pages, indexed by tagId. The inner lists are kept and
     * only their contents change, so a list reference handed out earlier sees later data.
     */
    private final List<List<VideoDetailBean>> vrPageData = new ArrayList<>();
    private final List<List<VideoDetailBean>> pageData3D = new ArrayList<>();

    /**
     * Lazily created without synchronization. The constructor runs on the first getInstance call
     * and registers this object with EventBus and the download manager.
     */
    private static VideoPresenter instance = null;
    public static VideoPresenter getInstance() {
        if (instance == null) {
            instance = new VideoPresenter();
        }
        return instance;
    }
    /**
     * Registration here is what routes NetworkChangedEvent to onNetworkChanged and download
     * progress, completion, pause and error callbacks to this presenter.
     */
    private VideoPresenter() {
        EventBus.getDefault().register(this);
        CommonModelEntry.getInstance().getTsDownloadManager().setListener(this);
    }

    /**
     * Appends one empty holder per category of each page type. A count of -1, meaning no page info
     * or no category names, adds nothing. Holders are appended, not replaced, so the lists grow on
     * each call. Example: 4 VR categories and 3 3D categories give vrPageData entries 0..3 and
     * pageData3D entries 0..2.
     */
    public void initListHolders() {
        int sizeVR = getCategoryCountForType(VideoListConfig.PageType.kVRPage);
        if (sizeVR != -1) {
            for (int i = 0; i < sizeVR; i++) {
                final List<VideoDetailBean> listData = new ArrayList<>();
                vrPageData.add(listData);
            }
        }

        int size3D = getCategoryCountForType(VideoListConfig.PageType.k3DPage);
        if (size3D != -1) {
            for (int i = 0; i < size3D; i++) {
                final List<VideoDetailBean> listData = new ArrayList<>();
                pageData3D.add(listData);
            }
        }
    }

    /**
     * Looks up page info by page name and returns its category count, or -1 when the page or its
     * category list is missing. refreshVideoList uses -1 to reject every tagId.
     */
    private int getCategoryCount(final String pageName) {
        int size = -1;
        final PageInfo pageNameBean = CommonModelEntry.getInstance().getVideoListConfig().getPageInfoByName(pageName);
        if ((pageNameBean != null) && (pageNameBean.categoryNames != null)) {
            size = pageNameBean.categoryNames.size();
        }
        return size;
    }

    /**
     * Same count as getCategoryCount, looked up by page type. setPageData and appendPageData use
     * it to bound tagId before indexing the holders.
     */
    private int getCategoryCountForType(final PageType pageType) {
        int size = -1;
        final PageInfo pageNameBean = CommonModelEntry.getInstance().getVideoListConfig().getPageInfo(pageType);
        if ((pageNameBean != null) && (pageNameBean.categoryNames != null)) {
            size = pageNameBean.categoryNames.size();
        }
        return size;
    }

    @Override
    public void perform() {
    }

    @Override
    public void saveVideoListCache() {
        CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceManager.CacheType.kVideoList, OnlineResourceManager.SaveSource.kDefault);
    }

    @Override
    public boolean refreshConfigIfUpdated() {
        return CommonModelEntry.getInstance().getVideoListConfig().refreshIfUpdated();
    }

    @Override
    public List<String> getTagNames() {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageNames();
    }

    @Override
    public PageInfo getPageInfo(PageType pageType) {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageInfo(pageType);
    }

    /**
     * A page is VR or 3D only through the config's page type for that name. An unknown name
     * matches neither, and the list methods then skip the page.
     */
    public boolean isVRPage(final String pageName) {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageType(pageName)
                == VideoListConfig.PageType.kVRPage;
    }

    public boolean is3DPage(final String pageName) {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageType(pageName)
                == VideoListConfig.PageType.k3DPage;
    }

    /**
     * Holders are built only when both tab views are given. The weak references are replaced even
     * when either view is null.
     */
    @Override
    public void attachTabViews(VideoContract.TabView videoPanoramicTagView, VideoContract.TabView videoVideoTagView) {
        if (videoPanoramicTagView != null && videoVideoTagView != null) {
            initListHolders();
        }

        panoramicTagView = new WeakReference<>(videoPanoramicTagView);
        videoTagView = new WeakReference<>(videoVideoTagView);
    }

    /**
     * Tab head id 0 scrolls the panoramic tab and 1 scrolls the video tab. Any other id does
     * nothing.
     */
    @Override
    public void scrollToFirstCategory(int tabHeadId) {
        switch (tabHeadId) {
            case PANORAMIC_TAB_ID:
                if (panoramicTagView != null &&
                        panoramicTagView.get() != null) {
                    panoramicTagView.get().scrollToFirstTab();
                }
                break;
            case 1:
                if (videoTagView != null &&
                        videoTagView.get() != null) {
                    videoTagView.get().scrollToFirstTab();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public WeakReference<VideoContract.TagView> getDetailViewRef() {
        return detailView;
    }

    @Override
    public void attachDetailView(VideoContract.TagView view) {
        detailView = new WeakReference<>(view);
    }

    @Override
    public void attachDownloadView(VideoContract.PanoramicView view) {
        downloadView = new WeakReference<>(view);
    }

    /**
     * The item is loaded by an id narrowed from long to int. The result goes to the detail view,
     * and a view that has gone away drops the result or error silently.
     */
    @Override
    public void loadVideo(long pos) {
        Logger2.debug(TAG, "setupVideoDetailData");

        CommonModelEntry.getInstance().getOnlineResourceManager().loadItem((int)pos, new OnlineResourceManager.DataCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(VideoDetailBean response) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().showVideoDetail(response);
                }
            }

            @Override
            public void onError(String error) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().showLoadError(error);
                }
            }
        });
    }

    /**
     * Only success is handled here. Recommendations for the category go to the detail view if it
     * is still attached.
     */
    @Override
    public void loadRecommendList(long pos) {
        Logger2.debug(TAG, "setupVideoDetailData");

        CommonModelEntry.getInstance().getOnlineResourceManager().loadCategory((int)pos, new OnlineResourceManager.ListCallback<VideoDetailBean>() {

            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().showRecommendList(response);
                }

            }
        });
    }

    /**
     * Returns the stored status. Zero, the value queryDownloadStatus also gives when the database
     * instance is null, starts a new download. Any other status is returned without starting
     * anything, for example 1 for a download already running or 2 for one already finished.
     */
    @Override
    public short checkAndStartDownload(VideoDetailBean detailBean) {
        int id = detailBean.getId();
        short nRes = queryDownloadStatus(id);
        if (nRes != 0) {
            Logger2.debug(TAG, "Video id " + Integer.toString(id) + " has been downloaded!");
        } else {
            CommonModelEntry.getInstance().getTsDownloadManager().startDownload(detailBean);
        }
        return  nRes;
    }

    /**
     * fullSavePath is an output parameter filled by resolveDownloadPath. The save directory and
     * URL it also fills are discarded. The result is true only when the stored status is 2 and the
     * file exists at that path. For any other status, fullSavePath is left as passed.
     */
    @Override
    public boolean prepareDownloadPath(VideoDetailBean detailBean, StringBuilder fullSavePath)
    {
        boolean result = false;

        if (isDownloadCompleted(detailBean.getId())) {
            StringBuilder downloadUrl = new StringBuilder();
            StringBuilder saveDir = new StringBuilder();
            // Resolves the paths the download manager uses for this bean, so the existence check
            // below looks where the download wrote the file.
            CommonModelEntry.getInstance().getTsDownloadManager().resolveDownloadPath(detailBean, saveDir, fullSavePath, downloadUrl, false);
            if (FileHelper.isFileExist(fullSavePath.toString())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reads every stored download, demotes stale running or queued entries to paused, then reads
     * again, so the view shows the corrected statuses and not the first snapshot.
     */
    @Override
    public void loadCachedVideos() {
        Logger2.debug(TAG, "setupVideoCachedData for VideoCachedActivity");

        List<VideoInfo> cachedVideos = DownloadDbManager.getInstance().getAllVideoInfos();

        for (int i = 0; i < cachedVideos.size(); i++) {
            final String log = String.format("[status debugging time 1]position %d initial status is %d", i, cachedVideos.get(i).getStatus());
            Logger2.debug(TAG, log);
        }

        // Must run before the second read. Otherwise records left at status 1 or 4 by a previous
        // process, with no live task behind them, would be shown as still downloading.
        resumeCachedDownloads(cachedVideos);

        cachedVideos = DownloadDbManager.getInstance().getAllVideoInfos();

        for (int i = 0; i < cachedVideos.size(); i++) {
            final String log = String.format("[status debugging  time 2]position %d initial status is %d", i, cachedVideos.get(i).getStatus());
            Logger2.debug(TAG, log);
        }

        if (downloadView != null &&
                downloadView.get() != null) {
            downloadView.get().showVideoList(cachedVideos);
        }
    }

    /**
     * Pauses the task and stores status 3 with the size downloaded so far.
     */
    public void pauseDownload(VideoDetailBean detailBean) {
        CommonModelEntry.getInstance().getTsDownloadManager().pause(detailBean.getId());
        //update database status
        long downloadSize = DownloadDbManager.getInstance().getVideoDownloadedSize(detailBean.getId());
        Gson gson = new Gson();
        DownloadDbManager.getInstance().updateVideoInfo(detailBean.getId(), (short) 3, (int)downloadSize, gson.toJson(detailBean), true);
    }

    /**
     * Resumes the task, then stores status 3 with the size downloaded so far.
     * onDownloadButtonClick overwrites that status right after with the value it chose.
     */
    public void resumeDownload(VideoDetailBean detailBean) {
        CommonModelEntry.getInstance().getTsDownloadManager().resume(detailBean.getId());
        if (isDownloadLimitReached()) {
        }
        Gson gson = new Gson();
        long downloadSize = DownloadDbManager.getInstance().getVideoDownloadedSize(detailBean.getId());
        DownloadDbManager.getInstance().updateVideoInfo(detailBean.getId(), (short) 3, (int)downloadSize, gson.toJson(detailBean), true);
    }

    /**
     * True when five or more tasks are downloading. For example, a count of 5 gives true, so a new
     * or resumed item is shown and stored as 4; a count of 4 gives false, so it gets 1.
     */
    public boolean isDownloadLimitReached() {
        boolean bRes = false;
        int downloadingTskCnt = TSDownloadManager.getInstance().getDownloadingCount();
        String formatLog = String.format("[status debugging]current file downloading task count is %d",downloadingTskCnt);
        Logger2.debug(TAG, formatLog);
        if (downloadingTskCnt >= 5) {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Reads the stored status first and chooses the next one from it. The view is updated per
     * case, and one database write at the end stores the chosen status with the size read before
     * the switch.
     */
    @Override
    public void onDownloadButtonClick(VideoDetailBean detailBean)
    {
        Gson gson = new Gson();

        int currentStatus = DownloadDbManager.getInstance().getVideoStatus(detailBean.getId());
        // Status 3 with no live task, such as after a restart, needs a task created before
        // resumeDownload can resume it.
        if (!CommonModelEntry.getInstance().getTsDownloadManager().isTaskExists(detailBean.getId())) {
            if (currentStatus == 3) {
                CommonModelEntry.getInstance().getTsDownloadManager().startDownload(detailBean);
            }
        }

        long fileSize = getFileSize(detailBean);
        long downloadedSize = DownloadDbManager.getInstance().getVideoDownloadedSize(detailBean.getId());

        // Stays 0 for status 0 and for any status the switch does not list.
        short newBtnStatus =  0;
        switch (currentStatus) {
            case 0:
            {
                Logger2.debug(TAG, "current video download status is AppConst.VIDEOSTATUS_DEFAULT");

                newBtnStatus = 0;
            }
            break;
            // Running (1) or queued (4): pause and show 3 with the sizes read above.
            case 1:
            {
                pauseDownload(detailBean);
                newBtnStatus = 3;
                if (downloadView != null &&
                        downloadView.get() != null) {
                    downloadView.get().updateDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }

            }
            break;
            case 2:
            {
                if (downloadView != null &&
                        downloadView.get() != null) {
                    downloadView.get().playVideo(detailBean);
                }

                newBtnStatus = 2;
            }
            break;
            // Paused: the view is updated before resumeDownload runs. Example: with 5 tasks
            // downloading the button shows 4, otherwise 1, and the final write stores that same
            // value.
            case 3:
            {
                if (isDownloadLimitReached()) {
                    newBtnStatus = 4;
                } else {
                    newBtnStatus = 1;
                }
                if (downloadView != null &&
                        downloadView.get() != null) {
                    downloadView.get().updateDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }
                resumeDownload(detailBean);
            }
            break;
            case 4:
            {
                pauseDownload(detailBean);
                newBtnStatus = 3;
                if (downloadView != null &&
                        downloadView.get() != null) {
                    downloadView.get().updateDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }
            }
            break;
            // Error status: a fresh task is started and the view shows 0 bytes. The final write
            // still stores the size read from the database before the switch.
            case 5:
            {
                Logger2.debug(TAG, "[Test] current status is VIDEOSTATUS_ERROR, add new download task");
                CommonModelEntry.getInstance().getTsDownloadManager().startDownload(detailBean);
                newBtnStatus = 1;
                if (downloadView != null &&
                        downloadView.get() != null) {
                    downloadView.get().updateDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, 0L);
                }
            }
            break;
            default:
                break;

        }

        // Persists whatever the switch chose. Any status outside 0..5 falls through with
        // newBtnStatus still 0, so the record is rewritten as 0. This write also replaces the 3
        // that resumeDownload stores in case 3.
        DownloadDbManager.getInstance().updateVideoInfo(detailBean.getId(), newBtnStatus, (int) downloadedSize, gson.toJson(detailBean), true);
    }

    /**
     * Stores status 3 (paused, the status pauseDownload writes) with zero bytes downloaded for
     * this video.
     */
    @Override
    public void markDownloadPaused(VideoDetailBean detailBean) {
        Gson gson = new Gson();
        DownloadDbManager.getInstance().updateVideoInfo(detailBean.getId(), (short) 3, 0L, gson.toJson(detailBean), true);
    }

    /**
     * Returns true only while the stored flag is 0, and sets it to 1 in the same call. So only the
     * first call after the flag is cleared gets true.
     */
    @Override
    public boolean checkFirstOpenFullVideo() {
        boolean retval = true;

        int res = PreferenceHelper.getInstance().getInt(PreferenceKeys.FIRST_OPEN_FULL_VIDEO);
        if (res != 0) {
            retval = false;
        } else {
            PreferenceHelper.getInstance().putInt(PreferenceKeys.FIRST_OPEN_FULL_VIDEO, 1);
        }
        return retval;
    }

    /**
     * Does nothing when the share link is empty. Otherwise it builds a ShareBean and a report map
     * and passes both in a Bundle to the detail view's share dialog.
     */
    @Override
    public void shareVideo(VideoDetailBean data) {
        if (!TextUtils.isEmpty(data.getShareLink())) {
            HashMap<String, Object> reportData = new HashMap<>();
            // Report keys are numeric ids converted to strings. The values are an int and the
            // share link and text.
            reportData.put(Integer.toString(1605), 2);
            reportData.put(Integer.toString(1607), data.getShareLink());
            reportData.put(Integer.toString(1), data.getShareText());

            ShareBean shareBean = new ShareBean();
            shareBean.setId("" + data.getId());
            shareBean.setTitle(data.getShareText());
            shareBean.setSubTitle(data.getFullDesc());
            // Takes the first small thumbnail, so the bean must have at least one.
            shareBean.setThumbUrl(data.getSmallThumbnails().get(0));
            shareBean.setShareUrl(data.getShareLink());

            Bundle args = new Bundle();
            args.putParcelable("shareBean", shareBean);
            args.putSerializable("report", reportData);
            if (detailView != null &&
                    detailView.get() != null) {
                detailView.get().showShareDialog(args);
            }
        }
    }

    /**
     * Same one-shot flag as checkFirstOpenFullVideo, under a separate key.
     */
    @Override
    public boolean checkFirstOpen3DVideo() {
        boolean retval = true;
        int res = PreferenceHelper.getInstance().getInt(PreferenceKeys.FIRST_OPEN_3D_VIDEO);
        if (res != 0) {
            retval = false;
        } else {
            PreferenceHelper.getInstance().putInt(PreferenceKeys.FIRST_OPEN_3D_VIDEO, 1);
        }
        return retval;
    }

    /**
     * Returns 0 when the database instance is null, which callers read the same as a video with
     * default status.
     */
    private short queryDownloadStatus(int id) {
        short nRes = 0;

        DownloadDbManager dbHelper = DownloadDbManager.getInstance();
        if (dbHelper == null) {
            Logger2.debug(TAG, "dbHelper is null in IsVideoInDownloadTask");
        } else {
            nRes = dbHelper.getVideoStatus(id);
        }
        return nRes;
    }

    /**
     * True only for status 2, the status onComplete stores. A null database instance gives false.
     */
    private boolean isDownloadCompleted(int id) {
        boolean bRes = false;

        DownloadDbManager dbHelper = DownloadDbManager.getInstance();
        if (dbHelper == null) {
            Logger2.debug(TAG, "dbHelper is null in IsVideoInDownloadTask");
        } else {
            short nRes = dbHelper.getVideoStatus(id);
            if (nRes == 2) {
                bRes = true;
            }
        }
        return bRes;
    }

    /**
     * Called by the download manager when a task is created. The new record starts at 1, or at 4
     * when the limit check already counts five or more tasks, and stores ftType, which getFileSize
     * later reads back to pick a format's size.
     */
    @Override
    public void onDownloadAdded(VideoDetailBean detailBean, short ftType)
    {
        DownloadDbManager dbHelper = DownloadDbManager.getInstance();
        if (dbHelper == null) {
            Logger2.debug(TAG, "dbHelper is null in addOneDownloadItemInDB");
        } else {
            Gson gson = new Gson();
            int itemStatus = 1;

            if (isDownloadLimitReached() == true) {
                itemStatus = 4;
            }
            Logger2.debug(TAG, "[status debugging] add one item, status is " + Integer.toString(itemStatus));
            dbHelper.saveVideoInfoWithType(detailBean.getId(), (short)itemStatus, ftType, gson.toJson(detailBean), false);
        }
    }

    /**
     * pos is used as the video id for the record, the file name and the task. The record is
     * deleted first, then the file, then the download task and the network request for url are
     * cancelled.
     */
    @Override
    public void deleteDownload(long pos, String url) {
        DownloadDbManager dbHelper = DownloadDbManager.getInstance();
        if (dbHelper == null) {
            Logger2.debug(TAG, "dbHelper is null in deleteOneDbItem");
        } else {
            dbHelper.deleteVideoInfo(pos, true);
            FileHelper.deleteTypedFile(0, Integer.toString((int)pos));
            CommonModelEntry.getInstance().getTsDownloadManager().cancel((int) pos);

            RequestManager.getInstance().cancelDownloadTask(url);
        }
    }

    /**
     * Any record at status 1 or 4 whose video has no live task is rewritten to 3, keeping its
     * downloaded size. Records whose stored JSON does not parse to a bean are skipped.
     */
    private void resumeCachedDownloads(List<VideoInfo> cachedDatas) {
        for (int i = 0; i < cachedDatas.size(); i++) {
            int status = cachedDatas.get(i).getStatus();
            if (status == 1 || status == 4) {
                Gson gson = new Gson();
                VideoDetailBean detailBean = gson.fromJson(cachedDatas.get(i).getJson(), VideoDetailBean.class);
                if (detailBean != null) {
                    if (!CommonModelEntry.getInstance().getTsDownloadManager().isTaskExists(detailBean.getId())) {
                        // The record's own id is used for the size lookup and the update, while
                        // the task check uses the id inside the stored JSON.
                        long pos = cachedDatas.get(i).getId();
                        long downloadSize = DownloadDbManager.getInstance().getVideoDownloadedSize(pos);
                        DownloadDbManager.getInstance().updateVideoInfo(pos, (short) 3, (int)downloadSize, gson.toJson(detailBean), true);
                    }
                }
            }
        }
    }

    /**
     * An error message containing "NetworkError" becomes paused (3) and keeps the bytes already
     * downloaded. Any other message becomes 5. The view is told first, with the old size in both
     * cases.
     */
    @Override
    public void onError(VideoDetailBean videoDetailBean, String error)
    {
        long fileSize = getFileSize(videoDetailBean);
        long downloadSize = DownloadDbManager.getInstance().getVideoDownloadedSize(videoDetailBean.getId());
        short newStatus;

        if (error.contains("NetworkError")) {
            newStatus = 3;
        } else {
            newStatus = 5;
        }

        Logger2.debug(TAG, String.format("onDownloadError new download status is %d", newStatus));
        if (downloadView != null &&
                downloadView.get() != null) {
            downloadView.get().updateDownloadStatus(videoDetailBean.getId(), newStatus, fileSize, downloadSize);
        }
        // For status 5 the partial file is deleted and the stored size set to 0, so a retry from
        // case 5 of onDownloadButtonClick starts from nothing.
        if (newStatus == 5) {
            FileHelper.deleteTypedFile(0, Integer.toString(videoDetailBean.getId()));
            downloadSize = 0;
        }

        // the item may already have been removed from the database
        boolean hasItem = DownloadDbManager.getInstance().hasVideoInfo(videoDetailBean.getId());
        if (hasItem) {
            Gson gson = new Gson();
            // Written only if the record still exists, so a download deleted while its task failed
            // is not recreated.
            DownloadDbManager.getInstance().updateVideoInfo(videoDetailBean.getId(), newStatus, (int) downloadSize, gson.toJson(videoDetailBean), true);
        }

    }

    /**
     * Each progress report marks the item running (1) and stores the downloaded size reported by
     * the manager, both on the view and in the database.
     */
    @Override
    public void onDownloadedSize(VideoDetailBean videoDetailBean, long downloadedSize)
    {
        long fileSize = getFileSize(videoDetailBean);

        if (downloadView != null &&
                downloadView.get() != null) {
            downloadView.get().updateDownloadStatus(videoDetailBean.getId(), 1, fileSize, downloadedSize);
        }

        Gson gson = new Gson();
        DownloadDbManager.getInstance().updateVideoInfo(videoDetailBean.getId(), (short) 1, downloadedSize, gson.toJson(videoDetailBean), true);
    }

    /**
     * Stores status 2 with the downloaded size equal to the file size, so the view shows a full
     * bar. That is 0 if getFileSize finds no matching format.
     */
    @Override
    public void onComplete(VideoDetailBean videoDetailBean)
    {
        long fileSize = getFileSize(videoDetailBean);

        Gson gson = new Gson();
        DownloadDbManager.getInstance().updateVideoInfo(videoDetailBean.getId(), (short) 2, fileSize, gson.toJson(videoDetailBean), true);
        if (downloadView != null &&
                downloadView.get() != null) {
            downloadView.get().updateDownloadStatus(videoDetailBean.getId(), 2, fileSize, fileSize);
        }
    }

    /**
     * The size is read back from the database, so it is the last size onDownloadedSize stored, not
     * a value from the manager.
     */
    @Override
    public void onPaused(VideoDetailBean videoDetailBean)
    {
        long fileSize = getFileSize(videoDetailBean);
        long downloadSize = DownloadDbManager.getInstance().getVideoDownloadedSize(videoDetailBean.getId());
        Gson gson = new Gson();
        DownloadDbManager.getInstance().updateVideoInfo(videoDetailBean.getId(), (short) 3, (int)downloadSize, gson.toJson(videoDetailBean), true);
        if (downloadView != null &&
                downloadView.get() != null) {
            downloadView.get().updateDownloadStatus(videoDetailBean.getId(), 3, fileSize, downloadSize);
        }
    }

    @Override
    public void onProgress(VideoDetailBean videoDetailBean)
    {

    }

    /**
     * POSTING mode runs this on whatever thread posted the event. On connection, every live
     * fragment is told first, then the detail view gets recovered on Wi-Fi or a mobile-network
     * notice on mobile.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkChanged(NetworkChangedEvent connectivityChangedEvent) {
        if (NetworkUtils.isNetworkConnected()) {
            if (vrTagFragments != null) {
                for (WeakReference<PanoramicTagBaseFragment> weakObj : vrTagFragments) {
                    if (weakObj != null &&
                            weakObj.get() != null) {
                        weakObj.get().onNetworkConnected();
                    }
                }
            }

            if (videoTagFragments != null) {
                for (WeakReference<VideoTagGridFragment> weakObj : videoTagFragments) {
                    if (weakObj != null &&
                            weakObj.get() != null) {
                        weakObj.get().onNetworkConnected();
                    }
                }
            }

            if (NetworkUtils.isWifi()) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().onNetworkRecovered();
                }
            } else if (NetworkUtils.isMobile()) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().onMobileNetwork();
                }
            }
        } else {
            // Repeats the outer check, so the unavailable notice is what the detail view gets when
            // there is no connection.
            if (!NetworkUtils.isNetworkConnected()) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().onNetworkUnavailable();
                }
            } else if (!NetworkUtils.isWifi()) {
                if (detailView != null &&
                        detailView.get() != null) {
                    detailView.get().onMobileNetwork();
                }

            }
        }
    }

    /*
     * Function: getFileSize
     * Description: this function use for get movie file size with different format
     */
    @Override
    public long getFileSize(VideoDetailBean videoDetailBean)
    {
        // Returns 0 when the bean has no formats, when no format matches, or when the stored
        // format type is not 0, 1 or 2.
        long fileSize = 0;

        // A null format list leaves the size at 0 without reading the database.
        List<VideoDetailBean.MovieFormatBean> ftBeanList = videoDetailBean.getFt();
        if (ftBeanList != null) {
            int id = videoDetailBean.getId();
            int ftType = DownloadDbManager.getInstance().getVideoFtType(id);

            // The format type comes from the record saved in onDownloadAdded. Worked example with
            // formats [LOW "100", HIGH "300"]: type 0 gives 300, type 1 gives 300, type 2 gives
            // 100. With a single format, type 0 takes its size whatever its type.
            switch (ftType) {
                case 0 :
                {
                    if (ftBeanList.size() == 1) {
                        VideoDetailBean.MovieFormatBean ftBean = ftBeanList.get(0);
                        if (ftBean != null) {
                            fileSize = ftBean.getFileSize();
                        }
                    } else {
                        for (int i = 0; i < ftBeanList.size(); i++) {
                            VideoDetailBean.MovieFormatBean ftBean = ftBeanList.get(i);
                            if (ftBean != null &&
                                    ftBean.getType().equals("HIGH")) {
                                fileSize = ftBean.getFileSize();
                                break;
                            }
                        }
                    }
                }
                break;
                case 1 :
                {
                    // Unlike case 0 this loop does not break, so with several HIGH entries the
                    // last one wins.
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.MovieFormatBean ftBean = ftBeanList.get(i);
                        if (ftBean != null &&
                                ftBean.getType().equals("HIGH")) {
                            fileSize = ftBean.getFileSize();
                        }
                    }
                }
                break;
                case 2 :
                {
                    for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                        VideoDetailBean.MovieFormatBean ftBean = ftBeanList.get(i);
                        if (ftBean != null &&
                                ftBean.getType().equals("LOW")) {
                            fileSize = ftBean.getFileSize();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }

        return fileSize;
    }

    /**
     * Wraps each fragment in a weak reference in list order, so position i is the fragment for
     * tagId i. It then binds this presenter to every fragment still reachable. Passing null clears
     * the list.
     */
    @Override
    public void setVrTagFragments(final List<PanoramicTagBaseFragment> videoPanoramicTagFragments) {
        Logger2.debug(TAG, "setupVideoPanoramicTagFragment");

        if (videoPanoramicTagFragments != null) {
            vrTagFragments = new ArrayList<>();

            for (PanoramicTagBaseFragment obj : videoPanoramicTagFragments) {
                vrTagFragments.add(new WeakReference<>(obj));
            }

            // Binding runs after the whole list is built, so a fragment that calls back into the
            // presenter during bindPresenter finds every entry in place.
            for (int i = 0; i < videoPanoramicTagFragments.size(); i++) {
                final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(i);
                if (weakObj != null &&
                        weakObj.get() != null) {
                    weakObj.get().bindPresenter(this);
                }
            }
        } else if (vrTagFragments != null) {
            vrTagFragments.clear();
            vrTagFragments = null;
        }
    }

    /**
     * Same contract as setVrTagFragments, for the 3D grid fragments.
     */
    @Override
    public void setVideoTagFragments(final List<VideoTagGridFragment> videoVideoTagFragments) {
        Logger2.debug(TAG, "setupVideoMainData");

        if (videoVideoTagFragments != null) {
            videoTagFragments = new ArrayList<>();

            for (VideoTagGridFragment obj : videoVideoTagFragments) {
                videoTagFragments.add(new WeakReference<>(obj));
            }

            for (int i = 0; i < videoTagFragments.size(); i++) {
                final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(i);
                if (weakObj != null &&
                        weakObj.get() != null) {
                    weakObj.get().attachPresenter(this);
                }
            }

        } else if (videoTagFragments != null) {
            videoTagFragments.clear();
            videoTagFragments = null;
        }
    }

    /**
     * tagId indexes the holders directly, so callers must keep it within the category count. A
     * page name that is neither VR nor 3D gives null.
     */
    private final List<VideoDetailBean> getPageDataList(final String videoType, final int tagId) {
        List<VideoDetailBean> vdbList = null;

        if (isVRPage(videoType)) {
            vdbList = vrPageData.get(tagId);
        } else if (is3DPage(videoType)) {
            vdbList = pageData3D.get(tagId);
        }

        return vdbList;
    }

    /**
     * Gives 0 for a null or empty holder. loadMoreVideos uses the result as the offset of the next
     * page, for example 20 held items request items from 20 on.
     */
    private int getPageDataCount(final String videoType, final int tagId) {
        final List<VideoDetailBean> vdbList = getPageDataList(videoType, tagId);
        return ((vdbList != null) && (!vdbList.isEmpty())) ? vdbList.size() : 0;
    }

    /**
     * Serves a category from its holder when it already has items. Otherwise it requests the first
     * page (offset 0, PAGE_SIZE items, default config), stores it, and hands it to the fragment
     * for tagId.
     */
    @Override
    public void refreshVideoList(final String videoType, final String tag, final int tagId) {
        Logger2.debug(TAG, String.format("setupVideoTagData, videoType = %s, tag = %s, tagId=%d",
                videoType, tag, tagId));

        // The bound comes from the page's category names, which is also how many holders
        // initListHolders built. Checking first keeps the holder and fragment lookups below inside
        // their lists.
        if ((tagId < 0) || (tagId >= getCategoryCount(videoType))) {
            Logger2.debug(TAG, "invalid tagid:" + tagId);
            return;
        }

        final boolean isVRPage = isVRPage(videoType);
        final List<VideoDetailBean> vdbList = getPageDataList(videoType, tagId);
        // Cached data goes straight to the fragment without a network call.
        if ((vdbList != null) && (!vdbList.isEmpty())) {
            if (isVRPage) {
                if (vrTagFragments != null) {
                    final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(tagId);
                    if (weakObj != null &&
                            weakObj.get() != null) {
                        weakObj.get().setVideos(vdbList);
                    }
                }
            } else if (videoTagFragments != null) {
                final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(tagId);
                if (weakObj != null &&
                        weakObj.get() != null) {
                    weakObj.get().setVideos(vdbList);
                }
            }
        } else {
            //request data
            CommonModelEntry.getInstance().getOnlineResourceManager()
                    .loadPagedList(videoType, tag, 0, PAGE_SIZE,
                            RequestConfig.createDefault(),
                            new OnlineResourceManager.ListCallback<VideoDetailBean>() {
                                @Override
                                public void onSuccess(List<VideoDetailBean> response) {
                                    Logger2.debug(TAG, String.format("setupVideoTagData onSuccess"));

                                    final String logKey = CommonModelEntry.getInstance()
                                            .getVideoListConfig().getCategoryDebugInfo(videoType, tag);
                                    final String timeLog = String.format("VideoList Will Display %s", logKey);
                                    TimeLogHelper.logTimestamp(timeLog);

                                    // vdbList is the same holder object that setPageData refills
                                    // in place, so passing it here gives the fragment the new
                                    // response.
                                    if (isVRPage(videoType) && vrTagFragments != null) {
                                        setPageData(PageType.kVRPage, tagId, response);
                                        final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(tagId);
                                        if (weakObj != null &&
                                                weakObj.get() != null) {
                                            weakObj.get().setVideos(vdbList);
                                        }
                                    } else if (is3DPage(videoType) && videoTagFragments != null) {
                                        setPageData(PageType.k3DPage, tagId, response);
                                        final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(tagId);
                                        if (weakObj != null &&
                                                weakObj.get() != null) {
                                            weakObj.get().setVideos(vdbList);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    Logger2.error(TAG, "setupVideoTagData onError" + error);
                                }
                            });
        }
    }

    /**
     * Reloads the first page with the refresh request config, logs the response time against
     * requestIndex, replaces the holder contents and ends the fragment's refresh spinner. Errors
     * end the spinner too and show a connection error only when the device is offline.
     */
    public void requestTagDataWithRetry(final String videoType, final String tag, final int tagId, final int requestIndex) {
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .loadPagedList(videoType, tag, 0, PAGE_SIZE,
                        RequestConfig.createRefresh(),
                        new OnlineResourceManager.ListCallback<VideoDetailBean>() {
                            @Override
                            public void onSuccess(List<VideoDetailBean> response) {
                                Logger2.debug(TAG, String.format("setupVideoTagData onSuccess"));
                                recordRequestDuration(requestIndex);

                                if (isVRPage(videoType) && vrTagFragments != null) {
                                    setPageData(PageType.kVRPage, tagId, response);
                                    final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onRefreshComplete();
                                    }
                                } else if (is3DPage(videoType) && videoTagFragments != null) {
                                    setPageData(PageType.k3DPage, tagId, response);
                                    final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onRefreshComplete();
                                    }
                                }

                                if (requestCount < 0) {
                                    requestCount++;
                                    recordRequestStartTime(requestCount);
                                    requestTagDataWithRetry(videoType, tag, tagId, requestCount);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                Logger2.error(TAG, "setupVideoTagData onError" + error);

                                if (isVRPage(videoType) && vrTagFragments != null) {
                                    final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onRefreshComplete();
                                    }

                                    // A connection error is shown only for a non-null error while
                                    // no network is connected. Other failures just end the
                                    // refresh.
                                    if (error != null && false == NetworkUtils.isNetworkConnected() &&
                                            panoramicTagView != null &&
                                            panoramicTagView.get() != null) {
                                        panoramicTagView.get().showConnectionError();
                                    }
                                } else if (is3DPage(videoType) && videoTagFragments != null) {
                                    final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onRefreshComplete();
                                    }

                                    if (error != null && false == NetworkUtils.isNetworkConnected() &&
                                            videoTagView != null &&
                                            videoTagView.get() != null) {
                                        videoTagView.get().showConnectionError();
                                    }
                                }
                            }
                        });
    }

    /**
     * Throws if no start time was recorded at that index.
     */
    private final long getRequestStartTime(int index) {
        return requestStartTimes.get(index).longValue();
    }

    /**
     * Inserts at the given index. After requestVideoList clears the list, index 0 is valid. An
     * index past the list size would throw.
     */
    private void recordRequestStartTime(int index) {
        long ltime = System.currentTimeMillis();
        requestStartTimes.add(index, Long.valueOf(ltime));
    }

    private final long getRequestDuration(int index) {
        return requestDurations.get(index).longValue();
    }

    /**
     * Duration is now minus the start time for this index. It is appended, so durations keep the
     * order the responses arrived in.
     */
    private void recordRequestDuration(int index) {
        long dt = System.currentTimeMillis() - getRequestStartTime(index);
        Logger2.debug(TAG, String.format("Test RequestViedo Index = %d, RspTime = %d", index, dt));
        requestDurations.add(Long.valueOf(dt));
    }

    /**
     * Logs the average of the previous round's durations, for example 100 ms and 300 ms give
     * 200.0, then clears the timing lists, resets the counter and starts a new refresh as request
     * 0.
     */
    @Override
    public void requestVideoList(final String videoType, final String tag, final int tagId) {
        if (false == requestDurations.isEmpty()) {
            long totalTime = 0L;
            final int size = requestDurations.size();
            for (Long l : requestDurations) {
                final long dt = l.longValue();
                totalTime += dt;
            }
            double avgDt = (double) totalTime / size;
            Logger2.debug(TAG, String.format("Test RequestViedo Last Avg Dt Count = %d, avgDt = %f", size, avgDt));
        }

        requestStartTimes.clear();
        requestDurations.clear();
        requestCount = 0;
        recordRequestStartTime(requestCount);
        requestTagDataWithRetry(videoType, tag, tagId, requestCount);
    }

    /**
     * Replaces one category's items with response inside the existing list object, so references
     * obtained earlier through getPageDataList stay valid. A null response or an out-of-range
     * tagId leaves the holder unchanged.
     */
    private void setPageData(final PageType pageType, final int tagId, final List<VideoDetailBean> response) {
        if ((tagId < 0) || (tagId >= getCategoryCountForType(pageType))) {
            Logger2.error(TAG, "error, invalid tag id." + tagId);
            return;
        }

        if (response != null) {
            if (pageType == PageType.kVRPage) {
                // clear then addAll, not a new list, keeps the shared reference described above.
                vrPageData.get(tagId).clear();
                vrPageData.get(tagId).addAll(response);
            } else if (pageType == PageType.k3DPage) {
                pageData3D.get(tagId).clear();
                pageData3D.get(tagId).addAll(response);
            }
        }
    }

    /**
     * Requests the next page starting at the number of items already held, with the normal request
     * config. On success the items are appended and the fragment's load-more indicator is ended.
     */
    @Override
    public void loadMoreVideos(final String videoType, final String tag, final int tagId) {
        Logger2.debug(TAG, String.format("loadMoreVideoTagData, videoType = %s, tag = %s, tagId=%d",
                videoType, tag, tagId));

        CommonModelEntry.getInstance().getOnlineResourceManager()
                .loadPagedList(videoType, tag, getPageDataCount(videoType, tagId), PAGE_SIZE,
                        RequestConfig.createNormal(),
                        new OnlineResourceManager.ListCallback<VideoDetailBean>() {
                            @Override
                            public void onSuccess(List<VideoDetailBean> response) {
                                Logger2.debug(TAG, String.format("loadMoreVideoTagData onSuccess"));

                                if (isVRPage(videoType) && vrTagFragments != null) {
                                    appendPageData(PageType.kVRPage, tagId, response);
                                    final WeakReference<PanoramicTagBaseFragment> weakObj = vrTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onLoadMoreComplete();
                                    }
                                } else if (is3DPage(videoType) && videoTagFragments != null) {
                                    appendPageData(PageType.k3DPage, tagId, response);
                                    final WeakReference<VideoTagGridFragment> weakObj = videoTagFragments.get(tagId);
                                    if (weakObj != null &&
                                            weakObj.get() != null) {
                                        weakObj.get().onLoadMoreComplete();
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                Logger2.error(TAG, "setupVideoTagData onError" + error);

                                if (isVRPage(videoType) && vrTagFragments != null) {
                                    if (error != null && false == NetworkUtils.isNetworkConnected() &&
                                            panoramicTagView != null &&
                                            panoramicTagView.get() != null) {
                                        panoramicTagView.get().showConnectionError();
                                    }
                                } else if (is3DPage(videoType) && videoTagFragments != null) {
                                    if (error != null && false == NetworkUtils.isNetworkConnected() &&
                                            videoTagView != null &&
                                            videoTagView.get() != null) {
                                        videoTagView.get().showConnectionError();
                                    }
                                }
                            }
                        });
    }

    /**
     * Same bounds check as setPageData. Items are added after the existing ones, so the holder
     * size is the offset of the following load-more request.
     */
    private void appendPageData(final PageType pageType, final int tagId, final List<VideoDetailBean> response) {
        if ((tagId < 0) || (tagId >= getCategoryCountForType(pageType))) {
            Logger2.error(TAG, "error, invalid tag id." + tagId);
            return;
        }

        if (response != null) {
            if (pageType == PageType.kVRPage) {
                vrPageData.get(tagId).addAll(response);
            } else if (pageType == PageType.k3DPage) {
                pageData3D.get(tagId).addAll(response);
            }
        }
    }

    /**
     * tagId must be within the list built by setVrTagFragments. The call is ignored before that
     * list exists.
     */
    public void setVrTagFragment(final int tagId, final PanoramicTagBaseFragment view) {
        if (vrTagFragments != null) {
            vrTagFragments.set(tagId, new WeakReference<>(view));
        }
    }

    /**
     * tagId must be within the list built by setVideoTagFragments. The call is ignored before that
     * list exists.
     */
    public void setVideoTagFragment(final int tagId, final VideoTagGridFragment view) {
        if (videoTagFragments != null) {
            videoTagFragments.set(tagId, new WeakReference<>(view));
        }
    }

    /**
     * Flips the stored choice between phone storage and the other storage, without checking that
     * the new target is available.
     */
    @Override
    public void switchDownloadStorage() {
        boolean bIsPhoneStorage = StorageHelper.getPhoneStorage();
        StorageHelper.setPhoneStorage(!bIsPhoneStorage);
    }

    /**
     * Compares the file size with free space on the selected storage and then on the other one.
     * Example with phone storage selected, a 500 file, 300 free on the phone and 800 free on
     * removable storage: it gives CHANGE; with only 400 free on removable storage it gives
     * NOMEMORY.
     */
    @Override
    public EMemoryCheck checkMemory(VideoDetailBean detailData)
    {
        EMemoryCheck eRes = EMemoryCheck.E_MEMORY_CHECK_OK;
        long fileSize = getFileSize(detailData);
        boolean isPhoneStorage = StorageHelper.getPhoneStorage();
        long storageSizeRemove = StorageHelper.getAvailableStorageMemorySize(true);
        long storageSizePhone = StorageHelper.getAvailableInternalMemorySize();

        // A file size of 0, as when no format matches, never exceeds the free space, so it always
        // passes as OK.
        if (isPhoneStorage) {
            if (fileSize > storageSizePhone) {
                if (fileSize > storageSizeRemove) {
                    eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                } else {
                    eRes = EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                }
            }
        } else {
            // A negative removable size, when removable storage is selected, gives NOMEMORY
            // without comparing sizes.
            if (storageSizeRemove >= 0) {
                if (fileSize > storageSizeRemove) {
                    if (fileSize > storageSizePhone) {
                        eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                    } else {
                        eRes = EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                    }
                }
            } else {
                eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
            }
        }

        return eRes;
    }
}
