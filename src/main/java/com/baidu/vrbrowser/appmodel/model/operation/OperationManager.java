/*
 * Downloads operation resources described by ConfigBean and tracks each one by opid in a static
 * map of OperationDownloadState. A task starts at once when RequestManager's running count is at
 * most DOWNLOAD_MAX_NUMBER; otherwise it is stored as WAITING. startWaitingTask later starts it
 * after a pause or after a completion reported to a listener. Each resource file is saved under a
 * directory named by its opid. For show styles 4 and 5 that file is parsed as an M3U8 playlist,
 * and its segments are then fetched one at a time by downloadSegments and advanceSegment. Finished
 * or failed tasks leave the map, and getInstance must run first because it creates the map.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.ConfigBean;
import com.baidu.vrbrowser.download.DownloadTask;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.Encoding;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.Format;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.M3u8Defaults;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.M3u8Parser;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MasterPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MediaPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Segment;
import com.baidu.vrbrowser.utils.b.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class OperationManager {
    private static final String TAG = "OperationManager";
    private OperationListener listener = null;
    /**
     * Keyed by opid and created by the first getInstance call. An entry is removed when its task
     * completes or fails, but not when it pauses.
     */
    private static HashMap<Integer, OperationDownloadState> downloadTasks;
    private OperationManager() {
    }

    public static OperationManager getInstance() {
        if (null == instance) {
            instance = new OperationManager();
            // The map is created together with the instance, so it stays null until getInstance
            // has been called once.
            downloadTasks = new HashMap<Integer, OperationDownloadState>();
        }

        return instance;
    }

    // 操作资源下载监听接口
    public interface OperationListener {
        // 下载完成
        void onDownloadComplete(ConfigBean operationInfoBean);
        // 下载出错
        void onDownloadError(ConfigBean operationInfoBean, String errorMsg);
        // 下载进度刷新
        void onDownloadProgress(ConfigBean operationInfoBean);
        // 加入下载队列
        void onDownloadAdded(ConfigBean operationInfoBean);
        // 开始下载
        void onDownloadStarted(ConfigBean operationInfoBean);
        // 暂停下载
        void onDownloadPaused(ConfigBean operationInfoBean);
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and passing null stops all
     * callbacks, including the startWaitingTask calls tied to completion.
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    //查询当前下载任务数
    public int getDownloadingCount() {
        // Returns the same RequestManager count that is compared with DOWNLOAD_MAX_NUMBER in this
        // class.
        return RequestManager.getInstance().getDownloadTaskCount();
    }

    //添加下载任务
    public void addDownloadTask(ConfigBean operationInfoBean) {
        if (downloadTasks == null) {
            return;
        }

        // An opid that is already in the map is ignored, whether its task is waiting, running or
        // paused.
        OperationDownloadState taskStatus = downloadTasks.get(operationInfoBean.getOpid());
        if (taskStatus == null) {
            int downloadNumber = RequestManager.getInstance().getDownloadTaskCount();
            Logger2.debug(TAG, "addDownloadTask downloadNumber:" + downloadNumber);
            // The limit is inclusive. With 5 running the task still starts, making 6; only when 6
            // or more are running is it queued.
            if (downloadNumber <= DOWNLOAD_MAX_NUMBER) {
                startDownload(operationInfoBean);
            } else {
                int opId = operationInfoBean.getOpid();
                StringBuilder fullSavePathTmp = new StringBuilder();
                StringBuilder downloadUrl = new StringBuilder();
                StringBuilder saveDir = new StringBuilder();
                // Called only to build the waiting entry. The save directory is created now, even
                // though no download starts.
                resolveSavePath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, true);

                // onDownloadAdded fires for a queued task as well as for a started one.
                if (listener != null) {
                    listener.onDownloadAdded(operationInfoBean);
                }

                // Without a slash in the URL, nothing is stored. The second argument is the URL up
                // to its last slash, so x/y/z.m3u8 gives x/y.
                if (downloadUrl.indexOf("/") != -1) {
                    downloadTasks.put(opId, new OperationDownloadState(saveDir.toString(),
                            downloadUrl.substring(0, downloadUrl.lastIndexOf("/")), operationInfoBean));
                    downloadTasks.get(operationInfoBean.getOpid()).setTaskStatus(DOWNLOAD_STATE.WAITING);
                }
            }
        }
    }

    //是否包含任务opId
    public boolean containsTask(int opId) {
        // True for waiting, running or paused tasks. False once a task has completed or failed,
        // because those are removed.
        return downloadTasks.get(opId) != null;
    }

    //暂停下载
    public void pauseDownload(int opId) {
        if (downloadTasks != null) {
            OperationDownloadState taskStatus = downloadTasks.get(opId);
            if (taskStatus != null) {
                DownloadTask downloadTask = taskStatus.getDownloadTask();
                if (downloadTask != null) {
                    // The pause comes first, so the running count no longer includes this task
                    // when startWaitingTask runs. Only tasks that already have a DownloadTask can
                    // be paused.
                    taskStatus.pause();
                    startWaitingTask();
                }
            }
        }
    }

    //启动下载
    public void resumeDownload(int opId, boolean checkDownloadIn4G) {
        Logger2.debug(TAG, "resumeDownload opId:" + opId + " checkDownloadIn4G:" + checkDownloadIn4G);
        if (downloadTasks != null) {
            // 获取任务信息
            OperationDownloadState taskStatus = downloadTasks.get(opId);
            if (taskStatus != null) {
                // 校验任务状态
                short status = taskStatus.getTaskStatus();
                Logger2.debug(TAG, "resumeDownload opId:" + opId + " status:" + status);
                // Running and queued tasks are left alone, so resuming twice does not start a
                // second download.
                if (status == DOWNLOAD_STATE.DOWNLOADING || status == DOWNLOAD_STATE.WAITING) {
                    return;
                }
                // 校验是否允许在4G下下载
                boolean bDownloadIn4G = taskStatus.getOperationInfo().getRule().getDownloadIn4G();
                Logger2.debug(TAG, "resumeDownload opId:" + opId + " bDownloadIn4G:" + bDownloadIn4G);
                // When checkDownloadIn4G is true, tasks whose rule returns false from
                // getDownloadIn4G are skipped. When it is false, the rule is ignored.
                if (checkDownloadIn4G && !bDownloadIn4G) {
                    return;
                }

                int downloadNumber = RequestManager.getInstance().getDownloadTaskCount();
                Logger2.debug(TAG, "resumeDownload opId:" + opId + " downloadNumber:" + downloadNumber);

                // A task with a DownloadTask is resumed or queued again. A task without one, such
                // as a task queued by addDownloadTask, goes through startDownload, which does not
                // check the limit.
                DownloadTask downloadTask = taskStatus.getDownloadTask();
                if (downloadTask != null) {
                    // Strictly above the limit the task waits, for example with 6 running. With 5
                    // running it resumes.
                    if (downloadNumber > DOWNLOAD_MAX_NUMBER) {
                        taskStatus.setTaskStatus(DOWNLOAD_STATE.WAITING);
                        Logger2.debug(TAG, "resumeDownload opId:" + opId + " setTaskStatus:WAITING");
                    } else {
                        taskStatus.resume();
                        Logger2.debug(TAG, "resumeDownload opId:" + opId + " resumeDownTask");
                    }
                } else {
                    startDownload(taskStatus.getOperationInfo());
                }
            }
        }
    }

    /**
     * Runs resumeDownload for every tracked opid with the same 4G check.
     */
    public void resumeAll(boolean checkDownloadIn4G) {
        for (Integer integer : downloadTasks.keySet()) {
            resumeDownload(integer, checkDownloadIn4G);
        }
    }

    //开始下载
    public void startDownload(ConfigBean operationInfoBean) {
        // Does not check the running limit itself; addDownloadTask and startWaitingTask check it
        // before calling.
        final int opId = operationInfoBean.getOpid();
        final StringBuilder fullSavePathTmp = new StringBuilder();
        final StringBuilder downloadUrl = new StringBuilder();
        StringBuilder saveDir = new StringBuilder();

        //校验存储路径
        resolveSavePath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, true);

        if (listener != null) {
            listener.onDownloadAdded(operationInfoBean);
        }

        final ConfigBean operationInfo = operationInfoBean;
        if (downloadUrl.indexOf("/") == -1) {
            Logger2.error(TAG, String.format("downloadOpRes error with invalid download url: %s", downloadUrl));
        } else {
            // Replaces any existing entry for this opid with a new state object, including a
            // WAITING entry left by addDownloadTask.
            downloadTasks.put(opId, new OperationDownloadState(saveDir.toString(),
                    downloadUrl.substring(0, downloadUrl.lastIndexOf("/")), operationInfo));

            final StringBuilder fullSavePath = fullSavePathTmp;
            // A file already on disk is not fetched again. Only video show styles continue to
            // segment parsing; other styles complete at once.
            if (FileHelper.isFileExist(fullSavePath.toString())) {
                if (isVideoResNeeded(operationInfo)) {
                    parsePlaylist(fullSavePath.toString(), operationInfo.getOpid());
                } else {
                    OperationDownloadState taskStatus = downloadTasks.get(opId);
                    // The entry is removed before startWaitingTask scans the map. Both the next
                    // waiting task and the completion callback run only when a listener is set.
                    downloadTasks.remove(opId);

                    if (taskStatus != null && listener != null) {
                        startWaitingTask();
                        listener.onDownloadComplete(taskStatus.getOperationInfo());
                    }
                }
            } else {
                RequestManager.DownloadListener<Void> onFileDownloadCallback = new RequestManager.DownloadListener<Void>() {
                    @Override
                    public void onSuccess3(Void response) {
                        // For video styles the downloaded playlist is parsed next, and the task
                        // stays in the map until all its segments are saved.
                        if (isVideoResNeeded(operationInfo)) {
                            Logger2.debug("OperationManager", "NeedVideoRes M3U8 download Success opId:" + opId);
                            parsePlaylist(fullSavePath.toString(), opId);
                        } else {
                            Logger2.debug("OperationManager", "NoNeedVideoRes download Success opId:" + opId);
                            OperationDownloadState taskStatus = downloadTasks.get(opId);
                            downloadTasks.remove(opId);

                            if (taskStatus != null && listener != null) {
                                startWaitingTask();
                                listener.onDownloadComplete(taskStatus.getOperationInfo());
                            }
                        }
                    }

                    @Override
                    public void onError3(String error) {
                        Logger2.error(TAG, "downloadOpRes error:" + error + " opId:" + opId);
                        // A failed download is dropped from the map, and no waiting task is
                        // started here.
                        OperationDownloadState taskStatus = downloadTasks.get(opId);
                        downloadTasks.remove(opId);

                        if (taskStatus != null && listener != null) {
                            listener.onDownloadError(taskStatus.getOperationInfo(), error);
                        }
                    }

                    @Override
                    public void onProgress(long fileSize, long downloadedSize) {

                    }

                    @Override
                    public void onPause(long fileSize, long downloadedSize) {
                        Logger2.warn(TAG, "onDownloadPause opId:" + opId);
                        // The entry is kept on pause, so resumeDownload can still find it and
                        // resume its DownloadTask.
                        OperationDownloadState taskStatus = downloadTasks.get(opId);
                        if (taskStatus != null && listener != null) {
                            listener.onDownloadPaused(taskStatus.getOperationInfo());
                        }
                    }

                    @Override
                    public void onDownloadBegin(long fileSize, long downloadedSize) {
                        Logger2.debug(TAG, "onDownloadBegin opId:" + opId);
                        OperationDownloadState taskStatus = downloadTasks.get(opId);
                        if (taskStatus != null && listener != null) {
                            listener.onDownloadStarted(taskStatus.getOperationInfo());
                        }
                    }
                };

                //执行下载请求
                DownloadTask downloadTask = RequestManager.getInstance().downloadFile(fullSavePath.toString(),
                        downloadUrl.toString(), onFileDownloadCallback);
                // Looked up again because a callback may already have removed the entry. In that
                // case the task is not attached.
                OperationDownloadState taskStatus = downloadTasks.get(opId);
                if (taskStatus != null) {
                    taskStatus.setDownloadTask(downloadTask);
                }
            }
        }
    }

    //获取资源本地保存路径
    public void resolveSavePath(ConfigBean operationInfo, StringBuilder saveDir, StringBuilder fullSavePath, StringBuilder downloadUrl, boolean makeSaveDir) {
        // Appends to the three builders, which callers pass in empty. The save directory is the
        // resource directory plus the opid, so opid 12 gives <dir>/12. The full path adds the
        // URL's last path element, so x/y/z.m3u8 gives <dir>/12/z.m3u8.
        int id = operationInfo.getOpid();
        String path = AppConstants.OP_RES_DIR_FILE.getAbsolutePath();
        downloadUrl.append(operationInfo.getDetailConfig().getUrl());

        // 把opId作为保存目录的一部分
        File tsSaveDir = new File(String.format("%s/%d", path, id));
        // With makeSaveDir false the directory is not created, but the paths are still built.
        if (!tsSaveDir.exists() && makeSaveDir) {
            tsSaveDir.mkdirs();
        }

        saveDir.append(tsSaveDir.getAbsolutePath());

        // Without a slash the full path stays empty. startDownload tests the same URL before it
        // uses the path.
        if (downloadUrl.indexOf("/") == -1) {
            Logger2.error(TAG, String.format("getOpResPath error with invalid download url: %s", downloadUrl));
        } else {
            fullSavePath.append(saveDir.toString() + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
            Logger2.debug(TAG, String.format("getOpResPath fullSavePath: %s", fullSavePath.toString()));
        }
    }

    //解析视频资源分片
    private void parsePlaylist(String fullSavePath, int opId) {
        // Reads the saved M3U8 and stores its media segments on the task. If parsing fails, the
        // task is dropped and reported as an error. With no media playlist or no segments, no
        // segments are stored and nothing is started.
        MasterPlaylist masPlaylist = null;
        MediaPlaylist mediaPlaylist = null;
        List<Segment> segs = null;
        InputStream iStream = null;
        try {
            M3u8Parser playlistParser;
            iStream = new FileInputStream(fullSavePath);
            playlistParser = new M3u8Parser(iStream, Format.EXT_M3U, Encoding.UTF_8, M3u8Defaults.DEFAULT_MODE);
            masPlaylist = playlistParser.parse();
        } catch (Exception e) {
            e.printStackTrace();
            OperationDownloadState taskStatus = downloadTasks.get(opId);
            downloadTasks.remove(opId);

            if (taskStatus != null && listener != null) {
                listener.onDownloadError(taskStatus.getOperationInfo(), e.toString());
            }
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // After a parse error masPlaylist stays null, so the steps below do nothing.
        if (masPlaylist != null && masPlaylist.hasMediaPlaylist()) {
            mediaPlaylist = masPlaylist.getMediaPlaylist();
        }
        if (mediaPlaylist != null && mediaPlaylist.hasSegments()) {
            segs = mediaPlaylist.getSegments();
        }
        if (segs != null) {
            OperationDownloadState taskStatus = downloadTasks.get(opId);
            if (taskStatus != null) {
                taskStatus.setSegments(segs);
                // The segments are stored on the state first, because downloadSegments reads the
                // current segment's URL and path from it.
                downloadSegments(opId);
            }
        }
    }

    //下载任务
    private void downloadSegments(final int opId) {
        // Handles one segment per call. A file already on disk hands off to advanceSegment at
        // once; otherwise a download starts, and its success calls advanceSegment, which calls
        // back here for the next segment.
        final OperationDownloadState operationDownloadInfo = downloadTasks.get(opId);
        if (operationDownloadInfo != null) {
            final String strUrl = operationDownloadInfo.getSegmentUrl();
            String strPath = operationDownloadInfo.getSegmentPath();
            if (FileHelper.isFileExist(strPath)) {
                // isInit true makes advanceSegment skip this segment and any later ones already
                // saved, without sending progress callbacks.
                advanceSegment(opId, true);
            } else {
                RequestManager.DownloadListener<Void> onFileDownloadCallback = new RequestManager.DownloadListener<Void>() {
                    @Override
                    public void onSuccess3(Void response) {
                        advanceSegment(opId, false);
                    }

                    @Override
                    public void onError3(String error) {
                        Logger2.error(TAG, "DownloadTSFile error:" + error);
                        if(listener != null) {
                            listener.onDownloadError(operationDownloadInfo.getOperationInfo(), error);
                        }
                        // A segment failure drops the whole task. Segment files already saved stay
                        // on disk, and a later startDownload finds the playlist and skips them.
                        downloadTasks.remove(opId);
                    }

                    @Override
                    public void onProgress(long fileSize, long downloadedSize) {
                        // segmentStarted turns true once progress arrives for the current segment;
                        // advanceSegment resets it before the next one.
                        if(!operationDownloadInfo.segmentStarted) {
                            operationDownloadInfo.segmentStarted = true;
                        }
                    }

                    @Override
                    public void onPause(long fileSize, long downloadedSize) {
                        if(listener != null) {
                            listener.onDownloadPaused(operationDownloadInfo.getOperationInfo());
                        }
                    }
                };
                DownloadTask downloadTask = RequestManager.getInstance().downloadFile(strPath, strUrl, onFileDownloadCallback);
                // Replaces the state's DownloadTask, so pause and resume act on the segment now
                // being downloaded.
                operationDownloadInfo.setDownloadTask(downloadTask);
            }
        }
    }

    /**
     * isInit true means the current segment is already on disk, so it and the saved segments after
     * it are skipped. With segments 0 to 2 saved and 3 missing, the index ends at 3. isInit false
     * means one segment has just finished, so the index moves by one.
     */
    private void advanceSegment(int opId, boolean isInit) {
        OperationDownloadState taskStatus = downloadTasks.get(opId);

        if (taskStatus != null) {
            if (isInit) {
                Logger2.debug(TAG, "DownloadTSFileHelper opId:" + opId + ", isFileAlreadyExist: " + isInit);
                while (taskStatus.hasMoreSegments()) {
                    String savePath = taskStatus.getSegmentPath();
                    if (FileHelper.isFileExist(savePath)) {
                        Logger2.debug(TAG, "DownloadTSFileHelper iopId:" + opId + ", increaseDownloadCompleteUriCount: " + taskStatus.getSegmentIndex());
                        taskStatus.advanceSegmentIndex();
                    } else {
                        break;
                    }
                }
            } else {
                taskStatus.advanceSegmentIndex();
            }

            if (taskStatus.hasMoreSegments()) {
                taskStatus.segmentStarted = false;
                // Progress is reported only after a real download, not while saved segments are
                // being skipped.
                if (!isInit && listener != null) {
                    listener.onDownloadProgress(taskStatus.getOperationInfo());
                }

                // Goes on with the next segment, so the segments of one task download one after
                // another, never in parallel.
                downloadSegments(opId);
            } else {
                if (listener != null) {
                    // Here the entry is removed after startWaitingTask runs, so it is still in the
                    // map during that scan. The next waiting task starts only when a listener is
                    // set.
                    startWaitingTask();
                    listener.onDownloadComplete(taskStatus.getOperationInfo());
                }
                //下载完的op移除队列
                downloadTasks.remove(opId);
            }
        }
    }

    //启动等待任务
    private void startWaitingTask(){
        // Starts at most one WAITING task, and only when the running count is at most
        // DOWNLOAD_MAX_NUMBER. The scan returns right after starting that task, so changes
        // startDownload makes to downloadTasks do not disturb the iteration. A null entry also
        // ends the scan.
        int downloadNumber = RequestManager.getInstance().getDownloadTaskCount();
        //完成一个下载任务后启动一个之前等待中的下载任务
        if (downloadNumber <= DOWNLOAD_MAX_NUMBER) {
            if(downloadTasks == null) {
                return;
            }

            for (Integer opId : downloadTasks.keySet()) {
                // 获取任务信息
                OperationDownloadState taskStatus = downloadTasks.get(opId);
                if(taskStatus == null) {
                    return;
                }

                // 校验任务状态
                short status = taskStatus.getTaskStatus();
                if(status == DOWNLOAD_STATE.WAITING) {
                    DownloadTask downloadTask = taskStatus.getDownloadTask();
                    // A task queued by addDownloadTask has no DownloadTask and is started from the
                    // beginning. A task queued by resumeDownload already has one and is resumed.
                    if(downloadTask == null) {
                        startDownload(taskStatus.getOperationInfo());
                    } else {
                        taskStatus.resume();
                    }
                    return;
                }
            }
        }
    }

    //判断需要下载视频资源的操作类型
    private boolean isVideoResNeeded(ConfigBean operationInfo) {
        // Show styles 4 and 5 send the saved file to playlist parsing and segment download. Any
        // other value treats the single file as the whole resource.
        boolean result = false;
        if (null != operationInfo) {
            switch (operationInfo.getDetailConfig().getShowStyle()) {
                case 4:
                case 5:
                    result = true;
                    break;
            }
        }
        Logger2.debug(TAG, "isOperationNeedVideoRes opId:" + operationInfo.getOpid() + " result: " + result);
        return result;
    }

    //操作资源下载任务管理单例对象
    private static OperationManager instance;

    /**
     * Only these two values are tested in this class. Any other status lets resumeDownload go on,
     * and startWaitingTask never picks that task.
     */
    private static final class DOWNLOAD_STATE {
        //正在下载
        public final static short DOWNLOADING = 1;
        //等待中
        public final static short WAITING = 4;
    }

    // 同时下载的最大任务数量
    private static final int DOWNLOAD_MAX_NUMBER = 5;
}
