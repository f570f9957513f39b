package com.baidu.vrbrowser.constants;

/**
 * interface for download constants
 */
public interface DownloadConstants {
    /**
     * 网络请求线程池的大小
     */
    int NETWORK_THREAD_POOL_SIZE = 6;
    /**
     * 最多同时下载的任务数量
     */
    int MAX_FILE_DOWNLOAD_TASK_NUM = 5;

    /**
     * 网络请求默认分配的mem cache size
     */
    int HTTP_MEMORY_CACHE_SIZE = 1024 * 1024 * 100;

    /**
     * 网络请求默认分配的disk cache size, 50M
     */
    int HTTP_DISK_CACHE_SIZE = 1024 * 1024 * 50;
    /**
     * HTTP Cache文件夹的名字
     */
    String CACHE_DIR_NAME = "vrbrowser2d";

    /**
     * image http cache directory
     */
    String IMAGE_CACHE_DIR_NAME = "vrbrowser2d";


}
