/*
 * Holds the one shared request queue and the objects built around it: a disk cache, a network
 * layer, an image loader and a file downloader. init builds the network layer and the queue from
 * the given disk cache and thread count. The caller then supplies the loader and downloader
 * through their setters. Adding and cancelling do nothing while no queue exists, that is before
 * init or after release. release nulls every field, so init can build them again.
 */
package com.baidu.vrbrowser.download;

import android.widget.ImageView;

import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.d.e_2;
import com.vincestyling.netroid.d.f_2;
import com.vincestyling.netroid.i_2;
import com.vincestyling.netroid.image.NetworkImageView;
import com.vincestyling.netroid.l;

/**
 * Netroid System
 */
public class RequestQueueManager {

    private l requestQueue;

    private f_2 imageLoader;

    private i_2 network;

    private com.vincestyling.netroid.a.b_2 diskCache;

    private e_2 downloader;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RequestQueueManager instance;

    private RequestQueueManager() {

    }

    public static RequestQueueManager getInstance() {
        if (instance == null) {
            synchronized (RequestQueueManager.class) {
                if (instance == null) {
                    instance = new RequestQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化DiskCache, Network以及RequestQueue
     *
     * @param diskCache             请求队列使用的DiskCache
     * @param networkThreadPoolSize 请求线程池的大小
     */
    public void init(com.vincestyling.netroid.a.b_2 diskCache, int networkThreadPoolSize) {
        // 初始化DiskCache
        this.diskCache = diskCache;

        // 初始化Network
        com.vincestyling.netroid.c.b_2 stack = new com.vincestyling.netroid.c.c_2("vrbrowser2d", null);
        // The network wraps the stack and is passed to the queue below, so it has to exist first.
        network = new com.vincestyling.netroid.d.c_2(stack, "UTF-8");

        // 初始化RequestQueue
        requestQueue = new l(network, networkThreadPoolSize, diskCache);
        requestQueue.a();
    }

    /**
     * 获取网络请求队列
     *
     * @return requestQueue
     */
    public l getRequestQueue() {
        return requestQueue;
    }

    /**
     * 添加一个Request到任务队列
     */
    public void add(Request request) {
        if (requestQueue != null) {
            requestQueue.a(request);
        }
    }

    /**
     * 根据tag取消掉请求
     */
    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
    }

    public void setImageLoader(f_2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 获取ImageLoader
     *
     * @return imageLoader
     */
    public f_2 getImageLoader() {
        return imageLoader;
    }

    /**
     * 获取network
     *
     * @return network
     */
    public i_2 getNetwork() {
        return network;
    }

    /**
     * 获取DiskCache
     *
     * @return diskCache
     */
    public com.vincestyling.netroid.a.b_2 getDiskCache() {
        return diskCache;
    }

    public void setDownloader(e_2 downloder) {
        this.downloader = downloder;
    }

    public e_2 getDownloader() {
        return downloader;
    }

    /**
     * Imageloader的封装，简化操作参数
     */
    public void displayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        f_2.d_2 listener = f_2.a(imageView, defaultImageResId, errorImageResId);
        // The image is requested only when setImageLoader has run.
        if (imageLoader != null) {
            imageLoader.a(url, listener, 0, 0);
        }
    }

    /**
     * Imageloader的封装，简化操作参数
     */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0, 0);
    }

    /**
     * NetworkImageView的封装，简化操作参数
     */
    public void displayNetworkImage(String url, NetworkImageView imageView,
                                    int defaultImageResId, int errorImageResId) {
        // Unlike displayImage there is no null check here; the current loader, which is null
        // before setup or after release, is passed on as is.
        imageView.setDefaultImageResId(defaultImageResId);
        imageView.setErrorImageResId(errorImageResId);
        imageView.a(url, getImageLoader());
    }

    /**
     * NetworkImageView的封装，简化操作参数
     */
    public void displayNetworkImage(String url, NetworkImageView imageView) {
        displayNetworkImage(url, imageView, 0, 0);
    }

    /**
     * Each part is nulled after it is shut down, so a second call has nothing left to do, and
     * later add and cancelAll calls are ignored.
     */
    public void release() {
        if (requestQueue != null) {
            requestQueue.b();
            requestQueue = null;
        }
        if (downloader != null) {
            downloader.a();
            downloader = null;
        }
        network = null;
        imageLoader = null;
        diskCache = null;
    }
}
