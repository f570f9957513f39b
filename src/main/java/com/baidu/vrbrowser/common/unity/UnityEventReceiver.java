/*
 * Bridges requests from the Unity side to the app's Java data sources, answering each with a
 * matching UnityResponseEvent that carries a JSON string. Every handler is an EventBus subscriber.
 * Apart from the connected notice, each queues its work on one static executor, so task bodies run
 * in arrival order. Inside a task the handler asks the online resource manager, bookmark manager,
 * cloud config, device config or updater for data, converts the result to JSON and posts it back,
 * usually setting error on failure. Bookmark replies wrap data in an object whose errorCode is 0
 * on success, 1 where building the JSON throws, and 2 when an add returns false.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.ContentListBean;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfo;
import com.baidu.vrbrowser.service.event.BaseEventReceiver;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; the handlers share only the static fields, above all the executor.
 */
public class UnityEventReceiver extends BaseEventReceiver {
    private static final String TAG = "UnityEventReceiver";
    /**
     * Raising this count would let consecutive tasks, including bookmark reads and writes, run at
     * the same time instead of strictly in order.
     */
    private static final int THREAD_COUNT = 1;
    /**
     * Static, so every UnityEventReceiver instance shares this one worker and its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * Hands this instance to the base class's subscriber registration; unregister is the matching
     * call that detaches it again.
     */
    public void register() {
        super.registerSubscriber(this);
    }

    public void unregister() {
        super.unregisterSubscriber(this);
    }

    // Requests are handled one at a time on a single background thread.
    public void runOnWorkerThread(Runnable runnable) {
        // Submits the runnable, wrapped in ThreadPoolService's task type, to the shared static
        // executor rather than running it on the caller's thread.
        new ThreadPoolService.RunnableTask(runnable, null).executeOnExecutor(executor);
    }

    /**
     * ThreadMode.POSTING runs this method on whichever thread posted the request, which is why the
     * handler does nothing there but enqueue the real work.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleResourceRequest(final UnityRequestEvent.VideoPlayDetailRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // loadItem looks up the video detail by request.id; the callback answers either
                // with JSON built by UnityDataConverter or with the error string, and each path
                // posts exactly one response.
                CommonModelEntry.getInstance().getOnlineResourceManager().loadItem(
                        request.id, new OnlineResourceManager.DataCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(VideoDetailBean data) {
                        String json = UnityDataConverter.buildDetailJson(data);
                        UnityResponseEvent.VideoPlayDetailResponse response = new UnityResponseEvent.VideoPlayDetailResponse();
                        response.json = json;
                        UnityEventReceiver.this.post(response);
                    }
                    @Override
                    public void onError(String error) {
                        // Lets the callback type's own onError run first, then forwards the error
                        // in a response whose json stays unset.
                        super.onError(error);
                        UnityResponseEvent.VideoPlayDetailResponse response = new UnityResponseEvent.VideoPlayDetailResponse();
                        response.error = error;
                        UnityEventReceiver.this.post(response);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleKeywordSearchRequest(final UnityRequestEvent.KeywordRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Test mode answers with converter-built fake results for the same requestId and
                // returns before any keyword encoding or network call.
                if (request.testMode) {
                    String json = UnityDataConverter.buildFakeSearchResult(request.requestId);
                    UnityResponseEvent.KeywordResponse response = new UnityResponseEvent.KeywordResponse();
                    // requestId, keyword and testMode are echoed so the receiver of the response
                    // can pair it with the request that produced it.
                    response.requestId = request.requestId;
                    response.keyword = request.keyword;
                    response.testMode = request.testMode;
                    response.json = json;
                    UnityEventReceiver.this.post(response);
                    return;
                }

                String keyword = "";
                try {
                    // The encoded keyword is what gets passed to getSearchSuggest, while responses
                    // echo the raw request.keyword. URLEncoder turns spaces into '+', so "a b"
                    // becomes "a+b". UTF-8 is a standard charset, so the catch is not expected to
                    // run.
                    keyword = URLEncoder.encode(request.keyword, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                CommonModelEntry.getInstance().getOnlineResourceManager().getSearchSuggest(keyword,
                        new OnlineResourceManager.DataCallback<ContentListBean>() {
                            @Override
                            public void onSuccess(ContentListBean response) {
                                String json = UnityDataConverter.buildSearchJson(request.requestId, response);
                                UnityResponseEvent.KeywordResponse response1 = new UnityResponseEvent.KeywordResponse();
                                response1.requestId = request.requestId;
                                response1.keyword = request.keyword;
                                response1.testMode = request.testMode;
                                response1.json = json;
                                UnityEventReceiver.this.post(response1);
                            }
                            @Override
                            public void onError(String error) {
                                // Runs the callback type's own onError, then both posts the error
                                // and logs it; json is left unset in this reply.
                                super.onError(error);
                                UnityResponseEvent.KeywordResponse response = new UnityResponseEvent.KeywordResponse();
                                response.requestId = request.requestId;
                                response.keyword = request.keyword;
                                response.error = error;
                                UnityEventReceiver.this.post(response);
                                Logger2.error(TAG, String.format("requestKeyword error: %s", error));
                            }
                        });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleLoadNewVideoTagListRequest(final UnityRequestEvent.NewVideoListRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // start and limit are passed through unchanged, so paging is driven entirely by
                // the values Unity sends; the request config comes from
                // RequestConfig.createNormal().
                CommonModelEntry.getInstance().getOnlineResourceManager()
                        .loadPagedList(request.tagName, request.subTagName, request.start, request.limit,
                                RequestConfig.createNormal(), new OnlineResourceManager.ListCallback() {
                    @Override
                    public void onSuccess(List list) {
                        // The error slot is null on success, while the error branch calls the same
                        // converter with the error set and a null list.
                        String json = UnityDataConverter.buildListJson(
                                request.tagName, request.subTagName, null, list);
                        UnityResponseEvent.NewVideoListResponse response = new UnityResponseEvent.NewVideoListResponse();
                        response.tagName = request.tagName;
                        response.subTagName = request.subTagName;
                        response.json = json;
                        // size counts the items in this page, e.g. 20 for a full page requested
                        // with limit 20; the error branch uses -1, so 0 still means a successful
                        // empty page.
                        response.size = list.size();
                        UnityEventReceiver.this.post(response);
                        Logger2.debug(TAG, "success loadNewVideoTagList json = " + json);
                    }
                    @Override
                    public void onError(String error) {
                        String json = UnityDataConverter.buildListJson(
                                request.tagName, request.subTagName, error, null);
                        UnityResponseEvent.NewVideoListResponse response = new UnityResponseEvent.NewVideoListResponse();
                        response.tagName = request.tagName;
                        response.subTagName = request.subTagName;
                        response.json = json;
                        response.size = -1;
                        response.error = error;
                        UnityEventReceiver.this.post(response);
                        Logger2.debug(TAG, "onError loadNewVideoTagList json = " + json);
                    }
                });
            }
        });
    }

    /**
     * Same loader call and payload as the new-list handler, but answered with a
     * MoreVideoListResponse, so the reply arrives as a different event type.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleLoadVideoTagListRequest(final UnityRequestEvent.MoreVideoListRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                CommonModelEntry.getInstance().getOnlineResourceManager()
                        .loadPagedList(request.tagName, request.subTagName, request.start, request.limit,
                                RequestConfig.createNormal(), new OnlineResourceManager.ListCallback() {
                    @Override
                    public void onSuccess(List list) {
                        String json = UnityDataConverter.buildListJson(
                                request.tagName, request.subTagName, null, list);
                        UnityResponseEvent.MoreVideoListResponse response = new UnityResponseEvent.MoreVideoListResponse();
                        response.tagName = request.tagName;
                        response.subTagName = request.subTagName;
                        response.json = json;
                        response.size = list.size();
                        UnityEventReceiver.this.post(response);
                        Logger2.debug(TAG, "success loadNewVideoTagList json = " + json);
                    }
                    @Override
                    public void onError(String error) {
                        String json = UnityDataConverter.buildListJson(
                                request.tagName, request.subTagName, error, null);
                        UnityResponseEvent.MoreVideoListResponse response = new UnityResponseEvent.MoreVideoListResponse();
                        response.tagName = request.tagName;
                        response.subTagName = request.subTagName;
                        response.json = json;
                        response.size = -1;
                        response.error = error;
                        UnityEventReceiver.this.post(response);
                        Logger2.debug(TAG, "onError loadNewVideoTagList json = " + json);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleVideoTagListSizeRequest(final UnityRequestEvent.VideoListSizeRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Looks up a value keyed by tag and subtag; on success it is a JSON object whose
                // integer field data holds the list size.
                CommonModelEntry.getInstance().getOnlineResourceManager()
                        .loadItemWithKey(request.tagName, request.subTagName, new OnlineResourceManager.DataCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // getInt throws JSONException when data is missing or not numeric,
                            // which turns into a count of -1 plus the exception text as error.
                            int size = data.getInt("data");
                            String json = UnityDataConverter.buildCountJson(request.tagName, request.subTagName, size);
                            UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                            response.json = json;
                            UnityEventReceiver.this.post(response);
                        } catch (JSONException e) {
                            Logger2.debug(TAG, "getVideoTagListSize -1");
                            e.printStackTrace();
                            String json = UnityDataConverter.buildCountJson(request.tagName, request.subTagName, -1);
                            UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                            response.json = json;
                            response.error = e.toString();
                            UnityEventReceiver.this.post(response);
                        }
                    }
                    @Override
                    public void onError(String error) {
                        // A loader failure also reports a count of -1, so -1 means an unknown size
                        // in both error paths.
                        String json = UnityDataConverter.buildCountJson(request.tagName, request.subTagName, -1);
                        UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                        response.json = json;
                        response.error = error;
                        UnityEventReceiver.this.post(response);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleHotWordRequest(final UnityRequestEvent.HotWordRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                CommonModelEntry.getInstance().getOnlineResourceManager()
                        .refreshAll(new OnlineResourceManager.ListCallback<String>() {
                    @Override
                    public void onSuccess(List<String> data) {
                        // A null list is only logged, so no HotWordResponse is posted and the
                        // request goes unanswered.
                        if (data != null) {
                            Logger2.debug(TAG, String.format("requestHotWord: %s", data.toString()));

                            // Each word becomes one JSON string element, e.g. two words news and
                            // sports give the array ["news","sports"].
                            JsonArray jsonArray = new JsonArray();
                            for (String obj : data) {
                                jsonArray.add(obj);
                            }
                            String json = jsonArray.toString();

                            UnityResponseEvent.HotWordResponse response =
                                    new UnityResponseEvent.HotWordResponse();
                            response.json = json;
                            UnityEventReceiver.this.post(response);
                        } else {
                            Logger2.error(TAG, "requestHotWord Error: invalid response");
                        }
                    }
                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        UnityResponseEvent.HotWordResponse response =
                                new UnityResponseEvent.HotWordResponse();
                        response.error = error;
                        UnityEventReceiver.this.post(response);
                        Logger2.error(TAG, String.format("requestHotWord Error: %s", error));
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleModelListRequest(final UnityRequestEvent.WebListRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The error argument is not forwarded; a failed load without data still answers
                // with an empty array.
                ModelListener listener = new ModelListener() {
                    @Override
                    public void onLoaded(BaseDataModel model, String error, List data) {
                        // Null data is swapped for an empty list, so Gson writes [] rather than
                        // null.
                        if (data == null) {
                            data = new ArrayList();
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(data);

                        UnityResponseEvent.WebListResponse response = new UnityResponseEvent.WebListResponse();
                        response.json = json;
                        UnityEventReceiver.this.post(response);

                        // One-shot listener: detach once the result has been delivered.
                        CloudConfigManager.hotSitesModel.removeListener(this);
                    }
                };
                // A new listener is built per request, so the removal in onLoaded detaches only
                // this request's listener from the shared hotSitesModel.
                CloudConfigManager.hotSitesModel.load(listener);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUserConfigRequest(final UnityRequestEvent.UserConfigRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The device info JSON is passed through unchanged; this handler has no error
                // path.
                String json = CommonModelEntry.getInstance().getUserDeviceConfig().getDeviceInfoJson();
                UnityResponseEvent.UserConfigResponse response = new UnityResponseEvent.UserConfigResponse();
                response.json = json;
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleDataReportRequest(final UnityRequestEvent.DataReportRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleCheckUpdateRequest(final UnityRequestEvent.CheckUpdateRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Only triggers the updater; this handler posts no response itself.
                UnityUpdater.getInstance().checkUpdate();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleInstallAppRequest(final UnityRequestEvent.InstallAppRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // As with checkUpdate, the updater call is the only work and nothing is posted
                // from here.
                UnityUpdater.getInstance().install();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleDownloadUpdateFileRequest(final UnityRequestEvent.DownloadUpdateFileRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Starts the updater's download and posts nothing, so progress or results must
                // reach Unity by other routes.
                UnityUpdater.getInstance().startDownload();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleBookMarkRangeRequest(final UnityRequestEvent.BookmarkListRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkListResponse response = new UnityResponseEvent.BookmarkListResponse();
                List<BookMarkInfo> listBook = BookMarkManager.getInstance().getRange(request.start, request.end);
                // Gson serialises the BookMarkInfo list, which is then re-parsed as an org.json
                // JSONArray so it can be nested inside the JSONObject reply.
                String jsonList = new Gson().toJson(listBook).toString();
                JSONObject jsonResult = new JSONObject();
                try {
                    // If getRange returns null, Gson writes the text null, this constructor
                    // throws, and the reply carries only errorCode 1 with no body, start or end.
                    JSONArray jsonBody = new JSONArray(jsonList);
                    jsonResult.putOpt("body", jsonBody);
                    jsonResult.putOpt("start", request.start);
                    jsonResult.putOpt("end", request.end);
                    // errorCode is written last, so it is 0 only when every earlier field went in.
                    jsonResult.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    try {
                        // Nested try because putOpt itself declares JSONException; if even this
                        // fails, the reply is posted with whatever fields were already set.
                        jsonResult.putOpt("errorCode", 1L);
                    } catch (JSONException teE) {
                        teE.printStackTrace();
                    }
                }

                response.json = jsonResult.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleAddBookMarkRequest(final UnityRequestEvent.AddBookmarkNodeRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Final so the anonymous callback can fill and post this same object, which the
                // false-result path below also uses.
                final UnityResponseEvent.AddBookmarkNodeResponse response = new UnityResponseEvent.AddBookmarkNodeResponse();
                // Gson builds the entity straight from the JSON sent by Unity; fields absent from
                // that JSON are left unset on the entity.
                boolean result = BookMarkManager.getInstance().addBookMarkWithCallback(
                        new Gson().fromJson(request.bookmarkNodeJson, BookMarkInfo.class),
                        new BookMarkManager.BookMarkCallback() {
                    @Override
                    public void onSuccess(BookMarkInfo bookInfo) {
                        JSONObject jsonResult = new JSONObject();
                        try {
                            JSONObject jsonBody = new JSONObject(new Gson().toJson(bookInfo).toString());
                            try {
                                // A probe only: getLong throws when the key is absent or not
                                // numeric. Gson omits null fields by default, so an entity whose
                                // id is null serialises without an id key.
                                jsonBody.getLong("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Serialized form lacks a usable id; take it from the entity.
                                jsonBody.put("id", bookInfo.getId());
                            }
                            jsonResult.putOpt("body", jsonBody);
                            jsonResult.putOpt("errorCode", 0L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posted even when building the JSON failed, in which case json is the
                        // empty object with no errorCode.
                        response.json = jsonResult.toString();
                        UnityEventReceiver.this.post(response);
                    }
                });
                // When addBookMarkWithCallback returns false, the reply is errorCode 2 with no
                // body.
                if (!result) {
                    try {
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.putOpt("errorCode", 2L);
                        response.json = jsonResult.toString();
                        UnityEventReceiver.this.post(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleRemoveBookMarkByIdRequest(final UnityRequestEvent.DeleteBookmarkNodeRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.DeleteBookmarkResponse response = new UnityResponseEvent.DeleteBookmarkResponse();
                // Long.valueOf converts the id for the manager, while the reply echoes
                // request.bookmarkId as received.
                BookMarkManager.getInstance().removeBookMark(Long.valueOf(request.bookmarkId));
                JSONObject json = new JSONObject();
                try {
                    // errorCode is 0 whatever removeBookMark did, since no result from it is read
                    // here.
                    json.putOpt("errorCode", 0L);
                    json.putOpt("id", request.bookmarkId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.json = json.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUpdaterPauseRequest(final UnityRequestEvent.UpdataBookmarkNodeRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.UpdataBookmarkNodeResponse response =
                        new UnityResponseEvent.UpdataBookmarkNodeResponse();
                // The whole node is rebuilt from the request JSON by Gson and handed to
                // updateBookMark; the reply is errorCode 0 with no body.
                BookMarkManager.getInstance().updateBookMark(
                        new Gson().fromJson(request.bookmarkNodeJson, BookMarkInfo.class));
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.json = json.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleBookMarkExistsRequest(final UnityRequestEvent.IsExistBookmarkNodeRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.IsExistBookmarkNodeResponse response = new UnityResponseEvent.IsExistBookmarkNodeResponse();
                // findByUri runs only when containsUri is true, and id is added only if it also
                // returns an entity, so a reply with isExist false never carries id.
                boolean isExist = BookMarkManager.getInstance().containsUri(request.uri);
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("isExist", isExist);
                    if (isExist) {
                        BookMarkInfo bookInfo = BookMarkManager.getInstance().findByUri(request.uri);
                        if (bookInfo != null) {
                            json.putOpt("id", bookInfo.getId());
                        }
                    }
                    json.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("errorCode", 1L);
                    } catch (JSONException teE) {
                        teE.printStackTrace();
                    }
                }
                response.json = json.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleAllBookMarksRequest(final UnityRequestEvent.BookmarkAllListRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkAllListResponse response =
                        new UnityResponseEvent.BookmarkAllListResponse();
                List<BookMarkInfo> listBook = BookMarkManager.getInstance().getBookMarks();
                String jsonList = new Gson().toJson(listBook).toString();
                JSONObject jsonResult = new JSONObject();
                try {
                    JSONArray jsonBody = new JSONArray(jsonList);
                    jsonResult.putOpt("body", jsonBody);
                    jsonResult.putOpt("start", 0);
                    // start is fixed at 0 and end comes from a separate getCount() call, e.g. 12
                    // when twelve bookmarks are stored, rather than from the list just serialised.
                    jsonResult.putOpt("end", BookMarkManager.getInstance().getCount());
                    jsonResult.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        jsonResult.putOpt("errorCode", 1L);
                    } catch (JSONException teE) {
                        teE.printStackTrace();
                    }
                }

                response.json = jsonResult.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleBookMarkSizeRequest(final UnityRequestEvent.BookmarkGetCountRequest request) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkGetCountResponse response =
                        new UnityResponseEvent.BookmarkGetCountResponse();
                // The count comes straight from BookMarkManager; errorCode 1 appears only if
                // writing the fields throws.
                int bookmarkSize = BookMarkManager.getInstance().getCount();
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("bookmarkSize", bookmarkSize);
                    json.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("errorCode", 1L);
                    } catch (JSONException teE) {
                        teE.printStackTrace();
                    }
                }
                response.json = json.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }

    /**
     * Runs on the posting thread and only logs; unlike the other handlers, nothing is queued on
     * the worker.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleConnectedRequest(UnityRequestEvent.UnityConnectedRequest request) {
        Logger2.debug(TAG, "[UnityTrace][UnityEventReceiver] UnityConnectedRequest Reached.");
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleWillDestroyRequest(UnityRequestEvent.UnityWillDestroyRequest
            request) {

        // This log runs at once on the posting thread, ahead of the queued cache save.
        Logger2.debug(TAG, "[UnityTrace][UnityEventReceiver] UnityWillDestroyRequest Reached.");

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));

                // Saves the video-list cache with kUnityExit as the source; on the single worker,
                // the save waits behind any request tasks already queued.
                CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(
                        OnlineResourceManager.CacheType.kVideoList, OnlineResourceManager.SaveSource.kUnityExit);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlePageListConfigRequest(UnityRequestEvent.PageListConfigRequest
                                                  request) {

        Logger2.debug(TAG, "[UnityTrace][UnityEventReceiver] PageListConfigRequest Reached.");

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));

                // Uses Gson's JsonObject, unlike the org.json objects built by the bookmark
                // handlers.
                JsonObject jsonObject = new JsonObject();
                try {
                    Gson gson = new Gson();
                    PageConfigBean pageListName = CommonModelEntry.getInstance().getVideoListConfig().getPageListInfo();
                    // pagelist is added only when page config exists; otherwise, or when anything
                    // in the try throws, the reply is the empty object {}.
                    if (pageListName != null) {
                        jsonObject.add("pagelist", gson.toJsonTree(pageListName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UnityResponseEvent.PageListConfigResponse response =
                        new UnityResponseEvent.PageListConfigResponse();
                response.json = jsonObject.toString();
                UnityEventReceiver.this.post(response);
            }
        });
    }
}
