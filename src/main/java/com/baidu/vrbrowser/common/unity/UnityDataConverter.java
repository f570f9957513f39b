/*
 * Builds JSON strings from video beans: count and list replies tagged with tagName and subTagName,
 * a single video detail object, and search replies keyed by request_id. buildDetailJson hands the
 * bean to fillDetail, which flattens it into a JsonObject and, for each playable format, swaps the
 * remote play URL for a loopback HLS address when the download database reports status 2 with the
 * same format type. buildSearchJson first runs the movie list through filterMovies, so only six
 * display types are sent. buildFakeSearchResult assembles a one-entry search reply entirely from
 * constant values. Every method is static and no mutable state is shared.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.ContentListBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.utils.DisplayMode;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UnityDataConverter {
    private static final String TAG = "UnityDataConverter";

    /**
     * Produces a flat object, e.g. ("home", "hot", 3) gives
     * {"tagName":"home","subTagName":"hot","count":3}.
     */
    public static String buildCountJson(final String tagName, final String subTagName, final int count) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);
        jsonObject.addProperty("count", count);
        return jsonObject.toString();
    }

    /**
     * The "error" and "data" keys are each written only when their argument is non-null, so a
     * reply can carry either, both or neither.
     */
    public static String buildListJson(final String tagName, final String subTagName, final String error, final List response) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);
        if (error != null) {
            jsonObject.addProperty("error", error);
        }
        if (response != null) {
            // The raw list is serialized as List<VideoDetailBean>, so its elements are written
            // with that bean's fields.
            JsonElement jsonArray = gson.toJsonTree(response, new TypeToken<List<VideoDetailBean>>(){}.getType());
            jsonObject.add("data", jsonArray);
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for a null bean. The object starts empty, so fillDetail always computes
     * pageFrom and begins with no ftType.
     */
    public static String buildDetailJson(VideoDetailBean response) {
        String json = null;
        if (response != null) {
            JsonObject jsonObject = new JsonObject();
            // These three constant keys are never written by fillDetail, so they keep these values
            // in the result.
            jsonObject.addProperty("sortId", 0);
            jsonObject.addProperty("fromVideoPreview", 0);
            jsonObject.addProperty("brandSourcce", "");
            fillDetail(response, jsonObject);
            json = jsonObject.toString();
        }
        return json;
    }

    /**
     * Returns null when the content or its movie list is null or empty; otherwise returns a new
     * list, possibly empty, in the original order.
     */
    private static List<VideoDetailBean> filterMovies(ContentListBean response) {
        List<VideoDetailBean> needMoiveList = null;
        if (response != null && response.getMovie() != null) {
            //<<<<<<<下面是用来过滤的>>>>>>>>>>>
            List<VideoDetailBean> allMoiveList = response.getMovie();
            if (allMoiveList != null && !allMoiveList.isEmpty()) {
                //创建一个存放符合类型的视频的集合
                needMoiveList = new ArrayList<>();
                //只保留指定类型的视频
                for (VideoDetailBean moive : allMoiveList) {
                    // Null entries are skipped rather than copied.
                    if (moive == null) {
                        continue;
                    }
                    String strType = moive.getType();
                    // Exact, case-sensitive match against the six allowed type names; any other
                    // type, e.g. "FULL_180", is dropped. The type must be non-null.
                    if (strType.equals("NORMAL_2D")
                        || strType.equals("NORMAL_3D_LR")
                        || strType.equals("NORMAL_3D_TB")
                        || strType.equals("FULL_2D")
                        || strType.equals("FULL_3D_TB")
                        || strType.equals("FULL_3D_LR")) {
                        needMoiveList.add(moive);
                    }
               }
            }
        }
        return needMoiveList;
    }

    /**
     * Returns null for a null response. Otherwise the reply always has request_id and gets "data"
     * only when filtering leaves at least one movie.
     */
    public static String buildSearchJson(int requestId, ContentListBean response) {
        String json = null;
        if (response != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("request_id", requestId);

            List<VideoDetailBean> needMoiveList = filterMovies(response);

            if (needMoiveList != null && !needMoiveList.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    JsonElement jsonArray = gson.toJsonTree(needMoiveList, new TypeToken<List<VideoDetailBean>>() {
                    }.getType());
                    jsonObject.add("data", jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.debug(TAG, "requestKeyword: exception");
                }
            }
            json = jsonObject.toString();
        } else {
            Logger2.debug(TAG, "requestKeyword: invalid parameters");
        }

        return json;
    }

    public static String buildFakeSearchResult(final int request_id) {
        JsonObject jsonObjectRoot = new JsonObject();
        jsonObjectRoot.addProperty("request_id", request_id);
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("id", 18706);
        jsonObject.addProperty("name", "变形金刚2");
        jsonObject.addProperty("desc", "霸天虎再战擎天柱");
        jsonObject.addProperty("fullDesc", "这部VR电影是「变形金刚」系列的第二部，邪恶的霸天虎又来到地球上和汽车人争夺能源了！");
        jsonObject.addProperty("type", "NORMAL_3D_LR");
        jsonObject.addProperty("category", "大片");

        JsonArray jsonArrayTag = new JsonArray();
        jsonArrayTag.add("电影");
        jsonObject.add("tag", jsonArrayTag);

        JsonArray jsonArraySmallThumbnails = new JsonArray();
        jsonArraySmallThumbnails.add("http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/s1.jpg");
        jsonObject.add("smallThumbnails", jsonArraySmallThumbnails);

        JsonArray jsonArrayBigThumbnails = new JsonArray();
        jsonArrayBigThumbnails.add("http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/b1.jpg");
        jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);

        jsonObject.addProperty("remarks", 0);
        jsonObject.addProperty("score",  "9.5");
        jsonObject.addProperty("playCount", 1398);
        jsonObject.addProperty("duration", 9263);
        jsonObject.addProperty("year", 0);
        jsonObject.addProperty("area", "");
        jsonObject.addProperty("actor", "");
        jsonObject.addProperty("url", "http://video.example/video/56f67816f1e4fc3e401d96d3");

        JsonArray jsonArrayFt = new JsonArray();
        JsonObject jsonObjectFt1 = new JsonObject();
        jsonObjectFt1.addProperty("id", 5491);
        jsonObjectFt1.addProperty("movieId", 18706);
        jsonObjectFt1.addProperty("type", "HIGH");
        jsonObjectFt1.addProperty("playUrl", "http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/high.m3u8");
        jsonObjectFt1.addProperty("fullUrl", "");
        jsonObjectFt1.addProperty("fileSize", "2627600800");
        jsonObjectFt1.addProperty("fileHash", "");
        jsonObjectFt1.addProperty("width", 0);
        jsonObjectFt1.addProperty("height", 0);
        jsonObjectFt1.addProperty("rate", 0);
        jsonArrayFt.add(jsonObjectFt1);

        JsonObject jsonObjectFt2 = new JsonObject();
        jsonObjectFt1.addProperty("id", 5492);
        jsonObjectFt1.addProperty("movieId", 18706);
        jsonObjectFt1.addProperty("type", "LOW");
        jsonObjectFt1.addProperty("playUrl", "http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/low.m3u8");
        jsonObjectFt1.addProperty("fullUrl", "");
        jsonObjectFt1.addProperty("fileSize", "1356718920");
        jsonObjectFt1.addProperty("fileHash", "");
        jsonObjectFt1.addProperty("width", 0);
        jsonObjectFt1.addProperty("height", 0);
        jsonObjectFt1.addProperty("rate", 0);
        jsonArrayFt.add(jsonObjectFt2);

        jsonObject.addProperty("ft", jsonArrayFt.toString());

        jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);
        jsonObject.addProperty("ft", "");
        jsonObject.addProperty("pageType", "网友demo_user上传");
        jsonObject.addProperty("brandType", "");
        jsonObject.addProperty("videoCount", "");

        // The single entry is wrapped in an array under "data", the same shape that
        // buildSearchJson produces.
        jsonArray.add(jsonObject);
        jsonObjectRoot.add("data", jsonArray);
        Logger2.debug(TAG, "sendFakeSearchResult: " + jsonObjectRoot.toString());
        return jsonObjectRoot.toString();
    }

    /**
     * Does nothing unless both arguments are non-null. Keys already present in jsonObject matter:
     * an existing pageFrom is kept, and an existing ftType of "HIGH" makes HIGH formats be
     * skipped.
     */
    public static void fillDetail(VideoDetailBean detailBean, JsonObject jsonObject) {
        if (detailBean != null && jsonObject != null) {
            jsonObject.addProperty("scene", "VideoScene");
            jsonObject.addProperty("id", detailBean.getId());
            jsonObject.addProperty("name", detailBean.getName());
            jsonObject.addProperty("type", detailBean.getType());
            // pageFrom is 6 for types DisplayMode counts as normal and 5 otherwise; a
            // caller-supplied pageFrom is left as is.
            if (!jsonObject.has("pageFrom")) {
                int pageFrom = 5;
                if (DisplayMode.isNormalMode(DisplayMode.getModeId(detailBean.getType()))) {
                    pageFrom = 6;
                }
                jsonObject.addProperty("pageFrom", pageFrom);
            }

            // A null category is sent as an empty string, so the key is always present.
            String strCategory = detailBean.getCategory();
            if (strCategory == null) {
                strCategory = "";
            }
            jsonObject.addProperty("category", strCategory);

            int i;
            JsonArray jsonArrayBigThumbnails = new JsonArray();
            // Both thumbnail lists are read without a null check, so the bean must supply non-null
            // lists; an empty list gives an empty array.
            for (i = 0; i < detailBean.getBigThumbnails().size(); ++i) {
                jsonArrayBigThumbnails.add(detailBean.getBigThumbnails().get(i));
            }
            jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);

            JsonArray jsonArraySmallThumbnails = new JsonArray();
            for (i = 0; i < detailBean.getSmallThumbnails().size(); ++i) {
                jsonArraySmallThumbnails.add(detailBean.getSmallThumbnails().get(i));
            }
            jsonObject.add("smallThumbnails", jsonArraySmallThumbnails);

            jsonObject.addProperty("videoFrom", detailBean.getVideoFrom());

            JsonArray jsonArray = new JsonArray();

            // With no format list, "Fts" is an empty array and ftType falls back to "LOW" below.
            if (detailBean.getFt() != null) {
                for (i = 0; i < detailBean.getFt().size(); ++i) {
                    JsonObject jsonFt = new JsonObject();

                    jsonFt.addProperty("id", detailBean.getFt().get(i).getId());
                    jsonFt.addProperty("movieId", detailBean.getFt().get(i).getMovieId());
                    jsonFt.addProperty("type", detailBean.getFt().get(i).getType());

                    boolean isLocalFile = false;
                    String playUrl = null;
                    int ftType = 0; // 0 : unkown    1 : 高清    2 : 流畅

                    // SUPER and HIGH both map to ftType 1 and LOW maps to 2; any other type stays
                    // 0 and never gets a local URL. For formats [SUPER, HIGH, LOW], SUPER sets
                    // ftType "HIGH", the HIGH entry is then skipped and LOW is kept, so Fts holds
                    // two entries. For [HIGH, SUPER], both are kept.
                    String type = detailBean.getFt().get(i).getType();
                    if (type.equals("SUPER")) {
                        ftType = 1;
                        jsonObject.addProperty("ftType", "HIGH");  // 高清
                    } else if (type.equals("HIGH")) {
                        ftType = 1;
                        // A skipped HIGH entry is dropped together with its partly filled jsonFt.
                        if (  (jsonObject.get("ftType") != null) && jsonObject.get("ftType").getAsString().equals("HIGH") ) {
                            // 已设置过 HIGH 时跳过该清晰度
                            continue;
                        } else {
                            jsonObject.addProperty("ftType", "HIGH"); // 高清
                        }
                    } else if(type.equals("LOW")) {
                        ftType = 2;
                    }

                    boolean bIsStoragePhone;
                    if (ftType != 0) {
                        // A local URL is used only when the stored status for this video is 2 and
                        // the stored format type equals this entry's ftType, so a SUPER or HIGH
                        // entry matches a stored 1.
                        if (2 == DownloadDbManager.getInstance().getVideoStatus(detailBean.getId())
                            && ftType == DownloadDbManager.getInstance().getVideoFtType(detailBean.getId())) {
                                String downloadUrl = detailBean.getFt().get(i).getPlayUrl();
                                // Takes the last path segment, e.g. ".../abc/high.m3u8" gives
                                // "high.m3u8".
                                String m3u8 = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                                isLocalFile = true;
                                bIsStoragePhone = detailBean.getIsStoragePhone();
                                // Sets the HLS path from the bean's storage flag before the local
                                // URL is handed out.
                                StorageHelper.setHLSPath(bIsStoragePhone);
                                final String server = "http://127.0.0.1";
                                final int port = 8083;
                                playUrl = String.format("%s:%d/%d/%d/%s", server, port, detailBean.getId(), ftType, m3u8);
                        }
                    }
                    // Without a matching local download, the entry keeps the bean's remote play
                    // URL.
                    if (playUrl == null) {
                        playUrl = detailBean.getFt().get(i).getPlayUrl();
                    }

                    jsonFt.addProperty("isLocalFile", isLocalFile);
                    jsonFt.addProperty("playUrl", playUrl);
                    jsonFt.addProperty("fullUrl", detailBean.getFt().get(i).getFullUrl());
                    jsonFt.addProperty("fileSize", detailBean.getFt().get(i).getFileSize());
                    jsonFt.addProperty("fileHash", detailBean.getFt().get(i).getFileHash());
                    jsonFt.addProperty("width", detailBean.getFt().get(i).getWidth());
                    jsonFt.addProperty("height", detailBean.getFt().get(i).getHeight());

                    try {
                        jsonArray.add(jsonFt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // "LOW" is the default when no SUPER or HIGH entry set ftType and the caller supplied
            // none.
            if (! jsonObject.has("ftType")) {
                jsonObject.addProperty("ftType", "LOW");
            }
            jsonObject.add("Fts", jsonArray);
        }
    }
}
