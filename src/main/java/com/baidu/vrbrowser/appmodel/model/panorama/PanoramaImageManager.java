/*
 * Caches panorama images downloaded by URL in one directory. It keeps an index of PanoramaData
 * entries (URL, file path, camera angle, saved time) that persists as Base64-encoded JSON. init
 * loads the index on a file-read thread, and every change marks it dirty and schedules a rewrite
 * on a file-write thread. loadImage answers from the cache when the URL's entry matches the camera
 * angle and its file exists. Otherwise it starts a download, or queues the caller behind a
 * download already running for that URL. The download callbacks notify every waiting listener and
 * then record the entry. lock guards the list, the listener maps and the dirty flag.
 */
package com.baidu.vrbrowser.appmodel.model.panorama;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.DigestUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.download.DownloadTask;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pano图片下载，加载逻辑
 */
public class PanoramaImageManager {
    private static final String TAG = "PanoramaImageManager";
    private File baseDir;
    private String dataFileName;
    private String dataFilePath;
    private List<PanoramaData> panoramaDataList;
    /**
     * Set when the index holds changes not yet written. saveDataList clears it just before
     * writing.
     */
    private boolean dirty;
    private final Object lock = new Object();
    /**
     * Keyed by caller id, so a second loadImage with the same id replaces the first listener.
     */
    private Map<Integer, ImageLoadListener> listeners;
    /**
     * Per URL, the ids of callers waiting on a download that another call started.
     */
    private Map<String, List<Integer>> waitingIds = new HashMap<String, List<Integer>>();
    /**
     * Saves are skipped until the load has finished, so an early save cannot overwrite the file
     * with a partial list.
     */
    private boolean loaded;

    protected static final long CACHE_EXPIRE_MS = 24 * 3600 * 1000;    //一天，pano图片缓存3天后过期

    public static class PanoramaData {
        public String url;  //图片原地址
        public String filePath; //缓存文件路径
        public String cameraAngle;  //相机角度
        public long savedTime;  //缓存保存时间

        public boolean isExpired() {
            // Three times the constant is 72 hours, so an entry saved 80 hours ago is expired and
            // one saved 48 hours ago is not.
            return System.currentTimeMillis() - savedTime > CACHE_EXPIRE_MS * 3;
        }
    }

    private static PanoramaImageManager instance = null;

    public static PanoramaImageManager getInstance() {
        if (instance == null) {
            instance = new PanoramaImageManager();
        }
        return instance;
    }


    private PanoramaImageManager() {
        baseDir = AppConstants.PANORAMA_DIR_FILE;
        dirty = false;
        dataFileName = "panoramaDataList.json";
        panoramaDataList = new ArrayList<>();
        listeners = new HashMap<Integer, ImageLoadListener>();
    }

    public void init() {
        File file = new File(baseDir, dataFileName);
        // The load runs asynchronously. Until it finishes the list is empty, so loadImage calls
        // made in that window miss the cache and download.
        dataFilePath = file.getPath();

        loadDataList();
    }

    public void release() {
    }

    private void loadDataList() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (!AppConstants.PANORAMA_DIR_FILE.exists() && !AppConstants.PANORAMA_DIR_FILE.mkdirs()) {
                            return;
                        }
                        if (!fileExists(dataFilePath)) {
                            return;
                        }
                        // .tmp files are partial downloads; the download error path deletes them
                        // one file at a time.
                        deleteTempFiles();
                        String json = readFile(dataFilePath);   //文件中存的是base64字符串
                        // readFile returns an empty string when the file cannot be read, which
                        // ends the load here.
                        if (json.isEmpty()) {
                            return;
                        }

                        json = Base64Utils.decode(json);
                        if(json.isEmpty()){
                            return;
                        }

                        Gson gson = new Gson();
                        // Gson yields null for JSON "null", and that case keeps the in-memory
                        // list.
                        List<PanoramaData> loadedList = gson.fromJson(json,
                                new TypeToken<List<PanoramaData>>() {
                                }.getType());
                        if (loadedList != null) {
                            for (PanoramaData data : loadedList) {
                                // URLs already in memory are skipped, so entries added by
                                // loadImage before the load finished keep their newer values.
                                if (data != null && findPanoramaData(data.url) == null) {
                                    panoramaDataList.add(data);
                                }
                            }
                            // Combined with the current flag, so changes made before the load
                            // still trigger a save.
                            dirty = removeExpiredData() || dirty;
                        } else if (panoramaDataList == null) {
                            panoramaDataList = new ArrayList<>();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unreadable or corrupt index file is deleted. The finally block still
                        // marks the load finished.
                        deleteFile(dataFilePath);
                    } finally {
                        loaded = true;
                        if (dirty) {
                            // The save runs on the write thread and must take lock, so it starts
                            // only after this block releases it.
                            saveDataList();
                        }
                    }
                }
            }
        });
    }

    private void saveDataList() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (panoramaDataList == null || !dirty || !loaded) {
                            return;
                        }
                        dirty = false;
                        Gson gson = new Gson();
                        String json = gson.toJson(panoramaDataList);

                        if(json.isEmpty()){
                            return;
                        }

                        //存本地数据时转为base64
                        json = Base64Utils.encode(json);
                        if(json.isEmpty()){
                            return;
                        }
                        // The old file is deleted before the write. If writeFile fails, it
                        // swallows the error and no index file is left, so the next load starts
                        // empty.
                        deleteFile(dataFilePath);
                        writeFile(dataFilePath, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean removeExpiredData() {
        if (panoramaDataList == null) {
            return false;
        }
        boolean dirty = false;
        // Walks backward so that remove(i) never shifts entries that have not been visited yet.
        for (int i = panoramaDataList.size() - 1; i >= 0; i--) {
            PanoramaData panoramaData = panoramaDataList.get(i);
            if (panoramaData == null) {
                continue;
            }
            if (panoramaData.isExpired()) {
                // An expired entry whose file is already gone is simply dropped. Otherwise its
                // file is deleted first, so no orphan image is left behind.
                if (!fileExists(panoramaData.filePath)) {
                    panoramaDataList.remove(i);
                    dirty = true;
                    continue;
                }
                if (panoramaData.isExpired()) {
                    deleteFile(panoramaData.filePath);
                    panoramaDataList.remove(i);
                    dirty = true;
                    continue;
                }
            }

        }
        return dirty;
    }

    private void deleteTempFiles() {
        File[] childFile = baseDir.listFiles();
        if (childFile == null || childFile.length == 0) {  // 文件夹为空
            return;
        }  else {
            for (File f : childFile) {
                if (f == null) {
                    continue;
                }
                // Matches ".tmp" anywhere in the name, not only at the end.
                if (f.isFile() && f.getName().contains(".tmp")) {
                    f.delete();
                }
            }
        }
    }

    public interface ImageLoadListener {
        public void onSuccess(final String filePath);

        public void onFailure();
    }

    /**
     * 加载pano图片：本地缓存有效时直接回调缓存路径，否则异步下载后回调
     */
    public void loadImage(final int id, final String url, final String cameraAngle, final ImageLoadListener listener) {
        // The whole method runs under lock, so cache-hit callbacks run while the lock is held.
        synchronized (lock) {
            if (url == null || url.isEmpty()) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // The cache file is named by the URL's MD5 and its last element, so ".../a/x.jpg" and
            // ".../b/x.jpg" get files of their own.
            final String fileName = getFileName(url);
            if (fileName == null || fileName.isEmpty()) {
                // Returns without calling the listener.
                return;
            }
            // The listener is registered before the cache check, so the download callbacks can
            // find it by id. On a cache hit it is removed again right after onSuccess.
            if (listeners != null && listener != null) {
                listeners.put(id, listener);
            }
            final String filePath = getFilePath(fileName);

            Logger2.debug(TAG, String.format("getImagePath,url=%s,filePath=%s", url, filePath));

            //缓存图片有效
            if (isLocalCached(url, cameraAngle)) {
                if (listener != null) {
                    listener.onSuccess(filePath);
                    listeners.remove(id);
                }
                Logger2.debug(TAG, String.format("getImagePath,localExist,url=%s,filePath=%s", url, filePath));
                // Refreshing the entry resets savedTime, so images that keep being used do not
                // expire.
                updatePanoramaData(url, filePath, cameraAngle);
                return;
            }
            //异步下载pano图片
            DownloadTask downloadTaskOld = RequestManager.getInstance().getDownloadTask(url);
            // If a download for this URL is already running, this call waits for it. The running
            // task also reports to the ids queued for its URL.
            if (downloadTaskOld != null) {
                Logger2.debug(TAG, String.format("getImagePath,exist downloadTask,url=%s,filePath=%s", url, filePath));
                // A call without a listener is not queued and gets no callback.
                if (listener != null) {
                    List<Integer> ids = waitingIds.get(url);
                    if (ids == null) {
                        ids = new ArrayList<Integer>();
                        waitingIds.put(url, ids);
                    }
                    ids.add(id);
                }
                return;
            }
            DownloadTask downloadTask = RequestManager.getInstance().downloadFile(filePath, url, new RequestManager.DownloadListener<Void>() {
                @Override
                public void onSuccess3(Void response) {
                    Logger2.debug(TAG, String.format("getImagePath,download success,url=%s,filePath=%s", url, filePath));
                    // takeListeners gathers the starting caller and every id queued for this URL,
                    // and each gets one callback.
                    for (ImageLoadListener downloadListener : takeListeners(id, url)) {
                        downloadListener.onSuccess(filePath);
                    }
                    // The index entry is recorded only after a successful download.
                    if (panoramaDataList != null) {
                        updatePanoramaData(url, filePath, cameraAngle);
                    }
                }

                @Override
                public void onError3(String error) {
                    Logger2.debug(TAG, String.format("getImagePath,download error, error=%s,url=%s,filePath=%s", error, url, filePath));
                    for (ImageLoadListener downloadListener : takeListeners(id, url)) {
                        downloadListener.onFailure();
                    }
                    // The task is cancelled through RequestManager, and the partial file at
                    // filePath plus .tmp is deleted off this thread.
                    RequestManager.getInstance().cancelDownloadTask(url);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            deleteFile(filePath + ".tmp");
                        }
                    });
                }
            });
            // Registered under the URL, which is how later loadImage calls find it through
            // getDownloadTask.
            RequestManager.getInstance().addDownloadTask(url, downloadTask);
        }
    }

    private List<ImageLoadListener> takeListeners(int id, String url) {
        synchronized (lock) {
            List<Integer> ids = waitingIds.remove(url);
            if (ids == null) {
                ids = new ArrayList<Integer>();
            }
            // The starting id goes first, followed by queued ids in arrival order. For example,
            // starter 7 with queue [3, 9] gives [7, 3, 9].
            ids.add(0, id);
            List<ImageLoadListener> result = new ArrayList<ImageLoadListener>();
            for (Integer waitingId : ids) {
                // Removing the listener as it is collected means each one is called at most once.
                // Ids with no listener left are skipped.
                ImageLoadListener listener = listeners.remove(waitingId);
                if (listener != null) {
                    result.add(listener);
                }
            }
            return result;
        }
    }

    private String getFileName(String url) {
        File file = new File(url);
        // The digest of the full URL plus its last path element, for example <digest>_x.jpg. Equal
        // names from different paths still get distinct files.
        return DigestUtils.digest(url) + "_" + file.getName();
    }

    private String getFilePath(String fileName) {
        File file = new File(baseDir, fileName);
        return file.getPath();
    }

    private boolean isLocalCached(String url, String cameraAngle) {
        PanoramaData panoramaData = findPanoramaData(url);
        // A match needs an entry for the URL, an equal stored camera angle, and the file still on
        // disk.
        return panoramaData != null && panoramaData.cameraAngle.equals(cameraAngle) && fileExists(panoramaData.filePath);
    }

    private PanoramaData findPanoramaData(String url) {
        if (panoramaDataList != null) {
            for (int i = 0; i < panoramaDataList.size(); i++) {
                PanoramaData panoramaData = panoramaDataList.get(i);
                if (panoramaData != null && panoramaData.url != null && panoramaData.url.equals(url)) {
                    return panoramaData;
                }
            }
            return null;
        }
        return null;
    }

    /***************************** file operation ************************************/
    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.exists();
    }

    public void deleteFile(final String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    private void writeFile(String filePath, String str) {
        try {
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Encodes with the platform default charset, which readFile also uses when
                // decoding.
                byte[] b = str.getBytes();
                out.write(b);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readFile(String filePath) {
        String result = "";
        try {
            File file = new File(filePath);
            FileInputStream is = new FileInputStream(file);
            BufferedReader bis = new BufferedReader(new InputStreamReader(is));
            try {
                String line = null;
                while ((line = bis.readLine()) != null) {
                    // Lines are joined without line breaks, which leaves Base64 text intact. Any
                    // failure returns the text read so far, or an empty string.
                    result += line;
                }
            } finally {
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void addPanoramaData(String url, String filePath, String cameraAngle) {
        PanoramaData panoramaData = new PanoramaData();
        panoramaData.url = url;
        panoramaData.filePath = filePath;
        panoramaData.cameraAngle = cameraAngle;
        panoramaData.savedTime = System.currentTimeMillis();
        panoramaDataList.add(panoramaData);
    }

    private void updatePanoramaData(String url, String filePath, String cameraAngle) {
        synchronized (lock) {
            // Updates the entry for an existing URL or adds one, stamps the current time, then
            // marks the index dirty and schedules a save.
            PanoramaData panoramaData = findPanoramaData(url);
            if (panoramaData != null) {
                panoramaData.cameraAngle = cameraAngle;
                panoramaData.filePath = filePath;
                panoramaData.savedTime = System.currentTimeMillis();
            } else {
                addPanoramaData(url, filePath, cameraAngle);
            }
            dirty = true;
            saveDataList();
        }
    }
}
