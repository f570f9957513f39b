/*
 * Receives results from UnityEventReceiver, which calls these methods on the main thread and
 * passes the JSON carried by the matching response event. A callback is skipped when that JSON is
 * null. onServiceException carries no data.
 */
package com.baidu.vrbrowser.unity.datasource;

public interface UnityEventListener {

    void onStringEvent(String json);

    void onKeyedEvent(String keyword, String json);

    /**
     * UnityEventReceiver passes a new video list response's size as code.
     */
    void onCodeEvent(String tagName, String subTagName, int code, String json);

    /**
     * UnityEventReceiver passes a more video list response's size as page.
     */
    void onPagedEvent(String tagName, String subTagName, int page, String json);

    void onVideoListSizeEvent(String json);

    //开机
    void onHotWordEvent(String json);

    void onWebListEvent(String json);

    void onUserConfigEvent(String json);

    void onPageListConfigEvent(String json);

    //检查更新
    void onUpdateInfoEvent(String json);

    void onDownloadUpdateFileEvent(String json);

    void onDownloadProgressEvent(String json);

    //服务异常
    void onServiceException();

    //标签显示
    void onBookmarkAllListEvent(String json);

    void onBookmarkListEvent(String json);

    void onIsExistBookmarkNodeEvent(String json);

    void onDeleteBookmarkEvent(String json);

    void onAddBookmarkNodeEvent(String json);

    void onUpdateBookmarkNodeEvent(String json);

    void onBookmarkGetCountEvent(String json);

}
