/*
 * Encodes responses the same way requests are encoded. Each concrete response sets its
 * ResponseType ordinal in its constructor, writeToBundle chains through UnityResponse and
 * UnityEvent, and obtainResponse rebuilds the object by looking up its type code in
 * RESPONSE_CLASSES. Response codes are read from UNITY_RESPONSE_KEY and numbered separately from
 * request codes, so the same name can have different numbers: BookmarkListRequest is 13 while
 * BookmarkListResponse is 12. Most responses carry only a json string and an error string through
 * JsonErrorResponse.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

import com.baidu.sw.library.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

import static com.baidu.vrbrowser.service.constants.ServiceConst.ERROR_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.ID_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.JSON_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.KEYWORD_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.SIZE_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.SUB_TAG_NAME_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.TAG_NAME_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.TEST_MODE_KEY;
import static com.baidu.vrbrowser.service.constants.ServiceConst.UNITY_RESPONSE_KEY;

public class UnityResponseEvent {
    private static final String LOG_TAG = UnityResponseEvent.class.getSimpleName();

    /**
     * The ordinals run from 0 to 18 and are the wire codes. Reordering constants shifts every
     * later code and makes existing Bundles decode as other classes.
     */
    enum ResponseType {
        kVideoPlayDetailResponse,
        kKeywordResponse,
        kNewVideoListResponse,
        kMoreVideoListResponse,
        kVideoListSizeResponse,
        kHotWordResponse,
        kWebListResponse,
        kUserConfigResponse,
        kUpdateInfoResponse,
        kDownloadUpdateFileResponse,
        kDownloadProgressChangeResponse,
        kBookmarkAllListResponse,
        kBookmarkListResponse,
        kIsExistBookmarkNodeResponse,
        kAddBookmarkNodeResponse,
        kDeleteBookmarkResponse,
        kUpdataBookmarkNodeResponse,
        kBookmarkGetCountResponse,
        kPageListConfigResponse;
    }

    /**
     * Maps each of the 19 ordinals to one class, each with the public no-argument constructor that
     * Class.newInstance requires, and an added ResponseType also needs an entry here.
     */
    private static Map<Integer, Class> RESPONSE_CLASSES = new HashMap<Integer, Class>() {
        {
            put(ResponseType.kVideoPlayDetailResponse.ordinal(), VideoPlayDetailResponse.class);
            put(ResponseType.kKeywordResponse.ordinal(), KeywordResponse.class);
            put(ResponseType.kNewVideoListResponse.ordinal(), NewVideoListResponse.class);
            put(ResponseType.kMoreVideoListResponse.ordinal(), MoreVideoListResponse.class);
            put(ResponseType.kVideoListSizeResponse.ordinal(), VideoListSizeResponse.class);
            put(ResponseType.kHotWordResponse.ordinal(), HotWordResponse.class);
            put(ResponseType.kWebListResponse.ordinal(), WebListResponse.class);
            put(ResponseType.kUserConfigResponse.ordinal(), UserConfigResponse.class);

            put(ResponseType.kUpdateInfoResponse.ordinal(), UpdateInfoResponse.class);
            put(ResponseType.kDownloadUpdateFileResponse.ordinal(), DownloadUpdateFileResponse.class);
            put(ResponseType.kDownloadProgressChangeResponse.ordinal(), DownloadProgressChangeResponse.class);

            put(ResponseType.kBookmarkAllListResponse.ordinal(), BookmarkAllListResponse.class);
            put(ResponseType.kBookmarkListResponse.ordinal(),BookmarkListResponse.class);
            put(ResponseType.kIsExistBookmarkNodeResponse.ordinal(),IsExistBookmarkNodeResponse.class);
            put(ResponseType.kAddBookmarkNodeResponse.ordinal(),AddBookmarkNodeResponse.class);
            put(ResponseType.kDeleteBookmarkResponse.ordinal(),DeleteBookmarkResponse.class);
            put(ResponseType.kUpdataBookmarkNodeResponse.ordinal(),UpdataBookmarkNodeResponse.class);
            put(ResponseType.kBookmarkGetCountResponse.ordinal(),BookmarkGetCountResponse.class);
            put(ResponseType.kPageListConfigResponse.ordinal(), PageListConfigResponse.class);
        }
    };

    /**
     * Example: a Bundle with UNITY_RESPONSE_KEY 14 builds an AddBookmarkNodeResponse and fills its
     * json and error strings.
     */
    public static UnityEvent obtainResponse(Bundle bundle) {
        Logger2.debug(LOG_TAG, "[UnityTrace] obtainResponse.");
        UnityEvent response = null;

        // An absent key reads as 0 and selects VideoPlayDetailResponse, which is also what the
        // empty Bundle from toBundle(null) decodes to.
        int type = bundle.getInt(UNITY_RESPONSE_KEY);

        // For an unmapped code clazz is null; newInstance then throws inside the try, the trace is
        // printed and null is returned.
        Class clazz = RESPONSE_CLASSES.get(type);

        try {
            response = (UnityEvent) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            // Replaces the constructor's timestamp and type with the sender's values.
            response.readFromBundle(bundle);
        }

        return response;
    }

    /**
     * A null response gives an empty Bundle rather than throwing.
     */
    public static Bundle toBundle(UnityEvent response) {
        Bundle bundle = new Bundle();

        if (response != null) {
            response.writeToBundle(bundle);
        }

        return bundle;
    }

    /**
     * Adds the response type under UNITY_RESPONSE_KEY. Every override below calls super first, so
     * the timestamp and type are written before the subclass fields.
     */
    protected static class UnityResponse extends UnityEvent {
        protected int responseType;

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            responseType = bundle.getInt(UNITY_RESPONSE_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putInt(UNITY_RESPONSE_KEY, responseType);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[type=%d]", responseType);

            return result;
        }
    }

    /**
     * Adds two strings under JSON_KEY and ERROR_KEY that this code never parses, and either reads
     * back as null when its key is absent.
     */
    protected static class JsonErrorResponse extends UnityResponse {
        public String json;
        public String error;

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            json = bundle.getString(JSON_KEY);
            error = bundle.getString(ERROR_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(JSON_KEY, json);
            bundle.putString(ERROR_KEY, error);
        }

        @Override
        public String toString() {
            String result = super.toString();

            // Appends both strings after the type and prints null for an absent one, for example
            // [type=15][json={}][error=null].
            result += String.format("[json=%s][error=%s]", json, error);

            return result;
        }
    }

    /**
     * Like most responses here, it adds nothing to JsonErrorResponse beyond its type code, 0.
     */
    public static class VideoPlayDetailResponse extends JsonErrorResponse {
        public VideoPlayDetailResponse() {
            responseType = ResponseType.kVideoPlayDetailResponse.ordinal();
        }
    }

    /**
     * Adds the request id, keyword and test flag under the same keys that KeywordRequest writes,
     * after json and error.
     */
    public static class KeywordResponse extends JsonErrorResponse {
        public int requestId;
        public String keyword;
        public boolean testMode;

        public KeywordResponse() {
            responseType = ResponseType.kKeywordResponse.ordinal();
        }

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            requestId = bundle.getInt(ID_KEY);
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

            // testMode prints as 1 or 0 because of the %d format.
            result += String.format("[requestId=%d][keyWord=%s][testMode=%d]", requestId, keyword, testMode ? 1 : 0);

            return result;
        }
    }

    /**
     * Shared by the new and more video list responses (codes 2 and 3), it adds both tag names and
     * an int size under SIZE_KEY.
     */
    protected static class VideoListResponse extends JsonErrorResponse {
        public String tagName;
        public String subTagName;
        public int size;

        @Override
        public void readFromBundle(Bundle bundle) {
            super.readFromBundle(bundle);

            tagName = bundle.getString(TAG_NAME_KEY);
            subTagName = bundle.getString(SUB_TAG_NAME_KEY);
            // A missing size key reads as 0.
            size = bundle.getInt(SIZE_KEY);
        }

        @Override
        public void writeToBundle(Bundle bundle) {
            super.writeToBundle(bundle);

            bundle.putString(TAG_NAME_KEY, tagName);
            bundle.putString(SUB_TAG_NAME_KEY, subTagName);
            // Written after json and error, so the Bundle holds timestamp, type, json, error, the
            // tag names and size.
            bundle.putInt(SIZE_KEY, size);
        }

        @Override
        public String toString() {
            String result = super.toString();

            result += String.format("[tagName=%s][subTagName=%s][size=%d]", tagName, subTagName, size);

            return result;
        }
    }

    /**
     * Code 2. Its payload matches MoreVideoListResponse, so only the type code differs.
     */
    public static class NewVideoListResponse extends VideoListResponse {
        public NewVideoListResponse() {
            responseType = ResponseType.kNewVideoListResponse.ordinal();
        }
    }

    public static class MoreVideoListResponse extends VideoListResponse {
        public MoreVideoListResponse() {
            responseType = ResponseType.kMoreVideoListResponse.ordinal();
        }
    }

    /**
     * Extends JsonErrorResponse directly, so unlike VideoListResponse it carries no tag names or
     * size field.
     */
    public static class VideoListSizeResponse extends JsonErrorResponse {
        public VideoListSizeResponse() {
            responseType = ResponseType.kVideoListSizeResponse.ordinal();
        }
    }

    /**
     * Codes 5 to 7 select payload-free responses whose only data is json and error.
     */
    public static class HotWordResponse extends JsonErrorResponse {
        public HotWordResponse() {
            responseType = ResponseType.kHotWordResponse.ordinal();
        }
    }

    public static class WebListResponse extends JsonErrorResponse {
        public WebListResponse() {
            responseType = ResponseType.kWebListResponse.ordinal();
        }
    }

    public static class UserConfigResponse extends JsonErrorResponse {
        public UserConfigResponse() {
            responseType = ResponseType.kUserConfigResponse.ordinal();
        }
    }

    /**
     * Codes 8, 9 and 10 cover the update responses, and each carries only json and error.
     */
    public static class UpdateInfoResponse extends JsonErrorResponse {
        public UpdateInfoResponse() {
            responseType = ResponseType.kUpdateInfoResponse.ordinal();
        }
    }

    public static class DownloadUpdateFileResponse extends JsonErrorResponse {
        public DownloadUpdateFileResponse() {
            responseType = ResponseType.kDownloadUpdateFileResponse.ordinal();
        }
    }

    public static class DownloadProgressChangeResponse extends JsonErrorResponse {
        public DownloadProgressChangeResponse() {
            responseType = ResponseType.kDownloadProgressChangeResponse.ordinal();
        }
    }

    /**
     * Codes 11 to 17 cover the bookmark responses, and their codes differ from the matching
     * request codes, for example 11 here versus 12 for BookmarkAllListRequest.
     */
    public static class BookmarkAllListResponse extends JsonErrorResponse {
        public BookmarkAllListResponse() {
            responseType = ResponseType.kBookmarkAllListResponse.ordinal();
        }
    }

    public static class BookmarkListResponse extends JsonErrorResponse {
        public BookmarkListResponse() {
            responseType = ResponseType.kBookmarkListResponse.ordinal();
        }
    }

    /**
     * Declared out of enum order, but its code comes from the enum, 17, not from its place in the
     * file.
     */
    public static class BookmarkGetCountResponse extends JsonErrorResponse {
        public BookmarkGetCountResponse() {
            responseType = ResponseType.kBookmarkGetCountResponse.ordinal();
        }
    }

    public static class IsExistBookmarkNodeResponse extends JsonErrorResponse {
        public IsExistBookmarkNodeResponse() {
            responseType = ResponseType.kIsExistBookmarkNodeResponse.ordinal();
        }
    }

    public static class AddBookmarkNodeResponse extends JsonErrorResponse {
        public  AddBookmarkNodeResponse() {
            responseType = ResponseType.kAddBookmarkNodeResponse.ordinal();
        }
    }

    public static class DeleteBookmarkResponse extends JsonErrorResponse {
        public DeleteBookmarkResponse() {
            responseType = ResponseType.kDeleteBookmarkResponse.ordinal();
        }
    }

    public static class UpdataBookmarkNodeResponse extends JsonErrorResponse {
        public UpdataBookmarkNodeResponse() {
            responseType = ResponseType.kUpdataBookmarkNodeResponse.ordinal();
        }
    }

    /**
     * This is the last constant, code 18, and appending new constants after it keeps the existing
     * codes stable.
     */
    public static class PageListConfigResponse extends JsonErrorResponse {

        public PageListConfigResponse () {

            responseType = ResponseType.kPageListConfigResponse.ordinal();
        }
    }
}
