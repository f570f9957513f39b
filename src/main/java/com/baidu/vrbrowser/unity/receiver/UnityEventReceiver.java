/*
 * Subscribes to response events and relays each one to a single UnityEventListener. register and
 * unregister hand this object to the base class's subscriber registration. Every @Subscribe
 * handler runs on the main thread, logs the event and calls one listener method with the event's
 * JSON. When no listener is set, or the JSON is null, the event is logged and dropped, so
 * responses that arrive before setListener are lost.
 */
package com.baidu.vrbrowser.unity.receiver;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.service.event.BaseEventReceiver;
import com.baidu.vrbrowser.service.event.EmptyUnityEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.unity.datasource.UnityEventListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnityEventReceiver extends BaseEventReceiver {
    /**
     * Log tag only, shared by every handler below.
     */
    private static final String TAG = "AppEventReceiver";

    /**
     * One listener at a time; setListener replaces it, and null turns forwarding off.
     */
    private UnityEventListener listener;

    /**
     * Must be called before any handler below is invoked; UnityDataSourceImpl.init does this.
     */
    public void register() {
        super.registerSubscriber(this);
    }

    /**
     * After this no handler is called; UnityDataSourceImpl.unInit calls it and then drops the
     * receiver.
     */
    public void unregister() {
        super.unregisterSubscriber(this);
    }

    /**
     * Stores the target without changing registration, so it can be set before or after register.
     */
    public void setListener(UnityEventListener listener) {
        this.listener = listener;
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the Android main thread; the JSON goes through as
     * a plain string event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayDetailResponse(UnityResponseEvent.VideoPlayDetailResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onStringEvent(event.json);
        }
    }

    /**
     * Passes the response's keyword along with its JSON so the listener can tell which search the
     * result belongs to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeywordResponse(UnityResponseEvent.KeywordResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onKeyedEvent(event.keyword, event.json);
        }
    }

    /**
     * The response's size is delivered as the code argument of onCodeEvent, together with the tag
     * pair that identifies the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVideoListResponse(UnityResponseEvent.NewVideoListResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onCodeEvent(event.tagName, event.subTagName, event.size, event.json);
        }

    }

    /**
     * Here size is delivered as the page argument of onPagedEvent, together with the response's
     * tag pair.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreVideoListResponse(UnityResponseEvent.MoreVideoListResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onPagedEvent(event.tagName, event.subTagName, event.size, event.json);
        }
    }

    /**
     * Size results arrive as JSON only; no numeric size is passed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoListSizeResponse(UnityResponseEvent.VideoListSizeResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onVideoListSizeEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotWordResponse(UnityResponseEvent.HotWordResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onHotWordEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebListResponse(UnityResponseEvent.WebListResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onWebListEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConfigResponse(UnityResponseEvent.UserConfigResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onUserConfigEvent(event.json);
        }
    }

    /**
     * Update info goes to onUpdateInfoEvent; the download and progress handlers below follow the
     * same pattern for the other two update steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateInfoResponse(UnityResponseEvent.UpdateInfoResponse updateInfoEvent) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", updateInfoEvent.toString()));
        if (listener != null && updateInfoEvent.json != null) {
            listener.onUpdateInfoEvent(updateInfoEvent.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdateFileResponse(UnityResponseEvent.DownloadUpdateFileResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onDownloadUpdateFileEvent(event.json);
        }
    }

    /**
     * Each progress event is forwarded as its own callback; nothing is merged or throttled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeResponse(UnityResponseEvent.DownloadProgressChangeResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onDownloadProgressEvent(event.json);
        }
    }

    /**
     * Subscribes to EmptyUnityEvent, which carries no JSON, so only the listener and the event are
     * checked and onServiceException takes no arguments; the log line leaves out the event
     * contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityServiceExceptionEvent(EmptyUnityEvent event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] UnityServiceExceptionEvent."));
        if (listener != null && event != null) {
            listener.onServiceException();
        }
    }

    /**
     * Whole bookmark list; requestAllBookmarks posts the matching request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkAllListResponse(UnityResponseEvent.BookmarkAllListResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onBookmarkAllListEvent(event.json);
        }
    }

    /**
     * Ranged bookmark list, for requests made through requestBookmarkList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkListResponse(UnityResponseEvent.BookmarkListResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onBookmarkListEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsExistBookmarkNodeResponse(UnityResponseEvent.IsExistBookmarkNodeResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onIsExistBookmarkNodeEvent(event.json);
        }
    }

    /**
     * Delete, add and update replies each go to their own listener method with the raw JSON; no
     * parsing happens here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookmarkResponse(UnityResponseEvent.DeleteBookmarkResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onDeleteBookmarkEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookmarkNodeResponse(UnityResponseEvent.AddBookmarkNodeResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onAddBookmarkNodeEvent(event.json);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdataBookmarkNodeResponse(UnityResponseEvent.UpdataBookmarkNodeResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onUpdateBookmarkNodeEvent(event.json);
        }
    }

    /**
     * The count reply for requestBookmarkCount arrives as JSON rather than an int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkGetCountResponse(UnityResponseEvent.BookmarkGetCountResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onBookmarkGetCountEvent(event.json);
        }
    }

    /**
     * requestSettings posts a PageListConfigRequest, and this handler relays the
     * PageListConfigResponse to onPageListConfigEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageListConfigResponse(UnityResponseEvent.PageListConfigResponse event) {
        Logger2.debug(TAG, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (listener != null && event.json != null) {
            listener.onPageListConfigEvent(event.json);
        }
    }
}
