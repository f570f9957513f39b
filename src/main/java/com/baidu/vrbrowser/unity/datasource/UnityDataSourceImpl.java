/*
 * Implements UnityDataSource by turning each request call into a UnityRequestEvent posted through
 * a UnityEventReceiver, whose response handlers later call the UnityEventListener. User settings
 * are read and written directly through a UserConfigData object, and sendParams hands parameters
 * straight to a UnityParamsListener. init must run first. Before it and after unInit both helpers
 * are null, so requests are silently dropped, getCommandResult returns null and setEventListener
 * does nothing.
 */
package com.baidu.vrbrowser.unity.datasource;

import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.event.UnityEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.unity.receiver.UnityEventReceiver;
import com.baidu.vrbrowser.userconfig.UserConfigData;
import com.baidu.vrbrowser.userconfig.UserConfigDataImpl;
import com.google.gson.JsonObject;

public class UnityDataSourceImpl implements UnityDataSource {
    private static final String TAG = "UnityDataSourceImpl";

    /**
     * Reads and writes stored settings for getCommandResult and setUserConfig; it is null before
     * init and after unInit.
     */
    private UserConfigData primaryModule;
    /**
     * Posts outgoing request events and delivers responses to the event listener; it is also null
     * before init and after unInit.
     */
    private UnityEventReceiver secondaryModule;
    /**
     * Kept apart from the receiver, so it survives init and unInit and may be set at any time.
     */
    private UnityParamsListener paramsListener;

    /**
     * Every request goes through here; when the receiver is null the event is discarded without
     * error.
     */
    private void sendEvent(UnityEvent event) {
        if (secondaryModule != null) {
            secondaryModule.post(event);
        }
    }

    /**
     * Creates fresh helpers and registers the receiver so its response handlers start being
     * called. UnityModelEntry calls this right after constructing the object.
     */
    @Override
    public void init() {
        primaryModule = new UserConfigDataImpl();
        secondaryModule = new UnityEventReceiver();
        secondaryModule.register();
    }

    /**
     * Releases both helpers and nulls them, so a second call does nothing and later requests are
     * dropped.
     */
    @Override
    public void unInit() {
        if (primaryModule != null) {
            primaryModule.unInit();
            primaryModule = null;
        }
        if(secondaryModule!=null){
            secondaryModule.unregister();
            secondaryModule = null;
        }
    }

    /**
     * The listener lives on the receiver, so a listener set before init or after unInit is not
     * kept, and a new receiver created by init starts without one.
     */
    @Override
    public void setEventListener(UnityEventListener listener) {
        if(secondaryModule != null){
            secondaryModule.setListener(listener);
        }
    }

    @Override
    public void setParamsListener(UnityParamsListener listener) {
        paramsListener = listener;
    }

    /**
     * 获取视频的播放列表
     */
    @Override
    public void requestVideoPlayDetail(int programID) {
        // The programID becomes the request's id field; a VideoPlayDetailResponse is later
        // forwarded to onStringEvent.
        UnityRequestEvent.VideoPlayDetailRequest request = new UnityRequestEvent.VideoPlayDetailRequest();
        request.id = programID;
        sendEvent(request);
    }

    @Override
    public void requestKeyword(int requestId, String data) {
        UnityRequestEvent.KeywordRequest request = new UnityRequestEvent.KeywordRequest();
        request.requestId = requestId;
        request.keyword = data;
        request.testMode = false;
        sendEvent(request);
    }

    /**
     * Same request as requestKeyword except that testMode is true; both pass requestId through
     * unchanged.
     */
    @Override
    public void requestKeywordTest(int requestId, String data) {
        UnityRequestEvent.KeywordRequest request = new UnityRequestEvent.KeywordRequest();
        request.requestId = requestId;
        request.keyword = data;
        request.testMode = true;
        sendEvent(request);
    }

    /**
     * 开机热词请求
     */
    @Override
    public void requestHotWords() {
        sendEvent(new UnityRequestEvent.HotWordRequest());
    }

    @Override
    public void requestBookmarks() {
        sendEvent(new UnityRequestEvent.WebListRequest());
    }

    @Override
    public void requestUserConfig() {
        sendEvent(new UnityRequestEvent.UserConfigRequest());
    }

    @Override
    public void requestSettings() {
        sendEvent(new UnityRequestEvent.PageListConfigRequest());
    }

    @Override
    public void requestNewVideoList(String tagName, String subTagName) {
        // A fresh list always starts at 0 and asks for 20 entries.
        UnityRequestEvent.NewVideoListRequest request = new UnityRequestEvent.NewVideoListRequest();
        request.tagName = tagName;
        request.subTagName = subTagName;
        request.start = 0;
        request.limit = 20;
        sendEvent(request);
    }

    @Override
    public void requestMoreVideoList(String tagName, String subTagName, int page) {
        UnityRequestEvent.MoreVideoListRequest request = new UnityRequestEvent.MoreVideoListRequest();
        request.tagName = tagName;
        request.subTagName = subTagName;
        // The page argument goes into start unchanged, so page 2 gives start 2 with limit 20; no
        // scaling by the page size happens here.
        request.start = page;
        request.limit = 20;
        sendEvent(request);
    }

    @Override
    public void requestVideoListSize(String tagName, String subTagName) {
        UnityRequestEvent.VideoListSizeRequest request = new UnityRequestEvent.VideoListSizeRequest();
        request.tagName = tagName;
        request.subTagName = subTagName;
        sendEvent(request);
    }

    /**
     * Builds a JSON string from the stored value. For example, programID 5 with stored value on
     * gives {"cmd":5,"val":"on"}. Returns null when the settings module is null.
     */
    @Override
    public String getCommandResult(int programID) {
        String commandResult = null;
        if (primaryModule != null) {
            String value = primaryModule.getPreferenceSettingData(programID);
            JsonObject json = new JsonObject();
            json.addProperty("cmd", programID);
            json.addProperty("val", value);
            commandResult = json.toString();
        }

        return commandResult;
    }

    /**
     * Writes through to the settings module, or does nothing when it is null.
     */
    @Override
    public void setUserConfig(int type, String data) {
        if (primaryModule != null) {
            primaryModule.setPreferenceSettingData(type, data);
        }
    }

    @Override
    public void sendCommand(int cmdID, String json) {

    }

    /**
     * 触发检查更新
     */
    @Override
    public void checkUpdate() {
        sendEvent(new UnityRequestEvent.CheckUpdateRequest());
    }

    /**
     * 安装更新
     */
    @Override
    public void installApp() {
        sendEvent(new UnityRequestEvent.InstallAppRequest());
    }


    /**
     * 下载更新
     */
    @Override
    public void downloadUpdateFile() {
        sendEvent(new UnityRequestEvent.DownloadUpdateFileRequest());
    }

    /**
     * Answers synchronously: 1 only when the service manager has a messenger and that messenger
     * reports connected, otherwise 0, including when no messenger exists.
     */
    @Override
    public int isConnected() {
        int ret = 0;
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger != null && messenger.isConnected()) {
            ret = 1;
        }

        return ret;
    }

    @Override
    public void requestAllBookmarks() {
        UnityRequestEvent.BookmarkAllListRequest request = new UnityRequestEvent.BookmarkAllListRequest();
        sendEvent(request);
    }

    /**
     * The two ints are copied as they are into start and end; no range check is made here.
     */
    @Override
    public void requestBookmarkList(int startIndex, int endIndex) {
        UnityRequestEvent.BookmarkListRequest request = new UnityRequestEvent.BookmarkListRequest();
        request.start = startIndex;
        request.end = endIndex;
        sendEvent(request);
    }

    @Override
    public void isExistBookmarkNode(String uriStr) {
        UnityRequestEvent.IsExistBookmarkNodeRequest request = new UnityRequestEvent.IsExistBookmarkNodeRequest();
        request.uri = uriStr;
        sendEvent(request);
    }

    @Override
    public void addBookmarkNode(String bookmarkInfo) {
        UnityRequestEvent.AddBookmarkNodeRequest request = new UnityRequestEvent.AddBookmarkNodeRequest();
        request.bookmarkNodeJson = bookmarkInfo;
        sendEvent(request);
    }

    @Override
    public void deleteBookmarkNode(int id) {
        UnityRequestEvent.DeleteBookmarkNodeRequest request = new UnityRequestEvent.DeleteBookmarkNodeRequest();
        request.bookmarkId = id;
        sendEvent(request);
    }

    @Override
    public void updateBookmarkNode(String bookmarkInfo) {
        UnityRequestEvent.UpdataBookmarkNodeRequest request = new UnityRequestEvent.UpdataBookmarkNodeRequest();
        request.bookmarkNodeJson = bookmarkInfo;
        sendEvent(request);
    }

    @Override
    public void requestBookmarkCount() {
        UnityRequestEvent.BookmarkGetCountRequest request = new UnityRequestEvent.BookmarkGetCountRequest();
        sendEvent(request);
    }

    /**
     * Only posts a notice event; it does not release the helpers.
     */
    @Override
    public void notifyWillDestroy() {
        UnityRequestEvent.UnityWillDestroyRequest request = new UnityRequestEvent.UnityWillDestroyRequest();
        sendEvent(request);
    }

    /**
     * Forwards on the caller's thread, or drops the params when no params listener is set.
     */
    @Override
    public void sendParams(UnityParamsListener.Params params) {
        if(paramsListener != null){
            paramsListener.sendParams(params);
        }
    }
}
