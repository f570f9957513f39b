/*
 * Wraps one shared request queue for JSON, string, bitmap and image requests and for file
 * downloads. init must run before any request: it builds the disk cache, queue, image loader and
 * downloader in RequestQueueManager from the size fields, and creates the URL-keyed map of
 * download tasks. Each request method builds a request whose anonymous listener turns results and
 * errors into calls on one of the nested callback classes. It then adds the headers set by
 * setCommonParams and queues the request. downloadFile registers a DownloadTask whose listener
 * keeps its counts and paused flag current and fans events out to the task's listeners.
 */
package com.baidu.vrbrowser.download;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.constants.DownloadConstants;
import com.google.gson.Gson;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.b.b_2;
import com.vincestyling.netroid.b.d_2;
import com.vincestyling.netroid.b.f_2;
import com.vincestyling.netroid.d.e_2;
import com.vincestyling.netroid.g_2;
import com.vincestyling.netroid.image.NetworkImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Management class
 * <p>
 * supply two main method:
 * - getString
 * - postJson
 */
public class RequestManager {

    private static RequestManager instance;
    /**
     * Static but created only in init, so getDownloadTask, addDownloadTask, removeDownloadTask,
     * cancelDownloadTask and the count and pause loops all need init to have run. Keys are URLs,
     * so a second task for the same URL replaces the first entry.
     */
    private static Map<String, DownloadTask> downloadTasks = null;

    private Context context = null;
    /**
     * The four size fields are read only inside init, so their setters change the queue, caches
     * and downloader only when called before init.
     */
    private int networkThreadPoolSize = DownloadConstants.NETWORK_THREAD_POOL_SIZE;
    private int maxFileDownloadTaskNum = DownloadConstants.MAX_FILE_DOWNLOAD_TASK_NUM;
    private int httpMemoryCacheSize = DownloadConstants.HTTP_MEMORY_CACHE_SIZE;
    int httpDiskCacheSize = DownloadConstants.HTTP_DISK_CACHE_SIZE;

    /**
     * Header values; null for cuid and -1 for the two numbers mean unset, and the matching header
     * is then left out.
     */
    private String cuid = null;
    private int supplyId = -1;
    private int versionCode = -1;
    private boolean firstStart = false;


    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestManager() {
    }


    /**
     * Hands the tag to the queue manager, which does nothing when no queue exists, that is before
     * init or after release.
     */
    public static void cancelRequests(Object tag) {
        RequestQueueManager.getInstance().cancelAll(tag);
    }

    /**
     * Calling init again replaces the task map, so tasks tracked before are no longer found by
     * URL.
     */
    public void init(@NonNull Context context) {
        this.context = context;
        initNetroid(networkThreadPoolSize, maxFileDownloadTaskNum);
        // The map is created even when context is null and initNetroid has skipped all setup.
        downloadTasks = new HashMap<>();
    }

    /**
     * The queue and downloader in RequestQueueManager are shut down and nulled; the task map here
     * is kept, and add ignores later requests until init runs again.
     */
    public void release() {
        releaseQueue();
    }


    /**
     * Both overloads share one body, one for each request class used here. For example, after
     * setCommonParams(null, 7, 100, true) a request gets Bdvr-Supply-Id 7, Bdvr-Version 100 and
     * Bdvr-First-Start true, but no cuid pair.
     */
    private void addCommonHeaders(d_2 request) {
        if (request != null) {
            if (cuid != null) {
                request.a("cuid", cuid);
            }
            if (supplyId != -1) {
                request.a("Bdvr-Supply-Id", String.valueOf(supplyId));
            }
            if (versionCode != -1) {
                request.a("Bdvr-Version", String.valueOf(versionCode));
            }
            // Sent on every request as the text true or false, since the boolean has no unset
            // value.
            request.a("Bdvr-First-Start", String.valueOf(firstStart));
        }
    }

    private void addCommonHeaders(f_2 request) {
        if (request != null) {
            if (cuid != null) {
                request.a("cuid", cuid);
            }
            if (supplyId != -1) {
                request.a("Bdvr-Supply-Id", String.valueOf(supplyId));
            }
            if (versionCode != -1) {
                request.a("Bdvr-Version", String.valueOf(versionCode));
            }
            request.a("Bdvr-First-Start", String.valueOf(firstStart));
        }
    }

    /**
     * 初始化，以后的请求都是通过RequestQueue来做
     */
    private void initDefaultNetroid() {
        // Same steps as initNetroid, but with a fixed pool of 4 threads, a downloader limit of 1
        // and the application context's assets.
        if (context != null) {
            File diskCacheDir = new File(context.getCacheDir(), DownloadConstants.CACHE_DIR_NAME);//缓存文件夹
            RequestQueueManager.getInstance().init(new com.vincestyling.netroid.a.b_2(diskCacheDir, httpDiskCacheSize) ,4);//建立DiskCache和请求线程池

            long MAXMEMONRY = Runtime.getRuntime().maxMemory();

            // Caps the memory cache at one eighth of the heap limit. With a 256 MiB limit,
            // min(104857600, 33554432) gives 32 MiB, while a 1 GiB limit leaves the 100 MiB
            // setting in force. The result fits an int because it is never larger than
            // httpMemoryCacheSize.
            int cacheSize = (int) Math.min(httpMemoryCacheSize, MAXMEMONRY / 8);//内存cache大小上限
            RequestQueueManager.getInstance().setImageLoader(new ResourceImageRequest(RequestQueueManager.getInstance().getRequestQueue(),
                    new com.vincestyling.netroid.a.a_2(cacheSize), context.getResources(), context.getApplicationContext().getAssets()));//设置ImageLoader

            RequestQueueManager.getInstance().setDownloader(new e_2(RequestQueueManager.getInstance().getRequestQueue(), 1));
        }
    }

    /**
     * Order matters: the queue is built first, because the image loader and the downloader both
     * take getRequestQueue(), which is null until the queue manager's init has run.
     */
    private void initNetroid(int networkThreadPoolSize, int maxFileDownloadTaskNum) {
        if (context != null) {
            File diskCacheDir = new File(context.getCacheDir(), DownloadConstants.CACHE_DIR_NAME);//缓存文件夹
            RequestQueueManager.getInstance().init(new com.vincestyling.netroid.a.b_2(diskCacheDir, httpDiskCacheSize), networkThreadPoolSize);//建立DiskCache和请求线程池

            long MAXMEMONRY = Runtime.getRuntime().maxMemory();

            int cacheSize = (int) Math.min(httpMemoryCacheSize, MAXMEMONRY / 8);//内存cache大小上限
            RequestQueueManager.getInstance().setImageLoader(new ResourceImageRequest(RequestQueueManager.getInstance().getRequestQueue(),
                    new com.vincestyling.netroid.a.a_2(cacheSize), context.getResources(), context.getAssets()));//设置ImageLoader

            // The download limit is passed here, so later changes to maxFileDownloadTaskNum need
            // another init.
            RequestQueueManager.getInstance().setDownloader(new e_2(RequestQueueManager.getInstance().getRequestQueue(),maxFileDownloadTaskNum));
        }
    }

    private void releaseQueue() {
        RequestQueueManager.getInstance().release();
    }

    /**
     * download url to savePath and register the task by url
     */
    public DownloadTask downloadFile(String savePath, final String url, final DownloadListener<Void> callback) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android");
        // The caller's listener is registered before the downloader is called, so it is in the
        // list for any event on this task.
        final DownloadTask task = new DownloadTask(url);
        task.addCallback(callback);
        // The handle is stored on the task, and the listener methods below read the status back
        // through task.handle.
        task.handle = RequestQueueManager.getInstance().getDownloader().a(savePath, url, new g_2<Void>() {
            @Override
            public void a() {
                //NOOP
            }

            @Override
            public void a(Void response) {
                Logger2.debug("FileDownloadManager", "onSuccess" + response);

                List<DownloadListener<Void>> callbackList = task.callbacks;
                for (int i = 0; i < callbackList.size(); i++) {
                    DownloadListener<Void> callback = callbackList.get(i);
                    if (callback != null)
                        callback.onSuccess3(response);
                }
            }

            @Override
            public void b() {
                int status = task.handle.a();
                List<DownloadListener<Void>> callbackList = task.callbacks;
                switch (status) {
                    case 2:
                        Logger2.debug("FileDownloadManager", " onCancel pause + url: " + task.url);
                        task.paused = true;
                        for (int i = 0; i < callbackList.size(); i++) {
                            DownloadListener<Void> callback = callbackList.get(i);
                            if (callback != null)
                                callback.onPause(task.fileSize, task.downloadedSize);
                        }
                    default:
                        ;
                }

            }

            @Override
            public void a(NetroidError error) {
                Logger2.debug("FileDownloadManager", "onError" + error.getMessage());

                List<DownloadListener<Void>> callbackList = task.callbacks;
                for (int i = 0; i < callbackList.size(); i++) {
                    DownloadListener<Void> callback = callbackList.get(i);
                    if (callback != null)
                        callback.onError3(error.toString());
                }
            }

            @Override
            public void c() {
                Logger2.debug("FileDownloadManager", "onFinish");
                RequestManager.this.removeDownloadTask(url);
            }

            @Override
            public void a(long fileSize, long downloadedSize) {

                task.downloadedSize = downloadedSize;
                task.fileSize = fileSize;

                int status = task.handle.a();
                Logger2.debug("FileDownloadManager", "onProgressChange status " + status);

                List<DownloadListener<Void>> callbackList = task.callbacks;
                switch (status) {
                    // Waiting sets paused again, so when the task later reports status 1,
                    // listeners first get onDownloadBegin.
                    case 0:
                        Logger2.debug("FileDownloadManager", "onProgressChange download waiting + url: " + task.url);

                        task.paused = true;

                        for (int i = 0; i < callbackList.size(); i++) {
                            DownloadListener<Void> callback = callbackList.get(i);
                            if (callback != null)
                                callback.onWaiting(fileSize, downloadedSize);
                        }
                        break;
                    case 1:
                        // Trace for a new task with paused true: the first status-1 report fires
                        // begin, clears the flag and then fires progress; the next status-1 report
                        // fires progress only; a status 0 in between makes the following status-1
                        // report fire begin again.
                        if (task.paused) {
                            Logger2.debug("FileDownloadManager", "onProgressChange download begin + url: " + task.url);

                            task.paused = false;
                            for (int i = 0; i < callbackList.size(); i++) {
                                DownloadListener<Void> callback = callbackList.get(i);
                                if (callback != null)
                                    callback.onDownloadBegin(fileSize, downloadedSize);
                            }
                        }
                        for (int i = 0; i < callbackList.size(); i++) {
                            DownloadListener<Void> callback = callbackList.get(i);
                            if (callback != null)
                                callback.onProgress(fileSize, downloadedSize);
                        }
                        break;
                    default:
                        ;
                }
            }
        });
        // The task is registered after the downloader call returns, and any earlier entry for the
        // same URL is replaced.
        addDownloadTask(url, task);
        return task;
    }

    /**
     * Returns null for a URL with no registered task.
     */
    public DownloadTask getDownloadTask(String url) {
        return downloadTasks.get(url);
    }

    public void addDownloadTask(String url, DownloadTask downloadTask) {
        Logger2.debug("Test", "[status debugging] add one download task, url = " + url);
        downloadTasks.put(url, downloadTask);
    }

    public void removeDownloadTask(String url) {
        Logger2.debug("Test", "[status debugging] remove one download task, url = " + url);
        downloadTasks.remove(url);
    }

    /**
     * Unknown URLs are ignored; a found task is cancelled and removed from the map by its own
     * cancel.
     */
    public void cancelDownloadTask(String url) {
        DownloadTask downloadTask = downloadTasks.get(url);
        if (downloadTask != null)
            downloadTask.cancel();
    }

    /**
     * Counts tasks at status 1 or 0, the two states the download listener reports as progressing
     * and waiting; statuses 1, 0 and 2 give 2. Paused tasks stay in the map but are not counted.
     */
    public int getDownloadTaskCount() {
        int count = 0;
        Iterator<Map.Entry<String, DownloadTask>> entries = downloadTasks.entrySet().iterator();
        String log = String.format("[status debugging] download task size = %d ", downloadTasks.size());
        Logger2.debug("Test", log);

        while (entries.hasNext()) {
            Map.Entry<String, DownloadTask> entry = entries.next();
            // status 1: running, 0: waiting
            if (entry.getValue().getStatus() == 1 || entry.getValue().getStatus() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pauses only tasks at status 1 or 0 and ignores each pause result; paused tasks stay in the
     * map, so the same task objects can later be resumed.
     */
    public void pauseAllDownloadTasks() {
        Iterator<Map.Entry<String, DownloadTask>> entries = downloadTasks.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, DownloadTask> entry = entries.next();
            if (entry.getValue().getStatus() == 1 || entry.getValue().getStatus() == 0) {
                entry.getValue().pause();
            }
        }
    }

    /**
     * The callback is used only when a response or error arrives, and an error reaches it only as
     * the message of the NetroidError.
     */
    public void postJson(String url, JSONObject jsonRequest, final RequestManager.ResultCallback<JSONObject> callback) {
        d_2 request = new d_2(url, jsonRequest, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                callback.onSuccess2(response);
            }

            @Override
            public void a(NetroidError error) {
                callback.onError2(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Same as the three-argument form with a null JSON body.
     */
    public void postJson(String url, final RequestManager.ResultCallback<JSONObject> callback) {
        this.postJson(url, null, callback);
    }

    /**
     * Adds one more pair, Bdvr-FirstRequest-NewUser, after the common ones; everything else
     * matches postJson.
     */
    public void postJsonWithFirstRequest(String url, boolean firstRequest, JSONObject jsonRequest, ResultCallback<JSONObject> callback) {
        d_2 request = new d_2(url, jsonRequest, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                callback.onSuccess2(response);
            }

            @Override
            public void a(NetroidError error) {
                callback.onError2(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a("Bdvr-FirstRequest-NewUser", String.valueOf(firstRequest));
        request.a(true);
        RequestQueueManager.getInstance().add(request);
    }


    /**
     * Builds a string request with the same callback handling and common headers as postJson.
     */
    public void getString(String url, final RequestManager.ResultCallback<String> callback) {
        f_2 request = new f_2(url, new g_2<String>() {
            @Override
            public void a(String response) {
                callback.onSuccess2(response);
            }

            @Override
            public void a(NetroidError error) {
                callback.onError2(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
    }


    /**
     * Gson decodes the whole reply into type, which should be an ApiResponse of the item class.
     * Success needs code 0 and message ok and passes on getData(), which may be null. Code 0 with
     * message fail gives "api error, errcode=0, errmsg=fail". The queued request is returned to
     * the caller.
     */
    public Request requestApiData(String url, final Type type, final RequestManager.ListCallback callback) {

        d_2 request = new d_2(url, null, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Gson gson = new Gson();
                com.baidu.vrbrowser.model.ApiResponse<?> apiBean = gson.fromJson(response.toString(), type);

                if (apiBean != null) {
                    if (apiBean.getCode() == 0 && apiBean.getMessage().equals("ok")) {
                        callback.onSuccess4(apiBean.getData());
                    } else {
                        callback.onError4(String.format("api error, errcode=%d, errmsg=%s", apiBean.getCode(), apiBean.getMessage()));
                    }
                } else {
                    callback.onError4("gson parse api error");
                }
            }

            @Override
            public void a(NetroidError error) {
                callback.onError4(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
        return request;
    }

    /**
     * Expects {code, message, data:{data:{detailList:[...]}}}, and type must describe the list. If
     * a nested level is null, neither callback runs. A JSONException is reported through onError4.
     */
    public Request requestDetailList(String url, final Type type, final RequestManager.ListCallback callback) {
        d_2 request = new d_2(url, null, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                try {
                    // getInt and getString throw JSONException when code or message is missing,
                    // and the catch below reports that through onError4.
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 0 && message.equals("ok")) {
                        if (!response.isNull("data")) {
                            JSONObject responseData = response.getJSONObject("data");
                            if (!responseData.isNull("data")) {
                                JSONObject listData = responseData.getJSONObject("data");
                                if (!listData.isNull("detailList")) {
                                    Gson gson = new Gson();
                                    JSONArray detailListData = listData.getJSONArray("detailList");
                                    // Only the detailList array is handed to Gson, so type must
                                    // describe a List of the item class.
                                    List<?> beanList = gson.fromJson(detailListData.toString(), type);
                                    callback.onSuccess4(beanList);
                                }
                            }
                        }
                    } else {
                        // Only the code is reported: code 5 gives "5", and code 0 with a message
                        // other than ok gives "0".
                        callback.onError4(String.format("%d", code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError4(e.getMessage());
                }
            }

            @Override
            public void a(NetroidError error) {
                callback.onError4(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
        return request;
    }

    /**
     * Follows the same code, message, data and data path as requestDetailList and requires a
     * non-null detailList. It hands the whole inner data object to Gson, so type must describe
     * that object. A missing level calls neither callback.
     */
    public Request requestDetail(String url, final Type type, final RequestManager.ObjectCallback callback) {
        d_2 request = new d_2(url, null, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 0 && message.equals("ok")) {
                        if (!response.isNull("data")) {
                            JSONObject responseData = response.getJSONObject("data");
                            if (!responseData.isNull("data")) {
                                JSONObject listData = responseData.getJSONObject("data");
                                if (!listData.isNull("detailList")) {
                                    Gson gson = new Gson();
                                    Object objectList = gson.fromJson(listData.toString(), type);
                                    callback.onSuccess(objectList);
                                }
                            }
                        }
                    } else {
                        callback.onError(String.format("%d", code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void a(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
        return request;
    }

    /**
     * Works like requestApiData but decodes into an ObjectResponse and passes its data as one
     * object. A failed check reports only the code, so code 3 gives "3".
     */
    public Request requestApiObject(String url, final Type type, final RequestManager.ObjectCallback callback) {

        d_2 request = new d_2(url, null, new g_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Gson gson = new Gson();
                com.baidu.vrbrowser.model.ObjectResponse<?> apiBean = gson.fromJson(response.toString(), type);

                if (apiBean != null) {
                    if (apiBean.getCode() == 0 && apiBean.getMessage().equals("ok")) {
                        callback.onSuccess(apiBean.getData());
                    } else {
                        callback.onError(String.format("%d", apiBean.getCode()));
                    }
                } else {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void a(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        addCommonHeaders(request);
        request.a(true);
        RequestQueueManager.getInstance().add(request);
        return request;
    }

    public void displayImage(String url, final ImageView imageView, int defaultImageResId, int errorImageResId) {
        RequestQueueManager.getInstance().displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void displayNetworkImage(String url, final NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        RequestQueueManager.getInstance().displayNetworkImage(url, imageView, defaultImageResId, errorImageResId);
    }

    /**
     * The short forms of displayImage and displayNetworkImage pass 0 for both resource ids.
     */
    public void displayImage(String url, final ImageView imageView) {
        RequestQueueManager.getInstance().displayImage(url, imageView);
    }

    public void displayNetworkImage(String url, final NetworkImageView imageView) {
        RequestQueueManager.getInstance().displayNetworkImage(url, imageView);
    }

    /**
     * Unlike the JSON and string requests, no common headers are added to this request.
     */
    public void loadBitmap(String url, final ResultCallback<Bitmap> callback) {
        b_2 request = new b_2(url, new g_2<Bitmap>() {
            public void a(Bitmap response) {
                callback.onSuccess2(response);
            }

            public void a(NetroidError error) {
                callback.onError2(error.getMessage());
            }
        }, 0, 0, Bitmap.Config.RGB_565);
        request.a(TimeUnit.DAYS, 10);
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * These setters only store values; they take effect at the next init.
     */
    public void setNetworkThreadPoolSize(int networkThreadPoolSize) {
        this.networkThreadPoolSize = networkThreadPoolSize;
    }

    public void setMaxFileDownloadTaskNum(int maxFileDownloadTaskNum) {
        this.maxFileDownloadTaskNum = maxFileDownloadTaskNum;
    }

    public void setHttpMemoryCacheSize(int httpMemoryCacheSize) {
        this.httpMemoryCacheSize = httpMemoryCacheSize;
    }

    public void setHttpDiskCacheSize(int httpDiskCacheSize) {
        this.httpDiskCacheSize = httpDiskCacheSize;
    }

    /**
     * Can be called at any time, since the values are read each time a request is built; pass null
     * or -1 to leave out the matching header.
     */
    public void setCommonParams(String cuid, int supplyID, int versionCode, boolean firstStart) {
        this.cuid = cuid;
        this.supplyId = supplyID;
        this.versionCode = versionCode;
        this.firstStart = firstStart;
    }

    /**
     * download Listener use for download file
     */
    public static abstract class DownloadListener<T> {
        /**
         * response callback
         */
        public abstract void onSuccess3(T response);

        /**
         * error callback
         */
        public void onError3(String error) {
        }

        /**
         * The progress hooks default to no-ops, so subclasses override only the events they need;
         * each receives the total size and the bytes done when the event fired.
         */
        public void onProgress(long fileSize, long downloadedSize) {
            // NOOP
        }

        public void onPause(long fileSize, long downloadedSize) {
            // NOOP
        }

        public void onWaiting(long fileSize, long downloadedSize) {
            // NOOP
        }

        public void onDownloadBegin(long fileSize, long downloadedSize) {
            // NOOP
        }
    }

    /**
     * result callback use for string, json object and bitmap
     */
    public static abstract class ResultCallback<T> {
        /**
         * response callback
         */
        public abstract void onSuccess2(T response);

        /**
         * error callback
         */
        public void onError2(String error) {
        }
    }


    /**
     * Used by requestDetail and requestApiObject; onError receives a NetroidError message, a JSON
     * parse message or the reply code as text.
     */
    public static abstract class ObjectCallback<T> {
        /**
         * response callback
         */
        public abstract void onSuccess(T response);

        /**
         * error callback
         */
        public void onError(String error) {
        }
    }
    /**
     * result callback use for list objects
     */
    public static abstract class ListCallback<T> {
        /**
         * response callback
         */
        public abstract void onSuccess4(List<T> response);

        /**
         * error callback
         */
        public void onError4(String error) {
        }
    }


}
