/*
 * Builds request URLs for an online content API and sends them through the shared RequestManager
 * singleton, passing each parsed result or error string on to a callback from
 * OnlineResourceManager. initParams must run before any method that reads baseUrl or cuid; until
 * then both are null and the joined URLs contain the text "null". List fetches pair ListCallback
 * with an ApiResponse or bare List type token, single-object fetches pair DataCallback with an
 * ObjectResponse or plain type, and JSON posts hand a JSONObject to DataCallback. Every wrapper
 * drops the outcome when the callback is null. getMainFeeds also reads and writes a preference
 * flag to mark the first feed request after a fresh install.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.ContentListBean;
import com.baidu.vrbrowser.common.bean.FeedDetailBean;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.model.ObjectResponse;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OnlineResourceService {
    /**
     * Log tag for every Logger2.debug call here, taken from the runtime class name.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Paths such as "api/v1/hmd/details" are appended with no separator, so this value must end
     * with a slash for the URLs to be well formed.
     */
    private String baseUrl;
    /**
     * Appended as given to the cuid query parameter of most requests; requests built from the
     * video list config and the feed requests do not add it.
     */
    private String cuid;

    /**
     * Both values are read once here, so later changes in SupplyHelper or BaseApplication are not
     * seen until this runs again.
     */
    public void initParams() {
        baseUrl = SupplyHelper.getApiBaseUrl();
        cuid = BaseApplication.getEncodedCuid();
    }

    public void reset() {

    }

    /**
     * Posts to the URL exactly as passed, adding neither baseUrl nor cuid, and forwards the raw
     * JSONObject.
     */
    public void requestJson(final String url, final OnlineResourceManager.DataCallback cb) {
        RequestManager.getInstance().postJson(url, new RequestManager.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError2(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Generic list fetch: the caller chooses the parse type, which requestApiData expects to be an
     * ApiResponse wrapper, as in the typed getters below. The Request from RequestManager is
     * returned to the caller.
     */
    public Request requestList(String url, Type type, final OnlineResourceManager.ListCallback cb) {
        return RequestManager.getInstance().requestApiData(url, type, new RequestManager.ListCallback() {
            @Override
            public void onSuccess4(List response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Same as requestList but goes through requestDetailList, which getFeedDetailList below pairs
     * with a bare List type rather than an ApiResponse wrapper.
     */
    public Request postList(String url, Type type, final OnlineResourceManager.ListCallback cb) {
        return RequestManager.getInstance().requestDetailList(url, type, new RequestManager.ListCallback() {
            @Override
            public void onSuccess4(List response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getGlassParams(final OnlineResourceManager.ListCallback cb) {
        // For base B and client id C this yields Bapi/v1/hmd/details?version=0&cuid=C.
        final String requestUrl = baseUrl + "api/v1/hmd/details?version=0&cuid=" + cuid;
        Logger2.debug(tag, "getGlassParamList requestUrl = " + requestUrl);
        // The anonymous TypeToken subclass keeps the generic type ApiResponse<GlassParamBean> at
        // run time so Gson can parse the list elements as GlassParamBean.
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<GlassParamBean>>() {
        }.getType(), new RequestManager.ListCallback<GlassParamBean>() {
            @Override
            public void onSuccess4(List<GlassParamBean> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getHotWords(final OnlineResourceManager.ListCallback cb) {
        // Hot words come back as a list of plain strings, parsed through ApiResponse<String>.
        final String requestUrl = baseUrl + "api/v1/query/hot_words?cuid=" + cuid;
        Logger2.debug(tag, "getHotWords requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<String>>() {
        }.getType(), new RequestManager.ListCallback<String>() {
            @Override
            public void onSuccess4(List<String> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Uses the same URL as getFeedDetail but parses the body as a bare list of VideoDetailBean.
     * The id is inserted as given and no cuid is added.
     */
    public Request getFeedDetailList(String id, final OnlineResourceManager.ListCallback cb) {
        final String requestUrl = baseUrl + "api/v1/feed/feed_detail/" + id;
        Logger2.debug(tag, "getVideoDetailList requestUrl = " + requestUrl);
        return RequestManager.getInstance().requestDetailList(requestUrl, new TypeToken<List<VideoDetailBean>>() {
        }.getType(), new RequestManager.ListCallback() {
            @Override
            public void onSuccess4(List response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Parses the feed_detail response as one FeedDetailBean via requestDetail, not as a list; the
     * Request is returned to the caller.
     */
    public Request getFeedDetail(String id, final OnlineResourceManager.DataCallback cb) {
        final String requestUrl = baseUrl + "api/v1/feed/feed_detail/" + id;
        Logger2.debug(tag, "getVideoDetailList requestUrl = " + requestUrl);
        return RequestManager.getInstance().requestDetail(requestUrl, new TypeToken<FeedDetailBean>() {
        }.getType(), new RequestManager.ObjectCallback<FeedDetailBean>() {

            @Override
            public void onSuccess(FeedDetailBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getVideoDetail(int id, final OnlineResourceManager.DataCallback cb) {
        // With id 42 this formats to Bapi/v1/movie/42?cuid=C; the slash before the id comes from
        // the format string.
        final String requestUrl = String.format("%s/%d?cuid=%s", baseUrl + "api/v1/movie", id, cuid);
        Logger2.debug(tag, "getVideoDetail requestUrl = " + requestUrl);
        // Single objects are parsed through the ObjectResponse wrapper, the counterpart of
        // ApiResponse for lists.
        RequestManager.getInstance().requestApiObject(requestUrl, new TypeToken<ObjectResponse<VideoDetailBean>>() {
        }.getType(), new RequestManager.ObjectCallback<VideoDetailBean>() {

            @Override
            public void onSuccess(VideoDetailBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getVideoRecommendList(int id, final OnlineResourceManager.ListCallback cb) {
        // With id 7 the URL is Bapi/v1/movie/recommend/7?cuid=C, and the result is a list of
        // VideoDetailBean.
        final String requestUrl = String.format("%s/%d?cuid=%s", baseUrl + "api/v1/movie/recommend", id, cuid);
        Logger2.debug(tag, "getVideoRecommendList requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }.getType(), new RequestManager.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess4(List<VideoDetailBean> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getCategoryVideos(String pageName, String categoryName, int start, int limit, final OnlineResourceManager.ListCallback cb) {
        // The page-relative start is turned into a server offset by the video list config for this
        // page and category, so the value sent can differ from start.
        int offsetStart = CommonModelEntry.getInstance().getVideoListConfig().getCategoryStartIndex(pageName, categoryName, start);
        // The base URL also comes from the config rather than baseUrl, and no cuid is appended
        // here.
        String requestUrl = CommonModelEntry.getInstance().getVideoListConfig().getListRequestUrl(pageName, categoryName);
        // Parameters are joined with '&', so the config URL must already hold a query string; for
        // instance U?x=1 with offset 20 and limit 10 becomes U?x=1&start=20&limit=10.
        requestUrl = String.format("%s&start=%d&limit=%d", requestUrl, offsetStart, limit);
        Logger2.debug(tag, "getVideoDetailListWithStartAndLimit requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }.getType(), new RequestManager.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess4(List<VideoDetailBean> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Fetches the item count for a page and category by posting to the config's count URL; the raw
     * JSONObject goes to the callback, which must pull out the count itself.
     */
    public void getVideoTagListSize(String pageName, String categoryName, final OnlineResourceManager.DataCallback cb) {
        String requestUrl = CommonModelEntry.getInstance().getVideoListConfig().getCountRequestUrl(pageName, categoryName);
        Logger2.debug(tag, "getVideoTagListSize requestUrl = " + requestUrl);
        RequestManager.getInstance().postJson(requestUrl, new RequestManager.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError2(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getSearchSuggest(String keyword, final OnlineResourceManager.DataCallback cb) {
        String requestUrl = baseUrl + "api/v1/query/fuzzy?";
        requestUrl += "clientPageType=SEARCH&kw=";
        // The keyword goes into the query as given, so any URL encoding is the caller's job;
        // keyword abc yields Bapi/v1/query/fuzzy?clientPageType=SEARCH&kw=abc&cuid=C.
        requestUrl = String.format("%s%s&cuid=%s", requestUrl, keyword, cuid);
        Logger2.debug(tag, "getSearchSuggest requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiObject(requestUrl, new TypeToken<ObjectResponse<ContentListBean>>() {
        }.getType(), new RequestManager.ObjectCallback<ContentListBean>() {

            @Override
            public void onSuccess(ContentListBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getScreenSize(String model, final OnlineResourceManager.DataCallback cb) {
        // The phone model is appended as given, so for model M the URL is
        // Bapi/v1/phone?model=M&cuid=C, parsed as one ScreenSizeBean.
        final String requestUrl = baseUrl + "api/v1/phone?model=" + model + "&cuid=" + cuid;
        Logger2.debug(tag, "getScreenSize requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiObject(requestUrl, new TypeToken<ObjectResponse<ScreenSizeBean>>() {
        }.getType(), new RequestManager.ObjectCallback<ScreenSizeBean>() {

            @Override
            public void onSuccess(ScreenSizeBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getAppDetail(int appId, final OnlineResourceManager.DataCallback cb) {
        // appId 5 gives Bapi/v1/app/5?cuid=C, parsed as one AppDetailBean.
        final String requestUrl = baseUrl + "api/v1/app/" + Integer.toString(appId) + "?cuid=" + cuid;
        Logger2.debug(tag, "getAppDetail requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiObject(requestUrl, new TypeToken<ObjectResponse<AppDetailBean>>() {
        }.getType(), new RequestManager.ObjectCallback<AppDetailBean>() {

            @Override
            public void onSuccess(AppDetailBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getAppDetailList(int start, int limit, final OnlineResourceManager.ListCallback cb) {
        // start 0 and limit 20 give Bapi/v1/app?start=0&limit=20&cuid=C; this path has no query
        // string yet, so the format begins with '?'.
        final String requestUrl = String.format(Locale.getDefault(), "%s?start=%d&limit=%d&cuid=%s", baseUrl + "api/v1/app", start, limit, cuid);
        Logger2.debug(tag, "getAppDetailListlWithStartAndLimit requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<AppDetailBean>>() {
        }.getType(), new RequestManager.ListCallback<AppDetailBean>() {
            @Override
            public void onSuccess4(List<AppDetailBean> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    public void getGameDetailList(int start, int limit, final OnlineResourceManager.ListCallback cb) {
        // The base already carries ?clientPageType=IDX_GAME, so the format joins with '&'; game
        // entries are parsed as VideoDetailBean like movies.
        final String requestUrl = String.format(Locale.getDefault(), "%s&start=%d&limit=%d&cuid=%s", baseUrl + "api/v1/movie?clientPageType=IDX_GAME", start, limit, cuid);
        Logger2.debug(tag, "getGameDetailListlWithStartAndLimit requestUrl = " + requestUrl);
        RequestManager.getInstance().requestApiData(requestUrl, new TypeToken<ApiResponse<VideoDetailBean>>() {
        }.getType(), new RequestManager.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess4(List<VideoDetailBean> response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onError4(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Posts jsonRequest to the feed list endpoint and passes the JSON reply to the callback. It
     * decides beforehand whether this request counts as the first of a fresh install, and records
     * a success afterwards.
     */
    public void getMainFeeds(JSONObject jsonRequest, final OnlineResourceManager.DataCallback cb) {
        final String requestUrl = baseUrl + "api/v1/feed/feed_list";
        Logger2.debug(tag, "getMainFeeds requestUrl = " + requestUrl);
        // Only the very first feed request after a fresh install is flagged as such
        boolean firstRequest = false;
        // A null request body is never flagged as first.
        if (jsonRequest != null) {
            ApplicationUtils.AppRunState eAppRunState = ApplicationUtils.getAppRunStateByVersionCode(BaseApplication.getAppContext());
            if (eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall) {
                // -1 means the flag was never written; it is set to 1 only after a successful
                // reply, so a failed first request leaves it unset and the next request in the
                // same first-run state is flagged again.
                int value = PreferenceHelper.getInstance().getIntOrDefault(PreferenceKeys.NEW_USER_FIRST_REQUEST_FEEDS, -1);
                if (value == -1) {
                    firstRequest = true;
                }
            }
        }
        // The first-request flag is passed to RequestManager along with the body.
        RequestManager.getInstance().postJsonWithFirstRequest(requestUrl, firstRequest, jsonRequest, new RequestManager.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject response) {
                if (cb != null) {
                    cb.onSuccess(response);
                    // Written only when a callback exists and after it returns, so a null callback
                    // or an exception in onSuccess leaves the flag unset and later requests may
                    // still be flagged.
                    PreferenceHelper.getInstance().putInt(PreferenceKeys.NEW_USER_FIRST_REQUEST_FEEDS, 1);
                }
            }

            @Override
            public void onError2(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
    }
}
