/*
 * Builds the list of local video files shown to a view from two sources: the platform media store
 * and a recursive background scan of a list of directories. A load clears the scratch list and the
 * set of known paths, then queries the media store on the caller's thread and records each path it
 * returns. It then starts an AsyncTask that walks every scan directory and adds only files whose
 * path the query did not record. When the task ends on the UI thread, the scratch list is copied
 * into the displayed list, deduplicated, sorted and handed to the view unless the refresh flag is
 * set. Directories the user picks join the scan list and are stored as one comma-joined preference
 * string, which the constructor reads back; a single shared instance holds all this state and the
 * view is held only weakly.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.share.ShareManager;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;

import app.annotations.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalVideoPresenter implements LocalVideosContract.Presenter {

    /**
     * Default scan roots; the constructor adds these five in this order, before any directories
     * restored from preferences.
     */
    public final static String BAIDU_NETDISK_PATH = "/storage/emulated/0/BaiduNetdisk";
    public final static String DOWNLOAD_PATH = "/storage/emulated/0/Download";
    public final static String MOVIES_PATH = "/storage/emulated/0/Movies";
    public final static String MOVIES_CN_PATH = "/storage/emulated/0/电影";
    public final static String XUNLEI_OBB_PATH = "/storage/emulated/0/Android/obb/com" +
            ".xunlei.downloadprovider";
    /**
     * Preference key for the user-chosen directories, saved as one comma-separated string.
     */
    private static final String USER_CHOOSE_PATH_KEY = "user_choose_path";
    private static final String LOG_TAG = "LocalVideoPresenter";
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static LocalVideoPresenter instance = null;
    /**
     * Each use checks that the referent still exists; once it is cleared, results are kept but not
     * displayed.
     */
    private WeakReference<LocalVideosContract.View2> viewRef;
    private ShareManager shareManager;
    /**
     * The displayed list; dedupeAndSort replaces it with a new list object, so a reference taken
     * earlier from getVideos keeps the older contents.
     */
    private List<LocalVideoInfo> videos = new ArrayList<>();
    /**
     * Directories the background scan walks. It grows when a media store row without a display
     * name points into a new directory and when the user adds a folder; entries are never removed
     * here.
     */
    private final List<String> scanPaths = new ArrayList<>();
    /**
     * Paths found by the media store query; synchronized because the background scan reads it, and
     * scanDirectory skips these paths so a file is not listed twice.
     */
    private final Set<String> knownVideoPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * User-chosen directories; the persisted preference string is always rebuilt from this whole
     * set.
     */
    private final Set<String> userChoosePaths = new HashSet<>();
    /**
     * Scratch results filled by the query on the caller's thread and by the scan task on a worker
     * thread, hence synchronized; copied into videos when the scan ends.
     */
    private final List<LocalVideoInfo> scannedVideos =
            Collections.synchronizedList(new ArrayList<LocalVideoInfo>());
    /**
     * While true, dedupeAndSort still rebuilds the list but does not push it to the view; only
     * setRefresh clears it.
     */
    private boolean refresh = false;

    private LocalVideoPresenter() {
        // The list was just created, so it is empty here; stored user paths are appended after the
        // defaults.
        if (scanPaths != null && scanPaths.isEmpty()) {
            scanPaths.add(BAIDU_NETDISK_PATH);
            scanPaths.add(DOWNLOAD_PATH);
            scanPaths.add(MOVIES_PATH);
            scanPaths.add(MOVIES_CN_PATH);
            scanPaths.add(XUNLEI_OBB_PATH);
            restoreUserChoosePaths();
        }
    }

    public static LocalVideoPresenter getInstance() {
        if (null == instance) {
            instance = new LocalVideoPresenter();
        }
        return instance;
    }

    @Override
    public void setView(LocalVideosContract.View2 view) {
        viewRef = new WeakReference<LocalVideosContract.View2>(view);
    }

    @Override
    public void perform() {

    }

    @Override
    public void showOrLoadVideos(Context context) {
        Logger2.debug(LOG_TAG, "setupLocalVideoData");
        // A list that is already loaded is only deduplicated, sorted and shown again; an empty one
        // triggers a full query and scan.
        if (videos != null && !videos.isEmpty()) {
            dedupeAndSort();
        } else {
            loadVideos2(context);
        }
    }

    @Override
    public void loadVideos(Context context) {
        loadVideos2(context);
    }


    /**
     * Clears the scratch state so a reload starts from nothing, while the displayed list stays
     * until the scan finishes. Without storage permission it only requests it under the activity's
     * request code and loads nothing, so the caller must load again once permission is granted.
     */
    public void loadVideos2(Context context) {
        if (null != scannedVideos) {
            scannedVideos.clear();
        }
        if (null != knownVideoPaths) {
            knownVideoPaths.clear();
        }

        if (PermissionHelper.hasPermission(context, LocalVideoActivity.STORAGE_PERMISSION)) {
            // The query must run first: it fills knownVideoPaths, which the background scan checks
            // to skip files the media store already reported.
            queryMediaStore(context);
            scanUserPaths();
        } else {
            String[] permissions = {LocalVideoActivity.STORAGE_PERMISSION};
            PermissionHelper.requestPermission(context, context.getString(R.string
                            .permission_local_video),
                    LocalVideoActivity.STORAGE_REQUEST_CODE, permissions);
        }
    }

    /**
     * The new results replace videos but are not shown, because refresh stays true until
     * setRefresh(false).
     */
    public void forceRefresh(Context context) {
        refresh = true;
        loadVideos2(context);
    }

    private void queryMediaStore(Context context) {
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            // Reads every row of the external video table with all columns, on the caller's
            // thread.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore
                    .Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore
                    .Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.DATA));
                    // Duration is read with getInt and then widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video
                    .Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                    .SIZE));

                    // A row without a display name takes it from the last path segment:
                    // "/a/b/clip.mp4" gives "clip.mp4" and the directory "/a/b", which joins
                    // scanPaths unless it is already there (compared case-insensitively).
                    if (null == displayName && null != path && path.contains("/")) {
                        displayName = path.substring(path.lastIndexOf("/") + 1);
                        String toAddPath = path.substring(0, path.lastIndexOf("/"));
                        if (!containsScanPath(toAddPath)) {
                            scanPaths.add(toAddPath);
                        }
                    }

                    if (!TextUtils.isEmpty(path)) {

                        File file = new File(path);
                        // Rows whose file no longer exists on disk are skipped; each kept row
                        // records its path so the directory scan will not add it again.
                        if (file != null && file.exists()) {

                            long lastModified = file.lastModified();
                            LocalVideoInfo video = new LocalVideoInfo(id, title, album, artist,
                                    displayName, getFileExtension(file), path, size, duration,
                                    lastModified);
                            Logger2.debug(LOG_TAG, "video name = " + displayName + ", path = " + path +
                                    "mime type = " + mimeType + ", lastModified:" + lastModified);
                            scannedVideos.add(video);
                            knownVideoPaths.add(path);
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Empty strings are dropped, and one task walks all remaining roots in order off the UI
     * thread; missing roots are skipped by scanDirectory.
     */
    private void scanUserPaths() {
        if (null != scanPaths && !scanPaths.isEmpty()) {
            List<File> paths = new ArrayList<>();
            for (String strPath : scanPaths) {
                if (!TextUtils.isEmpty(strPath)) {
                    File file = new File(strPath);
                    paths.add(file);
                }
            }
            new ScanFilesTask().execute(paths);
        }
    }

    /**
     * Loads only when the scratch list holds nothing, either because no load has run or because
     * the last one found no videos.
     */
    public void loadIfEmpty(Context context) {
        if (null != scannedVideos && scannedVideos.isEmpty()) {
            loadVideos2(context);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; the view is told to show empty before the new list
     * is built, then dedupeAndSort displays the result unless refresh is set.
     */
    private void onScanFinished() {
        if (null != videos && null != scannedVideos) {
            videos.clear();

            if (null != viewRef && null != viewRef.get()) {
                viewRef.get().showEmpty();
            }
            videos.addAll(scannedVideos);
            dedupeAndSort();
        }
    }

    /**
     * Keeps the first occurrence of each entry as judged by LocalVideoInfo.equals through
     * contains, which costs time quadratic in list size, then sorts by LocalVideoInfo's natural
     * order.
     */
    private void dedupeAndSort() {
        logVideoList();

        List<LocalVideoInfo> tmpLists = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            if (!tmpLists.contains(videos.get(i))) {
                tmpLists.add(videos.get(i));
            }
        }
        videos = tmpLists;

        Collections.sort(videos);
        logVideoList();

        if (null != viewRef && null != viewRef.get() && !refresh) {
            viewRef.get().showVideos(videos);
        }
    }

    private void logVideoList() {
        for (int i = 0; i < videos.size(); i++) {
            Logger2.debug(LOG_TAG, String.format("printListInfo, videoName:%s, lastModified:%d",
                    videos.get(i).getDisplayName(), videos.get(i).getLastModified()));
        }
        Logger2.debug(LOG_TAG, "=====printListInfo =========");
    }


    /**
     * Runs on the scan task's worker thread and recurses into subdirectories.
     */
    public void scanDirectory(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    // Entries whose listing is null, that is plain files or directories that
                    // cannot be read, are tested as videos; everything else is recursed into.
                    if (subFile.listFiles() == null) {
                        if (isVideoFile(subFile.getName())) {
                            String str;
                            long size = getFileSize(subFile);
                            // For a playlist, the size is the total of the segment directory it
                            // names; if that lookup throws, the playlist file's own size is kept.
                            if (subFile.getName().endsWith(".m3u8")) {
                                try {
                                    size = getM3u8Size(subFile.getPath());
                                } catch (Exception e) {
                                    Logger2.error(LOG_TAG, String.format("error:%s", e));
                                }
                            }
                            str = "文件名称:" + subFile.getName() + "\t 路径:" + subFile.getPath()
                                    + "\t 文件大小：" + size + "\t 文件修改时间：" + subFile.lastModified();
                            Logger2.debug(LOG_TAG, String.format("file is: %s", str));

                            // Files the media store already reported, and files of size 0, are
                            // skipped. Added entries use id 0, the file name as both title and
                            // display name, and a duration of 100.
                            if (!knownVideoPaths.contains(subFile.getPath()) && size > 0) {
                                LocalVideoInfo video = new LocalVideoInfo(0, subFile.getName(), "",
                                        "",
                                        subFile.getName(), getFileExtension(subFile), subFile.getPath()
                                        , size, 100, subFile.lastModified());
                                scannedVideos.add(video);
                            }
                        }
                    } else {
                        scanDirectory(subFile);

                    }
                }
            }
        }
    }

    /**
     * Case-insensitive suffix test: "Clip.MP4" is true, "clip.mp4.txt" is false, and null or empty
     * gives false.
     */
    public boolean isVideoFile(String fileName) {
        boolean bRes = false;
        if (!TextUtils.isEmpty(fileName)) {
            String lowerFileName = fileName.toLowerCase();
            if (lowerFileName.endsWith(".mp4") ||
                    lowerFileName.endsWith(".avi") ||
                    lowerFileName.endsWith(".wmv") ||
                    lowerFileName.endsWith(".mkv") ||
                    lowerFileName.endsWith(".flv") ||
                    lowerFileName.endsWith(".mov") ||
                    lowerFileName.endsWith(".3gp") ||
                    lowerFileName.endsWith(".mpeg") ||
                    lowerFileName.endsWith(".m3u8") ||
                    lowerFileName.endsWith(".rm")) {
                bRes = true;
            } else {
                bRes = false;
            }
        }
        return bRes;
    }

    /**
     * Sums the bytes under the directory that getM3u8SegmentDir extracts from the playlist.
     */
    public static long getM3u8Size(String strFile) throws Exception {
        long res = 0;
        if (!TextUtils.isEmpty(strFile)) {
            String folder = getM3u8SegmentDir(strFile);
            res = getDirectorySize(new File(folder));
        }
        return res;
    }

    /**
     * Reads lines until the first one ending in ".ts" and returns it with its last "/" and file
     * name removed: "/sdcard/v/seg/0001.ts" gives "/sdcard/v/seg". Returns null when no such line
     * exists, the file cannot be read, or the path is a directory.
     */
    public static String getM3u8SegmentDir(String strM3U8File) {
        String strLine = null;
        if (!TextUtils.isEmpty(strM3U8File)) {
            File file = new File(strM3U8File);
            if (!file.isDirectory()) {
                try {
                    InputStream instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader bufferedReader = new BufferedReader(inputreader);
                        do {
                            strLine = bufferedReader.readLine();
                        } while (strLine != null && !strLine.endsWith(".ts"));
                        instream.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        }
        if (strLine != null && strLine.endsWith(".ts")) {
            strLine = strLine.substring(0, strLine.lastIndexOf('/'));
        }
        return strLine;
    }


    /**
     * Recursive total of file lengths; a null listing for a missing or unreadable directory raises
     * an exception, which the scan in scanDirectory catches.
     */
    public static long getDirectorySize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getDirectorySize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    /**
     * Returns 0 for a file that does not exist.
     */
    public static long getFileSize(File f) {
        long s = 0;
        if (f.exists()) {
            s = f.length();
        }
        return s;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LocalVideoInfo> getVideos() {
        return videos;
    }


    /**
     * Does nothing if a displayed video already has this path. Otherwise the parent directory
     * ("/sdcard/clips/a.mp4" gives "/sdcard/clips") is added to both sets if new, the whole set is
     * saved as a comma-joined string in HashSet iteration order, and a full reload follows even
     * when the directory was already known.
     */
    public void addVideoFolder(final Context context, final LocalVideoInfo localVideoInfo) {
        if (null == videos || null == localVideoInfo) {
            return;
        }

        boolean hasAdded = false;
        for (int i = 0; i < videos.size(); i++) {
            if (localVideoInfo.getPath().equals(videos.get(i).getPath())) {
                hasAdded = true;
                break;
            }
        }

        if (!hasAdded) {
            String path = localVideoInfo.getPath();
            String toAddPath = path.substring(0, path.lastIndexOf('/'));
            if (!userChoosePaths.contains(toAddPath)) {
                userChoosePaths.add(toAddPath);
                scanPaths.add(toAddPath);

                String paths = "";
                for (String value : userChoosePaths) {
                    if (paths.equals("")) {
                        paths += value;
                    } else {
                        paths += "," + value;
                    }
                }
                if (paths != null) {
                    Logger2.debug(LOG_TAG, "add user choose path:" + paths);
                    PreferenceHelper.getInstance().putString(USER_CHOOSE_PATH_KEY, paths);
                }

            }
            loadVideos(context);
        }
    }

    public void restoreUserChoosePaths() {
        // Called by the constructor. Splitting on commas means a directory whose name contains a
        // comma comes back as two entries.
        String paths = PreferenceHelper.getInstance().getString(USER_CHOOSE_PATH_KEY);
        Logger2.debug(LOG_TAG, String.format("get user choose path:: %s", paths));
        if (!TextUtils.isEmpty(paths)) {
            String[] pathSplit = paths.split(",");
            if (pathSplit != null) {
                for (int i = 0; i < pathSplit.length; i++) {
                    scanPaths.add(pathSplit[i]);
                }
            }
        }
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Compares case-insensitively, unlike the HashSet of user paths.
     */
    private boolean containsScanPath(String path) {
        boolean res = false;
        for (int i = 0; i < scanPaths.size(); i++) {
            if (scanPaths.get(i).equalsIgnoreCase(path)) {
                res = true;
                break;
            }
        }
        return res;
    }

    public void playVideo(Context context, LocalVideoInfo localVideoInfo) {
        String videoPath = localVideoInfo.getPath();
        if (null == videoPath) {
            Logger2.debug(LOG_TAG,
                    " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
        } else {
            String finalVideoPath = videoPath;
            if (videoPath.charAt(0) == '/') {
                finalVideoPath = finalVideoPath.substring(1);
            }
            String playUrl = "file:///" + finalVideoPath;
            Bundle bundle = new Bundle();
            bundle.putString("localVideoUrl", playUrl);
            bundle.putString("localVideoName", localVideoInfo.getDisplayName());

            File file = new File(videoPath);
            // The stored video type is keyed by the URL plus the file's last-modified time, so
            // once the file is modified the lookup falls back to "NORMAL_2D".
            String type = PreferenceHelper.getInstance().getStringOrDefault(playUrl + file
                    .lastModified(), "NORMAL_2D");
            bundle.putString("localVideoType", type);
            Intent intent = new Intent(context, VideoPreviewDetailActivity.class);
            intent.putExtra("localVideoDetail", bundle);
            intent.putExtra("isLocalVideo", true);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the name from its last dot on, dot included ("clip.mp4" gives ".mp4"), or "" when
     * there is no dot or the file is missing.
     */
    private String getFileExtension(File file) {
        if (file != null && file.exists()) {
            String fileName = file.getName();
            if (fileName != null && !fileName.isEmpty()) {
                try {
                    int index = fileName.lastIndexOf(".");
                    if (index >= 0 && index <= fileName.length()) {
                        return fileName.substring(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 扫描本地文件任务.
     */
    private class ScanFilesTask extends AsyncTask<List<File>, String, Void> {
        /**
         * Walks every root in params[0], the list built by scanUserPaths, in order on a worker
         * thread.
         */
        @Override
        protected Void doInBackground(List<File>... params) {

            if (null != params && null != params[0]) {
                for (int i = 0; i < params[0].size(); i++) {
                    scanDirectory(params[0].get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void values) {
            super.onPostExecute(values);
            onScanFinished();
        }
    }
}
