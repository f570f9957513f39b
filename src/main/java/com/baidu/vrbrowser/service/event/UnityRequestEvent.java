/*
 * Encodes requests as Android Bundles and rebuilds them on the receiving side. Each concrete
 * request sets an integer type code, its RequestType ordinal, in its constructor. writeToBundle
 * chains up through UnityRequest and UnityEvent, so the Bundle holds the timestamp, the type under
 * UNITY_REQUEST_KEY and the request's own fields. toBundle is the sending half, and obtainRequest
 * reads the type back, looks up the class in REQUEST_CLASSES, creates it reflectively and lets it
 * read its fields. Sender and receiver must therefore share the same enum order and key names.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

import com.baidu.sw.library.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

import static com.baidu.vrbrowser.service.constants.ServiceConst.BOOKMARK_ID_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.BOOKMARK_NODE_JSON_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.CMD_ID_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.DATA_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.END_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.ID_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.KEYWORD_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.LIMIT_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.START_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.SUB_TAG_NAME_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.TAG_NAME_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.TEST_MODE_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.UNITY_REQUEST_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.URI_KEY;

public class UnityRequestEvent {
    private static final String LOG_TAG = UnityRequestEvent.class.getSimpleName();

    /**
     * The ordinals are the wire codes, from kVideoPlayDetailRequest at 0 to kPageListConfigRequest
     * at 21. Inserting or reordering constants changes every later code, and a Bundle written with
     * the old order then decodes as a different class.
     */
    enum RequestType {
        kVideoPlayDetailRequest,
        kKeywordRequest,
        kNewVideoListRequest,
        kMoreVideoListRequest,
        kVideoListSizeRequest,
        kHotWordRequest,
        kWebListRequest,
        kUserConfigRequest,
        kDataReportRequest,
        kCheckUpdateRequest,
        kInstallAppRequest,
        kDownloadUpdateFileRequest,
        kBookmarkAllListRequest,
        kBookmarkListRequest,
        kIsExistBookmarkNodeRequest,
        kAddBookmarkNodeRequest,
        kDeleteBookmarkNodeRequest,
        kUpdataBookmarkNodeRequest,
        kBookmarkGetCountRequest,
        kUnityConnectedRequest,
        kUnityWillDestroyRequest,
        kPageListConfigRequest;
    }

    /**
     * Maps each of the 22 RequestType ordinals to the class that obtainRequest instantiates. A new
     * request type needs both an enum constant and an entry here, or its code decodes to null.
     */
    private static Map<Integer, Class> REQUEST_CLASSES = new HashMap<Integer, Class>() {
        {
            put(RequestType.kVideoPlayDetailRequest.ordinal(), VideoPlayDetailRequest.class);
            put(RequestType.kKeywordRequest.ordinal(), KeywordRequest.class);
            put(RequestType.kNewVideoListRequest.ordinal(), NewVideoListRequest.class);
            put(RequestType.kMoreVideoListRequest.ordinal(), MoreVideoListRequest.class);
            put(RequestType.kVideoListSizeRequest.ordinal(), VideoListSizeRequest.class);
            put(RequestType.kHotWordRequest.ordinal(), HotWordRequest.class);
            put(RequestType.kWebListRequest.ordinal(), WebListRequest.class);
            put(RequestType.kUserConfigRequest.ordinal(), UserConfigRequest.class);
            put(RequestType.kDataReportRequest.ordinal(), DataReportRequest.class);

            put(RequestType.kCheckUpdateRequest.ordinal(), CheckUpdateRequest.class);
            put(RequestType.kInstallAppRequest.ordinal(), InstallAppRequest.class);
            put(RequestType.kDownloadUpdateFileRequest.ordinal(), DownloadUpdateFileRequest.class);

            put(RequestType.kBookmarkAllListRequest.ordinal(), BookmarkAllListRequest.class);
            put(RequestType.kBookmarkListRequest.ordinal(), BookmarkListRequest.class);
            put(RequestType.kIsExistBookmarkNodeRequest.ordinal(), IsExistBookmarkNodeRequest.class);
            put(RequestType.kAddBookmarkNodeRequest.ordinal(), AddBookmarkNodeRequest.class);
            put(RequestType.kDeleteBookmarkNodeRequest.ordinal(), DeleteBookmarkNodeRequest.class);
            put(RequestType.kUpdataBookmarkNodeRequest.ordinal(), UpdataBookmarkNodeRequest.class);
            put(RequestType.kBookmarkGetCountRequest.ordinal(), BookmarkGetCountRequest.class);

            put(RequestType.kUnityConnectedRequest.ordinal(), UnityConnectedRequest.class);
            put(RequestType.kUnityWillDestroyRequest.ordinal(), UnityWillDestroyRequest.class);

            put(RequestType.kPageListConfigRequest.ordinal(), PageListConfigRequest.class);
        }
    };

    /**
     * Example: a Bundle whose UNITY_REQUEST_KEY int is 2 maps to NewVideoListRequest, which then
     * reads its tag names, start and limit from the same Bundle. The method returns the base
     * UnityEvent type, so callers cast to the concrete class they expect.
     */
    public static UnityEvent obtainRequest(Bundle bundle) {
        Logger2.debug(LOG_TAG, "[UnityTrace] obtainRequest.");
        UnityEvent request = null;

        // A Bundle without this key gives 0, which selects VideoPlayDetailRequest, and
        // toBundle(null) produces exactly such an empty Bundle.
        int type = bundle.getInt(UNITY_REQUEST_KEY);

        // An unknown code returns null here; the newInstance call below then throws inside the
        // try, the trace is printed and the method returns null.
        Class clazz = REQUEST_CLASSES.get(type);

        try {
            // Class.newInstance needs an accessible no-argument constructor, and every mapped
            // class declares a public one.
            request = (UnityEvent) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (request != null) {
            // Overwrites the constructor's timestamp and type with the values the sender wrote.
            request.readFromBundle(bundle);
        }

        return request;
    }

    /**
     * The request's own writeToBundle chain fills the Bundle, and a null request gives an empty
     * Bundle.
     */
    public static Bundle toBundle(UnityEvent request) {
        Bundle bundle = new Bundle();

        if (request != null) {
            request.writeToBundle(bundle);
        }

        return bundle;
    }

    /**
     * Adds the type code to the base timestamp. Every subclass override calls super first, so the
     * timestamp and type are written and read before the subclass's own fields. Keeping those
     * super calls is what lets obtainRequest decode the type from any request's Bundle.
     */
    protected static class UnityRequest extends UnityEvent {
        /**
         * Set by each concrete constructor and overwritten on decode; it is written next to the
         * code that obtainRequest already used to pick the class.
         */
        protected int requestType;

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            requestType = bundle.getInt(UNITY_REQUEST_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(UNITY_REQUEST_KEY, requestType);
        }

        @Override
        public String toString() {
            String result = super.toString();

            // Appends the type after the base thread and cost text, for example
            // [cost=3ms][type=5].
            result += String.format("[type=%d]", requestType);

            return result;
        }
    }

    /**
     * Carries one int under ID_KEY, the same key that KeywordRequest uses for requestId.
     */
    public static class VideoPlayDetailRequest extends UnityRequest {
        public int id;

        public VideoPlayDetailRequest() {
            requestType = RequestType.kVideoPlayDetailRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
            id = bundle.getInt(ID_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            // Example: id 7 puts ID_KEY=7 after the timestamp and UNITY_REQUEST_KEY=0.
            bundle.putInt(ID_KEY, id);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[id=%d]", id);

            return result;
        }
    }

    /**
     * Sends a request id, a keyword and a test flag, and KeywordResponse carries the same three
     * keys.
     */
    public static class KeywordRequest extends UnityRequest {
        public int requestId;
        public String keyword;
        public boolean testMode;

        public KeywordRequest() {
            requestType = RequestType.kKeywordRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            requestId = bundle.getInt(ID_KEY);
            // getString returns null for an absent keyword, and toString then prints keyWord=null.
            keyword = bundle.getString(KEYWORD_KEY);
            testMode = bundle.getBoolean(TEST_MODE_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(ID_KEY, requestId);
            bundle.putString(KEYWORD_KEY, keyword);
            bundle.putBoolean(TEST_MODE_KEY, testMode);
        }

        @Override
        public String toString() {
            String result = super.toString();

            // testMode prints as 1 or 0 because the format uses %d.
            result += String.format("[requestId=%d][keyWord=%s][testMode=%d]", requestId, keyword, testMode ? 1 : 0);

            return result;
        }
    }


    /**
     * Shared payload for the new and more video list requests, which differ only in the type code
     * their constructors set. This class is not in REQUEST_CLASSES and sets no type itself.
     */
    protected static class VideoListRequest extends UnityRequest {
        public String tagName;
        public String subTagName;
        public int start;
        public int limit;

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
            tagName = bundle.getString(TAG_NAME_KEY);
            subTagName = bundle.getString(SUB_TAG_NAME_KEY);
            // start and limit read as 0 when their keys are absent.
            start = bundle.getInt(START_KEY);
            limit = bundle.getInt(LIMIT_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(TAG_NAME_KEY, tagName);
            bundle.putString(SUB_TAG_NAME_KEY, subTagName);
            bundle.putInt(START_KEY, start);
            bundle.putInt(LIMIT_KEY, limit);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[tagName=%s][subTagName=%s][start=%d][limit=%d]", tagName, subTagName, start, limit);

            return result;
        }
    }

    /**
     * Code 2. Its payload is identical to MoreVideoListRequest (code 3), so only the type code
     * tells them apart.
     */
    public static class NewVideoListRequest extends VideoListRequest {
        public NewVideoListRequest() {
            requestType = RequestType.kNewVideoListRequest.ordinal();
        }
    }

    public static class MoreVideoListRequest extends VideoListRequest {
        public MoreVideoListRequest() {
            requestType = RequestType.kMoreVideoListRequest.ordinal();
        }
    }

    /**
     * Sends only the two tag names, without the start and limit window of VideoListRequest.
     */
    public static class VideoListSizeRequest extends UnityRequest {
        public String tagName;
        public String subTagName;

        public VideoListSizeRequest() {
            requestType = RequestType.kVideoListSizeRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);
            tagName = bundle.getString(TAG_NAME_KEY);
            subTagName = bundle.getString(SUB_TAG_NAME_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(TAG_NAME_KEY, tagName);
            bundle.putString(SUB_TAG_NAME_KEY, subTagName);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[tagName=%s][subTagName=%s]", tagName, subTagName);

            return result;
        }
    }

    /**
     * Requests with no payload fields, like this one, put only the timestamp and the type code in
     * the Bundle.
     */
    public static class HotWordRequest extends UnityRequest {
        public HotWordRequest() {
            requestType = RequestType.kHotWordRequest.ordinal();
        }
    }

    public static class WebListRequest extends UnityRequest {
        public WebListRequest() {
            requestType = RequestType.kWebListRequest.ordinal();
        }
    }

    public static class UserConfigRequest extends UnityRequest {
        public UserConfigRequest() {
            requestType = RequestType.kUserConfigRequest.ordinal();
        }
    }

    /**
     * Carries a command id under CMD_ID_KEY and a free string under DATA_KEY, and a missing data
     * key reads back as null.
     */
    public static class DataReportRequest extends UnityRequest {
        public int cmdId;
        public String data;

        public DataReportRequest() {
            requestType = RequestType.kDataReportRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            cmdId = bundle.getInt(CMD_ID_KEY);
            data = bundle.getString(DATA_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(CMD_ID_KEY, cmdId);
            bundle.putString(DATA_KEY, data);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[cmdId=%d][data=%s]", cmdId, data);

            return result;
        }
    }

    /**
     * The update and install requests carry no fields, so codes 9, 10 and 11 alone select them.
     */
    public static class CheckUpdateRequest extends UnityRequest {
        public CheckUpdateRequest() {
            requestType = RequestType.kCheckUpdateRequest.ordinal();
        }
    }

    public static class InstallAppRequest extends UnityRequest {
        public InstallAppRequest() {
            requestType = RequestType.kInstallAppRequest.ordinal();
        }
    }

    public static class DownloadUpdateFileRequest extends UnityRequest {
        public DownloadUpdateFileRequest() {
            requestType = RequestType.kDownloadUpdateFileRequest.ordinal();
        }
    }

    /**
     * Codes 12 to 18 cover the bookmark requests, and unlike BookmarkListRequest this one carries
     * no window.
     */
    public static class BookmarkAllListRequest extends UnityRequest {
        public BookmarkAllListRequest() {
            requestType = RequestType.kBookmarkAllListRequest.ordinal();
        }
    }

    /**
     * Uses START_KEY like VideoListRequest but pairs it with END_KEY instead of LIMIT_KEY.
     */
    public static class BookmarkListRequest extends UnityRequest {
        public int start;
        public int end;


        public BookmarkListRequest() {
            requestType = RequestType.kBookmarkListRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            start = bundle.getInt(START_KEY);
            end   = bundle.getInt(END_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(START_KEY, start);
            bundle.putInt(END_KEY, end);
        }

        @Override
        public String toString() {
            String result = super.toString();

            // %s on an int prints the same digits as %d, for example [start=0][end=10].
            result += String.format("[start=%s][end=%s]", start, end);

            return result;
        }
    }


    /**
     * Carries one URI string, and toString uses URI_KEY itself as the label, printing [uri=...].
     */
    public static class IsExistBookmarkNodeRequest extends UnityRequest {
        public String uri;

        public IsExistBookmarkNodeRequest() {
            requestType = RequestType.kIsExistBookmarkNodeRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            uri = bundle.getString(URI_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(URI_KEY, uri);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[%s=%s]", URI_KEY, uri);

            return result;
        }
    }

    /**
     * The bookmark node travels as a JSON string that this code does not parse, and
     * UpdataBookmarkNodeRequest uses the same key.
     */
    public static class AddBookmarkNodeRequest extends UnityRequest {
        public String bookmarkNodeJson;

        public AddBookmarkNodeRequest() {
            requestType = RequestType.kAddBookmarkNodeRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            bookmarkNodeJson = bundle.getString(BOOKMARK_NODE_JSON_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(BOOKMARK_NODE_JSON_KEY, bookmarkNodeJson);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[bookmarkNodeJson=%s]", bookmarkNodeJson);

            return result;
        }
    }

    /**
     * Sends the bookmark id under BOOKMARK_ID_KEY, while toString labels it id.
     */
    public static class DeleteBookmarkNodeRequest extends UnityRequest {
        public int bookmarkId;

        public DeleteBookmarkNodeRequest() {
            requestType = RequestType.kDeleteBookmarkNodeRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            bookmarkId = bundle.getInt(BOOKMARK_ID_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(BOOKMARK_ID_KEY, bookmarkId);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[id=%s]", bookmarkId);

            return result;
        }
    }

    public static class BookmarkGetCountRequest extends UnityRequest {

        public BookmarkGetCountRequest() {
            requestType = RequestType.kBookmarkGetCountRequest.ordinal();
        }
    }

    public static class UpdataBookmarkNodeRequest extends UnityRequest {
        public String bookmarkNodeJson;

        public UpdataBookmarkNodeRequest() {
            requestType = RequestType.kUpdataBookmarkNodeRequest.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            bookmarkNodeJson = bundle.getString(BOOKMARK_NODE_JSON_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(BOOKMARK_NODE_JSON_KEY, bookmarkNodeJson);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[bookmarkNodeJson=%s]", bookmarkNodeJson);

            return result;
        }
    }

    /**
     * Like the other payload-free requests, this one is identified only by its type code, 19.
     */
    public static class UnityConnectedRequest extends UnityRequest {

        public UnityConnectedRequest () {
            requestType = RequestType.kUnityConnectedRequest.ordinal();
        }
    }

    /**
     * Decoded from type code 20, and it carries nothing else.
     */
    public static class UnityWillDestroyRequest extends UnityRequest {

        public UnityWillDestroyRequest () {
            requestType = RequestType.kUnityWillDestroyRequest.ordinal();
        }
    }

    /**
     * This is the last constant, code 21, and a type appended after it leaves all existing codes
     * unchanged.
     */
    public static class PageListConfigRequest extends UnityRequest {

        public PageListConfigRequest() {
            requestType = RequestType.kPageListConfigRequest.ordinal();
        }
    }
}
