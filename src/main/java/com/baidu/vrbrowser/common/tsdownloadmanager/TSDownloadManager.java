/*
 * Queues and runs HLS video downloads. For each video id it picks a format, fetches the .m3u8
 * playlist into a per-video folder and parses it. It then downloads the listed .ts segments one
 * after another, skipping files already on disk. The shared tasks map, keyed by video id, holds
 * one DownloadItem per queued, running, paused or waiting video, and downloadingCount counts
 * running plus waiting entries against a limit of five. Callers use startDownload, pause, resume
 * and cancel; download callbacks move each item forward, and when a running task finishes, fails,
 * pauses or is cancelled, resumeOnePaused may start one waiting item.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import android.text.TextUtils;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.DownloadTask;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.Encoding;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.Format;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.M3u8Parser;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MediaPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MasterPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.M3u8Defaults;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TSDownloadManager {
    private static final String TAG = "TSDownloadManager";
    private static TSDownloadManager instance = null;
    /**
     * Keyed by video id and created by the first getInstance call. An entry lives from the time a
     * video is queued until it completes, fails or is cancelled; paused entries stay.
     */
    private static HashMap<Integer, DownloadItem> tasks;
    /**
     * Slots in use: running tasks plus those waiting with status 4, while paused tasks have given
     * theirs back. It can rise above five because each waiting task adds one; e.g. seven starts
     * give 7, with five running and two waiting.
     */
    private int downloadingCount = 0;

    
    /**
     * Receives each state change of a download, always with the VideoDetailBean the task was
     * queued with.
     */
    public interface DownloadListener {
        /**
         * ftType is 1 when the HIGH format was chosen and 2 for LOW; fired from
         * resolveDownloadPath only while the database still records type 0 for the video.
         */
        public void onDownloadAdded(VideoDetailBean bean, short ftType);

        public void onPaused(VideoDetailBean bean);

        public void onComplete(VideoDetailBean bean);

        public void onError(VideoDetailBean bean, String error);

        /**
         * Fired when the playlist transfer begins, not for each segment.
         */
        public void onProgress(VideoDetailBean bean);

        /**
         * Carries the running total, which starts from the size stored in the database and grows
         * by each fetched segment's full size.
         */
        public void onDownloadedSize(VideoDetailBean bean, long downloadedSize);
    }

    private DownloadListener listener = null;

    private TSDownloadManager() {
    }
    
    public int getDownloadingCount(){
    	return downloadingCount;
    }

    /**
     * Creates the instance and the tasks map lazily on the first call, without locking.
     */
    public static TSDownloadManager getInstance() {
        if (instance == null) {
            instance = new TSDownloadManager();
            tasks = new HashMap<>();
        }
        return instance;
    }

    /**
     * Ids already in tasks are ignored. The slot is counted before the check, so the sixth call
     * sees 6 and queues the item as waiting instead of fetching; resumeOnePaused starts it later.
     * Resolving the path for a queued item still creates its folder and fires onDownloadAdded.
     */
    public void startDownload(VideoDetailBean videoDetailBean) {
        if (tasks != null) {
            DownloadItem ds = tasks.get(videoDetailBean.getId());
            if (ds == null) {
                downloadingCount++;
                if (downloadingCount <= 5) { // 下载数量不超过5时开始下载任务
                    downloadM3U8(videoDetailBean);
                } else { // 否则放入等待队列中，等待回调
                    int id = videoDetailBean.getId();
                    StringBuilder fullSavePathTmp = new StringBuilder();
                    StringBuilder downloadUrl = new StringBuilder();
                    StringBuilder saveDir = new StringBuilder();
                    resolveDownloadPath(videoDetailBean, saveDir, fullSavePathTmp, downloadUrl, true);
                    // A URL without a slash means no format resolved, so the slot just taken is
                    // handed back and nothing is queued.
                    if (downloadUrl.indexOf("/") != -1) {
                        tasks.put(id,
                                new DownloadItem(saveDir.toString(), downloadUrl.substring(0,
                                        downloadUrl.lastIndexOf("/")), videoDetailBean)); 
                        tasks.get(videoDetailBean.getId()).setStatus((short) 4);
                    } else {
                        downloadingCount--;
                    }
                }
            }
        }
    }
    
    /**
     * 解析文件目录，同时处理状态回调
     * @param videoDetailBean
     * @param saveDir out, 下载文件根目录
     * @param fullSavePath out, 下载文件完整路径
     * @param m3u8Url out, m3u8索引文件下载地址
     * @param makeDirs 如果文件路径不存在是否需要创建
     */
    public void resolveDownloadPath(VideoDetailBean videoDetailBean,
            StringBuilder saveDir, StringBuilder fullSavePath, StringBuilder m3u8Url,
            boolean makeDirs) {
        // Callers pass the three builders in empty. On failure m3u8Url ends up empty or
        // slash-less, and callers detect that by checking for a slash.
        List<VideoDetailBean.MovieFormatBean> ftBeanList = videoDetailBean.getFt();
        File tsSaveDir = null;
        if (ftBeanList != null) {
            int id = videoDetailBean.getId();
            String path = StorageHelper.getSaveDir().getAbsolutePath();
            VideoDetailBean.MovieFormatBean ftBean;
            // The format type saved for this video picks the branch: 0 means never downloaded, 1
            // HIGH and 2 LOW, so a restarted download uses the same format and folder. The folder
            // is base/id/type, e.g. id 42 with HIGH gives base/42/1; any other stored value
            // matches nothing.
            int status = DownloadDbManager.getInstance().getVideoFtType(id);
            switch (status) {
                case 0: // ft_type为0表示未下载
                    // With exactly one format, that format is used as is, and onDownloadAdded
                    // reports format type 1 for HIGH or 2 for LOW. A type that is neither leaves
                    // tsSaveDir null, so nothing is appended to saveDir.
                    if (ftBeanList.size() == 1) {
                        ftBean = ftBeanList.get(0);
                        if (ftBean != null) {
                            m3u8Url.append(ftBean.getPlayUrl());
                            if (ftBean.getType().equals("HIGH")) {
                                tsSaveDir = new File(String.format("%s/%d/%d", path, id,
                                        (short) 1));
                                if (listener != null) {
                                    listener.onDownloadAdded(videoDetailBean,
                                            (short) 1);
                                }
                            } else if (ftBean.getType().equals("LOW")) {
                                tsSaveDir = new File(String.format("%s/%d/%d", path, id,
                                        (short) 2));
                                if (listener != null) {
                                    listener.onDownloadAdded(videoDetailBean,
                                            (short) 2);
                                }
                            }
                            break;
                        } else {
                            return;
                        }
                    }
                    // 有多个清晰度时选择HIGH
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            m3u8Url.append(ftBean.getPlayUrl());
                            tsSaveDir = new File(String.format("%s/%d/%d", path, id,
                                    (short) 1));
                            if (listener != null) {
                                listener.onDownloadAdded(videoDetailBean, (short) 1);
                            }
                            break;
                        }
                    }
                    break;
                // Unlike case 0, these branches don't fire onDownloadAdded.
                case 1:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            m3u8Url.append(ftBean.getPlayUrl());
                            tsSaveDir = new File(String.format("%s/%d/%d", path, id,
                                    (short) 1));
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("LOW")) {
                            m3u8Url.append(ftBean.getPlayUrl());
                            tsSaveDir = new File(String.format("%s/%d/%d", path, id,
                                    (short) 2));
                        }
                    }
                    break;
                default:
                    break;
            }
            if (tsSaveDir == null || TextUtils.isEmpty(m3u8Url)) {
                Logger2.error(TAG, "DownloadM3U8 no ft fits");
                // Clearing the URL is how failure reaches the callers, which all check for a
                // slash.
                m3u8Url.setLength(0);
            } else {
                // 创建视频文件存储目录
                if (!tsSaveDir.exists() && makeDirs) {
                    tsSaveDir.mkdirs();
                }
                saveDir.append(tsSaveDir.getAbsolutePath());
                // The playlist keeps its remote file name, e.g. a URL ending in v/index.m3u8 with
                // saveDir base/42/1 gives base/42/1/index.m3u8.
                if (m3u8Url.indexOf("/") != -1) {
                    fullSavePath.append(saveDir.toString() + "/"
                            + m3u8Url.substring(m3u8Url.lastIndexOf("/") + 1));
                } else {
                    Logger2.error(TAG,
                            String.format("GetVideoPath error with invalid download url: %s", m3u8Url));
                }
            }
        } 
    }

    /**
     * Expects the caller to have already counted this task's slot, and gives it back when no
     * usable URL resolves. The item put in tasks replaces any earlier one for the id, so a restart
     * begins at segment 0 with the size read afresh from the database. A playlist already on disk
     * is parsed at once; otherwise it is fetched first and parsed in onSuccess3.
     */
    public void downloadM3U8(VideoDetailBean videoDetailBean) {
        final int id = videoDetailBean.getId();
        StringBuilder fullSavePathTmp = new StringBuilder();
        StringBuilder downloadUrl = new StringBuilder();
        StringBuilder saveDir = new StringBuilder();
        
        resolveDownloadPath(videoDetailBean, saveDir, fullSavePathTmp, downloadUrl, true);
        if (downloadUrl.indexOf("/") != -1) {
            // The prefix is the playlist URL up to its last slash, so segment URIs resolve
            // relative to the playlist's folder.
            tasks.put(id,
                    new DownloadItem(saveDir.toString(), downloadUrl.substring(0,
                            downloadUrl.lastIndexOf("/")), videoDetailBean)); 
        } else {
            Logger2.error(TAG,
                    String.format("DownloadM3U8 error with invalid download url: %s", downloadUrl));
            downloadingCount--;
            return;
        }
        final StringBuilder fullSavePath = fullSavePathTmp;
        if (FileHelper.isFileExist(fullSavePath.toString())) {
            loadPlaylist(fullSavePath.toString(), videoDetailBean.getId());
        } else {
            RequestManager.DownloadListener<Void> onFileDownloadCallback = new RequestManager.DownloadListener<Void>() {
                @Override
                public void onSuccess3(Void response) {
                    loadPlaylist(fullSavePath.toString(), id);
                }
    
                @Override
                public void onError3(String error) {
                    Logger2.error(TAG, "DownloadM3U8 error" + error);
                    // The entry is removed before the listener runs, so isTaskExists is already
                    // false inside onError.
                    DownloadItem ds = tasks.get(id);
                    tasks.remove(id);
                    downloadingCount--;
                    resumeOnePaused();
                    if (ds != null) {
                        VideoDetailBean vdb = ds.getVideoDetailBean();
                        if (listener != null) {
                            listener.onError(vdb, error);
                        }
                    }
                }
    
                @Override
                public void onProgress(long fileSize, long downloadedSize) {
                }
    
                // The download slot of a paused playlist fetch is given back by pause().
                @Override
                public void onPause(long fileSize, long downloadedSize) {
                    DownloadItem ds = tasks.get(id);
                    if (ds != null) {
                        VideoDetailBean vdb = ds.getVideoDetailBean();
                        if (listener != null) {
                            listener.onPaused(vdb);
                        }
                    }
                }
    
                @Override
                public void onDownloadBegin(long fileSize, long downloadedSize) {
                    // This is the only progress event sent during the playlist stage.
                    DownloadItem ds = tasks.get(id);
                    if (ds != null) {
                        VideoDetailBean vdb = ds.getVideoDetailBean();
                        if (listener != null) {
                            listener.onProgress(vdb);
                        }
                    }
                }
            };
            DownloadTask downloadTask = RequestManager.getInstance().downloadFile(fullSavePath.toString(),
                    downloadUrl.toString(), onFileDownloadCallback);
            // setDownloadTask also marks the item running (status 1). When the playlist was
            // already on disk, no task is set until the first segment transfer.
            DownloadItem ds = tasks.get(id);
            if (ds != null) {
                ds.setDownloadTask(downloadTask);
            }
        }
    }
    
    /**
     * Reuses the same parser path whether the .m3u8 file was just fetched or already on disk. A
     * parse exception is reported through onError and the task is dropped; a playlist without
     * segments leaves nothing further to happen for this id.
     */
    private void loadPlaylist(String fullSavePath, int id) {
        MasterPlaylist playlist = null;
        MediaPlaylist mediaPlaylist = null;
        List<Segment> trackData = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullSavePath);
            M3u8Parser playlistParser = new M3u8Parser(inputStream, Format.EXT_M3U,
                    Encoding.UTF_8, M3u8Defaults.PARSING_MODE);
            playlist = playlistParser.parse();
        } catch(Exception e) {
            e.printStackTrace();
            failTask(id, "loadPlaylist error " + e);
            return;
        } finally {
            // The stream is closed on both the success and the failure path; a close error is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (playlist != null && playlist.hasMediaPlaylist()) {
            mediaPlaylist = playlist.getMediaPlaylist();
        }
        if (mediaPlaylist != null && mediaPlaylist.hasSegments()) {
            trackData = mediaPlaylist.getSegments();
        }
        if (trackData != null) {
            DownloadItem ds = tasks.get(id);
            if (ds != null) {
                // Every segment is checked before any is stored. A single null or escaping URI
                // drops the whole playlist and the task, reported through onError.
                for (Segment segment : trackData) {
                    if (segment == null || !isPathInsideDir(ds.rootSaveDir, segment.getUri())) {
                        Logger2.error(TAG, "loadPlaylist error with invalid segment uri");
                        failTask(id, "loadPlaylist error with invalid segment uri");
                        return;
                    }
                }
                ds.setSegments(trackData);
                downloadSegment(id);
            }
        }
    }

    private void failTask(int id, String error) {
        // Removing first means a second failure for the same id finds nothing, so the slot count
        // drops only once.
        DownloadItem ds = tasks.remove(id);
        if (ds != null) {
            downloadingCount--;
            resumeOnePaused();
            if (listener != null) {
                listener.onError(ds.getVideoDetailBean(), error);
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves .. parts, and the target must lie strictly
     * below dir. E.g. dir s/42/1 with uri seg0.ts gives s/42/1/seg0.ts, accepted; ../x.ts gives
     * s/42/x.ts and an empty uri gives s/42/1 itself, both rejected. An IOException also rejects.
     */
    private static boolean isPathInsideDir(String dir, String uri) {
        if (uri == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + "/" + uri).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Works on the segment at segmentIndex, so segments must be set and the index below the list
     * size. A file already on disk skips the transfer and goes to handleSegmentResult with isInit
     * true. Each fetched segment leads back here through handleSegmentResult until the list is
     * done.
     */
    public void downloadSegment(int id) {
        final DownloadItem ds = tasks.get(id);
        if (ds != null) {
            final int id1 = id;
            String downloadUrl = ds.getSegmentUrl();
            String savePath = ds.getSegmentPath();
            if (FileHelper.isFileExist(savePath)) {
                handleSegmentResult(id1, true);
            } else {
                RequestManager.DownloadListener<Void> onFileDownloadCallback = new RequestManager.DownloadListener<Void>() {
                    @Override
                    public void onSuccess3(Void response) {
                        handleSegmentResult(id1, false);
                    }
    
                    @Override
                    public void onError3(String error) {
                        Logger2.error(TAG, "DownloadTSFile error" + error);
                        if (listener != null) {
                            listener.onError(ds.getVideoDetailBean(), error);
                        }
                        // The slot is given back only if this call actually removed the entry, so
                        // an entry already removed by cancel is not counted twice.
                        if (tasks.remove(id1) != null) {
                            downloadingCount--;
                            resumeOnePaused();
                        }
                    }
    
                    @Override
                    public void onProgress(long fileSize, long downloadedSize) {
                        // Adds the segment's whole fileSize at its first progress event rather
                        // than the bytes so far; handleSegmentResult clears the flag before the
                        // next segment. Segments found on disk are never added.
                        if (!ds.sizeReported) {
                            ds.addDownloadedSize(fileSize);
                            ds.sizeReported = true;
                        }
                    }
    
                    @Override
                    public void onPause(long fileSize, long downloadedSize) {
                        if (listener != null) {
                            listener.onPaused(ds.getVideoDetailBean());
                        }
                    }
                };
                DownloadTask downloadTask = RequestManager.getInstance().downloadFile(savePath,
                        downloadUrl, onFileDownloadCallback);
                // Replaces the previous segment's task, so pause and cancel act on the current
                // transfer.
                ds.setDownloadTask(downloadTask);
            }
        }
    }
    
    /**
     * isInit true means the current segment's file was found on disk; false means it was just
     * fetched. With five segments and files 0 to 2 on disk, the loop advances segmentIndex to 3
     * and segment 3 is fetched; if all five exist the index reaches 5 and the task completes.
     */
    private void handleSegmentResult(int id, boolean isInit) {
        final int id2 = id;
        final DownloadItem ds1 = tasks.get(id);
        if (ds1 != null) {
            if (isInit) {
                Logger2.debug(TAG, "DownloadTSFileHelper id is " + id2 + ", isFileAlreadyExist: " + isInit );
                // If file is already exists, then increase download complete count.
                while (ds1.hasMoreSegments()) {
                    String savePath = ds1.getSegmentPath();
                    if (FileHelper.isFileExist(savePath)) {
                        Logger2.debug(TAG, "DownloadTSFileHelper id is " + id2 + ", increaseDownloadCompleteUriCount: " + ds1.segmentIndex );
                        ds1.advanceSegment();
                    } else {
                        break;
                    }
                }
            } else {
                ds1.advanceSegment();
            }
            // onDownloadedSize is sent only after a real transfer, so a run of skipped files
            // reports nothing.
            if (ds1.hasMoreSegments()) {
                ds1.sizeReported = false;
                if (!isInit && listener != null) {
                    listener.onDownloadedSize(ds1.getVideoDetailBean(), ds1.getDownloadedSize());
                }
                downloadSegment(id2);
            } else {
                // The slot is freed and a waiting task started before onComplete; the entry is
                // removed only after the listener returns, so isTaskExists is still true inside
                // onComplete.
                downloadingCount--;
                resumeOnePaused();
                if (listener != null) {
                    listener.onComplete(ds1.getVideoDetailBean());
                }
                tasks.remove(id2);
            }
        }
    }

    public boolean isTaskExists(int id) {
        return tasks.get(id) != null;
    }

    // 从队列中删除任务并停止其下载；暂停的任务已在暂停时释放名额，下载中的任务把名额让给等待的任务
    public void cancel(int id) {
        if (isTaskExists(id)) {
            DownloadItem ds = tasks.remove(id);
            if (ds.getDownloadTask() != null) {
                ds.getDownloadTask().cancel();
            }
            // Status 3 already gave its slot back in pause. Status 4 holds a counted slot but was
            // never among the running five, so only the count drops; e.g. count 6 with one
            // waiting, cancelling that one leaves 5 and starts nothing.
            if (ds.getStatus() != 3) {
                downloadingCount--;
                if (ds.getStatus() != 4) {
                    resumeOnePaused();
                }
            }
        }
    }

    // 暂停任务，释放一个下载名额给其他任务
    public void pause(int id) {
        if (tasks != null) {
            DownloadItem ds = tasks.get(id);
            if (ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                // Only an item with a download task is really paused; an item with no task and a
                // status other than 4 is left unchanged.
                if (downloadTask != null) {
                    downloadingCount--;
                    resumeOnePaused();
                    ds.pauseTask();
                } else if (ds.getStatus() == 4) {
                    // 尚未开始的等待任务：释放名额并标记暂停，不再被自动开始
                    downloadingCount--;
                    ds.setStatus((short) 3);
                }
            }
        }
    }

    // 继续任务，在继续后未下载名额不够会进入等待状态，不会回调
    public void resume(int id) {
        if (tasks != null) {
            DownloadItem ds = tasks.get(id);
            if (ds != null) {
                short stauts = ds.getStatus();
                // Running and waiting items already hold a counted slot, so resuming them would
                // count it twice.
                if (stauts == 1 || stauts == 4) {
                    return;
                }
                // The slot is counted first; e.g. with five running the count becomes 6 and this
                // item waits with status 4 until resumeOnePaused picks it.
                downloadingCount++;
                DownloadTask downloadTask = ds.getDownloadTask();
                if (downloadTask != null) {
                    if (downloadingCount > 5) {
                        ds.setStatus((short) 4);
                    } else {
                        ds.resumeTask();
                    }
                    
                } else if (downloadingCount > 5) {
                    ds.setStatus((short) 4);
                } else {
                    // An item without a task never got past the playlist stage, so it starts over
                    // through downloadM3U8, which puts a fresh item in place of this one.
                    downloadM3U8(ds.videoDetailBean);
                }
            }
        }
    }

    // 所有回调只会调用最后设置到的listener回调
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    // 有任务退出时会把列表中等待的任务继续
    private void resumeOnePaused() {
        // Waiting tasks are included in downloadingCount, so the search runs only while it is at
        // least five; e.g. 6 drops to 5, and the one waiting task takes the freed place without
        // the count changing.
        if (downloadingCount >= 5 && tasks != null) {
            Integer id;
            DownloadItem ds;
            // HashMap order, not the order tasks were queued, decides which waiting task goes
            // first.
            Iterator<Integer> iterator = tasks.keySet().iterator();
            // 遍历找到等待中的任务
            while (iterator.hasNext()) {
                id = iterator.next();
                ds = tasks.get(id);
                if (ds == null) {
                    break;
                } else {
                    if (ds.getStatus() == 4) {
                        DownloadTask downloadTask = ds.getDownloadTask();
                        // A waiting task that never had a transfer starts from the playlist; one
                        // that had is resumed where it stopped.
                        if (downloadTask == null) {
                            downloadM3U8(ds.videoDetailBean);
                        } else {
                            ds.resumeTask();
                        }
                        // The loop stops after starting one: starting can remove entries from
                        // tasks, and going on with this iterator afterwards could throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    /**
     * M3U8和TS文件下载的封装类，分别对应两次队列请求。
     */
    private class DownloadItem {
        /**
         * Local folder of this video; each segment path is this plus a slash plus the segment URI.
         */
        private final String rootSaveDir;
        /**
         * E.g. a playlist at v/index.m3u8 gives v, and segment seg0.ts is fetched from v/seg0.ts.
         */
        private final String downloadUrlPrefix;
        private final VideoDetailBean videoDetailBean;
        private List<Segment> segments;
        /**
         * Runs from 0 up to segments.size(); equal to the size means every segment is done.
         */
        private int segmentIndex = 0;
        private DownloadTask downloadTask;
        /**
         * Starts from the size stored in the database for this video, so totals carry over a
         * restart.
         */
        private long downloadedSize;
        public boolean sizeReported; // 表明这段大小是否已被加到完成大小中了

        // 0 : 初始, 1 : 下载, 3 : 暂停, 4 : 等待下载名额
        private short status;
        
        public short getStatus(){
        	return status;
        }
        
        public void setStatus(short taskStauts){
        	status = taskStauts;
        }
        /**
         * Status stays 0 until a download task is set.
         */
        public DownloadItem(String rootSaveDir, String downloadUrlPrefix,
                VideoDetailBean videoDetailBean) {
            DownloadDbManager dbManager = DownloadDbManager.getInstance();
            long downloadSize = dbManager.getVideoDownloadedSize(videoDetailBean.getId());
            this.downloadedSize = downloadSize;

            this.sizeReported = false;
            this.rootSaveDir = rootSaveDir;
            this.downloadUrlPrefix = downloadUrlPrefix;
            this.videoDetailBean = videoDetailBean;
            status = 0;
        }

        /**
         * Needs setSegments to have been called first.
         */
        public boolean hasMoreSegments() {
            return segmentIndex != segments.size();
        }

        public void advanceSegment() {
            segmentIndex++;
        }

        public void setSegments(List segments) {
            this.segments = segments;
        }

        /**
         * Setting a task always marks the item running (status 1).
         */
        public void setDownloadTask(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
            status = 1;
        }
        public DownloadTask getDownloadTask() {
            return downloadTask;
        }

        public void addDownloadedSize(long downloadedSize) {
            this.downloadedSize += downloadedSize;
        }

        public long getDownloadedSize() {
            return downloadedSize;
        }

        public VideoDetailBean getVideoDetailBean() {
            return videoDetailBean;
        }

        /**
         * Both read the segment at segmentIndex, so they must be called before advanceSegment
         * moves past it.
         */
        public String getSegmentUrl() {
            return downloadUrlPrefix + "/" + segments.get(segmentIndex).getUri();
        }

        public String getSegmentPath() {
            return rootSaveDir + "/" + segments.get(segmentIndex).getUri();
        }

        /**
         * Both do nothing without a download task, so the status changes only when a transfer is
         * actually resumed or paused.
         */
        public void resumeTask() {
            if (downloadTask != null) {
                downloadTask.resume();
                status = 1;
            }
        }
        public void pauseTask() {
            if (downloadTask != null) {
                downloadTask.pause();
                status = 3;
            }
        }
    }
}
